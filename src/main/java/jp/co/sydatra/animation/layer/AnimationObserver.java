/*
 * Marker interface with no methods; DisplayHook implements it.
 */
package jp.co.sydatra.animation.layer;

public interface AnimationObserver {
}
