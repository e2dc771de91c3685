/*
 * Layer whose curl effect is drawn by a static native renderer. The radius, distance and angle
 * properties start at zero, and the clipped, animated and reversed flags start false. All
 * instances share one LitShaderFactory.
 */
package jp.co.sydatra.animation.layer.generic;

import jp.co.sydatra.animation.layer.opengl.GLLayerContext;
import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

public class CurlingEffectLayer extends GenericLayer {

	private static ShaderFactory shaderFactory = new LitShaderFactory();

	@KeepFromShrinking
	private static final native void nativeRender(GLLayerContext renderTarget, int width, int height, int flags,
			float radius, float distance, float angle, float[] matrix, boolean clipped, boolean animated,
			boolean reversed);

	private boolean clipped;
	private boolean animated;
	private boolean reversed;

	public CurlingEffectLayer() {
		super();

		this.clipped = false;
		this.animated = false;
		this.reversed = false;

		// setProperty passes no observer, so these initial values do not trigger onPropertyChanged
		// or setNeedsDisplay.
		setProperty("curlingEffectLayer.radius", 0f);
		setProperty("curlingEffectLayer.distance", 0f);
		setProperty("curlingEffectLayer.angle", 0f);
	}
}
