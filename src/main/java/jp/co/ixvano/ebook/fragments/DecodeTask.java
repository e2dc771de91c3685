/*
 * Turns one chosen volume into a result code and reports it as a local broadcast, working on the
 * calling thread. The result starts at -1, becomes 0 when a streaming URL comes back, or takes
 * whatever the converter or the error mapping returns. A cancel seen after the work replaces the
 * broadcast with dialog dismissal and removal of the volume's cache files. When no receiver picks
 * up the broadcast while the fragment is paused, the intent is parked in the shared model instead.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

import jp.co.ixvano.ebook.CancellableTask;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.api.ResponseErrorException;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.storage.FileConverter;

/**
 * ForceDispViewerFragment's decode step (the counterpart of PlayContentTask): converts the volume
 * being opened, or fetches the streaming URL for format 40, then broadcasts "start_viewer2" with
 * the result. Runs on the decoder thread.
 */
class DecodeTask extends CancellableTask {
	final ForceDispViewerFragment fragment;
	final Activity activity;
	final TitleInfo titleInfo;

	DecodeTask(ForceDispViewerFragment f, Activity a, TitleInfo t) {
		fragment = f;
		activity = a;
		titleInfo = t;
	}

	@Override
	public void run() {
		EbookModel model = ((EbookApplication) activity.getApplication()).getCache();
		// With no title info or no item matching the fragment's content ID, only the progress
		// dialog is closed and nothing is broadcast.
		ContentItem item = titleInfo == null ? null : titleInfo.findItemByContentId(fragment.mPlayContentId);
		if (item == null) {
			fragment.dismissDialog("progress_dialog");
			return;
		}
		int decoderResult = -1;
		String bsUrl = null;
		if (!isCancelled()) {
			// Format 40 is not converted locally: only a download URL is requested, and a null URL
			// leaves the result at -1, which the receiver treats as a failure.
			if (item.contentFormat == 40L) {
				try {
					bsUrl = EbookUtil.requestDownloadUrl(activity, item);
					if (bsUrl != null) {
						decoderResult = 0;
					}
				} catch (ResponseErrorException e) {
					Logger.logException(e);
					decoderResult = EbookUtil.getDialogTypeForError(e);
					// An error with no dialog type (-1) is reported as 9, so the receiver still
					// gets a nonzero code.
					if (decoderResult == -1) {
						decoderResult = 9;
					}
				}
			} else {
				// The stored user ID is decrypted before the converter gets it, and the
				// converter's return value becomes the result code unchanged.
				String userId = SessionCrypto.decryptToken(activity, PreferenceStore.getString("UserID", null));
				decoderResult = new FileConverter(activity, userId).convert(item);
			}
		}
		// Checked again after the slow step, so a cancel that arrives during conversion or the URL
		// request still removes partly written cache files.
		if (isCancelled()) {
			fragment.dismissDialog("progress_dialog");
			for (File tempFile : EbookUtil.listCacheFiles(activity, fragment.mPlayContentId)) {
				if (tempFile.exists()) {
					EbookUtil.deleteRecursive(tempFile);
				}
			}
			return;
		}
		final Intent intent = new Intent("start_viewer2");
		intent.putExtra(ExtraKeys.DECODE_RESULT, decoderResult);
		intent.putExtra("title_id", item.titleId);
		intent.putExtra("item_id", item.contentId);
		if (null != bsUrl) {
			intent.putExtra(ExtraKeys.BS_URL, bsUrl);
		}
		// Kept for onResume when nobody listens while the fragment is paused.
		boolean dispatched = LocalBroadcastManager.getInstance(fragment.mApp).sendBroadcast(intent);
		// sendBroadcast returns false when no receiver matched; an unmatched broadcast while the
		// fragment is running is simply dropped.
		if (!dispatched && fragment.mIsPaused) {
			model.setPendingStartViewerIntent(intent);
		}
		// Reached only on the broadcast path; the missing-item and cancelled returns leave the
		// model's download callback as it was.
		model.setDownloadCallback((CancellableTask) null);
	}
}
