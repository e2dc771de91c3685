/*
 * MultiTouchRecord with a state and timestamp fixed at construction, while getPoints returns the
 * PinchRecognizer's startPoints field on each call, so it follows that field.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class MultiTouchRecordImpl implements MultiTouchRecord {

	final PinchRecognizer owner;
	final GestureState state;
	final long time;
	
	
	@Override
	public GestureState getState() {
		return state;
	}


	@Override
	public long getTimestamp() {
		return time;
	}


	@Override
	public PointF[] getPoints() {
		return owner.startPoints;
	}


	MultiTouchRecordImpl(PinchRecognizer owner, GestureState state, long time) {
		this.owner = owner;
		this.state = state;
		this.time = time;
	}
}
