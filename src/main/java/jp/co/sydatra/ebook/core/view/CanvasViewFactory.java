/*
 * Picks the drawing view: a ReaderTextureView when trying is true and the device runs API level 14
 * or later, otherwise a SurfaceCanvasView.
 */
package jp.co.sydatra.ebook.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

public class CanvasViewFactory {

	@SuppressLint("NewApi")
	public static CanvasView create(Context context, boolean trying) {
		if (trying && Build.VERSION.SDK_INT >= 14) {
			return new ReaderTextureView(context);
		} else {
			return new SurfaceCanvasView(context);
		}
	}

}
