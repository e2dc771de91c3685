/*
 * Reacts to a change of an animation map by advancing each animation that was removed or replaced
 * and was Running.
 */
package jp.co.sydatra.animation.layer;

import java.util.Map;
import java.util.Set;

final class RunningAnimationObserver implements PropertyChangeListener {

	@Override
	public void onChanged(String key, Object oldValue, Object newValue) {
		startChangedAnimations(key, (Map) oldValue, (Map) newValue);
	}

	@SuppressWarnings("unchecked")
	public void startChangedAnimations(String key, Map oldValue, Map newValue) {
		for (Map.Entry<Object, Animation2> entry : (Set<Map.Entry<Object, Animation2>>) oldValue.entrySet()) {
			Animation2 animation = entry.getValue();
			// Entries are compared by reference. takeState runs only for entries that differ,
			// because it resets the state to Detached. An animation kept under the same key is
			// left untouched.
			if ((animation != newValue.get(entry.getKey())) && (animation.takeState() == AnimationState.Running)) {
				animation.advance();
			}
		}
	}
}
