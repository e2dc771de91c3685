package jp.co.ixvano.ebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import jp.co.ixvano.ebook.viewer.HyBookMainFragment;
import jp.co.sydatra.ebook.core.common.HBPageViewFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubhost.AppStart;
import stubhost.Host;

/**
 * Reading HyBook volumes (EPUB, dotBook, CTD) from the program's start: the shelf, the title's
 * detail, the download, ViewerActivity with HyBookMainFragment, its shared menu, and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class, qualifiers = "w400dp-h1700dp")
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
		return shown();
	}

	private HyBookMainFragment shown() throws Exception {
		waitFor(() -> host.current() instanceof ViewerActivity);
		ViewerActivity viewer = (ViewerActivity) host.current();
		HyBookMainFragment main = (HyBookMainFragment) viewer.getSupportFragmentManager().findFragmentByTag("frag_viewer_main");
		sized(main, 480, 800);
		// the renderer lays the book out on its own thread and answers through the main looper
		waitFor(() -> main.getTotalPage() > 0);
		return main;
	}

	/** The window gives the page view its surface, as a device does (again when it turns). */
	private void sized(HyBookMainFragment main, int width, int height) {
		SurfaceView surface = ((HBPageViewFrameLayout) main.getView()).getPageSurfaceView();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceChanged(surface.getHolder(), 0, width, height);
		}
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

	/** A swipe over the page, as a reader turns it: to the left, or to the right (rightToLeft). */
	private void swipe(HyBookMainFragment main) {
		swipe(main, false);
	}

	private void swipe(HyBookMainFragment main, boolean rightToLeft) {
		SurfaceView surface = ((HBPageViewFrameLayout) main.getView()).getPageSurfaceView();
		long t = SystemClock.uptimeMillis();
		float[] xs = rightToLeft ? new float[] {80, 150, 230, 300} : new float[] {400, 330, 250, 180};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < xs.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], 400, 0);
			surface.dispatchTouchEvent(event);
			event.recycle();
		}
		host.settle();
	}

	private void pinchOut(HyBookMainFragment main) {
		SurfaceView surface = ((HBPageViewFrameLayout) main.getView()).getPageSurfaceView();
		long t = SystemClock.uptimeMillis();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		surface.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_DOWN, 200, 300));
		surface.dispatchTouchEvent(pointers(t + 10, MotionEvent.ACTION_POINTER_DOWN | second, 200, 300, 280, 500));
		surface.dispatchTouchEvent(pointers(t + 30, MotionEvent.ACTION_MOVE, 160, 200, 320, 600));
		surface.dispatchTouchEvent(pointers(t + 50, MotionEvent.ACTION_MOVE, 120, 100, 360, 700));
		surface.dispatchTouchEvent(pointers(t + 70, MotionEvent.ACTION_POINTER_UP | second, 120, 100, 360, 700));
		surface.dispatchTouchEvent(pointers(t + 80, MotionEvent.ACTION_UP, 120, 100));
		host.settle();
	}

	private static MotionEvent pointers(long time, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
			coords[i].pressure = 1.0f;
		}
		return MotionEvent.obtain(time, time, action, n, properties, coords, 0, 0, 1.0f, 1.0f, 0, 0, 0, 0);
	}

	private void tapPage(HyBookMainFragment main, float x, long t) {
		SurfaceView surface = ((HBPageViewFrameLayout) main.getView()).getPageSurfaceView();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 400, 0);
		surface.dispatchTouchEvent(down);
		surface.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	private void bookmarksTab() {
		TabHost tabs = (TabHost) host.current().findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(1).performClick();
		host.settle();
	}

	@Test
	public void epubPagesTurnSearchAndContentsJumpThenBackToTheShelf() throws Exception {
		HyBookMainFragment main = open("EPUB Stories", "EPUB Stories 1");
		assertEquals(ViewerState.VIEWER_MAIN, ((ViewerActivity) host.current()).state);
		assertEquals(3, main.getTotalPage());
		assertEquals(0, main.getCurrentPage());

		tapPage(main, 440, SystemClock.uptimeMillis());
		waitFor(() -> main.getCurrentPage() == 1);

		// search through the page view that the viewer hosts: the page of the next hit is shown
		((HBPageViewFrameLayout) main.getView()).searchText("violin");
		waitFor(() -> main.getCurrentPage() == 2);

		// the table of contents in the menu's Move screen
		menuKey();
		host.tap("Move");
		host.tap("The Lighthouse");
		waitFor(() -> main.getCurrentPage() == 0);
		swipe(main);
		waitFor(() -> main.getCurrentPage() == 1);

		host.back();
		waitFor(() -> host.current() instanceof EBookNormalLauncher);
		assertTrue(host.screen(), host.screen().contains("Last read"));
	}

	@Test
	public void aTapOnThePagesBackEdgeTurnsBackInALeftAndARightBoundBook() throws Exception {
		// EPUB Stories binds on the left (forward edge on the right), CTD Comics on the right
		String[][] volumes = {{"EPUB Stories", "EPUB Stories 1", "440", "40"}, {"CTD Comics", "CTD Comics 1", "40", "440"}};
		for (String[] volume : volumes) {
			HyBookMainFragment main = open(volume[0], volume[1]);
			tapPage(main, Float.parseFloat(volume[2]), SystemClock.uptimeMillis());
			waitFor(() -> main.getCurrentPage() == 1);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			tapPage(main, Float.parseFloat(volume[3]), SystemClock.uptimeMillis());
			waitFor(() -> main.getCurrentPage() == 0);
			host.back();
			waitFor(() -> host.current() instanceof EBookNormalLauncher);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
	}

	@Test
	public void bookmarksAtMostTwoListJumpDeleteLastReadUndoAndSlider() throws Exception {
		HyBookMainFragment main = open("EPUB Stories", "EPUB Stories 1");
		ViewerActivity viewer = (ViewerActivity) host.current();
		menuKey();
		host.tap("Bookmarks");
		assertEquals("1 page\nBookmark added", ShadowToast.getTextOfLatestToast());
		menuKey();
		swipe(main);
		waitFor(() -> main.getCurrentPage() == 1);
		menuKey();
		host.tap("Bookmarks");
		assertEquals("2 page\nBookmark added", ShadowToast.getTextOfLatestToast());
		menuKey();
		swipe(main);
		waitFor(() -> main.getCurrentPage() == 2);
		menuKey();
		host.tap("Bookmarks");
		assertTrue(host.screen(), host.screen().contains("You can set up to two bookmarks."));
		// "Delete bookmark" opens the Move panel on its list of bookmarks
		host.tap("Delete bookmark");
		assertEquals(2, viewer.getBookmarkData().size());
		assertEquals(ViewerState.VIEWER_MOVE, viewer.state);
		assertTrue(host.screen(), host.screen().contains(" Move\n")); // the panel's title

		// jump to the first bookmark from the list, then to the last-read place, then undo
		host.tap("1 page ");
		waitFor(() -> main.getCurrentPage() == 0);
		host.tap("Move");
		bookmarksTab();
		host.tap("Last read");
		waitFor(() -> main.getCurrentPage() == 2);
		host.tap("Undo");
		waitFor(() -> main.getCurrentPage() == 0);

		// delete the first bookmark from the list
		host.tap("Move");
		bookmarksTab();
		host.current().findViewById(R.id.menu_move_bookmark_delete).performClick();
		host.settle();
		host.tap("Delete");
		assertEquals(1, viewer.getBookmarkData().size());
		assertTrue(host.screen(), host.screen().contains("2 page "));
		host.back();

		// the page slider, dragged to its end by a finger on the window
		SeekBar slider = (SeekBar) host.current().findViewById(R.id.menu_move_seekbar);
		int[] at = new int[2];
		slider.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		float[] xs = {slider.getWidth() / 2f, slider.getWidth() * 0.8f, slider.getWidth() - 1};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < xs.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + 20 * i, actions[i], at[0] + xs[i], at[1] + slider.getHeight() / 2f, 0);
			host.current().getWindow().getDecorView().dispatchTouchEvent(event);
			event.recycle();
		}
		host.settle();
		waitFor(() -> main.getCurrentPage() == 2);
		assertEquals("3", ((TextView) host.current().findViewById(R.id.menu_bar_current_page)).getText().toString());
	}

	@Test
	public void settingsHelpAppInfoServerBookmarksAndBuyingTheNextVolume() throws Exception {
		open("EPUB Stories", "EPUB Stories 1");
		ViewerActivity viewer = (ViewerActivity) host.current();
		menuKey();
		host.tap("Bookmarks"); // one bookmark to send later
		host.tap("Settings");
		assertEquals(ViewerState.VIEWER_SETTING, viewer.state);
		host.tap("App information");
		assertEquals(ViewerState.VIEWER_APPINFO, viewer.state);
		assertTrue(host.screen(), host.screen().contains("Check for updates"));
		host.back();
		host.back();
		host.tap("Help");
		assertEquals(ViewerState.VIEWER_HELP, viewer.state);
		host.back();
		assertEquals(ViewerState.VIEWER_MENU, viewer.state);

		// the bookmark goes to the server, and comes back after it is deleted here
		host.tap("Move");
		bookmarksTab();
		host.tap("Send / receive");
		host.tap("Send");
		host.tap("OK");
		assertTrue(host.screen(), host.screen().contains("Bookmarks were sent."));
		host.tap("OK");
		host.current().findViewById(R.id.menu_move_bookmark_delete).performClick();
		host.settle();
		host.tap("Delete");
		assertEquals(0, viewer.getBookmarkData().size());
		host.tap("Send / receive");
		host.tap("Receive");
		host.tap("OK");
		assertTrue(host.screen(), host.screen().contains("Bookmarks were received."));
		host.tap("OK");
		assertEquals(1, viewer.getBookmarkData().size());
		assertTrue(host.screen(), host.screen().contains("1 page "));
		host.back();

		// EPUB Stories 2 is not bought: Next opens its purchase page and leaves the reader
		host.tap("Next");
		waitFor(() -> host.current() instanceof EBookNormalLauncher);
		String buy = host.outside.get(host.outside.size() - 1).getData().toString();
		assertTrue(buy, buy.contains("/purchase") && buy.contains("B10000000010002"));
	}

	@Test
	public void ctdAndDotBookVolumesOpenTurnPagesJumpByContentsAndZoom() throws Exception {
		String[][] volumes = {{"CTD Comics", "CTD Comics 1", "Episode 1: Arrival"}, {"DotBook Tales", "DotBook Tales 1", "Cover"}};
		for (String[] volume : volumes) {
			HyBookMainFragment main = open(volume[0], volume[1]);
			assertTrue(main.getTotalPage() > 1);
			// both bind on the right: a swipe to the right turns to the next page
			assertEquals(2, ((HBPageViewFrameLayout) main.getView()).getBinding());
			swipe(main, true);
			waitFor(() -> main.getCurrentPage() == 1);
			// the first entry of the table of contents leads back to the first page
			menuKey();
			host.tap("Move");
			host.tap(volume[2]);
			waitFor(() -> main.getCurrentPage() == 0);
			// spreading two fingers zooms the page in, and the zoom bar shows (page or text size)
			pinchOut(main);
			waitFor(() -> main.getViewMode() == 1);
			View zoomBar = (View) host.current().findViewById(R.id.comic_layout).getParent();
			assertEquals(View.VISIBLE, zoomBar.getVisibility());
			host.back();
			waitFor(() -> host.current() instanceof EBookNormalLauncher);
			// the shelf takes a tap again once its half-second guard has passed
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
	}

	@Test
	public void doubleTapZoomsAComicPageAndAnotherZoomsBackOut() throws Exception {
		HyBookMainFragment main = open("CTD Comics", "CTD Comics 1");
		// two taps inside the double-tap timeout on the looper clock
		long t = SystemClock.uptimeMillis();
		tapPage(main, 240, t);
		tapPage(main, 240, t + 100);
		waitFor(() -> main.getViewMode() == 1);
		assertEquals(0, main.getCurrentPage());
		View zoomBar = (View) host.current().findViewById(R.id.comic_layout).getParent();
		assertEquals(View.VISIBLE, zoomBar.getVisibility());

		t = SystemClock.uptimeMillis();
		tapPage(main, 240, t);
		tapPage(main, 240, t + 100);
		waitFor(() -> main.getViewMode() == 0);
	}

	@Test
	public void textSizeFromTheSettingsReflowsTheBookAndStaysWhenItOpensAgain() throws Exception {
		HyBookMainFragment main = open("DotBook Tales", "DotBook Tales 1");
		int pages = main.getTotalPage();
		menuKey();
		host.tap("Settings");
		host.tap("Text size");
		host.tap("Largest");
		waitFor(() -> main.getTotalPage() > pages);
		int larger = main.getTotalPage();
		assertEquals(200f, main.getFontSize(), 0.01f);
		// opened again, the dialog marks the size in use (its rows' ids are their indexes)
		host.tap("Text size");
		assertTrue(((android.widget.CheckedTextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(4)).isChecked());
		host.tap("Cancel");

		// the reading state keeps the text size: the book opens again laid out as large
		host.back();
		host.back();
		host.back();
		waitFor(() -> host.current() instanceof EBookNormalLauncher);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		host.tap("DotBook Tales 1");
		HyBookMainFragment again = shown();
		waitFor(() -> again.getTotalPage() == larger);
	}

	@Test
	public void turnedSidewaysAComicShowsItsPageInThirdsThatATapStepsThrough() throws Exception {
		HyBookMainFragment main = open("CTD Comics", "CTD Comics 1");
		HBPageViewFrameLayout view = (HBPageViewFrameLayout) main.getView();
		sized(main, 800, 480);
		// laid out again as a spread, then shown from its first third
		waitFor(() -> view.getViewportIndex() == 0);
		assertEquals(2, main.getViewMode());
		assertEquals(2, view.getBookForm().getLayoutType());
		tapPage(main, 400, SystemClock.uptimeMillis());
		waitFor(() -> view.getViewportIndex() == 1);
		assertEquals(0, main.getCurrentPage());
	}

	@Test
	public void turnedSidewaysABookShowsTwoPagesSideBySide() throws Exception {
		open("EPUB Stories", "EPUB Stories 1");
		// the device turns: Android makes the reader again for its new configuration
		org.robolectric.RuntimeEnvironment.setQualifiers("+land");
		org.robolectric.android.controller.ActivityController<?> reader =
				org.robolectric.util.ReflectionHelpers.getField(shadowOf(host.current()), "controller");
		reader.configurationChange().visible();
		HyBookMainFragment main = shown();
		HBPageViewFrameLayout view = (HBPageViewFrameLayout) main.getView();
		sized(main, 800, 480);
		waitFor(() -> view.getBookForm().getLayoutType() == 3);
		// the book binds on the left: a tap on the right third turns to the next spread
		assertEquals(1, view.getBinding());
		tapPage(main, 700, SystemClock.uptimeMillis());
		waitFor(() -> view.getPageIndexes().length == 2);
		assertArrayEquals(new int[] {1, 2}, view.getPageIndexes());
	}

	@Test
	public void anExpiredVolumeIsNotOfferedOnTheShelf() throws Exception {
		// the shelf sync brought the title, but its only volume's download limit has passed
		EbookModel model = ((EbookApplication) host.current().getApplication()).getCache();
		TitleInfo expired = model.findTitleById(1000000007L);
		assertNotNull(expired);
		assertTrue(((ContentItem) expired.getItems().get(0)).downloadExpireDate.before(new java.util.Date()));
		assertFalse(host.screen(), host.screen().contains("Expired Reader"));
	}
}
