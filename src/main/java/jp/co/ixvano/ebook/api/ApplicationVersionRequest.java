/*
 * Asks the server for application version data for this app's package, optionally behind a modal
 * spinner. onPrepare shows the dialog when the constructor flag is set. execute posts a fresh
 * parameter map and returns the parsed response map. cancel, or cancelling the dialog, dismisses
 * it. Server error codes other than 100 become error results, I/O failures become 408 or 403, and
 * anything else becomes 400.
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

public class ApplicationVersionRequest extends ServerTask implements DialogInterface.OnCancelListener {
	private final static String TAG = ApplicationVersionRequest.class.getSimpleName();
	private Context context;
	private ProgressDialog progressDialog = null;
	private boolean showProgress =false;


	public ApplicationVersionRequest(Context context, boolean shw) {
		super(context);
		this.context = context;
		showProgress=shw;
	}

	@Override
	public int getTitleResId() {
		return R.string.api_application_version;
	}

	@Override
	protected void onPrepare() {

		if (showProgress) {
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setTitle("");
			progressDialog.setMessage(context.getString(R.string.in_contact));
			progressDialog.setOnCancelListener(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// A touch outside cannot close the dialog; only a cancel such as the back key does,
			// and that calls onCancel.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
		DebugLog.verbose(TAG, "onPreExecute");
	}

	/**
	 * バージョンのリクエストを実行する.
	 * エラーコードが返された場合は、ServerResultにエラーコードをセットしてreturnする。
	 */
    @Override
    public ServerResult execute(ApiCallback callback, Map<String, String> request) {
		try {
			StringBuilder url = new StringBuilder(ApiUrls.buildUrl(this.context, R.string.api_application_version));
			//サーバに問い合わせを行い結果を取得する
			Map<String, String> requestParam = new HashMap<>();
			requestParam.put("uri", url.toString());
			requestParam.put("pkg_nm", context.getPackageName());
			Map<String, String> rcvMap = RequestHelper.postForResponseMap(requestParam);
			String errorCode=rcvMap.get("error_code");
			if (errorCode != null) {
				int err = Integer.parseInt(errorCode);
				// A missing, zero, negative or 100 code counts as success, so "100" returns the
				// whole map, while "503" is rethrown and ends as error(503). A non-numeric code
				// makes parseInt throw, and the final catch turns that into error(400).
				if ( err > 0 && err != 100) {
					throw new ResponseErrorException(Integer.toString(err));
				}
			}
			return ServerResult.successWith(rcvMap);
		} catch (IOException e) {
			Logger.logException(e);
			// Connect timeouts map to 408; every other I/O failure maps to 403.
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
		// progressDialog stays null when the spinner was not requested, hence the check before
		// dismissing.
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
