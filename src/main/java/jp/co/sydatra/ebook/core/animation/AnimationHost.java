package jp.co.sydatra.ebook.core.animation;

/**
 * Accepts animations to run and takes them back when they finish (true) or are canceled (false).
 */
public interface AnimationHost {

	public void addAnimation(Animation2 animation);
	
	public void removeAnimation(Animation2 animation, boolean finished);
}
