/*
 * Dispatches clicks in the bookmark dialog. The help link switches to the help screen through
 * whichever launcher or viewer callback the activity is. Send, receive and delete each open a
 * confirm dialog carrying action code 114, 115 or 116, the same codes BookmarkTask switches on.
 * Cancel dismisses the dialog.
 */
package jp.co.ixvano.ebook.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import jp.co.ixvano.ebook.BookmarkManager;
import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.LauncherScreen;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.viewer.ViewerMenuDefaultFragment;

/**
 * ブックマークダイアログでのクリック時に呼び出される
 */
class SettingBookmarkClickListener implements View.OnClickListener {
	/** ダイアログへの参照 */
	final SettingBookmarkDialog dialog;

	/**
	 * コンストラクタ
	 * @param dialog ダイアログへの参照
	 */
	SettingBookmarkClickListener(SettingBookmarkDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * クリックされたボタンに応じて適切な処理を呼び出す
	 */
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		FragmentActivity activity = dialog.getActivity();

		switch (id) {
		case R.id.bookmark_dialog_link:
			{
				Bundle data = new Bundle();
				data.putInt(ExtraKeys.SETTING_FROM, 1);

				// Exact class checks come first, so subclasses of the launchers fall through to
				// the MenuCallback test; an activity matching none ignores the click.
				if (activity.getClass().equals(EBookNormalLauncher.class)) {
					((EBookNormalLauncher)activity).changeState(LauncherScreen.HELP, data);
				} else if (activity.getClass().equals(EbookLauncher.class)) {
					((EbookLauncher)activity).changeState(LauncherScreen.HELP, data);
				} else if (activity instanceof ViewerMenuDefaultFragment.MenuCallback) {
					((ViewerMenuDefaultFragment.MenuCallback)activity).changeViewerState("VIEWER_HELP", data);
				}
			}
			break;

		case R.id.bookmark_dialog_btn_send:
			{
				// The stored user id is encrypted and is decrypted before counting that user's
				// local bookmarks.
				final String uid = SessionCrypto.decryptToken(dialog.getActivity(), PreferenceStore.getString("UserID", ""));
				final int counts = BookmarkManager.countBookmarks(dialog.getActivity(), uid);

				// With no local bookmarks there is nothing to upload, so only a notice is shown
				// and no send action is offered.
				if (counts <= 0) {
					dialog.popupConfirmDialog(0, R.string.dialog_bookmark_nothing_to_send);
				} else {
					dialog.popupDialog(
						0,
						R.string.dialog_bookmark_send_message,
						R.string.dialog_bookmark_send_confirm,
						R.string.cancel,
						R.string.ok,
						114
					);
				}
			}
			break;

		case R.id.bookmark_dialog_btn_receive:
			{
				// Receive needs no local check; BookmarkTask reports when nothing was received.
				dialog.popupDialog(
					0,
					R.string.dialog_bookmark_receive_warning,
					R.string.dialog_bookmark_receive_confirm,
					R.string.cancel,
					R.string.ok,
					115
				);
			}
			break;

		case R.id.bookmark_dialog_btn_delete_sent:
			{
				// The confirm button reads delete rather than ok; BookmarkTask reports when
				// nothing had been sent.
				dialog.popupDialog(
					0,
					R.string.dialog_bookmark_delete_warning,
					R.string.dialog_bookmark_delete_confirm,
					R.string.cancel,
					R.string.delete,
					116
				);
			}
			break;

		case R.id.bookmark_dialog_btn_cancel:
			{
				dialog.dismiss();
			}
			break;

		default:
			break;
		}
	}

}
