/*
 * Layer that tracks whether it needs redrawing; a property change routed through onPropertyChanged
 * marks it NeedsDisplay and asks the root layer to display.
 */
package jp.co.sydatra.animation.layer;

public abstract class DisplayableLayer extends DefaultPropertyAnimationLayer {

	private DisplayState displayState;
	private AnimationObserver displayHook;

	public DisplayableLayer() {
		super();

		this.displayState = DisplayState.Displayed;
		this.displayHook = new DisplayHook(this);
	}

	protected void display() {
	}

	@Override
	protected void onPropertyChanged(String key) {
		super.onPropertyChanged(key);
		synchronized (this) {
			setNeedsDisplay();
		}
	}

	/**
	 * Callers hold the monitor so the check and set are atomic. Only the move into NeedsDisplay
	 * calls the root's display(); repeat calls do nothing. A root that is not a DisplayableLayer
	 * fails the cast.
	 */
	protected void setNeedsDisplay() {
		if (displayState != DisplayState.NeedsDisplay) {
			displayState = DisplayState.NeedsDisplay;
			((DisplayableLayer) getRoot()).display();
		}
	}
}
