/*
 * Hooks for an animation's start, progress updates, refreshes and end, each receiving an arbitrary
 * object argument.
 */
package jp.co.sydatra.ebook.core.animation;

public abstract interface FrameCallback {
	public abstract void onProgress(float progress, FrameCallback callback,
			Object object);

	public abstract void onStart(Object object);

	public abstract void onRefresh(float progress, FrameCallback callback,
			Object object);

	public abstract void onEnd(Object object);
}
