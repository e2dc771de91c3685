/*
 * Abstract animation holding a lifecycle state that starts Detached; takeState returns the state
 * and resets it to Detached under the object's monitor.
 */
package jp.co.sydatra.animation.layer;

public abstract class Animation2 {
	private AnimationState state = AnimationState.Detached;

	protected AnimationState takeState() {
		synchronized (this) {
			AnimationState state = this.state;
			this.state = AnimationState.Detached;
			return state;
		}
	}

	protected abstract void advance();
}
