/*
 * Holds four edges fixed at construction. The constructor carries KeepFromShrinking so that it
 * survives shrinking even with no Java caller. The edges are stored as given, with no check that
 * left ≤ right or top ≤ bottom.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

/**
 * A rectangle in page units, built by the engine.
 */
public class Rect2 {

	private final float left;
	private final float top;
	private final float right;
	private final float bottom;

	@KeepFromShrinking
	public Rect2(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}
}
