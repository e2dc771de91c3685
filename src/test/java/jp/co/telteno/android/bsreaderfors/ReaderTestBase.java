package jp.co.telteno.android.bsreaderfors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.telteno.android.bsreader.graphics.Image;

/**
 * Runs the format-40 reader against a {@link Bs40Server}: opens a book from its launch link
 * through CallBs as the app does, and plays the display while the reader's threads work.
 * Subclasses run with Conscrypt off (the reader's https uses the JDK's TLS) and Robolectric's
 * default (legacy) graphics, which keep decoded images' pixels and record what is drawn as text.
 */
abstract class ReaderTestBase {

    static final String LINK_KEY = "bs40-link-key-16";

    Bs40Server server;
    ActivityController<BSReader> reader;

    @Before
    public void startServer() throws Exception {
        System.setProperty("ebook.o.linkKey", LINK_KEY);
        CallBs.m_mapParam = null;
        server = new Bs40Server();
    }

    @After
    public void stopReaderAndServer() throws Exception {
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        server.close();
        System.clearProperty("ebook.o.linkKey");
        CallBs.m_mapParam = null;
    }

    /** The store's launch link: AES/ECB with the key from O over "0000=" + the parameters. */
    Intent launchLink(String params) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(LINK_KEY.getBytes("UTF-8"), "AES"));
        String outer = Base64.encodeToString(cipher.doFinal(("0000=" + params).getBytes("UTF-8")), Base64.NO_WRAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bsreader://launch?" + Uri.encode(outer)));
        intent.setClass(RuntimeEnvironment.getApplication(), CallBs.class);
        intent.putExtra("title_id", 40L);
        intent.putExtra("contents_id", "0000000040");
        return intent;
    }

    /** Opens the book named in the link; returns the intent CallBs started the reader with. */
    Intent open(String name) throws Exception {
        Robolectric.buildActivity(CallBs.class, launchLink("cgi=" + server.cgi() + "&name=" + name)).setup();
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        reader = Robolectric.buildActivity(BSReader.class, started).setup();
        return started;
    }

    /** Colour in the middle of an image the reader holds. */
    static int centre(Image image) {
        return image == null || image.getBitmap().isRecycled() ? 0
                : image.getBitmap().getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** The record of what was drawn last on the reader's screen image: the drawn bitmap's, then where. */
    String lastDrawn() {
        Image screen = reader.get().m_canvas.m_BSImage.m_imgDisp;
        String drawn = screen == null ? "" : shadowOf(screen.getBitmap()).getDescription();
        return drawn.substring(drawn.lastIndexOf('\n') + 1);
    }

    void pressDown() {
        reader.get().m_canvas.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
    }

    /**
     * Runs the main looper and draws the reader's view as a frame would (Robolectric draws no
     * frames by itself) until done, for at most 20 s (an open takes about 3 s on a busy machine);
     * on timeout names the files served and the reader's threads.
     */
    void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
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
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(e.getValue());
            if (stack.contains("telteno")) {
                dump.append('\n').append(e.getKey().getName()).append(": ").append(stack.replace(", ", "\n  "));
            }
        }
        throw new AssertionError("timed out; requests " + server.requests + dump);
    }
}
