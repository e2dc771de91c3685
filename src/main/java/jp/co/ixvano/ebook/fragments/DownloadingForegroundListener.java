/*
 * Handles the dialog button that keeps the download going and opens the top page in a browser. A
 * foreground download is moved to the background; otherwise the item's progress notification is
 * created if needed and set to waiting. A hosting previewer is finished with back_to_app set, the
 * downloading_fragment dialog is removed, and the browser opens the top URI.
 */
package jp.co.ixvano.ebook.fragments;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import jp.co.ixvano.ebook.DownloadProgress;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.PreviewerActivity;
import jp.co.ixvano.ebook.api.DownloadState;

class DownloadingForegroundListener implements android.view.View.OnClickListener {
    final DownloadingDialog dialog;

    DownloadingForegroundListener(DownloadingDialog downloadingDialog){
        dialog = downloadingDialog;
    }

    @Override
    public void onClick(View v) {
        // フロントダウンロードの時
        if(dialog.mIsInForegroundDownload){
            dialog.startBackgroundDownload();
        }else{
            // In this branch the item's existing progress record is used without being created, so
            // it must already be present.
            if (dialog.mContentInfo != null) {
                DownloadProgress progress = dialog.mContentInfo
                        .getProgress();
                if (progress.progressView == null) {
                    progress.progressView = EbookUtil
                            .createProgressNotification(
                                    dialog.getActivity(),
                                    dialog.mContentInfo, false);
                }
                EbookUtil.updateDownloadNotification(
                        dialog.getActivity(), dialog.mContentInfo,
                        DownloadState.WAIT,0);
            }
        }

        // The navigation flags are written only for the previewer; other hosts stay open.
        FragmentActivity activity = dialog.getActivity();
        if (activity != null && activity instanceof PreviewerActivity) {
            PreferenceStore.putBoolean(
                    "back_to_app", true);
            PreferenceStore.putBoolean(
                    "app_to_bookshelf_main", false);
            activity.finish();
        }
        
        // The dialog removal and the browser launch happen on every path, whether or not the host
        // is the previewer.
        FragmentManager fm = dialog.getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DownloadingDialog frag = (DownloadingDialog)fm.findFragmentByTag("downloading_fragment");
        ft.remove(frag);
        ft.commitAllowingStateLoss();

        Uri uri = EbookUtil.getTopUri(dialog.getActivity());
        EbookUtil.openBrowser(dialog.getActivity(), uri);
    }
}
