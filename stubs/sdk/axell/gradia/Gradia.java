/*
 * Stand-in for axell.gradia.Gradia, a third-party image scaler library that no registry serves.
 * Called members only (BSLib). A handle holds the source region given to prepare; scale draws
 * that region, filtered, into the destination rectangle with android.graphics.
 */
package axell.gradia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

public class Gradia {

	private static final class Source {
		Bitmap bitmap;
		Rect rect;
	}

	private static final Map<Integer, Source> handles = new HashMap<Integer, Source>();
	private static int nextHandle = 0;

	/** @return a handle (0 or more) */
	public static synchronized int create(int option) {
		int handle = nextHandle++;
		handles.put(handle, new Source());
		return handle;
	}

	/** @return 0, or -1 for an unknown handle */
	public static synchronized int destroy(int handle) {
		return handles.remove(handle) != null ? 0 : -1;
	}

	/** Remembers the source region for the next scale. @return 0, or a negative error */
	public static synchronized int prepare(int handle, Bitmap src, int x, int y, int w, int h,
			int option, int mode, int threshold, int reserved) {
		Source s = handles.get(handle);
		if (s == null) {
			return -1;
		}
		if (src == null || w <= 0 || h <= 0 || x < 0 || y < 0
				|| x + w > src.getWidth() || y + h > src.getHeight()) {
			return -2;
		}
		s.bitmap = src;
		s.rect = new Rect(x, y, x + w, y + h);
		return 0;
	}

	/** Draws the prepared region scaled into dst. @return 0, or a negative error */
	public static synchronized int scale(int handle, Bitmap dst, int x, int y, int w, int h) {
		Source s = handles.get(handle);
		if (s == null) {
			return -1;
		}
		if (s.bitmap == null || dst == null || !dst.isMutable() || w <= 0 || h <= 0) {
			return -2;
		}
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		new Canvas(dst).drawBitmap(s.bitmap, s.rect, new Rect(x, y, x + w, y + h), paint);
		return 0;
	}
}
