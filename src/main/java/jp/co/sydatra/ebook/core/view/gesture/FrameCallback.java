/*
 * Advances a KineticScroller's animation by each frame's elapsed time and stops its animator once
 * the step reports no further motion.
 */
package jp.co.sydatra.ebook.core.view.gesture;

import jp.co.sydatra.ebook.core.animation.timer.FrameListener;

class FrameCallback implements FrameListener {
	final KineticScroller scroller;
	
	FrameCallback(KineticScroller scroller) {
		this.scroller = scroller;
	}
	
	@Override
	public void onFrame(long elapsedTime) {
		boolean animating = this.scroller.stepAnimation(elapsedTime);
		// stepAnimation returns false when motion is finished, so the animator stops rather than
		// keep firing frames.
		if (animating == false) {
			this.scroller.animator.stop();
		}
	}
}
