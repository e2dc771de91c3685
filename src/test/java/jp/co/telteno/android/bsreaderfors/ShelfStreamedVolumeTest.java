package jp.co.telteno.android.bsreaderfors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import stubhost.AppStart;
import stubhost.Host;

/**
 * From the program's start: a format-40 volume on the shelf opens through CallBs in BSReader, which
 * streams its first koma from the store; back leaves the reader for the shelf.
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
            // a device draws a frame every 16 ms; the reader moves on as it draws
            for (int i = 0; i < 1000 && (reader.m_canvas == null || reader.m_canvas.m_koma == null); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
                View view = reader.m_canvas;
                if (view != null && view.getWidth() > 0) {
                    view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
                }
                Thread.sleep(20);
            }
            assertEquals(0, reader.m_canvas.m_koma.getKomaNo());

            host.back();
            assertTrue(host.screen(), host.current() instanceof EBookNormalLauncher);
            assertTrue(host.screen(), host.screen().contains("Last read"));
            assertNull(CallBs.m_mapParam);
        } finally {
            start.stop();
        }
    }
}
