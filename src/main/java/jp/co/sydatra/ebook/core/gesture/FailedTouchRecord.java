/*
 * TouchRecord that always reports Failed, returns its single stored point as the start, and always
 * returns null as the end.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class FailedTouchRecord implements TouchRecord {

	final DragRecognizer owner;
	final long time;
	final PointF point;
	
	
	@Override
	public GestureState getState() {
		return GestureState.Failed;
	}


	@Override
	public long getTime() {
		return time;
	}


	@Override
	public PointF getStart() {
		return point;
	}


	@Override
	public PointF getEnd() {
		// Callers must null-check this, since a failed record carries no end point.
		return null;
	}


	FailedTouchRecord(DragRecognizer owner, long time, PointF point) {
		this.owner = owner;
		this.time = time;
		this.point = point;
	}
}
