/*
 * Builds a two-chapter EPUB 3 in a temp folder and opens it through RawReaderFactory and
 * RendererFactory. Each test lays it out at 480 by 800 from character 0. The tests then check the
 * metadata and navigation chapters, search with wrap-around in both directions, and hit-testing of
 * the link on the first page. setUp copies a bundled font to a file and wraps it in an HBFont,
 * which every request uses for both font slots. makeEpub and put write the zip entries.
 */
package jp.co.sydatra.ebook.core.renderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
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
import jp.co.sydatra.ebook.reader.RawReaderFactory;

/**
 * Opens an EPUB made here through the reader and renderer factories, as the page view does.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubRendererTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private HBFont font;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Gives ViewerUtils the app context before any reader or renderer is made, as every test
        // here makes them.
        ViewerUtils.setAppContext(app);
        File fontFile = tmp.newFile("main.ttf");
        try (InputStream in = app.getResources().openRawResource(R.raw.hbcore_hanazono_external);
             FileOutputStream out = new FileOutputStream(fontFile)) {
            byte[] buf = new byte[8192];
            // Copies the raw resource in 8 KB chunks until read returns -1 (or 0), so the font
            // exists as a real file path for HBFont.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        font = new HBFont();
        font.setFamilyName("main");
        font.setPath(fontFile.getPath());
    }

    private File makeEpub() throws IOException {
        StringBuilder body = new StringBuilder();
        // The link comes first, so it is the first word of page 0, which touchOnALinkReportsItsUrl
        // relies on.
        body.append("<p><a href=\"https://example.com/more\">More</a> about it.</p>");
        // Sixty wrapping paragraphs make chapter one run over several pages, so pageCount exceeds
        // 2.
        for (int i = 0; i < 60; i++) {
            body.append("<p>Paragraph ").append(i).append(" of the first chapter, long enough to wrap.</p>");
        }
        File file = tmp.newFile("book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The mimetype entry is written first, where the EPUB container format places it.
            put(zip, "mimetype", "application/epub+zip");
            // container.xml points the reader at OEBPS/content.opf as the package file.
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            // The package gives the title, the spine order ch1 then ch2, and marks nav.xhtml as
            // the navigation document.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"3.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>Test Book</dc:title><dc:creator>A. Writer</dc:creator></metadata><manifest>"
                    + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + "<item id=\"c1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "</manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // The table of contents supplies the chapter names; the second link carries a #top
            // fragment, yet its offset must still land on chapter two.
            put(zip, "OEBPS/nav.xhtml", "<html><body><nav epub:type=\"toc\"><ol>"
                    + "<li><a href=\"text/ch1.xhtml\">Chapter One</a></li>"
                    + "<li><a href=\"text/ch2.xhtml#top\">Chapter Two</a></li></ol></nav></body></html>");
            put(zip, "OEBPS/text/ch1.xhtml", "<html><head><title>1</title></head><body>" + body + "</body></html>");
            // Chapter two is one short paragraph and holds the only "needle", so it lies on the
            // last page; the &amp; entity must be decoded by the parser.
            put(zip, "OEBPS/text/ch2.xhtml", "<html><body><p>The needle &amp; the thread.</p></body></html>");
        }
        return file;
    }

    /**
     * Each entry is written as UTF-8 with the zip stream's default settings.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private Renderer openAndLayOut() throws Exception {
        HBReader reader = RawReaderFactory.createReader(app, makeEpub().getPath());
        Renderer renderer = RendererFactory.create(reader);
        assertTrue(renderer instanceof EpubRenderer);
        // Lays out from character 0 at scale 1.0 in a 480 by 800 rect, with the same font in both
        // slots; the returned index is the page to show.
        int page = renderer.layoutPages(RenderRequest.create(new Rect(0, 0, 480, 800), 0L, 1.0f, 0,
                false, font, font, 0, 0));
        assertEquals(0, page);
        return renderer;
    }

    @Test
    public void opensLaysOutAndListsTheTableOfContents() throws Exception {
        Renderer renderer = openAndLayOut();
        BookSettings info = renderer.getBookInfo();
        int pages = renderer.pageCount();

        assertEquals("EPUB", info.getLabel());
        assertEquals("Test Book", info.getTitle());
        assertTrue("the first chapter takes several pages", pages > 2);
        // The names follow the order of the nav list.
        assertArrayEquals(new String[] {"Chapter One", "Chapter Two"}, info.getChapterNames());
        long[] offsets = info.getChapterOffsets();
        assertEquals(0L, offsets[0]);
        // Chapter two's start offset must map to the last page, since its short paragraph is laid
        // out after all of chapter one.
        assertEquals("chapter two opens the last page", pages - 1, renderer.pageAtCharIndex(offsets[1]));
        // Index pages is one past the last page, so there is no page info for it.
        assertNull(renderer.getPageInfo(pages));
    }

    @Test
    public void searchFindsTextForwardAndWrapsBackward() throws Exception {
        Renderer renderer = openAndLayOut();
        int last = renderer.pageCount() - 1;

        // searchText returns a character index, which must map to the last page where chapter two
        // lies.
        long found = renderer.searchText("needle", 0);
        assertEquals(last, renderer.pageAtCharIndex(found));
        // Backward from page 0 there is nothing before it, so the search wraps round to the same
        // single match.
        assertEquals("backward from the first page wraps to the end", found, renderer.previousMatch("needle", 0));
        assertEquals("forward from the last page wraps to the start", found, renderer.nextMatch("needle", last));
        // A word absent from the book returns -1.
        assertEquals(-1L, renderer.searchText("haystack", 0));
    }

    @Test
    public void touchOnALinkReportsItsUrl() throws Exception {
        Renderer renderer = openAndLayOut();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Page 0 is drawn into the bitmap before the hit test on that page.
        renderer.renderInto(bitmap, new RectF(0, 0, 480, 800), 0);

        // The link is the first word of the chapter.
        Renderer.PageHit hit = renderer.hitTest(0, new PointF(26, 27), true);

        // The point (26, 27) near the top-left corner lands on the link text, so the hit is a URL
        // carrying the link's href.
        assertEquals(Renderer.PageHit.HitType.URL, hit.getKind());
        assertEquals("https://example.com/more", hit.getUrl());
        // The bottom-right corner is past the text, so nothing is hit and null is returned.
        assertNull(renderer.hitTest(0, new PointF(470, 790), true));
    }
}
