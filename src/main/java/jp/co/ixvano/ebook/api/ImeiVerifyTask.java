/*
 * Asks the server to verify the device IMEI and returns the parsed key=value reply. The request
 * map is built fresh with only the uri, the IMEI and two timeout settings, so other entries in
 * params are not sent. init_from and init_number are read from params and copied into every
 * returned map, on success or error, so the caller can match the reply to its request. Success
 * requires Result to equal OK. Otherwise the code is the server's own, 408 or 403 for interrupted
 * or other I/O, or 400 for the rest.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class ImeiVerifyTask extends ServerTask {

	private static final String TAG = ImeiVerifyTask.class.getSimpleName();


    public ImeiVerifyTask(final Context context) {
        super(context);
    }

    @Override
    public int getTitleResId() {
        return R.string.api_imei_verify;
    }


    @Override
    public ServerResult execute(final ApiCallback caller, @SuppressWarnings("rawtypes") final Map params) {
    	final String uri = ApiUrls.buildUrl(getContext(), getTitleResId());
    	// Both values must be integer strings. parseInt runs outside the try, so a missing or bad
    	// value throws out of execute.
    	final int init_from = Integer.parseInt((String)params.get("init_from"));
    	final int init_number = Integer.parseInt((String)params.get("init_number"));

    	Map<String,String> map = new HashMap();
    	map.put("uri", uri);
    	map.put("imei", EbookUtil.getImei(getContext()));

    	// 通信設定
		map.put("CONNECTION_TIME_OUT", Integer.toString(2000));
		map.put("SO_TIME_OUT", Integer.toString(1000));
	
		Map<String,String> retMap = null;
        try {
            final String response;
            try {
                response = RequestHelper.postRequest(map, false, getContext());
            } catch (final ResponseErrorException e) {
                // サーバーが返したエラーコードで結果を返す
                retMap = new HashMap<String,String>();
                retMap.put("init_from", String.valueOf(init_from));
                retMap.put("init_number", String.valueOf(init_number));
                return ServerResult.errorWith(retMap, Integer.parseInt(e.getMessage()));
            }
            if (response != null) {
                retMap = parseResponseMap(response);
            } else {
            	retMap = new HashMap<String,String>();
            }
            retMap.put("init_from", Integer.toString(init_from));
            retMap.put("init_number", Integer.toString(init_number));

            // A reply without a Result key makes this call throw, and the final catch then reports
            // 400.
            if(retMap.get("Result").equals("OK")){
            	return ServerResult.successWith(retMap);
            }
        } catch (final HttpHostConnectException e) {
            Logger.logException(e);
        } catch (final SocketTimeoutException e) {
            // ログを出さずに400として扱う
        } catch (final ClientProtocolException e) {
            Logger.logException(e);
        } catch (final ParseException e) {
            Logger.logException(e);
        } catch (final InterruptedIOException e) {
            if (retMap == null){
            	retMap = new HashMap<String,String>();
            }
            retMap.put("init_from", String.valueOf(init_from));
            retMap.put("init_number", Integer.toString(init_number));

            if(e instanceof ConnectTimeoutException){
				return ServerResult.errorWith(retMap, 408);
			} else {
				return ServerResult.errorWith(retMap, 403);
			}
        } catch (final IOException e) {
            Logger.logException(e);
            if (retMap == null){
            	retMap = new HashMap<String,String>();
            }
            retMap.put("init_from", String.valueOf(init_from));
            retMap.put("init_number", Integer.toString(init_number));

            if(e instanceof ConnectTimeoutException){
				return ServerResult.errorWith(retMap, 408);
			} else {
				return ServerResult.errorWith(retMap, 403);
			}
        } catch (final Exception e) {
            Logger.logException(e);
        }
        // Reached after a non-OK Result or after any catch that only logs; all of these report
        // 400.
        if (retMap == null){
        	retMap = new HashMap<String,String>();
        }
        retMap.put("init_from", String.valueOf(init_from));
        retMap.put("init_number", Integer.toString(init_number));
        return ServerResult.errorWith(retMap, 400);
    }
}
