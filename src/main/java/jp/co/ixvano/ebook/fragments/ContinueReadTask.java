/*
 * run checks for cancellation, does the format-specific work on the dialog's mContentInfo, and
 * then checks again, since a cancel may arrive while the work runs. A cancelled run deletes the
 * content's cache files and sends nothing; otherwise one local broadcast carries the result code
 * and ids through the dialog's mApp.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import java.io.File;
import jp.co.ixvano.ebook.CancellableTask;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.PreviewerActivity;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.api.ResponseErrorException;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.storage.FileConverter;

/**
 * DownloadingDialog's step after a finished download (the counterpart of ViewerStartRunnable):
 * format 40 fetches the streaming URL, other formats are converted; the result goes out as
 * "start_viewer" ("start_viewer2" inside PreviewerActivity) unless the task was cancelled.
 */
class ContinueReadTask extends CancellableTask {
    final DownloadingDialog dialog;
    final Activity activity;

    ContinueReadTask(DownloadingDialog downloadingDialog, Activity activity) {
        super();
        this.dialog = downloadingDialog;
        this.activity = activity;
    }

    @Override
    public void run() {
        String bsContentUrl = null;
        // The result stays 0 when nothing fails; the cancelled path returns before it is sent.
        int decodeResult = 0;
        if (!isCancelled()) {
            if (dialog.mContentInfo.contentFormat == 40) {
                try {
                    bsContentUrl = EbookUtil.requestDownloadUrl(activity, dialog.mContentInfo);
                    // A null URL with no exception is reported as -1.
                    decodeResult = bsContentUrl != null ? 0 : -1;
                } catch (ResponseErrorException e) {
                    Logger.logException(e);
                    decodeResult = EbookUtil.getDialogTypeForError(e);
                    // For example, an error that maps to dialog type -1 goes out as 9, which keeps
                    // it apart from the -1 of a null URL.
                    if (decodeResult == -1) {
                        decodeResult = 9;
                    }
                }
            } else {
                // The user id is stored encrypted. decryptToken turns a value that will not
                // decrypt into "", and FileConverter then gets that empty string.
                String userId = SessionCrypto.decryptToken(activity, PreferenceStore.getString("UserID", null));
                // The dialog's position is copied only when it has one (not negative) and the
                // content info still holds 0. For example, dialog 3 with info 0 gives 3, while
                // info 2 stays 2.
                if (dialog.mDownloadPosition >= 0 && dialog.mContentInfo.downloadedPosition == 0) {
                    dialog.mContentInfo.downloadedPosition = dialog.mDownloadPosition;
                }
                decodeResult = new FileConverter(activity, userId).convert(dialog.mContentInfo);
            }
        }
        if (isCancelled()) {
            for (File target : EbookUtil.listCacheFiles(activity, dialog.mContentInfo.contentId)) {
                if (target.exists()) {
                    EbookUtil.deleteRecursive(target);
                }
            }
            // Only position 3 also removes the downloaded file; other positions keep it.
            if (dialog.mDownloadPosition == 3) {
                EbookUtil.deleteDownloadedFile(activity, dialog.mDownloadPosition, dialog.mContentInfo.fileName);
            }
            return;
        }
        Intent i = new Intent(activity instanceof PreviewerActivity ? "start_viewer2" : "start_viewer");
        i.putExtra(ExtraKeys.DECODE_RESULT, decodeResult);
        i.putExtra("title_id", dialog.mContentInfo.titleId);
        i.putExtra("item_id", dialog.mContentInfo.contentId);
        i.putExtra(ExtraKeys.SAMPLE_FLG, dialog.mIsSample);
        if (bsContentUrl != null) {
            i.putExtra(ExtraKeys.BS_URL, bsContentUrl);
        }
        LocalBroadcastManager.getInstance(dialog.mApp).sendBroadcast(i);
    }
}
