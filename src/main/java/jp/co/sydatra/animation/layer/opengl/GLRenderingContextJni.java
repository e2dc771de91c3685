/*
 * Wraps a native rendering context, with every operation apart from finalize declared as a private
 * native method, and the Java object holding only a handle field. The methods cover clipping (set,
 * and, or, clear, reversed), model-view matrix work (concat, rotate, scale, translate, set, get),
 * restore, alpha, face culling and depth checking. They also cover draw calls for solid color,
 * colored vertices and textured vertices. Initialization receives a GLShaderRegistry and a
 * requested size, and finalize passes the object to nativeFinalize.
 */
package jp.co.sydatra.animation.layer.opengl;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.glanimation.library.Library;

public class GLRenderingContextJni implements GLLayerContext {
	static {
		// Runs on first use of the class, so the native library is loaded before any instance
		// exists and before any native method here is linked.
		Library.ensureLoaded();
	}

	/**
	 * No Java statement reads or writes this field, which is why the unused warning is suppressed;
	 * it is the only per-instance state on the Java side.
	 */
	@SuppressWarnings("unused")
	@KeepFromShrinking
	private long nativeHandle;

	@KeepFromShrinking
	private final native void nativeAndClipping(float x, float y, float width, float height);
	@KeepFromShrinking
	private final native void nativeClearClipping();
	@KeepFromShrinking
	private final native void nativeConcat(float[] matrix);
	@KeepFromShrinking
	private final native void nativeFinalize();
	@KeepFromShrinking
	private final native float nativeGetAlpha();
	@KeepFromShrinking
	private final native int nativeGetCullingType();
	@KeepFromShrinking
	private final native float[] nativeGetModelViewMatrix();
	/**
	 * Takes the shader registry together with the requested width and height; it is the only
	 * native method here that receives a Java object other than an array.
	 */
	@KeepFromShrinking
	private final native void nativeInitialize(GLShaderRegistry markerRegistry, int requestedWidth, int requestedHeight);
	@KeepFromShrinking
	private final native boolean nativeIsDepthCheckEnabled();
	@KeepFromShrinking
	private final native boolean nativeIsReverseClippingEnabled();
	@KeepFromShrinking
	private final native void nativeOrClipping(float x, float y, float width, float height);
	@KeepFromShrinking
	private final native void nativeRenderColor(float[] color, float[] modelViewMatrix);
	/**
	 * Each array comes with its own offset and size or count, so every array may be a slice of a
	 * larger buffer rather than a whole one.
	 */
	@KeepFromShrinking
	private final native void nativeRenderColorVertices(int vertexType, float[] positions, int positionOffset,
			int positionSize, float[] color, int colorOffset, int colorSize, float[] normals, int normalOffset,
			int normalSize, short[] indices, int indexOffset, int indexCount, int indexType);
	@KeepFromShrinking
	private final native void nativeRenderImage(int vertexCount, int indexCount, float[] color,
			boolean straightPositions, float[] modelViewMatrix);
	@KeepFromShrinking
	private final native void nativeRenderImageVertices(int requestedVertexType, int textureId, int vertexCount,
			float[] positionsValues, int positionsOffset, float[] textureCoordsXyValues, int textureCoordsOffset,
			int textureCoordsCount, float[] colorValues, int colorOffset, int colorCount, float[] normalsValues,
			int normalsOffset, int normalsCount, float[] modelViewMatrixValues, int modelViewMatrixOffset,
			int modelViewMatrixCount, short[] indicesValues, int indicesOffset, int indicesCount,
			int requestedIndexType);
	/**
	 * Differs from the overload above in three ways: it takes the model-view matrix as a whole
	 * array instead of with an offset and count, it adds a premultipliedAlpha flag, and it takes a
	 * count for the positions.
	 */
	@KeepFromShrinking
	private final native void nativeRenderImageVertices(int requestedVertexType, int textureId,
			float[] modelViewMatrixValues, boolean premultipliedAlpha, int vertexCount, float[] positionsValues,
			int positionsOffset, int positionsCount, float[] textureCoordsValues, int textureCoordsOffset,
			int textureCoordsCount, float[] colorValues, int colorOffset, int colorCount, float[] normalsValues,
			int normalsOffset, int normalsCount, short[] indicesValues, int indicesOffset, int indicesCount,
			int requestedIndexType);
	@KeepFromShrinking
	private final native void nativeRestore();
	@KeepFromShrinking
	private final native void nativeRotate(float angle, float x, float y, float z);
	@KeepFromShrinking
	private final native void nativeScale(float x, float y, float z);
	@KeepFromShrinking
	private final native void nativeSetAlpha(float alpha);
	@KeepFromShrinking
	private final native void nativeSetClipping(float x, float y, float width, float height);
	@KeepFromShrinking
	private final native void nativeSetCullingType(int cullingType);
	@KeepFromShrinking
	private final native void nativeSetDepthCheck(boolean depthCheck);
	@KeepFromShrinking
	private final native void nativeSetModelViewMatrix(float[] matrix);
	@KeepFromShrinking
	private final native void nativeSetReverseClipping(boolean reverseClipping);
	@KeepFromShrinking
	private final native void nativeTranslate(float x, float y, float z);

	/**
	 * Calls nativeFinalize before Object's own finalize step; the override widens the method to
	 * public.
	 */
	@Override
	public void finalize() throws Throwable {
		nativeFinalize();
		super.finalize();
	}
}
