package jp.co.sydatra.ebook.core.animation;

/**
 * Accepts animations to run, optionally with a repeat flag.
 */
public interface AnimationHost {

	public void addAnimation(Animation2 animation);
	
	public void addAnimation(Animation2 animation, boolean repeat);
}
