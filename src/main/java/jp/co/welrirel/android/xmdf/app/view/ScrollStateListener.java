/*
 * Scroll-state callback that switches to single view mode when the state becomes 0, provided the
 * last touch action was a release and the layout status is 1; any other state is ignored.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * VerticalScrollのスクロール状態の通知先の処理
 */
class ScrollStateListener implements VerticalScroll.OnScrollListener {
	final ScrollLayout scrollLayout;

	ScrollStateListener(ScrollLayout sl) {
		scrollLayout = sl;
	}

	public void onScrollStateChanged(View view, int scrollState) {
		switch (scrollState) {
		case 0:
			if (MotionEvent.ACTION_UP == scrollLayout.mLastAction && scrollLayout.mLayoutStatus == 1) {
				// 最後のアクションがタッチの解除の場合、
				// シングルビューモードへ切り替える
				scrollLayout.changeToSingleViewMode();
			}
			break;
		default:
			break;
		}
	}
}
