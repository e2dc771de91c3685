/*
 * An animation whose children Layer drives with times relative to the group's begin time.
 */
package jp.co.sydatra.ebook.core.animation;

import java.util.Collection;

public interface AnimationGroup extends Animation2 {

	public Collection getChildren();
}
