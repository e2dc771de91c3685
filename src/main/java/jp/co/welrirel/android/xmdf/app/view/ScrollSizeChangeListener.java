/*
 * Surface size-change callback that forwards the new and old dimensions to the layout only outside
 * single image view mode, and routes any exception to the layout's exception listener instead of
 * letting it propagate.
 */
package jp.co.welrirel.android.xmdf.app.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class ScrollSizeChangeListener implements ScrollSurface.OnSizeChangedListener {
	final ScrollLayout scrollLayout;

	ScrollSizeChangeListener(ScrollLayout sl) {
		scrollLayout = sl;
	}

	public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		try {
			if (!scrollLayout.mIsEnableSingleImgViewMode) {
				scrollLayout.callSizeChangeListener(w, h, oldw, oldh);
			}
		} catch(Exception e) {
			XmdfUIBase.onXmdfException(e,scrollLayout.mOnXmdfExceptionListener);
		}
	}
}
