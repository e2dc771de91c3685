/*
 * Runs one bookmark action chosen by a code from the confirm dialog: 114 sends bookmarks, 115
 * receives them and 116 deletes sent ones, each through an API call given the application's cached
 * model. Cancellation is checked before and after that call, and a cancel only dismisses the
 * progress dialog. After a receive it saves the bookmarks and refreshes a parent bookmark list on
 * the UI thread. The result message is shown as a popup if the dialog is resumed, and otherwise
 * handed to the callback as pending.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.HashMap;

import jp.co.ixvano.ebook.CancellableTask;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.api.BookmarkDelete;
import jp.co.ixvano.ebook.api.BookmarkShare;
import jp.co.ixvano.ebook.api.BookmarkSyncTask;
import jp.co.ixvano.ebook.viewer.ViewerMenuBookmarkFragment;

/**
 * ブックマークの送信・受信・削除を行うタスク
 */
class BookmarkTask extends CancellableTask {
	/** ダイアログインスタンスへの参照 */
	final SettingBookmarkDialog dialog;

	/** ダイアログダイアログのアクション種別 */
	final int action;

	/** 呼び出し元アクティビティ */
	final Activity activity;

	/** 呼び出し元からの通知 */
	final EbookModel callback;

	/**
	 * コンストラクタ
	 * @param dialog ダイアログインスタンスへの参照
	 * @param action ダイアログダイアログのアクション種別
	 * @param activity 呼び出し元アクティビティ
	 * @param callback 呼び出し元からの通知
	 */
	BookmarkTask(SettingBookmarkDialog dialog, int action, Activity activity, EbookModel callback) {
		this.dialog = dialog;
		this.action = action;
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * アクション種別に応じてブックマークの送信・受信・削除を行う
	 */
	@Override
	public void run() {
		// A cancel before any network work skips every action and only closes the progress dialog.
		if (isCancelled()) {
			dialog.dismissProgressDialog();
		} else {
			BookmarkSyncTask task = null;
			// Stays 0 for an unknown action code, which is still passed on as the message.
			int message = 0;

			switch (action) {
			case 114:
				{
					(new BookmarkShare(activity)).execute(((EbookApplication)activity.getApplication()).getCache(), new HashMap<String, String>());
					message = R.string.dialog_bookmark_send_complete;
				}
				break;

			case 115:
				{
					task = new BookmarkSyncTask(activity);
					task.execute(((EbookApplication)activity.getApplication()).getCache(), new HashMap<String, String>());
					if (task.isEmpty()) {
						message = R.string.dialog_bookmark_nothing_to_receive;
					} else {
						message = R.string.dialog_bookmark_receive_done;
					}
				}
				break;

			case 116:
				{
					BookmarkDelete delTask = new BookmarkDelete(activity);
					// A null result from the delete call picks the nothing-sent message; any other
					// result picks delete-done.
					message = delTask.execute(((EbookApplication)activity.getApplication()).getCache(), new HashMap<String, String>()) == null ? R.string.dialog_bookmark_nothing_sent : R.string.dialog_bookmark_delete_done;
				}
				break;

			default:
				break;
			}

			// Checked again after the possibly long call, so a receive cancelled during it is
			// never saved and no message is shown.
			if (isCancelled()) {
				dialog.dismissProgressDialog();
			} else {
				switch (action) {
				case 115:
					{
						// task is non-null here because case 115 above always assigns it.
						task.saveBookmarks();
						Fragment fragment = dialog.getParentFragment();
						if (fragment instanceof ViewerMenuBookmarkFragment) {
							activity.runOnUiThread(new BookmarkRefreshRunnable(this, fragment));
						}
					}
					break;

				default:
					break;
				}

				// A dialog that isn't resumed can't show a popup, so the message goes to the
				// callback through setPendingPage instead.
				if (dialog.mIsResumed) {
					dialog.dismissProgressDialog();
					dialog.popupConfirmDialog(0, message);
					callback.setDownloadCallback(null);
				} else {
					callback.setPendingPage(0, message);
				}
			}
		}
	}
}
