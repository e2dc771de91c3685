/*
 * Fetches the first bookshelf item. It stores the endpoint URL under "uri" in the caller's map,
 * posts that map, and returns the parsed response map on success. Failures are logged and mapped
 * to error results, falling back to 0.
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

/**
 * 本棚の先頭アイテム情報取得
 */
public class BookshelfFirstItemRequest extends ServerTask {

    public BookshelfFirstItemRequest(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId() {
        return R.string.api_bookshelf_firstitem;
    }

    @Override
    public ServerResult execute(ApiCallback callback, Map<String, String> request) {
        request.put("uri", ApiUrls.buildUrl(getContext(), getTitleResId()));
        try {
            String response = RequestHelper.postRequest(request, true,
                    getContext());
            // parseResponseMap is inherited from ServerTask; a ResponseErrorException raised while
            // posting or parsing carries the status code as its message.
            return ServerResult.successWith(parseResponseMap(response));
        } catch (HttpHostConnectException e) {
            // These catches, and I/O failures that are not connect timeouts, only log and reach
            // the final error(0).
            Logger.logException(e);
        } catch (SocketTimeoutException e) {
            Logger.logException(e);
        } catch (ClientProtocolException e) {
            Logger.logException(e);
        } catch (ParseException e) {
            Logger.logException(e);
        } catch (InterruptedIOException e){
            Logger.logException(e);
        } catch (IOException e) {
            Logger.logException(e);
            if (e instanceof ConnectTimeoutException) {
                return ServerResult.error(408);
            }
        } catch (ResponseErrorException e) {
            Logger.logException(e);
            // The message must parse as an integer, e.g. "404" gives error(404).
            return ServerResult.error(Integer.parseInt(e.getMessage()));
        } catch(Exception e) {
            Logger.logException(e);
        }
        // 不明なエラー
        return ServerResult.error(0);
    }


}
