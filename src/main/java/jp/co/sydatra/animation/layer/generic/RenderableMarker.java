/*
 * Marker interface with no methods, extended by CanvasRenderable.
 */
package jp.co.sydatra.animation.layer.generic;

public interface RenderableMarker {
}
