/*
 * Seeds the visual properties such a layer starts with: alpha 1, zero-sized bounds at the origin,
 * anchor point (0.5, 0.5), position at the origin, identity transform and sublayer transform, and
 * not hidden.
 */
package jp.co.sydatra.animation.layer;

import jp.co.sydatra.animation.a.MatrixBase;
import jp.co.sydatra.animation.a.Rect2;
import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.animation.a.Vector3;

public class DefaultPropertyAnimationLayer extends BasicAnimationLayer {
	/**
	 * Each value goes through Layer.setProperty, which passes no observer, so it is stored and
	 * recorded as published without triggering onPropertyChanged.
	 */
	public DefaultPropertyAnimationLayer() {
		super();
		setProperty("defaultPropertyAnimationLayer.alpha", 1f);
		setProperty("defaultPropertyAnimationLayer.bounds", new Rect2(0f, 0f, 0f, 0f));
		setProperty("defaultPropertyAnimationLayer.anchorPoint", new Vector2(0.5f, 0.5f));
		setProperty("defaultPropertyAnimationLayer.position", new Vector3(0f, 0f, 0f));
		setProperty("defaultPropertyAnimationLayer.transform", MatrixBase.IDENTITY);
		setProperty("defaultPropertyAnimationLayer.sublayerTransform", MatrixBase.IDENTITY);
		setProperty("defaultPropertyAnimationLayer.hidden", false);
	}
}
