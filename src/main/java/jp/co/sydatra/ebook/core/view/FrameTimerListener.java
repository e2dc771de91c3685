/*
 * Frame-timer hook that redraws the page view through drawFrame on every tick; the frame number it
 * receives is not used.
 */
package jp.co.sydatra.ebook.core.view;

import jp.co.sydatra.ebook.core.animation.timer.FrameListener;

class FrameTimerListener implements FrameListener {
	final PageViewImpl pageView;
	
	FrameTimerListener(PageViewImpl pageView) {
		this.pageView = pageView;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.core.animation.timer.FrameListener#onFrame(long)
	 */
	@Override
	public void onFrame(long frame) {
		pageView.drawFrame();
	}

}
