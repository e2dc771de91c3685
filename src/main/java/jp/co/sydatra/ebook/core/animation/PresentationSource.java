/*
 * Read-only access to bounds; Layer returns its presentation state through it.
 */
package jp.co.sydatra.ebook.core.animation;

import jp.co.sydatra.animation.a.Rect2;

public interface PresentationSource {

	public Rect2 getBounds();
}
