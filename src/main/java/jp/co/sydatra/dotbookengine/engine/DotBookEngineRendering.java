package jp.co.sydatra.dotbookengine.engine;

import android.graphics.Bitmap;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.dotbookengine.graphics.FontManager;

/**
 * A layout context that also draws: the target bitmap and the 3x3 matrix from page units to it.
 */
public class DotBookEngineRendering extends DotBookEngineReflow {

	@KeepFromShrinking
	private final Bitmap bitmap;
	@KeepFromShrinking
	private final float[] matrix;

	public DotBookEngineRendering(Bitmap bitmap, FontManager fontManager) {
		this(bitmap, new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1}, fontManager);
	}

	public DotBookEngineRendering(Bitmap bitmap, float[] matrix, FontManager fontManager) {
		super(fontManager);
		this.bitmap = bitmap;
		this.matrix = matrix;
	}

	@KeepFromShrinking
	public Bitmap getBitmap() {
		return bitmap;
	}

	@KeepFromShrinking
	public float[] getMatrix() {
		return matrix;
	}
}
