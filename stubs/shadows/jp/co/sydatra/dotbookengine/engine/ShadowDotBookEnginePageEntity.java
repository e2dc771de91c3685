package jp.co.sydatra.dotbookengine.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.sydatra.animation.a.Color2;

/**
 * Stand-in for a native DotBook page entity (see ShadowDotBookEngine): the stand-in cannot decode
 * the book's text or images, so a page has no lines or images and is drawn as a white page with
 * a frame and its number ("3 / 120").
 */
@Implements(DotBookEnginePageEntity.class)
public class ShadowDotBookEnginePageEntity {

	private ShadowDotBookEnginePage page;

	void setPage(ShadowDotBookEnginePage page) {
		this.page = page;
	}

	@Implementation
	protected void nativeInitialize() {
	}

	@Implementation
	protected void nativeFinalize() {
	}

	@Implementation
	protected int nativeLinesLength() {
		return 0;
	}

	@Implementation
	protected int nativeImagesLength() {
		return 0;
	}

	@Implementation
	protected int nativePathsLength() {
		return 0;
	}

	@Implementation
	protected Color2 nativeBackgroundColor(Class colorClass) {
		return new Color2(Color2.WHITE);
	}

	@Implementation
	protected void nativeRender(DotBookEngineRendering rendering) {
		Bitmap bitmap = rendering.getBitmap();
		if (bitmap == null || page == null) {
			return;
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Matrix matrix = new Matrix();
		matrix.setValues(rendering.getMatrix());
		canvas.concat(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		float inset = Math.min(page.width, page.height) / 20f;
		canvas.drawRect(inset, inset, page.width - inset, page.height - inset, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.max(1f, Math.min(page.width, page.height) / 12f));
		canvas.drawText(page.number + " / " + page.count, page.width / 2f, page.height / 2f, paint);
	}
}
