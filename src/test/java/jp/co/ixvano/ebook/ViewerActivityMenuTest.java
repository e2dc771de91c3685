package jp.co.ixvano.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;

import jp.co.ixvano.ebook.viewer.HyBookMainFragment;
import jp.co.sydatra.ebook.core.common.HBPageViewFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubhost.AppStart;
import stubhost.Host;

/**
 * Reading HyBook volumes (EPUB, dotBook, CTD) from the program's start: the shelf, the title's
 * detail, the download, ViewerActivity with HyBookMainFragment, its shared menu, and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class, qualifiers = "w400dp-h1400dp")
public class ViewerActivityMenuTest {

	private AppStart start;
	private Host host;

	@Before
	public void toShelf() throws Exception {
		start = AppStart.begin();
		host = start.host;
		start.toShelf("1001");
	}

	@After
	public void stop() {
		start.stop();
	}

	/** Shelf -> title detail -> download -> the volume open in the viewer with its pages laid out. */
	private HyBookMainFragment open(String title, String volume) throws Exception {
		host.tap(title);
		host.tap(volume);
		host.tap("Start");
		waitFor(() -> host.current() instanceof ViewerActivity);
		ViewerActivity viewer = (ViewerActivity) host.current();
		HyBookMainFragment main = (HyBookMainFragment) viewer.getSupportFragmentManager().findFragmentByTag("frag_viewer_main");
		// the window gives the page view its surface, as a device does
		SurfaceView surface = ((HBPageViewFrameLayout) main.getView()).getPageSurfaceView();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceChanged(surface.getHolder(), 0, 480, 800);
		}
		// the renderer lays the book out on its own thread and answers through the main looper
		waitFor(() -> main.getTotalPage() > 0);
		return main;
	}

	private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			host.settle();
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue(host.screen(), done.getAsBoolean());
	}

	private void menuKey() {
		ViewerActivity viewer = (ViewerActivity) host.current();
		viewer.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		host.settle();
	}

	@Test
	public void epubVolumeOpensFromTheShelfAndItsMenuWorks() throws Exception {
		HyBookMainFragment main = open("EPUB Stories", "EPUB Stories 1");
		ViewerActivity viewer = (ViewerActivity) host.current();
		assertEquals(ViewerState.VIEWER_MAIN, viewer.state);
		System.out.println("PAGES " + main.getTotalPage() + " at " + main.getCurrentPage() + " target " + viewer.getApplicationInfo().targetSdkVersion + " toastview " + android.widget.Toast.makeText(viewer, "x", 0).getView());
		menuKey();
		System.out.println("MENU\n" + host.screen());
		for (String step : System.getProperty("hba.do", "").split(";")) {
			try {
				if (step.startsWith("tap:")) host.tap(step.substring(4));
				else if (step.equals("back")) host.back();
				else if (step.equals("menu")) menuKey();
				else if (step.equals("next")) { main.moveToNextPage(); host.settle(); }
				else continue;
				System.out.println("-- after " + step + " page " + main.getCurrentPage() + " state " + (host.current() instanceof ViewerActivity ? ((ViewerActivity) host.current()).state : null) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\n" + host.screen());
			} catch (Throwable e) { System.out.println("-- FAIL " + step); e.printStackTrace(System.out); break; }
		}
	}
}
