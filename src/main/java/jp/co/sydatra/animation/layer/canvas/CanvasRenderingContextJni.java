/*
 * Java side of a rendering context whose matrix operations are native: concatenating, rotating,
 * scaling and translating, and getting or setting the model-view matrix. The static block loads
 * the native library before any native method is bound. finalize releases the native side.
 */
package jp.co.sydatra.animation.layer.canvas;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.glanimation.library.Library;

public class CanvasRenderingContextJni implements CanvasRenderable {

	static {
		Library.ensureLoaded();
	}

	@KeepFromShrinking
	private long nativeHandle;

	@KeepFromShrinking
	private final native void nativeConcat(float[] matrix);

	@KeepFromShrinking
	private final native void nativeFinalize();

	@KeepFromShrinking
	private final native float[] nativeGetModelViewMatrix();

	@KeepFromShrinking
	private final native float[] nativeGetProjectionModelViewMatrix();

	@KeepFromShrinking
	private final native void nativeInitialize(CanvasContextState state, int width, int height);

	@KeepFromShrinking
	private final native void nativeRotate(float radians, float x, float y, float z);

	@KeepFromShrinking
	private final native void nativeScale(float x, float y, float z);

	@KeepFromShrinking
	private final native void nativeSetModelViewMatrix(float[] matrix);

	@KeepFromShrinking
	private final native void nativeTranslate(float x, float y, float z);

	/**
	 * nativeFinalize runs before Object.finalize; if it throws, the superclass finalizer is
	 * skipped.
	 */
	@Override
	public void finalize() throws Throwable {
		nativeFinalize();
		super.finalize();
	}

}
