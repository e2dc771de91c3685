/*
 * Lets Layer set an animation's state as it starts, finishes or is canceled.
 */
package jp.co.sydatra.ebook.core.animation;

public interface StatefulAnimation {

	public void setState(AnimationState state);
}
