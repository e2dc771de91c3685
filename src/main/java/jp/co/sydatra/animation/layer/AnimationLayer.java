/*
 * Layer base that stores a new, empty, insertion-ordered map under "animationLayer.animations"
 * when constructed, and holds one static RunningAnimationObserver shared by all instances.
 */
package jp.co.sydatra.animation.layer;

import java.util.LinkedHashMap;

@SuppressWarnings("unchecked")
public abstract class AnimationLayer extends Layer {

	private static PropertyChangeListener animationObserver = new RunningAnimationObserver();

	public AnimationLayer() {
		super();
		setProperty("animationLayer.animations", new LinkedHashMap());
	}
}
