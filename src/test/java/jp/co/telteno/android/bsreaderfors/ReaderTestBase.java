package jp.co.telteno.android.bsreaderfors;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.telteno.android.bsreader.graphics.Image;
import stubhost.Host;

/**
 * Runs the format-40 reader against a {@link Bs40Server}: opens a book from its launch link
 * through CallBs as the app does, in the host, which draws the display's frames while the
 * reader's threads work and hands it the user's keys.
 * Subclasses run with Conscrypt off (the reader's https uses the JDK's TLS) and Robolectric's
 * legacy graphics, which keep decoded images' pixels and record what is drawn as text.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
abstract class ReaderTestBase {

    static final String LINK_KEY = "bs40-link-key-16";

    Bs40Server server;
    Host host;

    @Before
    public void startServer() throws Exception {
        System.setProperty("ebook.o.linkKey", LINK_KEY);
        CallBs.m_mapParam = null;
        server = new Bs40Server();
    }

    @After
    public void stopReaderAndServer() throws Exception {
        if (host != null) {
            host.close();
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
        host = new Host(server.cgi());
        host.launch(launchLink("cgi=" + server.cgi() + "&name=" + name));
        return reader().getIntent();
    }

    BSReader reader() {
        return (BSReader) host.current();
    }

    /** Colour in the middle of an image the reader holds. */
    static int centre(Image image) {
        return image == null || image.getBitmap().isRecycled() ? 0
                : image.getBitmap().getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** The record of what was drawn last on the reader's screen image: the drawn bitmap's, then where. */
    String lastDrawn() {
        Image screen = reader().m_canvas.m_BSImage.m_imgDisp;
        String drawn = screen == null ? "" : shadowOf(screen.getBitmap()).getDescription();
        return drawn.substring(drawn.lastIndexOf('\n') + 1);
    }

    void pressDown() {
        host.key("DPAD_DOWN");
    }

    /**
     * Lets the reader run in the host until done, for at most 30 s (an open takes about 3 s on a
     * busy machine); on timeout names the files served and the reader's threads.
     */
    void waitFor(Callable<Boolean> done) throws Exception {
        host.settleUntil(() -> {
            try {
                return done.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        if (done.call()) {
            return;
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
