package jp.co.telteno.android.bsreader.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TabHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleContract;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.telteno.android.bsreader.mode3.Book41;
import jp.co.telteno.android.bsreader.mode3.common.Conf;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.dao.BSReaderBookmarkDao;
import jp.co.telteno.android.bsreader.mode3.data.page.PageNo;
import stubhost.AppStart;
import stubhost.Host;

/**
 * Format 41: from the shelf through download, reading, the menu and back; then, as EbookUtil starts
 * it (BSActivity over the cached ZIP): resume position, frame mode; pinch zoom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class)
public class BSActivityTest {

    /** A three-page volume of the given title on the bookshelf, downloaded to the cache. */
    private static Intent book(long titleId) throws Exception {
        return book(titleId, null);
    }

    /** With frames, pages 0 and 1 have them (top and bottom half) and the face marks both. */
    private static Intent book(long titleId, int[][] frames) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a device always has this setting; the viewers read it on resume
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        String cid = String.format("%010d", titleId);
        File zip = Book41.zip(new File(app.getCacheDir(), cid + "_book.zip"),
                Book41.face("face-" + titleId, 3, 40, 60, "Start", 0, frames == null ? 0 : 0xC0),
                Book41.page(40, 60, 0xFF0000, null, frames),
                Book41.page(40, 60, 0x00FF00, null, frames),
                Book41.page(40, 60, 0x0000FF, null));
        ContentValues row = new ContentValues();
        row.put("title_id", titleId);
        row.put("book_name", "Book " + titleId);
        app.getContentResolver().insert(TitleContract.CONTENT_URI, row);
        TitleInfo title = new TitleInfo();
        title.titleId = titleId;
        ((EbookApplication) app).getCache().setTitleInfoList(new ArrayList(Collections.singletonList(title)));
        return new Intent(app, BSActivity.class)
                .putExtra("title_id", titleId)
                .putExtra(ExtraKeys.CONTENTS_ID, cid)
                .putExtra(ExtraKeys.BOOK_FILE_NAME, zip.getName())
                .putExtra(ExtraKeys.CONTENT_FORMAT, 41);
    }

    /** A tap in the middle of the page. */
    private static void tap(Host host, BSView view) {
        host.tap(view);
    }

    /** From the shelf: the four-page volume downloaded and open in BSActivity. */
    private static BSView openFromShelf(AppStart start) throws Exception {
        start.toShelf("1001");
        start.host.tap("Page Comic");
        start.host.tap("Page Comic 1");
        start.host.tap("Internal storage");
        start.host.tap("Start");
        return BSView.getInstance(start.host.current());
    }

    private static void bookmarksTab(Host host) {
        host.tap("Move");
        host.tap(((TabHost) host.current().findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1));
    }

    /**
     * From the shelf: the title's volume is downloaded and opens in BSActivity; taps turn pages;
     * the menu bookmarks the page, and its slider and contents move through the book; past the
     * last page the end-of-book dialog leads back to the shelf, which marks the volume as last
     * read; the viewer kept its place.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void fromTheShelfDownloadsReadsUsesTheMenuAndReturns() throws Exception {
        AppStart start = AppStart.begin();
        try {
            BSView view = openFromShelf(start);
            Host host = start.host;
            BSActivity activity = (BSActivity) host.current();
            assertEquals(0, PageNo.getCurrent());

            tap(host, view);
            tap(host, view);
            assertEquals(2, PageNo.getCurrent());

            host.key("MENU");
            host.tap("Bookmarks");
            assertEquals(0, activity.containPage(2));
            // the slider, dragged to its start by a finger
            SeekBar slider = (SeekBar) activity.findViewById(R.id.menu_move_seekbar);
            int[] at = new int[2];
            slider.getLocationOnScreen(at);
            int y = at[1] + slider.getHeight() / 2;
            host.swipe(at[0] + slider.getWidth() / 2, y, at[0], y);
            assertEquals(0, PageNo.getCurrent());
            host.tap("Move");
            host.tap("Chapter 1");
            assertEquals(1, PageNo.getCurrent());

            tap(host, view);
            tap(host, view);
            assertEquals(3, PageNo.getCurrent());
            tap(host, view);
            host.tap("Bookshelf");
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
            assertTrue(host.screen(), host.screen().contains("Last read"));
            Context app = RuntimeEnvironment.getApplication();
            assertEquals(Integer.valueOf(3), new BSReaderBookmarkDao(app).getAutoBookmark("1000000005001").getPageNo());
        } finally {
            start.stop();
        }
    }

    /**
     * The menu's bookmark list: at most two bookmarks, jump to one and to the last-read place,
     * send them to the server, delete one and receive it back; back leaves for the shelf.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void bookmarkListKeepsTwoJumpsAndGoesToTheServer() throws Exception {
        AppStart start = AppStart.begin();
        try {
            BSView view = openFromShelf(start);
            Host host = start.host;
            BSActivity activity = (BSActivity) host.current();
            for (int page = 0; page < 2; page++) {
                host.key("MENU");
                host.tap("Bookmarks");
                host.key("MENU");
                tap(host, view);
            }
            host.key("MENU");
            host.tap("Bookmarks");
            assertTrue(host.screen(), host.screen().contains("You can set up to two bookmarks."));
            host.tap("Cancel");
            assertEquals(2, activity.getBookmarkData().size());

            bookmarksTab(host);
            host.tap("0 % ");
            assertEquals(0, PageNo.getCurrent());
            bookmarksTab(host);
            host.tap("Last read");
            assertEquals(2, PageNo.getCurrent());

            bookmarksTab(host);
            host.tap("Send / receive");
            host.tap("Send");
            host.tap("OK");
            assertTrue(host.screen(), host.screen().contains("Bookmarks were sent."));
            host.tap("OK");
            host.back(); // the send / receive dialog stays open
            host.tap(activity.findViewById(R.id.menu_move_bookmark_delete));
            host.tap("Delete");
            assertEquals(1, activity.getBookmarkData().size());
            host.tap("Send / receive");
            host.tap("Receive");
            host.tap("OK");
            assertTrue(host.screen(), host.screen().contains("Bookmarks were received."));
            assertEquals(2, activity.getBookmarkData().size());
            host.tap("OK");
            host.back(); // the send / receive dialog
            host.back();
            host.back();
            host.back();
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
        } finally {
            start.stop();
        }
    }

    /** The menu's settings (with app information), help, and Next, which finds no next volume. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void menuOpensSettingsAppInfoHelpAndNext() throws Exception {
        AppStart start = AppStart.begin();
        try {
            openFromShelf(start);
            Host host = start.host;
            BSActivity activity = (BSActivity) host.current();
            host.key("MENU");
            host.tap("Settings");
            assertEquals(BSActivity.EbookBSHybridState.VIEWER_SETTING, activity.mEbookBSHybridState);
            host.tap("App information");
            assertEquals(BSActivity.EbookBSHybridState.VIEWER_APPINFO, activity.mEbookBSHybridState);
            host.back();
            host.back();
            host.tap("Help");
            assertEquals(BSActivity.EbookBSHybridState.VIEWER_HELP, activity.mEbookBSHybridState);
            host.back();
            assertEquals(BSActivity.EbookBSHybridState.VIEWER_MENU, activity.mEbookBSHybridState);
            // the store has no volume 2 of the title: Next says so
            host.tap("Next");
            assertTrue(host.screen(), host.screen().contains("There is no next volume."));
            host.tap("OK");
            host.back();
            host.back();
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
        } finally {
            start.stop();
        }
    }

    /** Opened as EbookUtil starts it: a tap turns the page, back closes, the next open is at that page. */
    @Test
    public void reopensAtThePageLastRead() throws Exception {
        AppStart start = AppStart.begin();
        try {
            Host host = start.host;
            host.launch(book(60L));
            host.tap(BSView.getInstance(host.current()));
            assertEquals(1, PageNo.getCurrent());
            // closing the viewer deletes the book from the cache; opening writes it again
            host.back();
            host.launch(book(60L));
            assertEquals(1, PageNo.getCurrent());
        } finally {
            start.stop();
        }
    }

    /** A double tap on the page enters frame mode; taps go from frame to frame and on to the next page. */
    @Test
    public void doubleTapEntersFrameModeAndFramesLeadOnToTheNextPage() throws Exception {
        AppStart start = AppStart.begin();
        try {
            Host host = start.host;
            host.launch(book(80L, new int[][] {{0, 0, 40, 30}, {0, 30, 40, 30}}));
            BSView view = BSView.getInstance(host.current());
            assertFalse(Conf.getInstance().isFrameMode());
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            host.doubleTouch(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
            assertTrue(Conf.getInstance().isFrameMode());
            assertEquals(0, PageManager.getInstance().getCurrent().getCurrentFrameNo());

            host.tap(view);
            assertEquals(1, PageManager.getInstance().getCurrent().getCurrentFrameNo());
            host.tap(view);
            assertEquals(1, PageNo.getCurrent());
            assertEquals(0, PageManager.getInstance().getCurrent().getCurrentFrameNo());
        } finally {
            start.stop();
            Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
        }
    }

    /**
     * Two fingers spread on the page zoom it in up to the pinch limit (1.5); drawn together they
     * zoom it out again. (The zoom buttons and DPAD steps of the scale table are off: isSetZoom().)
     */
    @Test
    public void pinchZoomsThePageInAndOut() throws Exception {
        AppStart start = AppStart.begin();
        try {
            BSView view = openFromShelf(start);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2, d = view.getWidth() / 3;
            start.host.pinch(x - 10, y, x - d, y, x + 10, y, x + d, y);
            assertEquals(1.5f, view.getCurrentScale(), 0f);
            start.host.pinch(x - d, y, x - 20, y, x + d, y, x + 20, y);
            assertTrue(String.valueOf(view.getCurrentScale()), view.getCurrentScale() < 1f);
        } finally {
            start.stop();
        }
    }

    /**
     * Turned to landscape and back, the page is laid out for the turned screen at once: the drawn
     * page (the spread in landscape) fills the screen's height, not a frame laid out for the old size.
     */
    @Test
    public void turningLaysThePageOutForTheTurnedScreen() throws Exception {
        AppStart start = AppStart.begin();
        try {
            openFromShelf(start);
            for (int turn = 1; turn <= 2; turn++) {
                start.host.turn();
                File png = new File("target/bs41-turn" + turn + ".png");
                start.host.savePng(png);
                Bitmap screen = BitmapFactory.decodeFile(png.getPath());
                int top = -1, bottom = -1;
                for (int y = 0; y < screen.getHeight(); y++) {
                    for (int x = 0; x < screen.getWidth(); x++) {
                        if (screen.getPixel(x, y) != screen.getPixel(0, 0)) {
                            top = top < 0 ? y : top;
                            bottom = y;
                            break;
                        }
                    }
                }
                assertEquals(turn == 1 ? 470 : 320, screen.getWidth());
                assertEquals("turn " + turn, 0, top);
                assertEquals("turn " + turn, screen.getHeight() - 1, bottom);
            }
        } finally {
            start.stop();
        }
    }
}
