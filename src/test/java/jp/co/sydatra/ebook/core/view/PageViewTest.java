package jp.co.sydatra.ebook.core.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sydatra.ebook.core.R;
import jp.co.sydatra.ebook.core.common.HBPageViewException;
import jp.co.sydatra.ebook.core.common.HBPageViewFactory;
import jp.co.sydatra.ebook.core.common.HBPageViewFrameLayout;
import jp.co.sydatra.ebook.core.common.HBPageViewListener;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.reader.OneThirdViewportGenerator;
import jp.co.sydatra.ebook.reader.RawReaderFactory;

/**
 * Opens an EPUB in the page view the way the viewer does (factory, surface size, book form), then
 * turns pages and zooms through HBPageView.
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private HBPageViewFrameLayout pageView;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pageView = HBPageViewFactory.createPageView(app, RawReaderFactory.createReader(app, makeEpub().getPath()), null);
        pageView.setListener(events);
        SurfaceView surface = pageView.getPageSurfaceView();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(surface.getHolder(), 0, 480, 800);
        }
        HBBookForm form = new HBBookForm();
        form.setLayoutType(0);
        form.setTextScale(1.0f);
        HBFont font = font();
        form.setMainFont(font);
        form.setBoldFont(font);
        assertTrue(pageView.setBookForm(form, 0, 0));
        // a new layout reports complete twice, in either order: laid out at the asked page, and
        // its page count finished in the background
        waitFor(() -> events.reflows > 1);
    }

    @After
    public void tearDown() {
        pageView.dispose();
    }

    @Test
    public void opensTheBookAndShowsItsFirstPage() {
        assertEquals("EPUB", pageView.getBookFormat());
        assertTrue("the book takes several pages", pageView.getTotalPageCount() > 2);
        assertEquals(pageView.getTotalPageCount(), events.reflowCompleted);
        assertArrayEquals(new int[] {0}, pageView.getPageIndexes());
        assertEquals(2, pageView.getBookIndexList().size());
    }

    @Test
    public void nextAndPreviousPageTurnAndStopAtTheStart() {
        pageView.nextPage();
        idle();
        assertArrayEquals(new int[] {1}, pageView.getPageIndexes());
        assertArrayEquals(new int[] {1}, events.lastPages);

        pageView.prevPage();
        pageView.prevPage();
        idle();
        assertArrayEquals(new int[] {0}, pageView.getPageIndexes());
        assertEquals("turning back from the first page reports the start", 1, events.rewindOver);
    }

    @Test
    public void tapOnTheRightThirdTurnsThePage() {
        tap(440, 400, SystemClock.uptimeMillis());
        waitFor(() -> events.lastPages != null);
        assertArrayEquals(new int[] {1}, pageView.getPageIndexes());
    }

    @Test
    public void swipeLeftTurnsToTheNextPage() {
        long t = SystemClock.uptimeMillis();
        SurfaceView surface = pageView.getPageSurfaceView();
        surface.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_DOWN, 400, 400));
        surface.dispatchTouchEvent(pointers(t + 20, MotionEvent.ACTION_MOVE, 330, 400));
        surface.dispatchTouchEvent(pointers(t + 40, MotionEvent.ACTION_MOVE, 250, 400));
        surface.dispatchTouchEvent(pointers(t + 60, MotionEvent.ACTION_UP, 180, 400));
        idle();
        assertArrayEquals(new int[] {1}, pageView.getPageIndexes());
    }

    @Test
    public void doubleTapZoomsInAndZoomToDefaultZoomsOut() {
        long t = SystemClock.uptimeMillis();
        tap(240, 400, t);
        tap(240, 400, t + 100);
        waitFor(() -> pageView.getViewMode() != 0);
        assertEquals(1, pageView.getViewMode());
        assertTrue(events.zoom > 1.0f);

        pageView.zoomToDefault();
        idle();
        assertEquals(0, pageView.getViewMode());
        assertEquals(1.0f, events.zoom, 0.0f);
    }

    @Test
    public void pinchOutZoomsIn() {
        long t = SystemClock.uptimeMillis();
        SurfaceView surface = pageView.getPageSurfaceView();
        surface.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_DOWN, 200, 300));
        surface.dispatchTouchEvent(pointers(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 280, 500));
        surface.dispatchTouchEvent(pointers(t + 30, MotionEvent.ACTION_MOVE, 160, 200, 320, 600));
        surface.dispatchTouchEvent(pointers(t + 50, MotionEvent.ACTION_MOVE, 120, 100, 360, 700));
        surface.dispatchTouchEvent(pointers(t + 70, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 100, 360, 700));
        surface.dispatchTouchEvent(pointers(t + 80, MotionEvent.ACTION_UP, 120, 100));
        idle();
        assertEquals(1, pageView.getViewMode());
        assertTrue(events.zoom > 1.0f);
    }

    @Test
    public void verticalFitLayoutScrollsToTheNextPage() {
        HBBookForm form = pageView.getBookForm();
        form.setLayoutType(4);
        int reflows = events.reflows;
        pageView.setBookForm(form, 0, 0);
        waitFor(() -> events.reflows > reflows + 1);
        assertArrayEquals(new int[] {0}, pageView.getPageIndexes());

        pageView.nextPage();
        idle();
        assertArrayEquals(new int[] {1}, pageView.getPageIndexes());
    }

    @Test
    public void viewportModeStepsThroughThePageRegions() {
        pageView.setViewportGenerator(new OneThirdViewportGenerator());
        int reflows = events.reflows;
        pageView.setBookForm(pageView.getBookForm(), 0, 0);
        waitFor(() -> events.reflows > reflows);

        assertTrue(pageView.startViewport());
        assertEquals(2, pageView.getViewMode());
        assertEquals(0, pageView.getViewportIndex());
        pageView.nextViewport();
        pageView.nextViewport();
        assertEquals(2, pageView.getViewportIndex());
        pageView.nextViewport();
        idle();
        assertEquals("the fourth step goes on to the next page", 0, pageView.getViewportIndex());
        assertArrayEquals(new int[] {1}, pageView.getPageIndexes());
    }

    @Test
    public void searchFindsTheTextAndShowsItsPage() {
        pageView.searchText("end");
        waitFor(() -> events.searchResults.size() > 0);
        assertEquals(Boolean.TRUE, events.searchResults.get(0));
        idle();
        assertArrayEquals(new int[] {pageView.getTotalPageCount() - 1}, pageView.getPageIndexes());

        pageView.searchText("absent");
        waitFor(() -> events.searchResults.size() > 1);
        assertEquals(Boolean.FALSE, events.searchResults.get(1));
    }

    @Test
    public void searchNextAndPreviousStepThroughTheHits() {
        // every page of the first chapter holds "Paragraph": each step shows the page of its hit
        searchStep(() -> pageView.searchText("Paragraph"), 0);
        searchStep(pageView::searchNext, 1);
        searchStep(pageView::searchNext, 2);
        searchStep(pageView::searchPrev, 1);
    }

    private void searchStep(Runnable step, int page) {
        int results = events.searchResults.size();
        step.run();
        waitFor(() -> events.searchResults.size() > results);
        idle();
        assertEquals(Boolean.TRUE, events.searchResults.get(results));
        assertArrayEquals(new int[] {page}, pageView.getPageIndexes());
    }

    @Test
    public void largerTextAndAnotherFontReflowAtTheSamePlace() {
        pageView.navigatePageIndex(2);
        idle();
        long at = pageView.getCharacterIndex();
        int pages = pageView.getTotalPageCount();
        HBBookForm form = pageView.getBookForm();
        form.setTextScale(2.0f);
        HBFont bold = new HBFont();
        bold.setFamilyName("2");
        bold.setAssets(true);
        bold.setPath("fonts/IPA_EX_GOTHIC.mp4");
        form.setBoldFont(bold);
        int reflows = events.reflows;

        assertTrue(pageView.setBookForm(form, at, 0));
        waitFor(() -> events.reflows > reflows);
        idle();
        assertTrue(pageView.getTotalPageCount() > pages);
        assertArrayEquals(new int[] {pageView.getPageIndexAtCharacterIndex(at)}, pageView.getPageIndexes());
        assertTrue(pageView.getPageIndexes()[0] > 2);
        assertTrue(events.log.toString(), !events.log.toString().contains("error"));
    }

    @Test
    public void tapsOnLinksReportTheAddressOrTheChapter() {
        // The page is laid out 480x679 and shown from y 60.5; its text stands in cells 17.6 px wide
        // from (18, 18), lines 26.4 px apart. The links open the first line.
        tap(26, 88, SystemClock.uptimeMillis());
        waitFor(() -> events.link != null);
        assertEquals("https://example.com/more", events.link);
        assertArrayEquals("the link is taken instead of turning the page", new int[] {0}, pageView.getPageIndexes());

        tap(168, 88, SystemClock.uptimeMillis());
        waitFor(() -> events.indexLink >= 0);
        assertEquals(pageView.getCharacterIndexAtPageIndex(pageView.getTotalPageCount() - 1), events.indexLink);
    }

    @Test
    public void longPressAndDragSelectsText() {
        // Held, then dragged along the second line from its first to its ninth character.
        long t = SystemClock.uptimeMillis();
        SurfaceView surface = pageView.getPageSurfaceView();
        surface.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_DOWN, 27, 114));
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        surface.dispatchTouchEvent(pointers(t + 620, MotionEvent.ACTION_MOVE, 16, 114));
        surface.dispatchTouchEvent(pointers(t + 640, MotionEvent.ACTION_MOVE, 168, 114));
        surface.dispatchTouchEvent(pointers(t + 660, MotionEvent.ACTION_UP, 168, 114));
        waitFor(() -> events.selectedText != null);
        assertEquals("Paragraph", events.selectedText);
    }

    // -------------------------------------------------------------------

    private void tap(float x, float y, long time) {
        SurfaceView surface = pageView.getPageSurfaceView();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        surface.dispatchTouchEvent(down);
        surface.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private static MotionEvent pointers(long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
            coords[i].pressure = 1.0f;
        }
        return MotionEvent.obtain(time, time, action, n, properties, coords, 0, 0, 1.0f, 1.0f, 0, 0, 0, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The renderer works on its own thread and answers through the main looper.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private HBFont font() throws IOException {
        File fontFile = tmp.newFile("main.ttf");
        try (InputStream in = app.getResources().openRawResource(R.raw.hbcore_hanazono_external);
             FileOutputStream out = new FileOutputStream(fontFile)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        HBFont font = new HBFont();
        font.setFamilyName("main");
        font.setPath(fontFile.getPath());
        return font;
    }

    private File makeEpub() throws IOException {
        StringBuilder body = new StringBuilder("<p><a href=\"https://example.com/more\">More</a> or <a href=\"ch2.xhtml\">Two</a>.</p>");
        for (int i = 0; i < 60; i++) {
            body.append("<p>Paragraph ").append(i).append(" of the first chapter, long enough to wrap.</p>");
        }
        File file = tmp.newFile("book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"3.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>Test Book</dc:title></metadata><manifest>"
                    + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "</manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/nav.xhtml", "<html><body><nav epub:type=\"toc\"><ol>"
                    + "<li><a href=\"ch1.xhtml\">Chapter One</a></li>"
                    + "<li><a href=\"ch2.xhtml\">Chapter Two</a></li></ol></nav></body></html>");
            put(zip, "OEBPS/ch1.xhtml", "<html><body>" + body + "</body></html>");
            put(zip, "OEBPS/ch2.xhtml", "<html><body><p>The end.</p></body></html>");
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * Records what the page view reports; taps and drags are left to the page view.
     */
    static class Events implements HBPageViewListener {
        int reflowCompleted;
        int reflows;
        int rewindOver;
        int[] lastPages;
        float zoom = 1.0f;
        String link;
        long indexLink = -1;
        String selectedText;
        final List<Boolean> searchResults = new ArrayList<Boolean>();
        final List<String> log = new ArrayList<String>();

        @Override public void onPageViewChangeSize(int width, int height) { log.add("size"); }
        @Override public void onPageViewChangeViewMode(int mode) { log.add("mode " + mode); }
        @Override public void onPageViewChangeViewport(int viewportId, int pageIndex) { }
        @Override public void onPageViewChangePage(int[] pageIndexes, int mode) { lastPages = pageIndexes.clone(); }
        @Override public boolean onPageViewTap(int action, float x, float y) { return false; }
        @Override public boolean onPageViewDoubleTap(int action, float x, float y) { return false; }
        @Override public boolean onPageViewLongTap(int action, float x, float y) { return false; }
        @Override public boolean onPageViewPinch(int action, float x, float y) { return false; }
        @Override public boolean onPageViewDrag(int action, int direction, float x, float y) { return false; }
        @Override public void onPageViewReflowStart() { }
        @Override public void onPageViewReflowComplete(int pageCount) { reflowCompleted = pageCount; reflows++; }
        @Override public void onPageViewReflowProvisional(int from, int to) { }
        @Override public void onPageViewReflowUpdate(float progress) { }
        @Override public void onPageViewForwardOver() { }
        @Override public void onPageViewRewindOver() { rewindOver++; }
        @Override public void onPageViewLoadingOver() { }
        @Override public void onPageViewScrollEdge(int pageIndex) { }
        @Override public void onPageViewSearchResult(boolean result) { searchResults.add(result); }
        @Override public void onPageViewSelectAnnotation(int id) { }
        @Override public void onPageViewSelectIndexLink(long characterIndex) { indexLink = characterIndex; }
        @Override public void onPageViewSelectLink(String link) { this.link = link; }
        @Override public void onPageViewSelectText(String text, long start, long end, Point whereMenu) { selectedText = text; }
        @Override public void onPageViewZoom(float scale) { zoom = scale; }
        @Override public void onPageViewException(HBPageViewException e) { log.add("error " + e.getErrorCode()); }
    }
}
