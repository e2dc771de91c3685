/*
 * Displayable layer owning a resource group and a surface texture holder as buffers. It starts
 * visible, and its transparency is fixed when it is constructed.
 */
package jp.co.sydatra.animation.layer.generic;

import jp.co.sydatra.egl.program.ResourceGroup;
import jp.co.sydatra.egl.program.SurfaceTextureHolder;

public abstract class GenericLayer extends GenericDisplayLayer {

	private ResourceGroup primaryBuffer;
	private SurfaceTextureHolder secondaryBuffer;
	private boolean visible;
	private boolean transparent;

	/**
	 * The no-argument form creates an opaque layer, with transparent set to false.
	 */
	public GenericLayer() {
		this(false);
	}

	public GenericLayer(boolean transparent) {
		super();
		this.primaryBuffer = new ResourceGroup();
		this.secondaryBuffer = new SurfaceTextureHolder();
		this.visible = true;
		this.transparent = transparent;
	}
}
