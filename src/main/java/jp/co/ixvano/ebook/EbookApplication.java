/*
 * Sets up app-wide state once per process. Preferences, the EbookModel cache and its loaded
 * contents, cookie syncing and the user agent are prepared before super.onCreate; then come the
 * large-screen flag, a ThumbnailLoader and the default font. Static members share the screen flag
 * and a three-slot font table.
 */
package jp.co.ixvano.ebook;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.webkit.CookieSyncManager;

import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.ixvano.ebook.api.RequestHelper;

public class EbookApplication extends Application {

	private static boolean largeScreen;
	/**
	 * Three rows, so setFonts and getFonts accept indexes 0 to 2 only; each row stays null until
	 * it is set.
	 */
	private static HBFont[][] fontTable = new HBFont[3][];
	private EbookModel cache;
	private ThumbnailLoader store;
	
	@Override
	public void onCreate() {
		
		PreferenceStore.init(getApplicationContext());
		
		cache = new EbookModel(this);

		EbookModel.queryContents(this);
		CookieSyncManager.createInstance(this);
		RequestHelper.getUserAgent(this);
		
		super.onCreate();

		largeScreen = getResources().getBoolean(R.bool.is_large_screen);
		
		if (store == null) {
			
			store = new ThumbnailLoader();
		}
		
		EbookUtil.initDefaultFont(this);
	}

	public EbookModel getCache() {
		
		return (cache);
	}

	/**
	 * Creates the loader on demand if store is still null.
	 */
	public ThumbnailLoader getStore() {
		
		if (store == null) {
			
			store = new ThumbnailLoader();
		}
		
		return (store);
	}

	public static boolean isLargeScreen() {

		return (largeScreen);
	}

	public static boolean isLandscape(Context ctx) {

		return (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	public static void setFonts(int index, HBFont[] tpFonts) {

		fontTable[index] = tpFonts;
	}

	public static HBFont[] getFonts(int index) {

		return fontTable[index];
	}
}
