/*
 * Posts to the user auth key endpoint and returns the parsed response map. execute sends a new
 * parameter map holding only the endpoint URL, so the caller's map is not sent. Server error codes
 * other than 100 become error results, I/O failures become 408 or 403, and anything else becomes
 * 400. cancel and the dialog cancel listener dismiss progressDialog if it is set.
 */
package jp.co.ixvano.ebook.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

import org.apache.http.conn.ConnectTimeoutException;

public class UserAuthKeyRequest extends ServerTask implements DialogInterface.OnCancelListener {
	private final static String TAG = ApplicationVersionRequest.class.getSimpleName();
	private Context context;
	private ProgressDialog progressDialog = null;
	private boolean showProgress =false;


	public UserAuthKeyRequest(Context context, boolean shw) {
		super(context);
		this.context = context;
		showProgress=shw;
	}

	@Override
	public int getTitleResId() {
		return R.string.api_user_authkey;
	}

	@Override
	protected void onPrepare() {
		DebugLog.verbose(TAG, "onPreExecute");
	}

	/**
	 * 認証キーのリクエストを実行する.
	 * エラーコードが返された場合は、ServerResultにエラーコードをセットしてreturnする。
	 */
    @Override
    public ServerResult execute(ApiCallback callback, Map<String, String> request) {
		try {
			StringBuilder url = new StringBuilder(ApiUrls.buildUrl(this.context, R.string.api_user_authkey));
			//サーバに問い合わせを行い結果を取得する
			Map<String, String> requestParam = new HashMap<>();
			requestParam.put("uri", url.toString());
			Map<String, String> rcvMap = RequestHelper.postForResponseMap(requestParam);
			String errorCode=rcvMap.get("error_code");
			if (errorCode != null) {
				int err = Integer.parseInt(errorCode);
				// A missing, zero, negative or 100 code passes, so "100" returns the map
				// unchanged, while "401" ends as error(401). A non-numeric code makes parseInt
				// throw, and the last catch turns that into error(400).
				if ( err > 0 && err != 100) {
					throw new ResponseErrorException(Integer.toString(err));
				}
			}
			return ServerResult.successWith(rcvMap);
		} catch (IOException e) {
			Logger.logException(e);
			// Connect timeouts give 408; all other I/O failures give 403.
			if (e instanceof ConnectTimeoutException) {
				return ServerResult.error(408);
			} else {
				return ServerResult.error(403);
			}
		} catch (ResponseErrorException e) {
			Logger.logException(e);
			return ServerResult.error(Integer.parseInt(e.getMessage()));
		} catch (Exception e) {
			Logger.logException(e);
		}
		return ServerResult.error(400);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		DebugLog.verbose(TAG, "onCancelled");
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		return super.cancel(mayInterruptIfRunning);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
