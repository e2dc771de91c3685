/*
 * Names the layer values that a property animation can drive.
 */
package jp.co.sydatra.ebook.core.animation;

public enum AnimatedProperty {

	ALPHA,
	BOUNDS,
	ANCHOR_POINT,
	POSITION,
	SCALE,
	TRANSFORM,
	SUBLAYER_TRANSFORM
}
