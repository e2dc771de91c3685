/*
 * Touch handler for the scroll view that passes each event to an external touch listener when
 * listening is enabled, then handles it here unless the layout status is 2. A down in status 1
 * flags a scroll state change and goes to the layout's own onTouchEvent. Every other event goes to
 * the gesture detector, and a release the detector does not consume switches to single view mode
 * while the status is 1.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

/**
 * VerticalScrollのタッチイベントの通知先の処理
 */
class ScrollTouchListener implements View.OnTouchListener {
	final ScrollLayout scrollLayout;

	ScrollTouchListener(ScrollLayout sl) {
		scrollLayout = sl;
	}

	public boolean onTouch(View v, MotionEvent event) {
		try {
			// Stays true unless the down-in-status-1 branch replaces it with the layout's own
			// result.
			boolean ret = true;
			if (scrollLayout.isEnableTouchListener()) {
				// 外部から設定可能リスナの設定
				if (scrollLayout.mOnTouchListener != null) {
					// The external listener's return value is ignored, so it cannot consume the
					// event.
					scrollLayout.mOnTouchListener.onTouch(v, event);
				}
			}
			
			// レイアウト状態が2の場合は処理しない
			if(scrollLayout.mLayoutStatus != 2) {
				// 最後に有効なアクション取得
				scrollLayout.mLastAction = event.getAction();
				if (event.getAction() == MotionEvent.ACTION_DOWN && scrollLayout.mLayoutStatus == 1) {
					// scrollImageに移った通知
					scrollLayout.mIsChangeScrollState = true;
					ret = scrollLayout.onTouchEvent(event);
				} else {
					if (!scrollLayout.mScrollViewGestureDetector.onTouchEvent(event)) {
						// タッチの解除時
						if (MotionEvent.ACTION_UP == event.getAction() && scrollLayout.mLayoutStatus == 1) {
							// シングルビューモードへ切り替える
							scrollLayout.changeToSingleViewMode();
						}
					}
				}
			}

			return ret;
			
		} catch(Exception e) {
			XmdfUIBase.onXmdfException(e,scrollLayout.mOnXmdfExceptionListener);
		}
		// Reached only after an exception, which has been reported; the event is then treated as
		// consumed.
		return true;
	}
}
