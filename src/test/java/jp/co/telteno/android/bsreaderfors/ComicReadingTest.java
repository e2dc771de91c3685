package jp.co.telteno.android.bsreaderfors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import jp.co.ixvano.ebook.Bookmark2;

/**
 * Format 40 comic (BSKoma): from the launch link through CallBs to BSReader, which downloads the
 * FASTBOOT pack and the koma files from the store, draws them, turns on a key, keeps its place
 * when left (local bookmark), takes app bookmarks and jumps from the menu's seek bar.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ComicReadingTest extends ReaderTestBase {

    @Before
    public void putBook() {
        server.files.put("FASTBOOT", Book40.fastboot(Book40.comicFace(2), Book40.comicProg(2, 0x000000)));
        server.files.put("k0000.bin", Book40.koma(480, 800, Color.RED));
        server.files.put("k0001.bin", Book40.koma(480, 800, Color.BLUE));
    }

    /**
     * The koma is current, its decoded image has the served colour and went to the screen, and the
     * viewer's loop runs (keys pressed before it runs are dropped, as on a device).
     */
    private void showing(int koma, int colour) throws Exception {
        waitFor(() -> reader().m_canvas.m_koma != null && reader().m_canvas.m_koma.getKomaNo() == koma
                && reader().m_canvas.m_BSImage.m_imgSheet != null
                && centre(reader().m_canvas.m_BSImage.m_imgSheet[0]) == colour
                && lastDrawn().startsWith("Bitmap at ")
                && reader().m_canvas.getProcSP() > 0
                && reader().m_canvas.isProcLoop(reader().m_canvas.getProcSP() - 1));
    }

    @Test
    public void readsComicAndTurnsThePage() throws Exception {
        Intent started = open("book40");
        showing(0, Color.RED);
        assertEquals(2, reader().m_canvas.m_face.getViewerMode());
        assertTrue(server.requests.contains("https FASTBOOT pos=0"));
        assertTrue(server.requests.contains("http k0000.bin pos=0"));

        pressDown();
        showing(1, Color.BLUE);
        assertTrue(server.requests.contains("http k0001.bin pos=0"));

        // leaving saves the place; opening the book again starts there
        host.back();
        host.launch(started);
        showing(1, Color.BLUE);
        assertEquals(1, Collections.frequency(server.requests, "http k0000.bin pos=0"));
    }

    @Test
    public void appBookmarkKeepsTheKomaAndMovesBackToIt() throws Exception {
        open("book40");
        showing(0, Color.RED);
        pressDown();
        showing(1, Color.BLUE);

        reader().addBookmark();
        List<?> marks = reader().getBookmarkData();
        assertEquals(1, marks.size());
        Bookmark2 mark = (Bookmark2) marks.get(0);
        assertEquals(1, mark.bsKomaPageNo);
        assertEquals(2, mark.bookmarkAllPages);

        mark.bsKomaPageNo = 0;
        reader().moveToBookmark(mark);
        showing(0, Color.RED);
    }

    @Test
    public void seekBarOfTheMenuJumpsToAKoma() throws Exception {
        open("book40");
        showing(0, Color.RED);
        // the menu reads the current page when it opens; its seek bar then reports the target
        assertEquals(0, reader().getCurrentPage());
        reader().startTouch();
        reader().gotoPage(1, 0);
        reader().stopTouch();
        showing(1, Color.BLUE);
    }
}
