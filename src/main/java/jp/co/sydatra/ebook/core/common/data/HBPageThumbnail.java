/*
 * Execute starts building the thumbnail and cancel stops it; the nested listener is told of
 * completion, with the thumbnail itself, or of failure.
 */
package jp.co.sydatra.ebook.core.common.data;

import android.graphics.Bitmap;

/**
 * 非同期に作られるページのサムネイル。
 */
public interface HBPageThumbnail {

	interface HBPageThumbnailListener {

		void onPageThumbnailComplete(HBPageThumbnail thumbnail);

		void onPageThumbnailFailed();
	}

	Bitmap getBitmap();

	boolean isReady();

	void execute();

	void cancel();

	HBPageThumbnailListener getListener();

	void setListener(HBPageThumbnailListener listener);
}
