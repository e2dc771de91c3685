package jp.co.telteno.android.bsreaderfors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TabHost;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
            drawUntil(host, () -> reader.m_canvas != null && reader.m_canvas.m_koma != null);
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

    /** The reader moves on as the host draws its frames (the reader's threads wait for them). */
    private static void drawUntil(Host host, BooleanSupplier done) {
        host.settleUntil(done);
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
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // records what is drawn as text
    public void textVolumeTurnsByTouchAndKeysAndExits() throws Exception {
        AppStart start = AppStart.begin();
        try {
            start.toShelf("1001");
            Host host = start.host;
            host.tap("Streamed Text");
            host.tap("Streamed Text 1");
            BSReader reader = (BSReader) host.current();
            drawUntil(host, () -> onTextPage(reader, 0));
            assertEquals(4, reader.m_canvas.m_face.getViewerMode());
            assertTrue(onTextPage(reader, 0));

            host.tap(reader.m_canvas);
            drawUntil(host, () -> onTextPage(reader, 1));
            assertTrue(onTextPage(reader, 1));

            host.key("DPAD_UP");
            drawUntil(host, () -> onTextPage(reader, 0));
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

    private static void toPage(Host host, BSReader reader, int page) {
        drawUntil(host, () -> onPage(reader, page));
        assertTrue(onPage(reader, page));
    }

    private static BSReader open(AppStart start, String title, int page) throws Exception {
        start.toShelf("1001");
        start.host.tap(title);
        start.host.tap(title + " 1");
        BSReader reader = (BSReader) start.host.current();
        toPage(start.host, reader, page);
        return reader;
    }

    private static void menuKey(Host host) {  // the menu opens and closes on the menu key
        BSReader reader = (BSReader) host.current();  // once the viewer takes touches again
        drawUntil(host, () -> reader.m_canvas.m_Touch.isTouchEventEnable());
        host.key("MENU");
    }

    private static void bookmarksTab(Host host) {
        host.tap("Move");
        host.tap(((TabHost) host.current().findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1));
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
                host.key("DPAD_DOWN");
                toPage(host, reader, koma);
            }
            // the place read to is saved every ten seconds while reading
            host.idle(10000);
            assertEquals(2, BookmarkManager.getSecondBookmark(RuntimeEnvironment.getApplication(), "1001", "B10000000060001").bsKomaPageNo);
            menuKey(host);
            host.tap("Bookmarks");
            assertTrue(host.screen(), host.screen().contains("You can set up to two bookmarks."));
            host.tap("Cancel");
            assertEquals(2, reader.getBookmarkData().size());

            bookmarksTab(host);
            host.tap("0 % ");
            toPage(host, reader, 0);
            bookmarksTab(host);
            host.tap("Last read");
            toPage(host, reader, 2);
            host.tap("Undo");
            toPage(host, reader, 0);
            // the slider, touched by a finger half way (koma 1 of 0 to 2)
            SeekBar slider = (SeekBar) host.current().findViewById(R.id.menu_move_seekbar);
            int[] at = new int[2];
            slider.getLocationOnScreen(at);
            int y = at[1] + slider.getHeight() / 2;
            host.swipe(at[0] + slider.getWidth() * 3 / 4, y, at[0] + slider.getWidth() / 2, y);
            toPage(host, reader, 1);

            bookmarksTab(host);
            host.tap("Send / receive");
            host.tap("Send");
            host.tap("OK");
            assertTrue(host.screen(), host.screen().contains("Bookmarks were sent."));
            host.tap("OK");
            host.back(); // the send / receive dialog stays open
            host.tap(host.current().findViewById(R.id.menu_move_bookmark_delete));
            host.tap("Delete");
            assertEquals(1, reader.getBookmarkData().size());
            host.tap("Send / receive");
            host.tap("Receive");
            host.tap("OK");
            assertTrue(host.screen(), host.screen().contains("Bookmarks were received."));
            assertEquals(2, reader.getBookmarkData().size());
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

    /** Comic: Next in the menu opens the title's next volume from the store, at its first koma. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void comicNextOpensTheNextVolumeAtItsFirstKoma() throws Exception {
        AppStart start = AppStart.begin();
        try {
            BSReader reader = open(start, "Streamed Comic", 0);
            Host host = start.host;
            host.key("DPAD_DOWN");
            toPage(host, reader, 1);
            menuKey(host);
            host.tap("Next");
            assertTrue(host.screen(), host.current() instanceof BSReader && host.current() != reader);
            BSReader next = (BSReader) host.current();
            assertEquals("B10000000060002", next.getContentId());
            toPage(host, next, 0);
            host.back();
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
            assertNull(CallBs.m_mapParam);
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
            toPage(host, reader, 1);
            assertEquals(BSReader.EbookBSKomaState.VIEWER_MAIN, reader.mEbookBSKomaState);

            menuKey(host);
            host.tap(" Streamed Scroll - Streamed Scroll 1");
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
            host.tap("Streamed Scroll 1");
            BSReader again = (BSReader) host.current();
            toPage(host, again, 1);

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
            host.key("M");
            drawUntil(host, () -> host.current() instanceof MenuTop);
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
            toPage(host, reader, 0);
            downTo(host, reader, 1);
            // leaving the reader ends its launch, which a later streamed open would wait for
            host.back();
            assertNull(CallBs.m_mapParam);
        } finally {
            start.stop();
        }
    }

    /** Presses down until the page shows (down scrolls through a page, then turns it). */
    private static void downTo(Host host, BSReader reader, int page) {
        for (int i = 0; i < 40 && !onPage(reader, page); i++) {
            host.key("DPAD_DOWN");
            // the reader takes the key, and what it starts (a scroll) ends, before the next one
            drawUntil(host, () -> reader.m_canvas.getKeyCode() == 0 && !reader.m_canvas.isScroll());
        }
        assertTrue(onPage(reader, page));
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
            host.key("DPAD_DOWN");
            toPage(host, reader, 1);
            menuKey(host);
            host.tap("Bookmarks");
            assertEquals(1, reader.getBookmarkData().size());
            bookmarksTab(host);
            host.tap("Send / receive");
            host.tap("Send");
            host.tap("OK");
            assertTrue(host.screen(), host.screen().contains("Bookmarks were sent."));
            host.tap("OK");
            host.back(); // the send / receive dialog stays open
            host.tap(host.current().findViewById(R.id.menu_move_bookmark_delete));
            host.tap("Delete");
            assertEquals(0, reader.getBookmarkData().size());
            host.tap("Send / receive");
            host.tap("Receive");
            host.tap("OK");
            assertEquals(1, reader.getBookmarkData().size());
            host.tap("OK");
            host.back(); // the send / receive dialog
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
            host.tap("Streamed Text 1");
            toPage(host, (BSReader) host.current(), 1);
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
