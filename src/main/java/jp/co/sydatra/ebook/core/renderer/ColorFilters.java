/*
 * Builds Android color filters for page display by composing 4x5 color matrices. create picks a
 * recipe by filter number and chains the private helper matrices in a fixed order. A number with
 * no recipe yields null.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class ColorFilters {

	/**
	 * Filter 1 tints, 2 gives a desaturated, lower-contrast inverted look, and 3 plainly inverts.
	 * Any other value, including 0, returns null.
	 */
	public static ColorFilter create(int filter) {
		ColorMatrixColorFilter colorFilter = null;

		switch (filter) {
			case 1: {
				ColorMatrix sepia = sepiaMatrix();
				ColorMatrix scale = scaleMatrix(0.95f);

				ColorMatrix combined = new ColorMatrix();
				// postConcat applies its argument after what combined already holds, so scaling
				// runs before sepia. The net channel factors are about 0.96/0.95 = 1.011 for red,
				// 0.979 for green and 0.905 for blue.
				combined.postConcat(scale);
				combined.postConcat(sepia);

				colorFilter = new ColorMatrixColorFilter(combined);
				break;
			}
			case 2: {
				ColorMatrix saturation = saturationMatrix(0.2f);
				ColorMatrix scale = scaleMatrix(0.95f);
				ColorMatrix contrast = contrastMatrix(-0.4f);
				ColorMatrix invert = invertMatrix();

				ColorMatrix combined = new ColorMatrix();
				combined.postConcat(saturation);
				combined.postConcat(scale);
				combined.postConcat(contrast);
				combined.postConcat(invert);

				colorFilter = new ColorMatrixColorFilter(combined);
				break;
			}
			case 3: {
				ColorMatrix invert = invertMatrix();
				colorFilter = new ColorMatrixColorFilter(invert);
				break;
			}
		}

		return colorFilter;
	}

	private static ColorMatrix sepiaMatrix() {
		ColorMatrix sepia = new ColorMatrix();
		sepia.setScale(0.96f, 0.93f, 0.86f, 1.0f);
		return sepia;
	}

	private static ColorMatrix saturationMatrix(float value) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(value);
		return matrix;
	}

	private static ColorMatrix invertMatrix() {
		// Each color row subtracts the channel from alpha, so an opaque pixel maps c to 255 - c
		// (40 becomes 215) while alpha is kept.
		float[] values = new float[]{
				-1.0f,  0.0f,  0.0f,  1.0f,  0.0f,
				 0.0f, -1.0f,  0.0f,  1.0f,  0.0f,
				 0.0f,  0.0f, -1.0f,  1.0f,  0.0f,
				 0.0f,  0.0f,  0.0f,  1.0f,  0.0f
		};

		return new ColorMatrix(values);
	}

	private static ColorMatrix contrastMatrix(float value) {
		float gain = value + 1.0f;
		// With value -0.4, gain is 0.6 and the offset is (0.5 * -0.6 + 0.5) * 255 = 51. So 0
		// becomes 51, 255 becomes 204, and 127.5 stays unchanged.
		float rgb_offset = (0.5f * -gain + 0.5f) * 255.0f;

		float[] values = new float[]{
					gain,     0.0f,     0.0f,     0.0f, rgb_offset,
					0.0f,     gain,     0.0f,     0.0f, rgb_offset,
					0.0f,     0.0f,     gain,     0.0f, rgb_offset,
					0.0f,     0.0f,     0.0f,     1.0f,        0.0f
		};

		return new ColorMatrix(values);
	}

	private static ColorMatrix scaleMatrix(float value) {
		float inv = 1.0f / value;
		ColorMatrix matrix = new ColorMatrix();
		matrix.setScale(inv, inv, inv, 1.0f);
		return matrix;
	}

}
