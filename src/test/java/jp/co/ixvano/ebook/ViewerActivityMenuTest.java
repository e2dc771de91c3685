package jp.co.ixvano.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import jp.co.ixvano.ebook.viewer.HyBookMainFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;
import jp.co.sydatra.ebook.core.common.HBPageViewFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Reading an EPUB volume (format 10) in ViewerActivity: the volume opens in the HyBook main
 * fragment, the menu key opens the viewer menu with its page slider and closes it again, and back
 * leaves the reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class)
public class ViewerActivityMenuTest {

	@Test
	public void menuKeyOpensAndClosesTheMenuOverTheOpenVolume() throws Exception {
		File book = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stories1.epub");
		Files.copy(new File("stubs/server/data/books/stories1.epub").toPath(), book.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// the bundled font's key and IV as the O stand-in hands them to AssetDecryptor
		System.setProperty("ebook.o.assetKey", "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
		System.setProperty("ebook.o.assetIv", "000102030405060708090a0b0c0d0e0f");
		// the device's auto-rotate setting, which the readers read on start
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class);
		intent.putExtra("title_id", 1000000001L);
		intent.putExtra(ExtraKeys.CONTENTS_ID, "1000000001001");
		intent.putExtra(ExtraKeys.ITEM_NM, "EPUB Stories 1");
		intent.putExtra(ExtraKeys.BOOK_FILE_NAME, book.getName());
		intent.putExtra(ExtraKeys.BOOK_TYPE, 10L);
		intent.putExtra(ExtraKeys.CONTENT_FORMAT, 10);

		ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager fm = activity.getSupportFragmentManager();
		assertEquals(ViewerState.VIEWER_MAIN, activity.state);
		HyBookMainFragment main = (HyBookMainFragment) fm.findFragmentByTag("frag_viewer_main");
		assertNotNull(main);
		// the window gives the page view its surface, as a device does
		SurfaceView surface = ((HBPageViewFrameLayout) main.getView()).getPageSurfaceView();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceChanged(surface.getHolder(), 0, 480, 800);
		}
		// the renderer lays the book out on its own thread and answers through the main looper
		long end = System.currentTimeMillis() + 20000;
		while (main.getTotalPage() <= 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue(main.getTotalPage() > 0);

		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		fm.executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ViewerState.VIEWER_MENU, activity.state);
		ViewerMenuFragment menu = (ViewerMenuFragment) fm.findFragmentByTag("frag_viewer_menu");
		assertNotNull(menu);
		assertNotNull(menu.getView().findViewById(R.id.menu_move_seekbar));

		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ViewerState.VIEWER_MAIN, activity.state);
		assertNull(fm.findFragmentByTag("frag_viewer_menu"));

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
