/*
 * Runnable that draws the forward bitmap onto the surface and then starts the shared translate
 * animation on the horizontal or the vertical scroll view, depending on the layout's orientation
 * flag.
 */
package jp.co.welrirel.android.xmdf.app.view;

/**
 * 描画処理とアニメーション処理
 */
class ScrollDrawTask implements Runnable {
	final ScrollLayout scrollLayout;

	ScrollDrawTask(ScrollLayout sl) {
		scrollLayout = sl;
	}
	
	public void run() {
		scrollLayout.mSurface.draw(scrollLayout.mForwardBitmap);
		// アニメーションの実行
		if (scrollLayout.mIsHorizontal)
			scrollLayout.mHScrollView.startAnimation(scrollLayout.mTranslate);
		else
			scrollLayout.mScrollView.startAnimation(scrollLayout.mTranslate);
	}
}
