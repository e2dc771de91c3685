/*
 * Tracks a two-finger pinch and turns finger movement into a zoom scale and a display position.
 * startPinch records the finger distance, the midpoint and the scale at that moment. Each
 * movePinch scales that starting scale by the ratio of the new distance to the starting one,
 * softens values beyond the limits, updates the position and tells the listener. endPinch only
 * clears the active flag, so scale and position keep their last values.
 */
package jp.co.sydatra.ebook.core.view.gesture;

import jp.co.sydatra.animation.a.Vector2;

public final class PinchZoom {
	/** Told of each scale change during a pinch. */
	public interface ZoomListener {
		void onScaleChanged(float scale);
	}

	/**
	 * Finger distance at startPinch and the divisor for every later movePinch ratio.
	 */
	private float pinchDistance;

	/**
	 * Scale at the start of the current pinch, so moves scale from it rather than compounding
	 * frame by frame.
	 */
	private float baseScale = 1.0F;
	private float scale = 1.0F;

	private float minScale = 0.5F;
	private float maxScale = 2.0F;
	
	/**
	 * Result of updatePosition, returned by getPosition.
	 */
	private final float[] position = new float[] { 0, 0 };
	private final float[] previousCenter = new float[] { 0, 0 };
	/**
	 * Midpoint captured at startPinch and not moved afterwards, whereas previousCenter follows
	 * each move.
	 */
	private final float[] currentCenter = new float[] { 0, 0 };
	private final float[] targetPosition = new float[] { 0, 0 };
	
	private boolean active = false;
	private ZoomListener listener;
	
	public final void setScale(float scale) {
		this.scale = scale;
	}

	public final void setScaleLimits(float min, float max) {
		minScale = min;
		maxScale = max;
	}
	
	public final void startPinch(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		this.pinchDistance = (float) Math.sqrt(dx * dx + dy * dy);
		this.previousCenter[0] = (x1 + x2) / 2;
		this.previousCenter[1] = (y1 + y2) / 2;
		this.currentCenter[0] = this.previousCenter[0];
		this.currentCenter[1] = this.previousCenter[1];
		this.baseScale = this.scale;
		this.active = true;
	}
	
	public final void setListener(ZoomListener listener) {
		this.listener = listener;
	}
	
	public final boolean isActive() { 
		return this.active; 
	}
	
	public final float getScale() {
		return this.scale;
	}	
	
	/**
	 * When zoomed in past 1, the position is the start midpoint mirrored away from the current
	 * one. For example, a start of (100,100) and a current midpoint of (110,100) give (90,100).
	 * Otherwise the position is the target set through setTargetPosition.
	 */
	private final void updatePosition() {
		float x = this.currentCenter[0];
		float y = this.currentCenter[1];
		float px = this.targetPosition[0];
		float py = this.targetPosition[1];
		
		float cx = this.previousCenter[0];
		float cy = this.previousCenter[1];
		
		float dx = x - cx;
		float dy = y - cy;

		if (this.scale > 1) {
			px = x + dx;
			py = y + dy;
		}
		
		this.position[0] = px;
		this.position[1] = py;
	}
	
	public final void movePinch(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);

		this.previousCenter[0] = (x1 + x2) / 2;
		this.previousCenter[1] = (y1 + y2) / 2;
		
		// For example, a base of 1.0, a start distance of 100 and a current distance of 150 give a
		// scale of 1.5.
		float s = distance / this.pinchDistance;
		this.scale = this.baseScale * s;
		// scales beyond the limits are damped rather than cut off
		if (this.scale < this.minScale) {
			// Only a third of the overshoot is kept. With a minimum of 0.5, a raw 0.2 becomes
			// 0.401, and with a maximum of 2.0, a raw 3.0 becomes 2.33.
			this.scale = this.minScale + 0.33F * (this.scale - this.minScale);
		} else if (this.scale > this.maxScale) {
			this.scale = this.maxScale + 0.33F * (this.scale - this.maxScale);
		}
		
		updatePosition();
		
		if (this.listener != null) {
			this.listener.onScaleChanged(this.scale);
		}
		
		this.active = true;
	}
	
	public final void endPinch(float x1, float y1, float x2, float y2) {
		this.active = false;
	}
	
	public final Vector2 getPosition() {
		return new Vector2(this.position[0], this.position[1]);
	}
	
	public final Vector2 getCenter() {
		return new Vector2(this.previousCenter[0], this.previousCenter[1]);
	}
	
	public final float getMaxScale() {
		return this.maxScale;
	}

	
	public final float getMinScale() {
		return this.minScale;
	}

	
	public final void setTargetPosition(float x, float y) {
		this.targetPosition[0] = x;
		this.targetPosition[1] = y;
	}
	
}
