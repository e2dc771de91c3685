/*
 * Writes a 40,000-byte volume of dots with "needle" at offset 30000 and opens it through
 * RawReaderFactory and RendererFactory. It lays out the first page and then waits for the listener
 * to report the background reflow. Once reflowDone is set, it checks that the pages span the whole
 * file, the cover chapter entry, and forward search, including the wrap-around. Listener only sets
 * reflowDone; its other callbacks do nothing.
 */
package jp.co.sydatra.ebook.core.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sydatra.ebook.core.R;
import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.model.BookSettings;
import jp.co.sydatra.ebook.core.view.RenderListener;
import jp.co.sydatra.ebook.reader.RawReaderFactory;
import stubhost.Host;

/**
 * Opens a .book volume through the reader and renderer factories and lets the background reflow
 * count its pages, as the page view does.
 */
@RunWith(RobolectricTestRunner.class)
public class DotBookRendererTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by the listener's reflow callback and polled through settleUntil; it is the only link
     * between the reflow and the test.
     */
    private boolean reflowDone;

    @Test
    public void opensCountsPagesInTheBackgroundAndSearches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewerUtils.setAppContext(app);
        byte[] content = new byte[40000];
        Arrays.fill(content, (byte) '.');
        byte[] needle = "needle".getBytes(StandardCharsets.UTF_8);
        // The needle's byte offset 30000 is the character index searchText must return, which
        // holds because every byte of the content is one ASCII character.
        System.arraycopy(needle, 0, content, 30000, needle.length);
        File file = tmp.newFile("volume.book");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        HBFont font = new HBFont();
        font.setFamilyName("main");
        font.setPath(file.getPath());

        HBReader reader = RawReaderFactory.createReader(app, file.getPath());
        Renderer renderer = RendererFactory.create(reader);
        assertTrue(renderer instanceof DotBookRenderer);
        renderer.setRenderListener(new Listener());
        // layoutPages returns the page to show for the requested start, character 0 here, so it is
        // 0 even before the reflow ends.
        assertEquals("laid out at the start, the first page shows", 0, renderer.layoutPages(
                RenderRequest.create(new Rect(0, 0, 480, 800), 0L, 1.0f, 0, false, font, font, 0, 0)));
        // the reflow runs on the renderer's thread and answers through the main looper
        new Host(null).settleUntil(() -> reflowDone);

        assertTrue(reflowDone);
        int pages = renderer.pageCount();
        // At 480 by 800, 40,000 characters must take more than one page, so the range checks below
        // are meaningful.
        assertTrue(pages > 1);
        assertEquals(0, renderer.pageAtCharIndex(0));
        // The last character, index 39999, must fall on the last page, pages - 1.
        assertEquals("the pages cover the whole volume", pages - 1, renderer.pageAtCharIndex(content.length - 1));
        BookSettings info = renderer.getBookInfo();
        // The first chapter entry is the cover, named by the hbcore_book_cover string, at offset
        // 0.
        assertEquals(app.getString(R.string.hbcore_book_cover), info.getChapterNames()[0]);
        assertEquals(0L, info.getChapterOffsets()[0]);
        assertEquals(30000L, renderer.searchText("needle", 0));
        // Searching forward from the last page finds nothing after it and wraps to the match at
        // 30000.
        assertEquals("forward search wraps to the start", 30000L, renderer.nextMatch("needle", pages - 1));
        // A word that is not in the volume returns -1.
        assertEquals(-1L, renderer.searchText("thread", 0));
    }

    private class Listener implements RenderListener {
        @Override
        public void onPrepared(int pageIndex, boolean reflow) {
        }

        @Override
        public void onAsyncReflowFinished(int startPageIndex) {
            // Called when the background reflow ends; the start page index is not used.
            reflowDone = true;
        }

        @Override
        public void onSearchResultFound(long characterIndex) {
        }

        @Override
        public void onRendererError(Renderer.RendererException e) {
        }

        @Override
        public void onTextSelected(Renderer.HitArea area, boolean isRemove) {
        }

        @Override
        public void onRendererRefreshed() {
        }

        @Override
        public void onRendererRecycled() {
        }
    }
}
