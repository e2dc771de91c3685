/*
 * Handles the confirm button of the download confirmation dialog. It asks a PreviewerActivity host
 * to finish, then saves the chosen storage location and whether to ask again in preferences. When
 * the external method is selected but external storage is unavailable, it swaps the confirmation
 * dialog for a CustomDialog built from the content ids. With background download it starts
 * verification with code 6 and hides the dialog. Otherwise it replaces the confirmation dialog
 * with a new DownloadingDialog for the content.
 */
package jp.co.ixvano.ebook.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.PreviewerActivity;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;

class SaveOptionClickListener implements View.OnClickListener {

	final ConfirmDownloadDialog dialog;
	final View saveToExternalView;
	final View saveToDeviceView;
	final EbookModel contentManager;

	SaveOptionClickListener(ConfirmDownloadDialog dialog, View saveToExternalView, View saveToDeviceView,
			EbookModel contentManager) {
		this.dialog = dialog;
		this.saveToExternalView = saveToExternalView;
		this.saveToDeviceView = saveToDeviceView;
		this.contentManager = contentManager;
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity = dialog.getActivity();
		if (null != activity && activity instanceof PreviewerActivity) {
			((PreviewerActivity) activity).requestFinish();
		}
		// 2: external, 1: internal, 3: either
		if (saveToExternalView.isSelected()) {
			dialog.mSavePath = 2;
		} else if (saveToDeviceView.isSelected()) {
			dialog.mSavePath = 1;
		} else {
			dialog.mSavePath = 3;
		}

		PreferenceStore.putInt("setting.storage", dialog.mSavePath);
		// Asking again is stored as the inverse of the dialog's save checkbox.
		PreferenceStore.putBoolean("setting.ask.storage", !dialog.mIsSaveDownloadMethodChecked);
		FragmentManager fm = dialog.getFragmentManager();

		// Without a FragmentManager the preferences are still saved, but no dialog changes.
		if (fm != null) {
			// Checks getMethodSelection(), which is separate from the mSavePath chosen from the
			// views above.
			if (dialog.getMethodSelection() == 2 && !EbookUtil.isExternalStorageAvailable(dialog.getActivity().getApplicationContext())) {
				// An existing fragment under this tag is reused when it is not added; an added one is
				// removed and replaced by a new one.
				CustomDialog customDialog = (CustomDialog) fm.findFragmentByTag("change_download_dialog");
				if (customDialog == null)
					customDialog = new CustomDialog();
				// 既にタグ付きのページがある場合は、いったん消す
				if (customDialog.isAdded()) {
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					fragmentTransaction.remove(customDialog);
					fragmentTransaction.commitAllowingStateLoss();
					customDialog = new CustomDialog();
				}

				Bundle bundle = new Bundle();
				bundle.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.dialog_download_external_unavailable_title);
				bundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE1, R.string.dialog_download_external_unavailable_content);
				bundle.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);
				bundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.download);

				Bundle extra = new Bundle();
				// The title id is characters 1 to 10 of the content id, read as a number. For
				// example, a content id starting A0000001234 gives 1234. Shorter or non-numeric
				// ids throw here.
				extra.putLong("title_id", Long.valueOf(dialog.mContentId.substring(1, 11)));
				if (null != dialog.mContentIdAry) {
					// Several ids are joined with commas and no trailing comma, so a, b, c becomes
					// a,b,c.
					StringBuilder idsb = new StringBuilder();
					for (int i = 0; i < dialog.mContentIdAry.length; i++) {
						idsb.append(dialog.mContentIdAry[i]);
						if (i < dialog.mContentIdAry.length - 1) {
							idsb.append(",");
						}
					}
					extra.putString(ExtraKeys.CONTENTS_ID, idsb.toString());
				} else {
					extra.putString(ExtraKeys.CONTENTS_ID, dialog.mContentId);
				}
				bundle.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, extra);

				// The target fragment tag depends on whether a PreviewerActivity hosts the dialog.
				// The request code is 113 for background download and 112 otherwise.
				if (null != activity && activity instanceof PreviewerActivity) {
					bundle.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT, "force_disp_viewer_fragment");
				} else {
					bundle.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT, "main_bookshelf_fragment");
				}
				if (dialog.mIsStartBgDownload) {
					bundle.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 113);
				} else {
					bundle.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 112);
				}
				customDialog.setArguments(bundle);
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				// The confirmation dialog is removed and the new dialog added in one transaction.
				// commitAllowingStateLoss lets this commit even after state is saved, though the
				// change may then be lost on restore.
				ConfirmDownloadDialog prev = (ConfirmDownloadDialog) fm.findFragmentByTag("confirm_download_dialog");
				if (prev != null) {
					fragmentTransaction.remove(prev);
				}
				fragmentTransaction.add(customDialog, "change_download_dialog");
				fragmentTransaction.commitAllowingStateLoss();
			} else {
				if (dialog.mIsStartBgDownload) {
					contentManager.startImeiVerification(6);
					dialog.hide();
				} else {
					// Without a content id or an activity, nothing further happens on this path.
					if (null != dialog.mContentId && null != activity) {
						FragmentManager fragmentManager = activity.getSupportFragmentManager();
						if (null != fragmentManager) {
							// Any existing downloading dialog is dismissed, so only the new one
							// holds the tag.
							DownloadingDialog fragment = (DownloadingDialog) fragmentManager
									.findFragmentByTag("downloading_fragment");
							if (null != fragment) {
								fragment.dismiss();
							}
							fragment = new DownloadingDialog();

							Bundle bundle = new Bundle();
							// Same title id derivation as above, from characters 1 to 10 of the
							// content id.
							bundle.putLong("title_id", Long.valueOf(dialog.mContentId.substring(1, 11)));
							bundle.putString("item_id", dialog.mContentId);
							bundle.putBoolean(ExtraKeys.SAMPLE_FLG, false);
							bundle.putInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION, dialog.mSavePath);
							bundle.putBoolean(ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED,
									!dialog.mIsSaveDownloadMethodChecked);
							fragment.setArguments(bundle);

							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.add(fragment, "downloading_fragment");
							fragmentTransaction.remove((ConfirmDownloadDialog) fragmentManager
									.findFragmentByTag("confirm_download_dialog"));
							fragmentTransaction.commitAllowingStateLoss();
						}
					}
				}
			}
		}
	}
}
