/*
 * Callback receiving a changed key together with its previously published value and its new value.
 */
package jp.co.sydatra.animation.layer;

public interface PropertyChangeListener {
	public void onChanged(String key, Object oldValue, Object newValue);
}
