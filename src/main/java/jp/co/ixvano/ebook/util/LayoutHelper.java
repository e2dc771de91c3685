/*
 * Sizes a content view to the full screen width and the screen height minus an action bar height,
 * centred in a RelativeLayout. When the caller gives no height, a fixed estimate based on screen
 * density is used.
 */
package jp.co.ixvano.ebook.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class LayoutHelper {

	public static RelativeLayout.LayoutParams createCenteredLayoutParams (Context context, int ownActionbarHeight) {
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		rp.width = display.getWidth();
		int actionbarHeight = ownActionbarHeight;
		// Zero or negative means no height was supplied. For example, densityDpi 320 gives 50, so
		// on a 1280-pixel-tall display the height becomes 1230.
		if (actionbarHeight <= 0) {
			actionbarHeight = (int) getDensityDimension(context);
		}
		rp.height = display.getHeight() - actionbarHeight;

		return rp;
	}

	public static final float getDensityDimension(Context context) {
		float actionDimen = 25; // default
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Thresholds are checked from the highest down, so the first matching bucket wins; below
		// 120 dpi the default of 25 remains.
		if (outMetrics.densityDpi >= 480) actionDimen = 75;
		else if (outMetrics.densityDpi >= 320) actionDimen = 50;
		else if (outMetrics.densityDpi >= 240) actionDimen = 38;
		else if (outMetrics.densityDpi >= 160) actionDimen = 25;
		else if (outMetrics.densityDpi >= 120) actionDimen = 19;
		return actionDimen;
	}
}
