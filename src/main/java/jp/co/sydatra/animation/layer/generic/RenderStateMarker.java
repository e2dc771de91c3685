/*
 * Marker interface with no methods; CanvasContextState implements it.
 */
package jp.co.sydatra.animation.layer.generic;

public interface RenderStateMarker {
}
