/*
 * An animation tied to one property that Layer asks to apply its value at a time to a passed
 * target.
 */
package jp.co.sydatra.ebook.core.animation;

public interface PropertyAnimation extends Animation2 {

	public AnimatedProperty getProperty();
	
	public void applyValue(long now, Object value);
}
