/*
 * FlingEvent that fixes state and time at construction but reads startPoint, deltaPoint and
 * velocityPoint from its FlingRecognizer on every call, so those values follow the recognizer's
 * current fields.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

class SingleGestureRecord implements FlingEvent {

    final FlingRecognizer points;
    final GestureState state;
    final long time;


    @Override
	public GestureState getState() {
		return state;
	}


	@Override
	public long getTime() {
		return time;
	}


	@Override
	public PointF getOriginPoint() {
		return points.startPoint;
	}


	SingleGestureRecord(FlingRecognizer points, GestureState state, long time) {
		this.points = points;
		this.state = state;
		this.time = time;
	}


	@Override
	public PointF getCurrentPoint() {
		return points.deltaPoint;
	}


	@Override
	public PointF getTargetPoint() {
		return points.velocityPoint;
	}

}
