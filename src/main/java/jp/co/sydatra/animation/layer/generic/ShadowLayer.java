/*
 * Displayable layer whose shadow properties start at opacity 0, radius 6, offset (0, -6) and
 * black. Three static factories build its shadow state, its alpha-mask shader and its mask bitmap.
 * createShadowBitmap draws that mask once for the bitmap factory.
 */
package jp.co.sydatra.animation.layer.generic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import jp.co.sydatra.animation.a.Color2;
import jp.co.sydatra.animation.a.Size2;
import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

public abstract class ShadowLayer extends GenericDisplayLayer {
	@KeepFromShrinking
	private static final native void nativeGaussianBlur(Bitmap target, int radius);

	private static ShaderFactory shadowStateFactory = new ShadowStateFactory();
	private static ShaderFactory alphaShaderFactory = new AlphaShaderFactory();
	private static ShaderFactory bitmapFactory = new ShadowBitmapFactory();

	/**
	 * Fills an alpha-only bitmap with transparent, draws an anti-aliased black rectangle inset by
	 * one fifth of each dimension, then blurs it natively with radius 31. For 160 by 160, the
	 * rectangle spans 32 to 128 on both axes, leaving a 32-pixel margin for the blur.
	 */
	static Bitmap createShadowBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		bitmap.eraseColor(Color2.TRANSPARENT.toArgb());
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color2.BLACK.toArgb());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(new RectF(width / 5f, height / 5f, width - width / 5f, height - height / 5f), paint);
		nativeGaussianBlur(bitmap, 31);
		return bitmap;
	}

	public ShadowLayer() {
		super();
		setProperty("shadowLayer.shadowOpacity", 0f);
		setProperty("shadowLayer.shadowRadius", 6f);
		setProperty("shadowLayer.shadowOffset", new Size2(0f, -6f));
		setProperty("shadowLayer.shadowColor", new Color2(Color2.BLACK));
	}
}
