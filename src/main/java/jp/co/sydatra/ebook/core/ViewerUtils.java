/*
 * Static helpers shared by the viewer: a stored application context behind the density, resources
 * and screen-layout lookups, a lazily created main-thread handler and single-thread executor,
 * bitmap creation that retries after out-of-memory errors, and null-aware equality checks for book
 * forms and fonts. setAppContext must be called with a non-null context before getDensity, dpToPx
 * or getScreenLayout, because they dereference the stored context directly.
 */
package jp.co.sydatra.ebook.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.util.DebugLog;

public class ViewerUtils
{
	/**
	 * Holds the application context rather than the one passed in, so it can be kept statically;
	 * it is null until setAppContext runs.
	 */
	private static Context appContext = null;
	private static Handler mainHandler;
	private static ExecutorService executor;

	public static float dpToPx(float dp)
	{
		// The added 0.5 makes a later cast to int round instead of truncate: 10.5 dp at density
		// 1.5 gives 15.75 + 0.5 = 16.25, which becomes 16.
		return (dp * getDensity()) + 0.5f;
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config)
	{
		Bitmap bitmap;

		// OutOfMemoryError発生時にリトライ
		for (int i = 0; i < 3; i++)
		{
			try
			{
				bitmap = Bitmap.createBitmap(width, height, config);

				return bitmap;
			}
			catch (OutOfMemoryError e)
			{
				System.gc();
				System.runFinalization();
				System.gc();

				DebugLog.log("createBitmap : OOM and retry " + width + " * " + height);
			}
		}

		bitmap = Bitmap.createBitmap(width, height, config);

		return bitmap;
	}

	public static void setAppContext(Context context)
	{
		// A null context is ignored, keeping any earlier one.
		if (context != null)
		{
			appContext = context.getApplicationContext();
		}
	}

	public static boolean isSameBookForm(HBBookForm form0, HBBookForm form1)
	{
		boolean result = true;

		// Identical references, including both null, count as equal; exactly one null counts as
		// different.
		if (form0 != form1)
		{
			if (form0 != null && form1 != null)
			{
				// Any difference in layout type, binding, blank level, text scale, main font or
				// bold font returns false at once.
				if (form0.getLayoutType() != form1.getLayoutType())
				{
					return false;
				}

				if (form0.getBinding() != form1.getBinding())
				{
					return false;
				}

				if (form0.getBlankLevel() != form1.getBlankLevel())
				{
					return false;
				}

				if (form0.getTextScale() != form1.getTextScale())
				{
					return false;
				}

				if (!ViewerUtils.isSameFont(form0.getMainFont(), form1.getMainFont()))
				{
					return false;
				}

				if (!ViewerUtils.isSameFont(form0.getBoldFont(), form1.getBoldFont()))
				{
					return false;
				}
			}
			else
			{
				result = false;
			}
		}

		return result;
	}

	public static boolean isSameFont(HBFont font0, HBFont font1)
	{
		boolean result = true;

		if (font0 != font1)
		{
			if (font0 != null && font1 != null)
			{
				// Fonts match only when both come from the same kind of source (assets or not) and
				// their paths have equal contents.
				if ((font0.isAssets() != font1.isAssets())
						|| (!font0.getPath().contentEquals(font1.getPath())))
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}
		}

		return result;
	}

	public static Resources getResources()
	{
		// Returns null rather than failing when called before setAppContext.
		if (appContext != null)
		{
			return appContext.getResources();
		}
		else
		{
			return null;
		}
	}

	public static Handler getMainHandler()
	{
		if (mainHandler != null)
		{
			return mainHandler;
		}

		// Bound to the main looper, so posted work runs on the UI thread.
		mainHandler = new Handler(Looper.getMainLooper());

		return mainHandler;
	}

	public static ExecutorService getExecutor()
	{
		if (executor != null)
		{
			return executor;
		}

		// One worker thread, so submitted tasks run one at a time in submission order.
		executor = Executors.newSingleThreadScheduledExecutor();
		return executor;
	}

	public static Bitmap.Config getBitmapConfig()
	{
		// ARGB_8888 on API 14 and later, otherwise the 16-bit RGB_565.
		if (Build.VERSION.SDK_INT >= 14)
		{
			return Bitmap.Config.ARGB_8888;
		}
		else
		{
			return Bitmap.Config.RGB_565;
		}
	}

	public static float getDensity()
	{
		return appContext.getResources().getDisplayMetrics().density;
	}

	public static int getScreenLayout()
	{
		// Masking keeps only the screen-size bits of screenLayout.
		return (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
	}
}
