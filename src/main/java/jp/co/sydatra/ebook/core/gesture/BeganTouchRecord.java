/*
 * TouchRecord that always reports Began and returns the time, start and end point given to its
 * constructor, alongside a DragRecognizer owner.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class BeganTouchRecord implements TouchRecord {

	final DragRecognizer owner;
	final long time;
	/**
	 * Both PointF objects are stored by reference, so later edits to them show through getStart
	 * and getEnd.
	 */
	final PointF start;
	final PointF end;
	
	
	@Override
	public GestureState getState() {
		return GestureState.Began;
	}


	@Override
	public long getTime() {
		return time;
	}


	@Override
	public PointF getStart() {
		return start;
	}


	@Override
	public PointF getEnd() {
		return end;
	}


	BeganTouchRecord(DragRecognizer owner, long time, PointF start, PointF end) {
		this.owner = owner;
		this.time = time;
		this.start = start;
		this.end = end;
	}
}
