/*
 * Deletes a batch of downloaded books. For each item it marks the in-memory item as not
 * downloaded, and also as deleted when the fragment's mIsDeleteBoth flag is set, and writes the
 * same flags to the contents provider. It then removes the book file from six download directories
 * and any matching cache entries, and for format 30 it also removes the .udt and .cop user files.
 * After the loop it sends DeleteList.DeleteDone as a local broadcast, which DeleteReceiver uses to
 * reload the list. In delete-both mode it then queues one sync request per distinct title.
 * mIsDeleteBoth is read throughout, so it must be set before run is called.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.ContentsContract;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.api.OneBookSyncTask;
import jp.co.ixvano.ebook.api.SyncMode;

class DeleteContentsRunnable implements Runnable {
    final DeleteListFragment fragment;
    /**
     * Raw list; each element is cast to ContentItem in run, so any other element type throws
     * ClassCastException.
     */
    final List items;
    final EbookModel downloadManager;
    final Activity activity;
    final ContentResolver resolver;
    
    DeleteContentsRunnable(DeleteListFragment fragment, List contentIds,
            EbookModel downloadManager2, Activity activity2,
            ContentResolver contentResolver) {
        this.fragment = fragment;
        this.items = contentIds;
        this.downloadManager = downloadManager2;
        this.activity = activity2;
        this.resolver = contentResolver;
    }

    @Override
    public void run() {
        final int count = items.size();

        // Distinct title ids of the deleted items, kept so each title is synced once after the
        // loop; e.g. items (t1,c1), (t1,c2), (t2,c3) give [t1, t2].
        ArrayList<Long> titleIds = new ArrayList<Long>();
        
        for (int i = 0; i < count; i++) {
            ContentItem contentInfo = (ContentItem) items.get(i);
            // The linear indexOf check keeps the list free of duplicates.
            if (titleIds.indexOf(contentInfo.titleId) == -1) {
                titleIds.add(contentInfo.titleId);
            }
            TitleInfo titleInfo = downloadManager.findTitleById(contentInfo.titleId);
            // Items whose title is not in the model skip the in-memory update and cache clearing,
            // but their provider row and files are still handled below.
            if (titleInfo != null) {
                // The cached model object is updated in place so in-memory lists agree with the
                // provider row written below; the result of findActiveItem is used directly, so
                // the title is expected to hold this content id.
                ContentItem content = titleInfo.findActiveItem(contentInfo.contentId);
                content.downloaded = false;
                if (fragment.mIsDeleteBoth) {
                    content.deleted = true;
                }
                // The cached lists are cleared once for each item that has a known title, not once
                // per batch.
                EbookApplication app = (EbookApplication) activity.getApplicationContext();
                // キャッシュを消去
                app.getCache().clearCachedLists();
            }
            // is_downloaded is always cleared, while is_deleted is set only in delete-both mode,
            // so a plain delete keeps the row but marks it not downloaded.
            ContentValues values = new ContentValues();
            values.put("is_downloaded", 0);
            if (fragment.mIsDeleteBoth) {
                values.put("is_deleted", 1);
            }
            String titleId = String.valueOf(contentInfo.titleId);
            // Rows are matched on title id and content id together, so the same content id under
            // another title is left alone.
            String selection = "title_id=? AND contents_id=?";
            String contentIdStr = contentInfo.contentId;
            String[] selectionArgs = { titleId, contentIdStr };
            resolver.update(ContentsContract.CONTENT_URI, values, selection,
                    selectionArgs);
            String fileDirPath = null;
            // The same name, content id plus the app's file extension, is tried in six download
            // locations (keys 2, 5, 7, 1, 4 and 6). A null directory is skipped and a missing file
            // is ignored.
            fileDirPath = EbookUtil.getDownloadDir(activity, 2);
            if (fileDirPath != null) {
                String bookPath = fileDirPath + File.separator + contentInfo.contentId + AppConstants.FILE_EXTENSION;
                File bookFile = new File(bookPath);
                if (bookFile != null && bookFile.exists()) {
                    bookFile.delete();
                }
            }
            fileDirPath = EbookUtil.getDownloadDir(activity, 5);
            if (fileDirPath != null) {
                String bookPath = fileDirPath + File.separator + contentInfo.contentId + AppConstants.FILE_EXTENSION;
                File bookFile = new File(bookPath);
                if (bookFile != null && bookFile.exists()) {
                    bookFile.delete();
                }
            }
            fileDirPath = EbookUtil.getDownloadDir(activity, 7);
            if (fileDirPath != null) {
                String bookPath = fileDirPath + File.separator + contentInfo.contentId + AppConstants.FILE_EXTENSION;
                File bookFile = new File(bookPath);
                if (bookFile != null && bookFile.exists()) {
                    bookFile.delete();
                }
            }
            fileDirPath = EbookUtil.getDownloadDir(activity, 1);
            if (fileDirPath != null) {
                String bookPath = fileDirPath + File.separator + contentInfo.contentId + AppConstants.FILE_EXTENSION;
                File bookFile = new File(bookPath);
                if (bookFile != null && bookFile.exists()) {
                    bookFile.delete();
                }
            }
            fileDirPath = EbookUtil.getDownloadDir(activity, 4);
            if (fileDirPath != null) {
                String bookPath = fileDirPath + File.separator + contentInfo.contentId + AppConstants.FILE_EXTENSION;
                File bookFile = new File(bookPath);
                if (bookFile != null && bookFile.exists()) {
                    bookFile.delete();
                }
            }
            fileDirPath = EbookUtil.getDownloadDir(activity, 6);
            if (fileDirPath != null) {
                String bookPath = fileDirPath + File.separator + contentInfo.contentId + AppConstants.FILE_EXTENSION;
                File bookFile = new File(bookPath);
                if (bookFile != null && bookFile.exists()) {
                    bookFile.delete();
                }
            }
            // Any cache entry whose name begins with the content id is removed recursively, so
            // directories are removed along with their contents.
            File cacheDir = activity.getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                final File[] files = cacheDir.listFiles();
                for (final File file : files) {
                    String filename = file.getName();
                    if (filename.startsWith(contentInfo.contentId)) {
                        EbookUtil.deleteRecursive(file);
                    }
                }
            }
            // Only in delete-both mode and for content format 30. The user files are named after
            // the part of fileName before its first dot; e.g. "book.abc" gives book.udt and
            // book.cop in the internal user directory.
            if (fragment.mIsDeleteBoth && contentInfo.contentFormat == 30) {
                String userDir = EbookUtil.getInternalUserDir(activity);
                int index = contentInfo.fileName.indexOf(".");
                String fileName = contentInfo.fileName.substring(0, index);
                if (userDir != null) {
                    String udtPath = userDir + File.separator + fileName + ".udt";
                    File udtFile = new File(udtPath);
                    if (udtFile != null && udtFile.exists()) {
                        udtFile.delete();
                    }
                    String copPath = userDir + File.separator + fileName + ".cop";
                    File copFile = new File(copPath);
                    if (copFile != null && copFile.exists()) {
                        copFile.delete();
                    }
                }
            }
        }
        // Sent once after every item is processed; DeleteReceiver reacts by reloading the list and
        // showing a toast.
        Intent i = new Intent("DeleteList.DeleteDone");
        LocalBroadcastManager.getInstance(fragment.mApp).sendBroadcast(i);
        // In delete-both mode each distinct title gets one sync request with move_to_state NONE.
        // The request runs on the decoder thread with the model as its callback.
        if (fragment.mIsDeleteBoth) {
            for (long titleId : titleIds) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("title_id", String.valueOf(titleId));
                params.put("move_to_state", SyncMode.NONE.name());
                OneBookSyncTask request = new OneBookSyncTask(activity);
                request.setCallback(downloadManager);
                request.setParams(params);
                EbookModel.runOnDecoderThread(request);
            }
        }
        // Model listeners are notified once, at the end of the batch.
        EbookApplication app = (EbookApplication) fragment.getActivity().getApplication();
        app.getCache().notifyChanged();
    }
}
