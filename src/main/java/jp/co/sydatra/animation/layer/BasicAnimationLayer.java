/*
 * Abstract AnimationLayer subclass that adds no members; DefaultPropertyAnimationLayer extends it.
 */
package jp.co.sydatra.animation.layer;

public abstract class BasicAnimationLayer extends AnimationLayer {
}
