/*
 * Listens to a page-turn animation and, only when it ends, switches the ScrollLayout it was built
 * with back to single-view mode; start and repeat do nothing.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.view.animation.Animation;

/**
 * ページめくりアニメーションの終了で固定状態に戻す
 */
class TranslateAnimationListener implements Animation.AnimationListener {
	final ScrollLayout scrollLayout;

	TranslateAnimationListener(ScrollLayout sl) {
		scrollLayout = sl;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		// アニメーション終了時に表面イメージだけの状態にする
		scrollLayout.changeToSingleViewMode();
	}
}
