/*
 * Posts the caller's form fields to the IMEI-replacement URL with gzip accepted and maps the
 * reply's Result to a ServerResult. Every result returned, success or error, carries the
 * resultValue given at construction as its payload.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class ImeiReplaceApi extends ServerTask {
    /**
     * Returned unchanged in every result and never sent to the server.
     */
    private int resultValue = -1;

    public ImeiReplaceApi(Context context, int resultValue) {
        super(context);
        this.resultValue = resultValue;
    }

    @Override
    public int getTitleResId() {
        return R.string.api_imei_replace;
    }

    @Override
    public ServerResult execute(ApiCallback callback, Map postMap) {
        String url = ApiUrls.buildUrl(getContext(), getTitleResId());
        // Changes the caller's map: uri is added here and removed again by RequestHelper.buildPost
        // when the form is built.
        postMap.put("uri", url);
        try {
            String response = null;
            response = RequestHelper.postRequest(postMap,true,getContext());
            // A missing Result gives a null status, and the NullPointerException that follows ends
            // below as error 400.
            String status = extractValue(response, "Result");

            if (status.equals("OK")) {
                return ServerResult.successWith(Integer.valueOf(resultValue));
            }else if (status.equals("LM")) {
                // LM is reported as error code 800; any other status falls through to 400.
                return ServerResult.errorWith(Integer.valueOf(resultValue), 800);
            }

        } catch (HttpHostConnectException e) {
            Logger.logException(e);
        } catch (SocketTimeoutException e) {
            Logger.logException(e);
        } catch (ClientProtocolException e) {
            Logger.logException(e);
        } catch (ParseException e) {
            Logger.logException(e);
        } catch (InterruptedIOException e) { // ネットワーク接続系等の例外処理
            // Connect timeouts arrive here as an InterruptedIOException subclass and give 408,
            // other interrupted I/O gives 403, while socket timeouts were caught above and end as
            // 400.
            Logger.logException(e);
            if(e instanceof ConnectTimeoutException){
                return ServerResult.errorWith(Integer.valueOf(resultValue), 408);
            }else{
                return ServerResult.errorWith(Integer.valueOf(resultValue), 403);
            }
        } catch(IOException e) {
            Logger.logException(e);
            if(e instanceof ConnectTimeoutException){
                return ServerResult.errorWith(Integer.valueOf(resultValue), 408);
            }else{
                return ServerResult.errorWith(Integer.valueOf(resultValue), 403);
            }
        } catch (ResponseErrorException e) {
            Logger.logException(e);
            return ServerResult.errorWith(Integer.valueOf(resultValue), Integer.parseInt(e.getMessage()));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ServerResult.errorWith(Integer.valueOf(resultValue), 400);
    }
}
