/*
 * Supplies a FrameCallback to any caller that asks for one.
 */
package jp.co.sydatra.ebook.core.animation;

public interface CallbackSource {
	abstract FrameCallback getCallback();
}
