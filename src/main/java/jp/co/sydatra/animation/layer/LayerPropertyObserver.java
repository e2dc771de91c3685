/*
 * Forwards each change to the layer's putProperty with no further observer, so only
 * onPropertyChanged runs.
 */
package jp.co.sydatra.animation.layer;

class LayerPropertyObserver implements PropertyChangeListener {
	final Layer layer;

	LayerPropertyObserver(Layer layer) {
		super();
		this.layer = layer;
	}

	@Override
	public void onChanged(String key, Object oldValue, Object newValue) {
		layer.putProperty(key, oldValue, newValue, null);
	}
}
