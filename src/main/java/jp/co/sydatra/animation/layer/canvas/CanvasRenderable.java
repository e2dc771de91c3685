/*
 * Marker interface extending RenderableMarker, implemented by CanvasRenderingContextJni.
 */
package jp.co.sydatra.animation.layer.canvas;

import jp.co.sydatra.animation.layer.generic.RenderableMarker;

public interface CanvasRenderable extends RenderableMarker {
}
