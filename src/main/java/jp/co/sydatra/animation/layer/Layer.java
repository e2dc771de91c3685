/*
 * Base node of a layer tree whose data, including the parent link and the child list, lives in a
 * PropertyMap. getRoot walks parent links upward. setProperty writes straight into the map with no
 * observer. putProperty, reached through LayerPropertyObserver, runs the onPropertyChanged hook
 * and then an optional observer.
 */
package jp.co.sydatra.animation.layer;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressWarnings("unchecked")
public class Layer {

	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

	/**
	 * Follows superlayer links until one is null, so a layer with no parent is returned as its own
	 * root.
	 */
	static private Layer findRoot(Layer layer) {
		for (;;) {
			Layer sublayer = layer.getSuperlayer();
			if (sublayer == null)
				break;
			layer = sublayer;
		}
		return layer;
	}

	private PropertyMap properties;
	private PropertyChangeListener propertyObserver;

	public Layer() {
		super();

		this.properties = new PropertyMap();
		this.propertyObserver = new LayerPropertyObserver(this);

		// The parent starts null, making a new layer its own root; the children start as an empty
		// list.
		properties.setValue(null, "layer.superlayer", null, null);

		properties.setValue(null, "layer.sublayers", new LinkedList(), null);
	}

	protected Object getProperty(String key) {
		return properties.getValue(key);
	}

	protected Layer getRoot() {
		return findRoot(this);
	}

	protected void onPropertyChanged(String key) {
	}

	protected void setProperty(String key, Object value) {
		properties.setValue(null, key, value, null);
	}

	protected Layer getSuperlayer() {
		return (Layer) getProperty("layer.superlayer");
	}

	void putProperty(String key, Object oldValue, Object newValue, PropertyChangeListener observer) {
		onPropertyChanged(key);

		if (observer != null) {
			observer.onChanged(key, oldValue, newValue);
		}
	}
}
