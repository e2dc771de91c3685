/*
 * Declares an empty public class with no fields or methods.
 */
package jp.co.sydatra.ebook.core.animation;

public class AnimationHolder {
}
