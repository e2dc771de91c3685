/*
 * Fetches item details. It puts the endpoint URL into the caller's map, posts the map and parses
 * the reply into a map. It then copies the item identifiers from the request into that map before
 * returning it. Errors are logged and mapped to numeric error results, defaulting to 0.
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
 * 商品詳細情報取得
 * 
 * */
public class ItemDetailRequest extends ServerTask {

    public ItemDetailRequest(Context context) {
        super(context);
    }

    @Override
    public int getTitleResId() {
        return R.string.api_item_name;
    }

    @Override
    public ServerResult execute(ApiCallback callback, Map<String, String> request) {
        request.put("uri", ApiUrls.buildUrl(getContext(), getTitleResId()));
        try {
            String response = RequestHelper.postRequest(request, true,
                    getContext());
            Map<String, String> responseMap = parseResponseMap(response);
            // Echoing title_id, item_id and contents_type puts the request's identifiers into the
            // result, so a handler of the result can read them there.
            responseMap.put("title_id", request.get("title_id"));
            responseMap.put("item_id", request.get("item_id"));
            responseMap.put("contents_type", request.get("contents_type"));
            return ServerResult.successWith(responseMap);
        } catch (HttpHostConnectException e) {
            // Connection, timeout, protocol, parse and interrupted-I/O failures, plus I/O failures
            // that are not connect timeouts, end at the final error(0).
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
            // Unlike the other branches this one is not logged; the message must be an integer
            // code, e.g. "404" gives error(404).
            return ServerResult.error(Integer.parseInt(e.getMessage()));
        } catch(Exception e) {
            Logger.logException(e);
        }
        // 不明なエラー
        return ServerResult.error(0);
    }

}
