/*
 * Adapts ValueListener callbacks into PropertyMap.refresh, treating the extra argument as the
 * PropertyChangeListener to notify.
 */
package jp.co.sydatra.animation.layer;

import jp.co.sydatra.animation.ValueListener;

class PropertyObserverBridge implements ValueListener {
	final PropertyMap map;

	PropertyObserverBridge(PropertyMap map) {
		super();
		this.map = map;
	}

	@Override
	public void onValueChanged(String key, Object arg) {
		map.refresh(key, (PropertyChangeListener) arg);
	}
}
