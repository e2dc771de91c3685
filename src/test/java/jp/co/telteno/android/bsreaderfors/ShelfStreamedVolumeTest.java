package jp.co.telteno.android.bsreaderfors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TabHost;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.ixvano.ebook.BookmarkManager;
import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.telteno.android.bsreaderfors.menu.MenuIndex;
import jp.co.telteno.android.bsreaderfors.menu.MenuTop;
import stubhost.AppStart;
import stubhost.Host;

/**
 * From the program's start: a format-40 volume on the shelf opens through CallBs in BSReader, which
 * streams its first koma from the store; back leaves the reader for the shelf. A text volume turns
 * its pages by touch and keys. The shared menu (on the menu key) over comic, scroll and text volumes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfStreamedVolumeTest {

    @Test
    @Config(qualifiers = "h2000dp")
    public void opensFromTheShelfAndExitsBackToIt() throws Exception {
        AppStart start = AppStart.begin();
        try {
            start.toShelf("1001");
            Host host = start.host;
            host.tap("Streamed Comic");
            host.tap("Streamed Comic 1");
            assertTrue(host.screen(), host.current() instanceof BSReader);
            BSReader reader = (BSReader) host.current();
            drawUntil(reader, () -> reader.m_canvas != null && reader.m_canvas.m_koma != null);
            assertEquals(0, reader.m_canvas.m_koma.getKomaNo());

            host.back();
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
            assertTrue(host.screen(), host.screen().contains("Last read"));
            assertNull(CallBs.m_mapParam);
        } finally {
            start.stop();
        }
    }

    /**
     * The store binds the launch link to the device that asked for it (its IMEI, which the reader
     * checks): one that another device of the same user got is refused here.
     */
    @Test
    public void aLinkForAnotherDeviceIsRefused() throws Exception {
        AppStart start = AppStart.begin();
        try {
            start.toShelf("1001");
            HttpURLConnection c = (HttpURLConnection) new URL(start.server.baseUrl() + "api/download/bsurl").openConnection();
            c.setRequestProperty("Cookie", "PHPSESSID=" + start.server.signIn("1001"));
            c.setDoOutput(true);
            c.getOutputStream().write("title_id=1000000006&item_id=B10000000060001&sample_flg=0&imei=490154203237518"
                    .getBytes(StandardCharsets.UTF_8));
            String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            Uri link = Uri.parse(answer.substring(answer.indexOf("dl_url=") + "dl_url=".length()).trim());

            Host host = start.host;
            // opened as the shelf opens a volume (EbookUtil.createViewerIntent)
            host.launch(new Intent(Intent.ACTION_VIEW, link).setClass(RuntimeEnvironment.getApplication(), CallBs.class)
                    .putExtra("title_id", 1000000006L).putExtra(ExtraKeys.CONTENTS_ID, "B10000000060001"));
            assertTrue(host.screen(), host.screen().contains("Failed in the Terminal Certification"));
            assertTrue(host.screen(), host.current() instanceof CallBs);
        } finally {
            start.stop();
        }
    }

    /** A device draws a frame every 16 ms; the reader moves on as it draws. */
    private static void drawUntil(BSReader reader, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            View view = reader.m_canvas;
            if (view != null && view.getWidth() > 0) {
                view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            Thread.sleep(20);
        }
    }

    /** The text (bunko) page is current and the viewer's loop runs (it drops keys and taps before). */
    private static boolean onTextPage(BSReader reader, int page) {
        return reader.m_canvas != null && reader.m_canvas.m_bunko != null && reader.m_canvas.m_bunko.m_bunkoEvt != null
                && reader.m_canvas.m_bunko.getBunkoNo() == page && reader.m_canvas.getProcSP() > 0
                && reader.m_canvas.isProcLoop(reader.m_canvas.getProcSP() - 1);
    }

    /** Text mode (BSBunko): the volume streams its pages; a tap turns forward, the up key back. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void textVolumeTurnsByTouchAndKeysAndExits() throws Exception {
        AppStart start = AppStart.begin();
        try {
            start.toShelf("1001");
            Host host = start.host;
            host.tap("Streamed Text");
            host.tap("Streamed Text 1");
            BSReader reader = (BSReader) host.current();
            drawUntil(reader, () -> onTextPage(reader, 0));
            assertEquals(4, reader.m_canvas.m_face.getViewerMode());
            assertTrue(onTextPage(reader, 0));

            View view = reader.m_canvas;
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, 0));
            drawUntil(reader, () -> onTextPage(reader, 1));
            assertTrue(onTextPage(reader, 1));

            reader.m_canvas.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            drawUntil(reader, () -> onTextPage(reader, 0));
            assertTrue(onTextPage(reader, 0));
            // the page's column of glyphs, cut from the face's character image, ends with its third
            String drawn = shadowOf(reader.m_canvas.m_BSImage.m_imgDisp.getBitmap()).getDescription();
            assertTrue(drawn, drawn.endsWith("\nBitmap at (168,52) with height=16 and width=48 taken from Rect(0, 0 - 48, 16)"));

            host.back();
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
            assertNull(CallBs.m_mapParam);
        } finally {
            start.stop();
        }
    }

    /** The page (koma, scroll or text page) is current and the viewer's loop runs (it drops keys before). */
    private static boolean onPage(BSReader reader, int page) {
        BSCanvas c = reader.m_canvas;
        if (c != null && c.m_face != null && c.m_face.getViewerMode() == 4) {
            return onTextPage(reader, page);
        }
        return c != null && c.m_face != null && c.getProcSP() > 0 && c.isProcLoop(c.getProcSP() - 1) && (c.m_face.getViewerMode() == 2
                ? c.m_koma != null && c.m_koma.getKomaNo() == page : c.m_rscrl != null && c.m_rscrl.getRScrlPageNo() == page);
    }

    private static void toPage(BSReader reader, int page) throws InterruptedException {
        drawUntil(reader, () -> onPage(reader, page));
        assertTrue(onPage(reader, page));
    }

    private static BSReader open(AppStart start, String title, int page) throws Exception {
        start.toShelf("1001");
        start.host.tap(title);
        start.host.tap(title + " 1");
        BSReader reader = (BSReader) start.host.current();
        toPage(reader, page);
        return reader;
    }

    private static void menuKey(Host host) throws InterruptedException {  // the menu opens and closes on the menu key
        BSReader reader = (BSReader) host.current();  // once the viewer takes touches again
        drawUntil(reader, () -> reader.m_canvas.m_Touch.isTouchEventEnable());
        host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        host.settle();
    }

    private static void bookmarksTab(Host host) {
        host.tap("Move");
        ((TabHost) host.current().findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        host.settle();
    }

    /**
     * Comic: the menu bookmarks komas (two at most); the last-read place is saved every ten
     * seconds; the list jumps to a bookmark and to the last-read place, Undo goes back, the slider
     * moves; the bookmarks go to the server, one is deleted and received back; back leaves.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void comicMenuBookmarksJumpsUndoSliderAndServer() throws Exception {
        AppStart start = AppStart.begin();
        try {
            BSReader reader = open(start, "Streamed Comic", 0);
            Host host = start.host;
            for (int koma = 1; koma <= 2; koma++) {
                menuKey(host);
                host.tap("Bookmarks");
                menuKey(host);
                reader.m_canvas.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                toPage(reader, koma);
            }
            // the place read to is saved every ten seconds while reading
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(2, BookmarkManager.getSecondBookmark(RuntimeEnvironment.getApplication(), "1001", "B10000000060001").bsKomaPageNo);
            menuKey(host);
            host.tap("Bookmarks");
            assertTrue(host.screen(), host.screen().contains("You can set up to two bookmarks."));
            host.tap("Cancel");
            assertEquals(2, reader.getBookmarkData().size());

            bookmarksTab(host);
            host.tap("0 % ");
            toPage(reader, 0);
            bookmarksTab(host);
            host.tap("Last read");
            toPage(reader, 2);
            host.tap("Undo");
            toPage(reader, 0);
            SeekBar slider = (SeekBar) host.current().findViewById(R.id.menu_move_seekbar);
            shadowOf(slider).getOnSeekBarChangeListener().onStartTrackingTouch(slider);
            shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 1, true);
            shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
            toPage(reader, 1);

            bookmarksTab(host);
            host.tap("Send / receive");
            host.tap("Send");
            host.tap("OK");
            assertTrue(host.screen(), host.screen().contains("Bookmarks were sent."));
            host.tap("OK");
            host.current().findViewById(R.id.menu_move_bookmark_delete).performClick();
            host.settle();
            host.tap("Delete");
            assertEquals(1, reader.getBookmarkData().size());
            host.tap("Send / receive");
            host.tap("Receive");
            host.tap("OK");
            assertTrue(host.screen(), host.screen().contains("Bookmarks were received."));
            assertEquals(2, reader.getBookmarkData().size());
            host.tap("OK");
            host.back();
            host.back();
            host.back();
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
        } finally {
            start.stop();
        }
    }

    /**
     * Scroll: settings with app information, and help; the contents jump to a chapter; the menu's
     * title leaves for the shelf, the volume opens again at that place (local bookmark), and Next
     * finds no next volume.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void scrollMenuSettingsHelpContentsExitReopenAndNext() throws Exception {
        AppStart start = AppStart.begin();
        try {
            BSReader reader = open(start, "Streamed Scroll", 0);
            Host host = start.host;
            menuKey(host);
            host.tap("Settings");
            assertEquals(BSReader.EbookBSKomaState.VIEWER_SETTING, reader.mEbookBSKomaState);
            host.tap("App information");
            assertEquals(BSReader.EbookBSKomaState.VIEWER_APPINFO, reader.mEbookBSKomaState);
            host.back();
            host.back();
            host.tap("Help");
            assertEquals(BSReader.EbookBSKomaState.VIEWER_HELP, reader.mEbookBSKomaState);
            host.back();

            host.tap("Move");
            host.tap("Chapter 2");
            toPage(reader, 1);
            assertEquals(BSReader.EbookBSKomaState.VIEWER_MAIN, reader.mEbookBSKomaState);

            menuKey(host);
            host.tap(" Streamed Scroll - Streamed Scroll 1");
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
            // the shelf takes a tap again once its half-second guard has passed
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.tap("Streamed Scroll 1");
            BSReader again = (BSReader) host.current();
            toPage(again, 1);

            // the store has no volume 2 of the title: Next says so
            menuKey(host);
            host.tap("Next");
            assertTrue(host.screen(), host.screen().contains("There is no next volume."));
            host.tap("OK");
            host.tap(" Streamed Scroll - Streamed Scroll 1");
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
            assertNull(CallBs.m_mapParam);
        } finally {
            start.stop();
        }
    }

    /**
     * Scroll: the M key opens the reader's main menu (MenuTop); its screens open and close over
     * it, its contents (MenuIndex) move the reader to the entry's page (the table counts pages from
     * 1), and the reader turns pages again after the menu closes.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void mKeyMainMenuScreensAndContentsThenTheReaderGoesOn() throws Exception {
        AppStart start = AppStart.begin();
        try {
            BSReader reader = open(start, "Streamed Scroll", 0);
            Host host = start.host;
            downTo(host, reader, 1);
            key(host, KeyEvent.KEYCODE_M);
            drawUntil(reader, () -> host.current() instanceof MenuTop);
            host.settle();
            String[][] screens = {{"About this work", "MenuAbout"}, {"Help", "MenuHelp"}, {"Version", "MenuAbtBooksurfing"}};
            for (String[] screen : screens) {
                host.tap(screen[0]);
                assertEquals(host.screen(), screen[1], host.current().getClass().getSimpleName());
                host.back();
                assertTrue(host.screen(), host.current() instanceof MenuTop);
            }
            host.tap("Contents");
            assertTrue(host.screen(), host.current() instanceof MenuIndex);
            host.tap("Chapter 1");
            assertEquals(reader, host.current());
            toPage(reader, 0);
            downTo(host, reader, 1);
            // leaving the reader ends its launch, which a later streamed open would wait for
            host.back();
            assertNull(CallBs.m_mapParam);
        } finally {
            start.stop();
        }
    }

    /** Presses down until the page shows (down scrolls through a page, then turns it). */
    private static void downTo(Host host, BSReader reader, int page) throws InterruptedException {
        for (int i = 0; i < 40 && !onPage(reader, page); i++) {
            key(host, KeyEvent.KEYCODE_DPAD_DOWN);
            // the reader takes the key, and what it starts (a scroll) ends, before the next one
            drawUntil(reader, () -> reader.m_canvas.getKeyCode() == 0 && !reader.m_canvas.isScroll());
        }
        assertTrue(onPage(reader, page));
    }

    /** A key pressed and released on the reader, as the window hands it to the activity. */
    private static void key(Host host, int keyCode) {
        host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Text: the menu bookmarks the volume (text mode stores no page in it), sends, deletes and
     * receives it back; settings and help; the title leaves for the shelf and the volume opens
     * again at its page (local bookmark); Next finds no next volume.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void textMenuBookmarksServerSettingsHelpExitReopenAndNext() throws Exception {
        AppStart start = AppStart.begin();
        try {
            BSReader reader = open(start, "Streamed Text", 0);
            Host host = start.host;
            reader.m_canvas.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            toPage(reader, 1);
            menuKey(host);
            host.tap("Bookmarks");
            assertEquals(1, reader.getBookmarkData().size());
            bookmarksTab(host);
            host.tap("Send / receive");
            host.tap("Send");
            host.tap("OK");
            assertTrue(host.screen(), host.screen().contains("Bookmarks were sent."));
            host.tap("OK");
            host.current().findViewById(R.id.menu_move_bookmark_delete).performClick();
            host.settle();
            host.tap("Delete");
            assertEquals(0, reader.getBookmarkData().size());
            host.tap("Send / receive");
            host.tap("Receive");
            host.tap("OK");
            assertEquals(1, reader.getBookmarkData().size());
            host.tap("OK");
            host.back();

            host.tap("Settings");
            host.tap("App information");
            assertEquals(BSReader.EbookBSKomaState.VIEWER_APPINFO, reader.mEbookBSKomaState);
            host.back();
            host.back();
            host.tap("Help");
            assertEquals(BSReader.EbookBSKomaState.VIEWER_HELP, reader.mEbookBSKomaState);
            host.back();

            host.tap(" Streamed Text - Streamed Text 1");
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
            assertNull(CallBs.m_mapParam);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.tap("Streamed Text 1");
            toPage((BSReader) host.current(), 1);
            menuKey(host);
            // the store has no volume 2 of the title: Next says so
            host.tap("Next");
            assertTrue(host.screen(), host.screen().contains("There is no next volume."));
            host.tap("OK");
            host.tap(" Streamed Text - Streamed Text 1");
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
            assertNull(CallBs.m_mapParam);
        } finally {
            start.stop();
        }
    }
}
