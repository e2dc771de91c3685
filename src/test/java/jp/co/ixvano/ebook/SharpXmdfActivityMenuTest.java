package jp.co.ixvano.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Reading an XMDF volume (format 30) in SharpXmdfActivity: the volume opens in the main fragment,
 * the menu key opens the viewer menu over it and closes it again, and back leaves the reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class)
public class SharpXmdfActivityMenuTest {

	@After
	public void clearKeys() {
		System.clearProperty("ebook.o.assetKey");
		System.clearProperty("ebook.o.assetIv");
	}

	@Test
	public void menuKeyOpensAndClosesTheMenuOverTheOpenVolume() throws Exception {
		File book = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1000000004001.zbf");
		try (InputStream in = getClass().getResourceAsStream("/xmdf/sample.zbf")) {
			Files.copy(in, book.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// the O stand-in's key and IV for the bundled font, which the XMDF core loads on start
		System.setProperty("ebook.o.assetKey", "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
		System.setProperty("ebook.o.assetIv", "000102030405060708090a0b0c0d0e0f");
		// the device's auto-rotate setting, which the readers read on start
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharpXmdfActivity.class);
		intent.setData(Uri.fromFile(book));
		intent.putExtra("title_id", 1000000004L);
		intent.putExtra(ExtraKeys.CONTENTS_ID, "B10000000040001");
		intent.putExtra(ExtraKeys.ITEM_NM, "XMDF Novel 1");
		intent.putExtra(ExtraKeys.BOOK_FILE_NAME, book.getName());
		intent.putExtra(ExtraKeys.BOOK_TYPE, 11L);
		intent.putExtra(ExtraKeys.CONTENT_FORMAT, 30);

		ActivityController<SharpXmdfActivity> controller =
				Robolectric.buildActivity(SharpXmdfActivity.class, intent).setup();
		SharpXmdfActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ViewerState.VIEWER_MAIN, activity.viewerState);
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("frag_viewer_main"));

		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ViewerState.VIEWER_MENU, activity.viewerState);
		ViewerMenuFragment menu = (ViewerMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("frag_viewer_menu");
		assertNotNull(menu);
		assertNotNull(menu.getView().findViewById(R.id.menu_move_seekbar));

		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ViewerState.VIEWER_MAIN, activity.viewerState);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("frag_viewer_menu"));

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
