/*
 * Static helpers that build and show alert dialogs: a general one with optional positive and
 * negative buttons, an error dialog posted to the UI thread through ErrorDialogRunnable, and a
 * fatal one where the close button, a cancel or any key each finish the activity through the
 * Finish listeners.
 */
package jp.co.telteno.android.bsreader.mode3.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.ixvano.ebook.R;

public class DialogUtil {
	// ダイアログ生成
	public static void createDialog(Context context
									,String message
									,String poString
									,String neString
									,DialogInterface.OnClickListener poListener
									,DialogInterface.OnClickListener neListener) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage(message);					// ダイアログメッセージセット

		// The default title is set only when both button labels are given, so a dialog with one
		// button or none shows just the message.
		if (poString != null && neString != null)
			alertDialog.setTitle(R.string.dialog_title_defalut);// ダイアログタイトルセット

		// OK, YESボタンセット
		if (poString != null)
			alertDialog.setPositiveButton(poString, poListener);

		// NO, CANCELボタンセット
		if (neString != null)
			alertDialog.setNegativeButton(neString, neListener);

		// 検索キー・メニューキーでダイアログをキャンセル
		alertDialog.setOnKeyListener(new CancelKeyListener());

		// ダイアログ表示
		alertDialog.show();
	}

	/**
	 * エラーメッセージのダイアログをUIスレッドで表示
	 * ある処理からエラーのメッセージを表示したい場合に利用します。
	 * @param activity アクティビティ
	 * @param error メッセージを表示する例外クラス
	 */
	public static void createErrorDialog(Context activity
										,Exception error) {
		// A context that is not an Activity gets no dialog at all, because runOnUiThread exists
		// only on Activity; posting through it lets a worker thread call this method.
		if (activity instanceof Activity) {
			((Activity) activity).runOnUiThread(new ErrorDialogRunnable(activity, error));
		}
	}

	// エラーダイアログを表示して終了させるダイアログ
	public static void createFatalErrorDialog(Activity activity, Exception error) {
		new AlertDialog.Builder(activity)
		.setTitle(R.string.dialog_title_error)
		.setMessage(error.getMessage())
		.setPositiveButton(R.string.dialog_button_close, new FinishOnClickListener(activity))
		.setOnCancelListener(new FinishOnCancelListener(activity))
		.setOnKeyListener(new FinishOnKeyListener(activity))
		.show();
	}
}
