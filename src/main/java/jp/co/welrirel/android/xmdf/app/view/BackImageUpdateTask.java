/*
 * Runnable that copies the surface's current bitmap into the back image view, and does nothing
 * unless the layout is in single image view mode.
 */
package jp.co.welrirel.android.xmdf.app.view;

/**
 * 画像の切り替え処理
 * サーフェスから取得したBitmapをBackImageに設定する
 */
class BackImageUpdateTask implements Runnable {
	final ScrollLayout scrollLayout;

	BackImageUpdateTask(ScrollLayout sl) {
		scrollLayout = sl;
	}
	
	public void run() {
		if (scrollLayout.mIsEnableSingleImgViewMode) {
			// SingleViewモードの場合のみ反映する
			scrollLayout.mBackImage.setImageBitmap(scrollLayout.mSurface.getBitmap());
		}
	}
}
