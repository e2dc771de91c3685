/*
 * Posts a purchase-status request to the server and returns the parsed key/value response as the
 * result payload. The caller supplies the request parameters, and only the URI is added here.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class PurchaseStatusTask extends ServerTask {
	private static final String TAG = PurchaseStatusTask.class.getSimpleName();

	public PurchaseStatusTask(Context _context) {
		super(_context);
	}

	@Override
	public int getTitleResId() {
		return R.string.api_purchase_status;
	}

	@Override
	public ServerResult execute(ApiCallback _callback, Map _params) {
		_params.put("uri", ApiUrls.buildUrl(getContext(), this.getTitleResId()));
		try {
			String response = RequestHelper.postRequest(_params, true, getContext());
			Map<String, String> map = parseResponseMap(response);

			return ServerResult.successWith(map);

		} catch (HttpHostConnectException h) {
			Logger.logException(h);
		} catch (SocketTimeoutException s) {
			Logger.logException(s);
		} catch (ClientProtocolException cpe) {
			Logger.logException(cpe);
		} catch (ParseException pe) {
			Logger.logException(pe);
		} catch (InterruptedIOException ie) {
			Logger.logException(ie);
		} catch (IOException ioe) {
			Logger.logException(ioe);
			if(ioe instanceof ConnectTimeoutException){
				return ServerResult.error(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
			}
		} catch (ResponseErrorException re) {
			Logger.logException(re);
			return ServerResult.error(new Integer(re.getMessage()));  
		} catch (Exception ee) {
			Logger.logException(ee);
		}

		return ServerResult.error(0);
	}
}
