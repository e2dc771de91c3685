/*
 * Factory returning a new 160 by 160 shadow mask from ShadowLayer.createShadowBitmap on each call.
 */
package jp.co.sydatra.animation.layer.generic;

import android.graphics.Bitmap;

final class ShadowBitmapFactory implements ShaderFactory {
	@Override
	public Object create() {
		return createBitmap();
	}

	public Bitmap createBitmap() {
		return ShadowLayer.createShadowBitmap(160, 160);
	}
}
