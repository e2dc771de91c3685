/*
 * Marker type for rendering contexts used by the OpenGL layer.
 */
package jp.co.sydatra.animation.layer.opengl;

import jp.co.sydatra.animation.layer.generic.RenderableMarker;

public interface GLLayerContext extends RenderableMarker {
}
