/*
 * Handles the button that moves a running download to the background. When the dialog has a
 * content item, it stops the foreground download and makes sure a progress record and progress
 * notification exist. It then sets the notification to waiting and broadcasts
 * jp.co.ixvano.UPDATE_DOWNLOAD_START with the title and item ids. For a foreground download it
 * also starts the background download. If the host is the previewer, it sets navigation flags,
 * finishes the previewer and opens the normal launcher. Last, it removes the dialog fragment
 * tagged downloading_fragment.
 */
package jp.co.ixvano.ebook.fragments;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import jp.co.ixvano.ebook.DownloadProgress;
import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.PreviewerActivity;
import jp.co.ixvano.ebook.api.DownloadState;
import jp.co.ixvano.ebook.util.DebugLog;

class DownloadingBackgroundListener implements android.view.View.OnClickListener {
    final DownloadingDialog dialog;

    DownloadingBackgroundListener(DownloadingDialog downloadingDialog) {
        dialog = downloadingDialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.mContentInfo != null) {
            // The flag passed to cancelForegroundDownload depends on whether a progress record
            // already existed: false when none did, after ensureProgress is called, and true
            // otherwise.
            if (dialog.mContentInfo.getProgress() == null) {
                DebugLog.verbose(DownloadingDialog.TAG,
                        "DownloadinDialog btnBackground Click DownloadTaskInfo is Null");
                dialog.mContentInfo.ensureProgress();
                EbookModel.cancelForegroundDownload(false);
            } else {
                DebugLog.verbose(DownloadingDialog.TAG,
                        "DownloadinDialog btnBackground Click DownloadTaskInfo is not Null");
                EbookModel.cancelForegroundDownload(true);
            }
            // The progress record is read again here, after the branch above, which may have
            // created it.
            DownloadProgress progress = dialog.mContentInfo
                    .getProgress();
            // The notification view is built only when the progress record has none, then reused
            // on later clicks.
            if (progress.progressView == null) {
                DebugLog.verbose(DownloadingDialog.TAG,
                        "DownloadinDialog btnBackground Click notificationBuilder is Null");
                progress.progressView = EbookUtil.createProgressNotification(dialog.mApp,
                                dialog.mContentInfo, false);
            }
            DebugLog.verbose(DownloadingDialog.TAG,
                    "btnBackground Click Util.notifyDownloadProgress call");
            // The notification is moved to the WAIT state with 0 as the last argument.
            EbookUtil.updateDownloadNotification(dialog.mApp,
                    dialog.mContentInfo, DownloadState.WAIT,0);
            Intent i = new Intent("jp.co.ixvano.UPDATE_DOWNLOAD_START");
            DebugLog.verbose(DownloadingDialog.TAG, "onClickListener contentsId:"
                    + dialog.mContentInfo.contentId);
            i.putExtra("title_id", dialog.mContentInfo.titleId);
            i.putExtra("item_id", dialog.mContentInfo.contentId);
            LocalBroadcastManager.getInstance(dialog.mApp).sendBroadcast(i);

            // Only a download that was running in the foreground is restarted in the background.
            if (dialog.mIsInForegroundDownload) {
                DebugLog.verbose(DownloadingDialog.TAG, "DownloadinDialog CancelClick startBackgroundDownload");
                dialog.startBackgroundDownload();
            }

        }
        {
            // Runs whether or not a content item exists. From the previewer, back_to_app is set
            // true and app_to_bookshelf_main false, the previewer is finished, and the normal
            // launcher is started. The launcher starts with the Black theme preference and the
            // NEW_TASK and CLEAR_TOP flags.
            FragmentActivity activity = dialog.getActivity();
            if (activity != null && activity instanceof PreviewerActivity) {
                PreferenceStore.putBoolean("back_to_app", true);
                PreferenceStore.putBoolean("app_to_bookshelf_main", false);
                activity.finish();
                PreferenceStore.putString("EbookLauncherTheme", "Black");
                Intent intent = new Intent(dialog.getActivity()
                        .getApplicationContext(),EBookNormalLauncher.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dialog.startActivity(intent);
            }
        }
        // The removal uses commitAllowingStateLoss so it still goes through after the activity has
        // saved its state. Any exception thrown here is ignored.
        try {
            FragmentManager fm = dialog.getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            DownloadingDialog frag = (DownloadingDialog)fm.findFragmentByTag("downloading_fragment");
            ft.remove(frag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }

    }
}
