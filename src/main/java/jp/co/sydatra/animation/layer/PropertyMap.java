/*
 * Per-layer key/value store that keeps, for each key, the value last published to observers beside
 * the current one. setValue either publishes at once or registers with a DeferredNotifier, which
 * later calls refresh through PropertyObserverBridge. Writes hold DeferredNotifier's shared read
 * lock plus this map's monitor. Observers are called only after both are released.
 */
package jp.co.sydatra.animation.layer;

import android.util.Pair;

import java.util.LinkedHashMap;

import jp.co.sydatra.animation.DeferredNotifier;
import jp.co.sydatra.animation.ValueListener;

@SuppressWarnings("unchecked")
public class PropertyMap {
	private LinkedHashMap values;
	private LinkedHashMap observers;
	private LinkedHashMap previousValues;
	private boolean changed;
	private ValueListener observerBinder;

	public PropertyMap() {
		super();

		values = new LinkedHashMap();
		observers = new LinkedHashMap();
		previousValues = new LinkedHashMap();
		observerBinder = new PropertyObserverBridge(this);
		changed = true;
	}

	/**
	 * Caller must hold the monitor. Example: values a=2 and previousValues a=1 give the pair (1,
	 * 2), and previousValues a becomes 2.
	 */
	private Pair replaceValue(String key) {
		changed = true;
		Object value = values.get(key);
		Object previousValue = previousValues.put(key, value);
		return new Pair(previousValue, value);
	}

	public Object getValue(String key) {
		synchronized (this) {
			return values.get(key);
		}
	}

	/**
	 * Publishes whatever value is current when refresh runs, not the value passed to setValue.
	 */
	void refresh(String key, PropertyChangeListener observer) {
		Pair valuePair = null;
		DeferredNotifier.acquireReadLock();
		try {
			synchronized (this) {
				valuePair = replaceValue(key);
			}
		} finally {
			DeferredNotifier.releaseReadLock();
		}
		if (observer != null) {
			observer.onChanged(key, valuePair.first, valuePair.second);
		}
	}

	/**
	 * With a notifier, the value is stored but left unpublished until refresh. Without a notifier,
	 * the value is published at once and the observer, if any, gets the old and new pair.
	 */
	public void setValue(DeferredNotifier notifier, String key, Object value, PropertyChangeListener observer) {
		Pair valuePair = null;
		DeferredNotifier.acquireReadLock();
		try {
			synchronized (this) {
				values.put(key, value);
				if (notifier == null) {
					valuePair = replaceValue(key);
				}
			}
		} finally {
			DeferredNotifier.releaseReadLock();
		}
		if (notifier != null) {
			notifier.register(this, key, observerBinder, observer);
		} else if (observer != null) {
			observer.onChanged(key, valuePair.first, valuePair.second);
		}
	}
}
