/*
 * Activity opened by a VIEW URI that asks the user whether to send device identifiers to a site.
 * It reads the target URL, the list of requested identifiers and a message from the URI. If a URL
 * is present, it shows a dialog: OK runs SystemInfoSendListener, while the cancel button or a
 * cancel by back finishes the activity. Without a url parameter no dialog appears and the activity
 * does not finish itself.
 */
package jp.co.telteno.android.bsreaderfors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreaderfors.util.UriUtil;

public class GetSystemInfo extends Activity {
	/** 表示するメッセージを受け取る */
	public static final String GETSIMMO_MESSAGE = "message";
	/** 表示する対象者のサイトURLを指定 URLの「?」以降で渡す 必須 */
	public static final String CPSITE_URL = "url";	
    /**
     * Target URL that SystemInfoSendListener extends with identifiers. It stays null when the URI
     * has no url parameter, and then no dialog is shown.
     */
    String paramUrl = null;
	private static final String SYSTEMINFO_PARAMETER = "systeminfo";
	/**
	 * Names of the requested identifiers; SystemInfoSendListener looks for each name as a
	 * substring of this value.
	 */
	String systeminfoParam = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//タイトルを表示しない
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
		    Uri uri = intent.getData();
	        UriUtil uriUtil = new UriUtil( uri, null );

	        paramUrl = uriUtil.getParameter(CPSITE_URL, ";" );
	        systeminfoParam = uriUtil.getParameter(SYSTEMINFO_PARAMETER );
	        
			String strMessage = null;
			strMessage = uriUtil.getParameter(GETSIMMO_MESSAGE, ";" );

			//URLパラメータがある場合のみ確認ダイアログを表示
			if(paramUrl != null) {
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(ResourceString.getResString(ResString.APP_FINISH_DIALOG_TITLE))
				.setMessage(strMessage)
				.setPositiveButton(ResourceString.getResString(ResString.DIALOG_OK),
						new SystemInfoSendListener(this))
		        .setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL),
		        		new InfoClickListener(this))
		        .setOnCancelListener(new InfoCancelListener(this))
				.show();
			}
		} else if (Intent.ACTION_MAIN.equals(action)) {
		    //何もしない
		}
	}
}
