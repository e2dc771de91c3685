/*
 * TouchRecord whose state, unlike the Began and Failed records, is whatever the constructor
 * received, together with a time and start and end points.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class TouchRecordData implements TouchRecord {

	final DragRecognizer owner;
	final GestureState state;
	final long time;
	final PointF start;
	final PointF end;
	
	
	@Override
	public GestureState getState() {
		return state;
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


	TouchRecordData(DragRecognizer owner, GestureState state, long time,
			PointF start, PointF end) {
		this.owner = owner;
		this.state = state;
		this.time = time;
		// Stored by reference, so later edits to these PointF objects change what getStart and
		// getEnd return.
		this.start = start;
		this.end = end;
	}
}
