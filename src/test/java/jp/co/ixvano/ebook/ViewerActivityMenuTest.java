package jp.co.ixvano.ebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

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
@Config(application = EbookApplication.class, qualifiers = "w480dp-h800dp")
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
		// the renderer lays the book out on its own thread and answers through the main looper
		waitFor(() -> main.getTotalPage() > 0);
		return main;
	}

	private void waitFor(java.util.function.BooleanSupplier done) {
		host.settleUntil(done);
		assertTrue(host.screen(), done.getAsBoolean());
	}

	private void menuKey() {
		host.key("MENU");
	}

	/** A point of the page view at fractions of its width and height, on the screen. */
	private static int[] at(HyBookMainFragment main, float x, float y) {
		SurfaceView surface = ((HBPageViewFrameLayout) main.getView()).getPageSurfaceView();
		int[] origin = new int[2];
		surface.getLocationOnScreen(origin);
		return new int[] {origin[0] + Math.round(surface.getWidth() * x), origin[1] + Math.round(surface.getHeight() * y)};
	}

	/** A swipe over the page, as a reader turns it: to the left, or to the right (rightToLeft). */
	private void swipe(HyBookMainFragment main) {
		swipe(main, false);
	}

	private void swipe(HyBookMainFragment main, boolean rightToLeft) {
		int[] from = at(main, rightToLeft ? 0.17f : 0.83f, 0.5f);
		int[] to = at(main, rightToLeft ? 0.62f : 0.37f, 0.5f);
		host.swipe(from[0], from[1], to[0], to[1]);
	}

	/** Two fingers spread apart over the page. */
	private void pinchOut(HyBookMainFragment main) {
		int[] a1 = at(main, 0.42f, 0.38f);
		int[] a2 = at(main, 0.25f, 0.12f);
		int[] b1 = at(main, 0.58f, 0.62f);
		int[] b2 = at(main, 0.75f, 0.88f);
		host.pinch(a1[0], a1[1], a2[0], a2[1], b1[0], b1[1], b2[0], b2[1]);
	}

	/** A tap on the page at a fraction of its width, half way down. */
	private void tapPage(HyBookMainFragment main, float x) {
		int[] point = at(main, x, 0.5f);
		host.touch(point[0], point[1]);
	}

	private void bookmarksTab() {
		TabHost tabs = (TabHost) host.current().findViewById(android.R.id.tabhost);
		host.tap(tabs.getTabWidget().getChildAt(1));
	}

	@Test
	public void epubPagesTurnSearchAndContentsJumpThenBackToTheShelf() throws Exception {
		HyBookMainFragment main = open("EPUB Stories", "EPUB Stories 1");
		assertEquals(ViewerState.VIEWER_MAIN, ((ViewerActivity) host.current()).state);
		assertEquals(6, main.getTotalPage());
		assertEquals(0, main.getCurrentPage());

		tapPage(main, 0.92f);
		waitFor(() -> main.getCurrentPage() == 1);

		// search through the page view that the viewer hosts: the page of the next hit is shown
		((HBPageViewFrameLayout) main.getView()).searchText("violin");
		waitFor(() -> main.getCurrentPage() == 4);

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
		String[][] volumes = {{"EPUB Stories", "EPUB Stories 1", "0.92", "0.08"}, {"CTD Comics", "CTD Comics 1", "0.08", "0.92"}};
		for (String[] volume : volumes) {
			HyBookMainFragment main = open(volume[0], volume[1]);
			tapPage(main, Float.parseFloat(volume[2]));
			waitFor(() -> main.getCurrentPage() == 1);
			host.idle(1000);
			tapPage(main, Float.parseFloat(volume[3]));
			waitFor(() -> main.getCurrentPage() == 0);
			host.back();
			waitFor(() -> host.current() instanceof EBookNormalLauncher);
			host.back(); // the title's detail, which the shelf shows over the other titles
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
		host.tap(host.current().findViewById(R.id.menu_move_bookmark_delete));
		host.tap("Delete");
		assertEquals(1, viewer.getBookmarkData().size());
		assertTrue(host.screen(), host.screen().contains("2 page "));
		host.back();

		// the page slider, dragged to its end by a finger
		SeekBar slider = (SeekBar) host.current().findViewById(R.id.menu_move_seekbar);
		int[] at = new int[2];
		slider.getLocationOnScreen(at);
		int y = at[1] + slider.getHeight() / 2;
		host.swipe(at[0] + slider.getWidth() / 2, y, at[0] + slider.getWidth() - 1, y);
		host.settle();
		waitFor(() -> main.getCurrentPage() == main.getTotalPage() - 1);
		assertEquals(String.valueOf(main.getTotalPage()), ((TextView) host.current().findViewById(R.id.menu_bar_current_page)).getText().toString());
	}

	@Test
	public void settingsHelpAppInfoServerBookmarksAndBuyingTheNextVolume() throws Exception {
		open("EPUB Stories", "EPUB Stories 1");
		ViewerActivity viewer = (ViewerActivity) host.current();
		menuKey();
		// one bookmark to send later, on the page the menu shows (where the volume opens is not this test's job)
		String page = ((TextView) host.current().findViewById(R.id.menu_bar_current_page)).getText().toString();
		host.tap("Bookmarks");
		host.tap("Settings");
		assertEquals(ViewerState.VIEWER_SETTING, viewer.state);
		host.tap("App information");
		assertEquals(ViewerState.VIEWER_APPINFO, viewer.state);
		assertTrue(host.screen(), host.screen().contains("Check for updates"));
		host.back();
		host.back();
		host.tap("Help");
		assertEquals(ViewerState.VIEWER_HELP, viewer.state);
		assertTrue(host.screen(), host.screen().contains("a tap in the centre turns to the next page. Press the MENU key to show the menu"));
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
		host.back(); // the send / receive dialog stays open
		host.tap(host.current().findViewById(R.id.menu_move_bookmark_delete));
		host.tap("Delete");
		assertEquals(0, viewer.getBookmarkData().size());
		host.tap("Send / receive");
		host.tap("Receive");
		host.tap("OK");
		assertTrue(host.screen(), host.screen().contains("Bookmarks were received."));
		host.tap("OK");
		assertEquals(1, viewer.getBookmarkData().size());
		assertTrue(host.screen(), host.screen().contains(page + " page "));
		host.back(); // the send / receive dialog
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
			host.back(); // the title's detail, which the shelf shows over the other titles
		}
	}

	@Test
	public void doubleTapZoomsAComicPageAndAnotherZoomsBackOut() throws Exception {
		HyBookMainFragment main = open("CTD Comics", "CTD Comics 1");
		// two taps inside the double-tap timeout
		int[] centre = at(main, 0.5f, 0.5f);
		host.doubleTouch(centre[0], centre[1]);
		waitFor(() -> main.getViewMode() == 1);
		assertEquals(0, main.getCurrentPage());
		View zoomBar = (View) host.current().findViewById(R.id.comic_layout).getParent();
		assertEquals(View.VISIBLE, zoomBar.getVisibility());

		host.doubleTouch(centre[0], centre[1]);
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
		host.tap("DotBook Tales 1");
		HyBookMainFragment again = shown();
		waitFor(() -> again.getTotalPage() == larger);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp")
	public void turnedSidewaysAComicShowsItsPageInThirdsThatATapStepsThrough() throws Exception {
		HyBookMainFragment main = open("CTD Comics", "CTD Comics 1");
		HBPageViewFrameLayout view = (HBPageViewFrameLayout) main.getView();
		// laid out as a spread, then shown from its first third
		waitFor(() -> view.getViewportIndex() == 0);
		assertEquals(2, main.getViewMode());
		assertEquals(2, view.getBookForm().getLayoutType());
		tapPage(main, 0.5f);
		waitFor(() -> view.getViewportIndex() == 1);
		assertEquals(0, main.getCurrentPage());
	}

	@Test
	public void turnedSidewaysABookShowsTwoPagesSideBySide() throws Exception {
		open("EPUB Stories", "EPUB Stories 1");
		// the device turns: Android makes the reader again for its new configuration
		host.turn();
		HyBookMainFragment main = shown();
		HBPageViewFrameLayout view = (HBPageViewFrameLayout) main.getView();
		waitFor(() -> view.getBookForm().getLayoutType() == 3);
		// the book binds on the left: a tap on the right third turns to the next spread
		assertEquals(1, view.getBinding());
		tapPage(main, 0.875f);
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

	/**
	 * A device that read EPUB Stories 1 with an app version before 10 (shelf database version 5):
	 * its last-read place (page 4) and a bookmark on page 3 are kept through the upgrade.
	 */
	public static class UpdatedOverAVersion5Install extends EbookApplication {
		@Override
		public void onCreate() {
			android.database.sqlite.SQLiteDatabase db = openOrCreateDatabase(AppConstants.SHELF_DIRECTORY, MODE_PRIVATE, null);
			db.execSQL("create table title (_id integer primary key autoincrement not null, title_id integer not null unique,"
					+ " book_name text, book_ruby text, book_type integer, not_yet_flg integer, latest_contents_id text,"
					+ " latest_contents_date datetime, last_target_device_type integer default 0 not null,"
					+ " author_name text, author_name_kana text)");
			db.execSQL("create table contents (_id integer primary key autoincrement not null, title_id integer not null,"
					+ " contents_id text not null, contents_idx integer, contents_name text, vol_story_flg integer,"
					+ " file_name text, file_size real, contents_format integer, dl_limit datetime, dl_date datetime,"
					+ " purchase_target_device_type integer default 0 not null)");
			db.execSQL("create table bookmark (_id integer primary key autoincrement not null, contents_id text not null,"
					+ " bookmark_type integer, bookmark_page integer, bookmark_allpages integer, bookmark_date datetime, user_no text)");
			db.execSQL("create table download_queue (_id integer primary key autoincrement not null, title_id integer not null,"
					+ " contents_id text not null, imei text not null, contents_format integer not null, zero_flg integer not null default 0,"
					+ " user_id text not null, dl_status integer not null default 0, dl_error_detail text, dl_start_date datetime,"
					+ " content_length integer not null default 0, update_date datetime)");
			db.execSQL("insert into title (title_id, book_name, book_type) values (1000000001, 'EPUB Stories', 10)");
			db.execSQL("insert into contents (title_id, contents_id, contents_idx, contents_name, contents_format)"
					+ " values (1000000001, 'B10000000010001', 1, 'EPUB Stories 1', 10)");
			db.execSQL("insert into bookmark (contents_id, bookmark_type, bookmark_page, bookmark_allpages, bookmark_date, user_no)"
					+ " values ('B10000000010001', 1, 3, 6, '2012/01/02 03:04:05', '1001'), ('B10000000010001', 0, 2, 6, '2012/01/02 03:04:06', '1001')");
			db.setVersion(5);
			db.close();
			super.onCreate();
		}
	}

	@Test
	@Config(application = UpdatedOverAVersion5Install.class)
	public void aVolumeReadBeforeTheDatabaseUpgradeOpensAtItsLastReadPageAndKeepsItsBookmark() throws Exception {
		HyBookMainFragment main = open("EPUB Stories", "EPUB Stories 1");
		waitFor(() -> main.getCurrentPage() == 3);
		host.idle(1000);
		assertEquals(3, main.getCurrentPage());
		menuKey();
		host.tap("Move");
		bookmarksTab();
		assertTrue(host.screen(), host.screen().contains("3 page \n/6"));
		host.tap("3 page ");
		waitFor(() -> main.getCurrentPage() == 2);
	}
}
