/*
 * Render state holding two insertion-ordered maps created empty; CanvasRenderingContextJni's
 * native initializer takes it as an argument.
 */
package jp.co.sydatra.animation.layer.canvas;

import java.util.LinkedHashMap;

import jp.co.sydatra.animation.layer.generic.RenderStateMarker;

@SuppressWarnings("unchecked")
public class CanvasContextState implements RenderStateMarker {
	private LinkedHashMap values;
	private LinkedHashMap keys;

	public CanvasContextState() {
		super();
		values = new LinkedHashMap();
		keys = new LinkedHashMap();
	}
}
