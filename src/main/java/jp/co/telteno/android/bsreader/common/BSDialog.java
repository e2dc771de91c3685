/*
 * Builds and shows the reader's pop-up UI on the Activity that owns the canvas: alert dialogs, a
 * short toast and a centred progress spinner. showDialog is the main entry point. It cancels any
 * toast, then uses the nType code to pick a private builder. Each builder stores its dialog in
 * alertDialog, and isShowing checks that dialog to block overlapping dialogs. The app-finish
 * dialog is held separately in finishDialog. The selected index is static, so every instance
 * shares it, and each dialog's listeners receive this object. closeDialog dismisses both dialogs
 * and drops the spinner.
 */
package jp.co.telteno.android.bsreader.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

/**
 * BSダイアログクラス
 *
 */
public class BSDialog extends ResourceString implements BSDef{

	/**
	 * Static, so one value is shared by every BSDialog; -1 is the value that resetSelectedIndex
	 * restores.
	 */
	static int m_nSelectedIndex = -1;

	private Activity m_parent					= null;
	AbstractBSCanvas m_canvas					= null;

	/**
	 * Holds the dialog most recently built by the showDialog paths or showDialogMoveMenu;
	 * isShowing and closeDialog look only at this one and finishDialog.
	 */
	private AlertDialog alertDialog				= null;
	private AlertDialog finishDialog			= null;

	// プログレス（くるくる）
	private ProgressBar m_progressCircle		= null;

	//トーストメッセージ
	private Toast m_messageToast;

	/**
	 * 終了確認ダイアログ表示前のしおり自動削除フラグ。
	 */
	public boolean isDeleteAutoBookmark = false;

	public BSDialog(AbstractBSCanvas canvas) {
		super();
		m_canvas = canvas;
		// The cast throws ClassCastException unless the canvas context is an Activity; all
		// dialogs, toasts and the spinner are attached to this Activity.
		m_parent = (Activity)m_canvas.getContext();
	}


	/**
	 * アプリ終了確認ダイアログ。
	 */
	public void confirmFihish(){
		if(m_messageToast!=null){
			m_messageToast.cancel();
		}
		// A finish dialog that is still up is not built twice; one that is null or already
		// dismissed is rebuilt.
		if(finishDialog == null || !finishDialog.isShowing()){
			// The canvas flag is saved here before it is switched off, so the value that was in
			// effect before the dialog stays readable on this object.
			isDeleteAutoBookmark = m_canvas.isDeleteAutoBookmark();
			// しおり自動削除を一旦止めます。
			m_canvas.setDeleteAutoBookmark(false);
			finishDialog = new AlertDialog.Builder(m_parent)
				//アイコン
				.setIcon(android.R.drawable.ic_dialog_alert)
				//タイトル
				.setTitle(getResString(ResString.APP_FINISH_DIALOG_TITLE))
				//メッセージ
				.setMessage(getResString(ResString.APP_FINISH_DIALOG_MESSAGE))
				//ボタン
				.setPositiveButton(getResString(ResString.DIALOG_OK), new ClickExitBookmarkListener(this))
				.setNegativeButton(getResString(ResString.DIALOG_CANCEL), new ClickRepaintListener(this))
				.setOnCancelListener(new CancelRepaintListener(this))
				.setOnKeyListener(new SearchKeyConsumeListener(this))
				.create();

			finishDialog.show();
		}
	}
	
	
	
	/**
	 * ダイアログ表示。
	 * @param title
	 * @param message
	 * @param lstr
	 * @param nType
	 */
	public void showDialog(String title, String message, String[] lstr, int nType){

		if(m_messageToast!=null){
			m_messageToast.cancel();
		}

		// A new dialog is built only when alertDialog is not showing, but nType 5 and 6 always
		// pass; for example nType 11 while a dialog is up does nothing beyond cancelling the
		// toast.
		if(false == isShowing() || 5 == nType||6 == nType){

			// Only a null title is replaced by the default; an empty string is kept.
			if(title==null) {
				title = ResourceString.getResString(ResString.DEFALUT_DIALOG_TITLE);	//デフォルトタイトルの設定
			}

			// Codes 2, 7, 8 and 10 share the same OK/Cancel box; any code not listed, such as 1 or
			// 14, builds no dialog.
			switch(nType){
				case 4:
					showDialogAPPFinish();
					break;

				case 11:
					showDialogMessageOKBox(title, message);
					break;

				case 2:
				case 7:
				case 8:
					showDialogMessageButtonBox(title, message);
					break;

				case 3:
					showDialogContentsFinish(title, lstr);
					break;

				case 5:
					showDialogERROR(title, lstr);
					break;
				case 6:
					showDialogForcedClose(title, message);
					break;

				case 10:
					showDialogMessageButtonBox(title, message);
					break;

				case 9:
					showDialogMoveMenu();
					break;

				case 12:
					showDialogMessageMesButtonBox(title, message, getResString(ResString.DIALOG_BROWSER_BUTTON));
					break;

				case 13:
					showDialogMessageMesButtonBox(title, message, getResString(ResString.DIALOG_NEXTREAD_BUTTON));
					break;

			}
		}
	}


	/**
	 * コンテンツ終了ダイアログ
	 * @param title
	 * @param str
	 */
	private void showDialogContentsFinish(String title, String[] str){

		showDialogItemButtonBox(title, str);

	}


	/**
	 * アプリ終了ダイアログ
	 */
	private void showDialogAPPFinish(){
	
		confirmFihish();
		
	}


	/**
	 * エラーダイアログ
	 * @param title
	 * @param str
	 */
	private void showDialogERROR(String title, String[] str){
		// A null or empty list falls back to a title-only OK box; otherwise the strings become
		// selectable items.
		if(null==str||0==str.length){
			showDialogMessageOKBox(title);
		} else {
			showDialogItemButtonBox(title, str);
		}
	}

	/**
	 * 強制終了ダイアログ
	 * @param title
	 * @param message
	 */
	private void showDialogForcedClose(String title, String message){

		showDialogErrorMessageOKBox(title,message);

	}


	/**
	 * 複数のボタンを選択肢に持つみメッセージダイアログボックスを生成表示します。
	 * @param str
	 */
	private void showDialogMessageButtonBox(String title,String str){

		alertDialog = new AlertDialog.Builder(m_parent)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title)
			.setMessage(str)
			.setPositiveButton(getResString(ResString.DIALOG_OK),
					new ClickSelectZeroListener(this))

			.setNegativeButton(getResString(ResString.DIALOG_CANCEL),
					new ClickResetIndexListener(this))

			.setOnCancelListener(new CancelUnsetListener(this))
			.setOnKeyListener(new SearchKeyEatListener(this))
			.create();

		alertDialog.show();

	}


	/**
	 * 複数のボタンを選択肢に持つみメッセージダイアログボックスを生成表示します。
	 * (OKボタンの文字を差し替え)
	 * @param str
	 */
	private void showDialogMessageMesButtonBox(String title,String str,String GreenButton){
		alertDialog = new AlertDialog.Builder(m_parent)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title)
			.setMessage(str)
			.setPositiveButton(GreenButton,
					new ClickSelectFirstListener(this))
			.setNegativeButton(getResString(ResString.DIALOG_CANCEL),
					new ClickResetListener(this))
			.setOnCancelListener(new CancelResetListener(this))
			.setOnKeyListener(new SearchKeyFilterListener(this))
			.create();

		alertDialog.show();
	}

	/**
	 * Set after the first error box is shown and never cleared in this class, so every later
	 * forced-close request shows nothing.
	 */
	private boolean isErrorMessageDialog = false;

	/**
	 * OKとTitleとメッセージのみのキャンセル不可ダイアログ
	 */
	private void showDialogErrorMessageOKBox(String title,String message){
		if(!isErrorMessageDialog){
			AlertDialog.Builder ab = new AlertDialog.Builder(m_parent);
			ab.setMessage(message);
			// The dialog cannot be cancelled, so only its single button closes it.
			ab.setCancelable(false);
			ab.setNegativeButton(getResString(ResString.DIALOG_OK),
					new ClickExitListener(this));
			ab.setTitle(title);

			ab.setOnKeyListener(new SearchKeyBlockListener(this));
			
			// The dialog is not stored in alertDialog, so isShowing and closeDialog do not see it.
			ab.show();

			isErrorMessageDialog = true;
		}
	}

	
	/**
	 * OKとTitleしかない単純なダイアログ
	 * @param title
	 */
	private void showDialogMessageOKBox(String title){
		
		alertDialog = new AlertDialog.Builder(m_parent)
		.setTitle(title)
		.setNegativeButton(getResString(ResString.DIALOG_OK),
				new ClickClearListener(this))
		.setOnKeyListener(new SearchKeyDropListener(this))
		.create();
		alertDialog.show();
		
	}

	
	/**
	 * OKとTitleとメッセージしかない単純なダイアログ
	 * @param title
	 * @param str
	 */
	private void showDialogMessageOKBox(String title,String str){

		alertDialog = new AlertDialog.Builder(m_parent)
			.setTitle(title)
			.setMessage(str)
			.setNegativeButton(getResString(ResString.DIALOG_OK),
					new ClickUnsetListener(this))
			.setOnKeyListener(new SearchKeyHoldListener(this))
			.create();
		alertDialog.show();
	}


	/**
	 * リスト表示ボタンダイアログ
	 * @param str
	 * @param lstr
	 */
	private void showDialogItemButtonBox(String str, String[] lstr){

		alertDialog = new AlertDialog.Builder(m_parent)
			.setTitle(str)
			.setItems(
					lstr,
					new ClickSelectIndexListener(this)
			)
			.setNegativeButton(getResString(ResString.DIALOG_CANCEL),
					new ClickDeselectListener(this))
			.setOnCancelListener(new CancelClearListener(this))
			.setOnKeyListener(new SearchKeyMaskListener(this))
			.create();

		alertDialog.show();
	}


	/**
	 * プログレス表示
	 * @param isVisible 表示ON/OFFフラグ
	 * @param bg 背景色
	 */
	public void showProgressDialog(boolean isVisible,int bg){

		// Hiding makes the bar invisible, removes it from the content view and drops the
		// reference. Each later show adds a new ProgressBar.
		if(!isVisible && m_progressCircle!=null){
			m_progressCircle.setVisibility(View.INVISIBLE);
			// The bar is detached only when its parent is a ViewGroup, which is the case after
			// addContentView.
			if(m_progressCircle.getParent() instanceof ViewGroup){
				((ViewGroup)m_progressCircle.getParent()).removeView(m_progressCircle);
			}
			m_progressCircle=null;
		}else if(isVisible && m_progressCircle==null){
			// A fresh spinner is made only when none is held, so repeated show calls do not stack
			// bars.
			m_progressCircle = new ProgressBar(m_parent,null,android.R.attr.progressBarStyleInverse);
    	    m_progressCircle.setBackgroundColor(bg);
    	    m_progressCircle.setVisibility(View.VISIBLE);
    	    FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(
    	    		FrameLayout.LayoutParams.WRAP_CONTENT,
    	            FrameLayout.LayoutParams.WRAP_CONTENT,
    	            Gravity.CENTER);
			// addContentView places the spinner over the existing layout, centred by the gravity
			// in lParam.
			m_parent.addContentView(m_progressCircle,lParam);
		}
	}

	public void showDialogMoveMenu() {
		// The dialog returned by the canvas's move helper is stored in alertDialog, so isShowing
		// and closeDialog cover it too.
		alertDialog = m_canvas.m_move.showDialogMoveMenu();
	}

	public void showMessage(String message){
		if(m_messageToast!=null){
			m_messageToast.cancel();
		}
		// While the canvas is suspending, the old toast is still cancelled but no new one is
		// shown.
		if( !m_canvas.isSuspending()){
			m_messageToast = Toast.makeText(m_parent, message, Toast.LENGTH_SHORT);
			m_messageToast.show();
		}
	}

	public void showMessageCancel(){
		if(m_messageToast!=null){
			m_messageToast.cancel();
		}
	}

	public static int getSelectedIndex() {
		return m_nSelectedIndex;
	}


	public static void setSelectedIndex(int selectedIndex) {
		m_nSelectedIndex = selectedIndex;
	}


	public static void resetSelectedIndex() {
		m_nSelectedIndex = -1;
	}


	public void closeDialog(){
		// Exceptions from the dismiss calls are caught and ignored, so the caller never sees them.
		try{
			if(alertDialog!=null){
				alertDialog.dismiss();
			}
			if(finishDialog!=null){
				finishDialog.dismiss();
			}
			// Unlike showProgressDialog(false), this hides the spinner and drops the reference but
			// leaves it in the view tree.
			if(m_progressCircle!=null){
				m_progressCircle.setVisibility(View.INVISIBLE);
				m_progressCircle=null;
			}
		} catch(Exception e){

		}
	}

	public boolean isShowing(){
		// Returns false when no dialog has been built yet.
		return (alertDialog == null)?false:alertDialog.isShowing();
	}

}
