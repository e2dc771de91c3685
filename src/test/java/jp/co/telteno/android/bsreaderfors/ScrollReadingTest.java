package jp.co.telteno.android.bsreaderfors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Format 40 scroll mode (BSRScrl): the reader downloads page files, draws their plane and turns. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScrollReadingTest extends ReaderTestBase {

    /** The page is current and its plane (the served page image drawn whole) went to the screen last. */
    private boolean showing(int page, int height) {
        return reader().m_canvas.m_rscrl != null && reader().m_canvas.m_rscrl.getRScrlPageNo() == page
                && lastDrawn().startsWith("Bitmap at (0,0) with height=" + height + " and width=480");
    }

    @Test
    public void readsScrollPagesAndTurns() throws Exception {
        server.files.put("FASTBOOT", Book40.fastboot(Book40.scrollFace(2), new byte[0]));
        server.files.put("page000.bin", Book40.scrollPage(480, 800, Color.GREEN));
        server.files.put("page001.bin", Book40.scrollPage(480, 640, Color.BLUE));

        open("scroll40");
        waitFor(() -> showing(0, 800));
        assertEquals(3, reader().m_canvas.m_face.getViewerMode());
        assertTrue(server.requests.contains("http page000.bin pos=0"));

        // "next" scrolls through the frame, then turns the page
        for (int i = 0; i < 20 && !showing(1, 640); i++) {
            pressDown();
        }
        waitFor(() -> showing(1, 640));
        assertTrue(server.requests.contains("http page001.bin pos=0"));
    }
}
