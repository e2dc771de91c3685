package jp.co.telteno.android.bsreaderfors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.EbookApplication;

/**
 * Format 40 comic: from the launch link through CallBs to BSReader, which downloads the FASTBOOT
 * pack and the first koma from the store, draws it, turns to the next koma on a key, and opens
 * at that koma again after being left (local bookmark).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = EbookApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ComicReadingTest {

    private static final String LINK_KEY = "bs40-link-key-16";

    private Bs40Server server;
    private ActivityController<BSReader> reader;

    @Before
    public void setUp() throws Exception {
        System.setProperty("ebook.o.linkKey", LINK_KEY);
        CallBs.m_mapParam = null;
        server = new Bs40Server();
        server.files.put("FASTBOOT", Book40.fastboot(Book40.comicFace(2), Book40.comicProg(2, 0x000000)));
        server.files.put("k0000.bin", Book40.koma(480, 800, Color.RED));
        server.files.put("k0001.bin", Book40.koma(480, 800, Color.BLUE));
    }

    @After
    public void tearDown() throws Exception {
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        server.close();
        System.clearProperty("ebook.o.linkKey");
        CallBs.m_mapParam = null;
    }

    private Intent launchLink(String params) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(LINK_KEY.getBytes("UTF-8"), "AES"));
        String outer = Base64.encodeToString(cipher.doFinal(("0000=" + params).getBytes("UTF-8")), Base64.NO_WRAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bsreader://launch?" + Uri.encode(outer)));
        intent.setClass(RuntimeEnvironment.getApplication(), CallBs.class);
        intent.putExtra("title_id", 40L);
        intent.putExtra("contents_id", "0000000040");
        return intent;
    }

    /**
     * Plays the display while the reader's own threads work: runs the main looper and draws the
     * reader's view as a frame would (Robolectric draws no frames by itself).
     */
    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (done.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            View view = reader.get().m_canvas;
            if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            Thread.sleep(20);
        }
        StringBuilder dump = new StringBuilder();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String st = java.util.Arrays.toString(e.getValue());
            if (st.contains("telteno")) {
                dump.append("\n").append(e.getKey().getName()).append(": ").append(st.replace(", ", "\n  "));
            }
        }
        throw new AssertionError("timed out; requests " + server.requests + dump);
    }

    private int centre() {
        Bitmap screen = reader.get().m_canvas.m_BSImage.m_imgDisp.getBitmap();
        return screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
    }

    /** Opens the book from its launch link as the app does, and waits for the given koma. */
    private Intent open() throws Exception {
        Robolectric.buildActivity(CallBs.class, launchLink("cgi=" + server.cgi() + "&name=book40")).setup();
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        reader = Robolectric.buildActivity(BSReader.class, started).setup();
        showing(0, Color.RED);
        return started;
    }

    private void showing(int koma, int colour) throws Exception {
        waitFor(() -> reader.get().m_canvas.m_koma != null && reader.get().m_canvas.m_koma.getKomaNo() == koma
                && centre() == colour);
    }

    @Test
    public void readsComicAndTurnsThePage() throws Exception {
        Intent started = open();
        assertEquals(2, reader.get().m_canvas.m_face.getViewerMode());
        assertTrue(server.requests.contains("https FASTBOOT pos=0"));
        assertTrue(server.requests.contains("http k0000.bin pos=0"));

        reader.get().m_canvas.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        showing(1, Color.BLUE);
        assertTrue(server.requests.contains("http k0001.bin pos=0"));

        // leaving saves the place; opening the book again starts there
        reader.pause().stop().destroy();
        reader = Robolectric.buildActivity(BSReader.class, started).setup();
        showing(1, Color.BLUE);
        assertEquals(1, Collections.frequency(server.requests, "http k0000.bin pos=0"));
    }

    @Test
    public void appBookmarkKeepsTheKomaAndMovesBackToIt() throws Exception {
        open();
        reader.get().m_canvas.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        showing(1, Color.BLUE);

        reader.get().addBookmark();
        List<?> marks = reader.get().getBookmarkData();
        assertEquals(1, marks.size());
        Bookmark2 mark = (Bookmark2) marks.get(0);
        assertEquals(1, mark.bsKomaPageNo);
        assertEquals(2, mark.bookmarkAllPages);

        mark.bsKomaPageNo = 0;
        reader.get().moveToBookmark(mark);
        showing(0, Color.RED);
    }

    @Test
    public void seekBarOfTheMenuJumpsToAKoma() throws Exception {
        open();
        // the menu reads the current page when it opens; its seek bar then reports the target
        assertEquals(0, reader.get().getCurrentPage());
        reader.get().startTouch();
        reader.get().gotoPage(1, 0);
        reader.get().stopTouch();
        showing(1, Color.BLUE);
    }
}
