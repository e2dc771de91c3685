/*
 * Observer that keeps a reference to the DisplayableLayer that created it.
 */
package jp.co.sydatra.animation.layer;

class DisplayHook implements AnimationObserver {
	final DisplayableLayer layer;

	DisplayHook(DisplayableLayer layer) {
		super();
		this.layer = layer;
	}
}
