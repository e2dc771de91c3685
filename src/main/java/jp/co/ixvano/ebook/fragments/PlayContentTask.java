/*
 * Background task that prepares a content item for viewing and announces the result. It finds the
 * item by the fragment's title and mPlayContentId, then waits until any open viewer for that
 * format has closed. Format 40 then fetches a download URL, and other formats convert the file
 * using the decrypted user id. The result code and the title and item ids are sent in a local
 * start_viewer broadcast. Cancellation is checked both before and after preparation, and a
 * cancelled run closes the progress dialog and deletes the item's cache files.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

import jp.co.telteno.android.bsreader.custom.BSActivity;
import jp.co.telteno.android.bsreader.custom.BSView;
import jp.co.telteno.android.bsreaderfors.CallBs;
import jp.co.ixvano.ebook.CancellableTask;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.api.ResponseErrorException;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.storage.FileConverter;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.viewer.SharpXmdfMainFragment;

class PlayContentTask extends CancellableTask {

	final ContentsDetailFragment fragment;
	final EbookModel contentManager;
	final Activity activity;

	PlayContentTask(ContentsDetailFragment f, EbookModel m, Activity a) {
		fragment = f;
		contentManager = m;
		activity = a;

	}

	@Override
	public void run() {
		int decoderResult = -1;
		// The title is expected to exist. Only a missing item is handled, by closing the progress
		// dialog and doing nothing else.
		ContentItem item = contentManager.findTitleById(fragment.mTitleInfo.titleId).findItemByContentId(fragment.mPlayContentId);

		if (item == null) {
			fragment.dismissDialog("progress_dialog");
		} else {
			// Wait until the previous viewer for this content format has closed.
			if ((int) item.contentFormat == 30) {
				// Polls every 100 ms on this thread. An interrupt is only logged, and the wait
				// continues.
				while (SharpXmdfMainFragment.mIsBookOpen) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Logger.logException(e);
					}
				}
			} else if ((int) item.contentFormat == 40) {
				while (CallBs.m_mapParam != null) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Logger.logException(e);
					}
				}
			} else if ((int) item.contentFormat == 41) {
				// This local shadows the activity field only inside this branch. It is re-read
				// from BSView after each sleep.
				BSActivity activity = BSView.getBSActivity();
				while (activity != null) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Logger.logException(e);
					}
					activity = BSView.getBSActivity();
				}
			}

			// Check if the task has been cancelled.
			if (isCancelled()) {
				fragment.dismissDialog("progress_dialog");
				File[] contentTempFiles = EbookUtil.listCacheFiles(activity, fragment.mPlayContentId);
				for (File tempFile : contentTempFiles) {
					if (tempFile.exists()) {
						EbookUtil.deleteRecursive(tempFile);
					}
				}
			} else {
				String bsUrl = null;

				// Format 40 needs a URL instead of a converted file. decoderResult becomes 0 when
				// a URL is returned and stays -1 when it is null. On an error it takes the error's
				// dialog type, with -1 mapped to 9.
				if (item.contentFormat == 40L) {
					boolean isOpened = true;
					try {
						bsUrl = EbookUtil.requestDownloadUrl(activity, item);
						if (bsUrl != null) {
							isOpened = true;
						} else {
							isOpened = false;
						}
					} catch (ResponseErrorException e) {
						Logger.logException(e);
						decoderResult = EbookUtil.getDialogTypeForError(e);
						if (decoderResult == -1) {
							decoderResult = 9;
						}
						isOpened = false;
					}
					if (isOpened) {
						decoderResult = 0;
					}
				} else {
					// The stored UserID is decrypted before the converter gets it. A missing
					// preference passes null to decryptToken.
					String userId = PreferenceStore.getString("UserID", null);
					userId = SessionCrypto.decryptToken(activity, userId);

					FileConverter converter = new FileConverter(activity, userId);

					decoderResult = converter.convert(item);
				}

				// Check if the task has been cancelled.
				if (isCancelled()) {
					fragment.dismissDialog("progress_dialog");

					File[] contentTempFiles = EbookUtil.listCacheFiles(activity, fragment.mPlayContentId);
					for (File tempFile : contentTempFiles) {
						if (tempFile.exists()) {
							EbookUtil.deleteRecursive(tempFile);
						}
					}
				} else {
					DebugLog.verbose(ContentsDetailFragment.TAG, "intent viewer decode");

					// dispatch. if the receiver does not exists, launch it later.
					final Intent intent = new Intent("start_viewer");
					intent.putExtra(ExtraKeys.DECODE_RESULT, decoderResult);
					intent.putExtra("title_id", item.titleId);
					intent.putExtra("item_id", item.contentId);

					if (null != bsUrl) {
						intent.putExtra("bs_url", bsUrl);
					}

					// sendBroadcast returns false when no receiver matches. The intent is then
					// kept in the model only if the fragment is paused; otherwise it is dropped.
					boolean dispatched = LocalBroadcastManager.getInstance(fragment.mApp).sendBroadcast(intent);

					if (!dispatched && fragment.mIsPaused) {
						contentManager.setPendingStartViewerIntent(intent);
					}

					// Cleared after the result is sent or stored. Both cancelled paths leave the
					// callback set.
					contentManager.setDownloadCallback((CancellableTask) null);
				}
			}
		}
	}
}
