package jp.co.telteno.android.bsreaderfors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import jp.co.telteno.android.bsreader.rscrl.BSRScrl;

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

    @Test
    public void pageWithMaterialsAndNoEventsHasNoEvents() throws Exception {
        // the page's event block (at 100) names a material table at + 24 holding one material;
        // its click and inside event sections (+ 12, + 16) are 0: none
        byte[] page = Book40.scrollPage(480, 800, Color.GREEN);
        Book40.putInt(page, 100, 24);
        Book40.putInt(page, 124, 32);
        Book40.putInt(page, 128, 36);
        server.files.put("FASTBOOT", Book40.fastboot(Book40.scrollFace(1), new byte[0]));
        server.files.put("page000.bin", page);

        open("scroll40");
        waitFor(() -> showing(0, 800));
        BSRScrl rscrl = reader().m_canvas.m_rscrl;
        assertEquals(0, call(rscrl, "getScrlClickEventCount"));
        assertEquals(0, call(rscrl, "getScrlInsideEventCount"));
        Method rect = BSRScrl.class.getDeclaredMethod("getScrlClickEventRect", int.class, int[].class);
        rect.setAccessible(true);
        assertEquals(false, rect.invoke(rscrl, 0, new int[4]));
    }

    private static Object call(BSRScrl rscrl, String name) throws Exception {
        Method method = BSRScrl.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(rscrl);
    }
}
