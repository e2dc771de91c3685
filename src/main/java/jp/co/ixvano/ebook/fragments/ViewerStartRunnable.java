/*
 * Background task that prepares an item for the viewer and announces the result. For samples it
 * first fetches the item detail and updates the item's name. Then, unless cancelled, it requests a
 * download URL for format 40 or decodes the file with FileConverter for other formats. It
 * broadcasts start_viewer, or start_viewer2 when the host is the previewer, carrying the decode
 * result, the ids, the sample flag and any URL. Cancellation is checked before and after the slow
 * step; when it is set, the item's cache files are deleted instead, and the downloaded file too
 * when the download position is 3.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.CancellableTask;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.PreviewerActivity;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.api.ItemDetailRequest;
import jp.co.ixvano.ebook.api.ResponseErrorException;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.storage.FileConverter;

class ViewerStartRunnable extends CancellableTask {
    final DownloadRetryDialog dialog;
    final Activity activity;
    
    ViewerStartRunnable(DownloadRetryDialog downloadRetryDialog,
            Activity activity) {
        super();
        this.dialog = downloadRetryDialog;
        this.activity = activity;
    }

    @Override
    public void run() {
        EbookApplication app = (EbookApplication) activity
                .getApplicationContext();
        if (dialog.mIsSample) {
            // サンプルの時はサンプル詳細を取得して名前を更新する
            Map<String, String> sampleParams = new HashMap<String, String>();
            sampleParams.put("title_id",
                    Long.toString(dialog.mContentInfo.titleId));
            // The request's value is cast to a map; the name changes only when the map is non-null
            // and its Result is OK.
            Map<String, Object> sampleDetailMap = (Map<String, Object>) new ItemDetailRequest(activity)
                    .execute(app.getCache(), sampleParams).getValue();
            if (sampleDetailMap != null && ((String) sampleDetailMap.get("Result")).equals("OK")) {
                dialog.mContentInfo.contentName = (String) sampleDetailMap
                        .get("item_nm");
            }
        }

        // This check comes before the slow step, so a cancel during the detail request skips the
        // URL request or decode entirely.
        if (this.isCancelled()) {
            // キャンセルロジック
            File[] files = EbookUtil.listCacheFiles(activity,
                    dialog.mContentInfo.contentId);
            for (File target : files) {
                if (target.exists()) {
                    EbookUtil.deleteRecursive(target);
                }
            }

            // The downloaded file itself is deleted only for download position 3; other positions
            // keep it.
            if (dialog.mDownloadPosition == 3) {
                EbookUtil.deleteDownloadedFile(activity,
                        dialog.mDownloadPosition, dialog.mContentInfo.fileName);
            }
        } else {
            String bs_contentUrl = null;
            // decode_result is 0 when a URL came back and -1 when it is null. On a response error
            // it is the dialog type mapped from the exception, except that -1 is sent as 9.
            int decode_result = 0;
            if (dialog.mContentInfo.contentFormat == 40) {
                try {
                    bs_contentUrl = EbookUtil.requestDownloadUrl(
                            activity, dialog.mContentInfo);
                    if (bs_contentUrl != null) {
                        // responseがとれているとき
                        decode_result = 0;
                    } else {
                        decode_result = -1;
                    }
                } catch (ResponseErrorException e) {
                    Logger.logException(e);
                    decode_result = EbookUtil.getDialogTypeForError(e);
                    if (decode_result == -1) {
                        decode_result = 9;
                    }
                }

            } else {
                // decode
                String user_id = SessionCrypto.decryptToken(activity,
                        PreferenceStore.getString(
                                "UserID", null));
                // The converter is given the decrypted user id read from the UserID preference.
                FileConverter converter = new FileConverter(activity, user_id);
                // A non-negative dialog position is copied only while the item's own position is
                // still 0; e.g. dialog 2 and item 0 give 2, but item 1 stays 1.
                if (dialog.mDownloadPosition >= 0) {
                    if (dialog.mContentInfo.downloadedPosition == 0) {
                        dialog.mContentInfo.downloadedPosition = dialog.mDownloadPosition;
                    }
                }
                
                // For formats other than 40, decode_result is whatever convert returns, and no URL
                // is sent.
                decode_result = converter.convert(dialog.mContentInfo);
            }
            // The second check drops the result if a cancel came during the URL request or decode,
            // and cleans up the same way as the first.
            if (this.isCancelled()) {
                // キャンセルロジック
                // キャッシュ削除など
                File[] files = EbookUtil.listCacheFiles(activity,
                        dialog.mContentInfo.contentId);
                for (File target : files) {
                    if (target.exists()) {
                        EbookUtil.deleteRecursive(target);
                    }
                }
                if (dialog.mDownloadPosition == 3) {
                    EbookUtil.deleteDownloadedFile(activity,
                            dialog.mDownloadPosition, dialog.mContentInfo.fileName);
                }
            } else {
                // The choice depends on the dialog's current activity, not on the activity given
                // to the constructor.
                String intent_name = "start_viewer";
                if(dialog.getActivity() instanceof PreviewerActivity){
                    intent_name = "start_viewer2";
                }
                Intent i = new Intent(intent_name);
                // viewerのアクション
                i.putExtra(ExtraKeys.DECODE_RESULT, decode_result);
                i.putExtra("title_id", dialog.mContentInfo.titleId);
                i.putExtra("item_id", dialog.mContentInfo.contentId);
                i.putExtra(ExtraKeys.SAMPLE_FLG, dialog.mIsSample);
                // The BS_URL extra is added only on the format 40 path and only when a URL came
                // back.
                if (bs_contentUrl != null) {
                    i.putExtra(ExtraKeys.BS_URL, bs_contentUrl);
                }
                LocalBroadcastManager.getInstance(dialog.mApp).sendBroadcast(i);
            }
        }
    }
}
