package jp.co.sydatra.ebook.core.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.ViewerActivity;
import jp.co.ixvano.ebook.viewer.HyBookMainFragment;
import jp.co.sydatra.ebook.core.common.HBPageViewFrameLayout;
import jp.co.sydatra.ebook.core.common.data.HBBookIndex;
import stubhost.AppStart;
import stubhost.Host;

/**
 * The page view as the viewer hosts it, the book opened from the app's start (shelf, title,
 * volume, download): turning at the book's start, search, reflow at the same place, and the
 * viewport steps of a comic turned sideways, all by the user's touches and keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class, qualifiers = "w480dp-h800dp")
public class PageViewTest {

    private AppStart start;
    private Host host;

    @Before
    public void begin() throws Exception {
        start = AppStart.begin();
        host = start.host;
    }

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void aTapOnTheBackEdgeOfTheFirstPageStaysThere() throws Exception {
        HyBookMainFragment main = open("1001", "EPUB Stories", "EPUB Stories 1");
        HBPageViewFrameLayout view = (HBPageViewFrameLayout) main.getView();
        // the book binds on the left: its back edge is the left one
        tapPage(main, 0.08f, 0.5f);
        host.idle(1000);
        assertArrayEquals(new int[] {0}, view.getPageIndexes());
        tapPage(main, 0.92f, 0.5f);
        waitFor(() -> main.getCurrentPage() == 1);
    }

    @Test
    public void searchShowsThePageOfEachHitAndStaysWithoutOne() throws Exception {
        HyBookMainFragment main = open("1001", "EPUB Stories", "EPUB Stories 1");
        HBPageViewFrameLayout view = (HBPageViewFrameLayout) main.getView();
        // "night" stands on the first, the second and the fifth page: each step shows its hit's page
        view.searchText("night");
        host.idle(1000);
        assertEquals(0, main.getCurrentPage());
        view.searchNext();
        waitFor(() -> main.getCurrentPage() == 1);
        view.searchNext();
        waitFor(() -> main.getCurrentPage() == 4);
        view.searchPrev();
        waitFor(() -> main.getCurrentPage() == 1);
        view.searchText("absent");
        host.idle(1000);
        assertEquals(1, main.getCurrentPage());
    }

    @Test
    public void largestTextReflowsTheBookAtThePlaceBeingRead() throws Exception {
        HyBookMainFragment main = open("1001", "DotBook Tales", "DotBook Tales 1");
        HBPageViewFrameLayout view = (HBPageViewFrameLayout) main.getView();
        // the volume binds on the right: its forward edge is the left one
        tapPage(main, 0.08f, 0.5f);
        waitFor(() -> main.getCurrentPage() == 1);
        host.idle(1000);
        tapPage(main, 0.08f, 0.5f);
        waitFor(() -> main.getCurrentPage() == 2);
        // the text of the page being read lies between those of its neighbours
        long after = view.getCharacterIndexAtPageIndex(1);
        long before = view.getCharacterIndexAtPageIndex(3);
        int pages = main.getTotalPage();

        host.key("MENU");
        host.tap("Settings");
        host.tap("Text size");
        host.tap("Largest");
        waitFor(() -> main.getTotalPage() > pages);
        host.idle(1000);
        long shown = view.getCharacterIndexAtPageIndex(main.getCurrentPage());
        assertTrue(after + " < " + shown + " < " + before, after < shown && shown < before);
    }

    @Test
    public void tapsOnLinksOpenTheWebPageOrGoToTheStory() throws Exception {
        // user 1002 has EPUB Stories 2: its first page opens with a link to a web page, then one
        // to its last story (on the lines at 28 % and 68 % of the page's height)
        HyBookMainFragment main = open("1002", "EPUB Stories", "EPUB Stories 2");
        HBPageViewFrameLayout view = (HBPageViewFrameLayout) main.getView();
        int asked = host.outside.size();
        tapPage(main, 0.5f, 0.28f);
        waitFor(() -> host.outside.size() > asked);
        assertEquals("https://example.com/clocks", host.outside.get(asked).getData().toString());
        assertEquals("the link is taken instead of turning the page", 0, main.getCurrentPage());

        host.idle(1000);
        int harbour = view.getPageIndexAtCharacterIndex(((HBBookIndex) view.getBookIndexList().get(3)).getCharacterIndex());
        assertTrue(harbour > 1);
        tapPage(main, 0.5f, 0.68f);
        waitFor(() -> main.getCurrentPage() == harbour);
    }

    @Test
    public void theLiftOfAFingerThePageDidNotSeeComeDownLeavesTheTapTurning() throws Exception {
        HyBookMainFragment main = open("1001", "EPUB Stories", "EPUB Stories 1");
        SurfaceView surface = ((HBPageViewFrameLayout) main.getView()).getPageSurfaceView();
        int x = Math.round(surface.getWidth() * 0.92f);
        int y = Math.round(surface.getHeight() * 0.5f);
        int[] origin = {0, 0};
        long down = SystemClock.uptimeMillis();
        // a second finger, already on the glass when this touch began, lifts before the first
        surface.dispatchTouchEvent(Host.pointers(down, MotionEvent.ACTION_DOWN, origin, x, y));
        surface.dispatchTouchEvent(Host.pointers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                origin, x, y, x - 100, y));
        surface.dispatchTouchEvent(Host.pointers(down, MotionEvent.ACTION_UP, origin, x, y));
        waitFor(() -> main.getCurrentPage() == 1);
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp")
    public void sidewaysTapsStepThroughTheThirdsAndTheFourthGoesToTheNextPage() throws Exception {
        HyBookMainFragment main = open("1001", "CTD Comics", "CTD Comics 1");
        HBPageViewFrameLayout view = (HBPageViewFrameLayout) main.getView();
        waitFor(() -> view.getViewportIndex() == 0 && main.getViewMode() == 2);
        for (int third = 1; third < 3; third++) {
            int expected = third;
            tapPage(main, 0.5f, 0.5f);
            waitFor(() -> view.getViewportIndex() == expected);
            assertEquals(0, main.getCurrentPage());
        }
        tapPage(main, 0.5f, 0.5f);
        waitFor(() -> main.getCurrentPage() > 0);
        assertEquals(0, view.getViewportIndex());
    }

    // -------------------------------------------------------------------

    /** First run as the user, shelf -> title detail -> download -> the volume open in the viewer with its pages laid out. */
    private HyBookMainFragment open(String user, String title, String volume) throws Exception {
        start.toShelf(user);
        host.tap(title);
        host.tap(volume);
        host.tap("Start");
        waitFor(() -> host.current() instanceof ViewerActivity);
        HyBookMainFragment main = (HyBookMainFragment) ((ViewerActivity) host.current())
                .getSupportFragmentManager().findFragmentByTag("frag_viewer_main");
        // the renderer lays the book out on its own thread and answers through the main looper
        waitFor(() -> main.getTotalPage() > 0);
        return main;
    }

    /** The user's finger on the page at fractions of its width and height. */
    private void tapPage(HyBookMainFragment main, float x, float y) {
        SurfaceView surface = ((HBPageViewFrameLayout) main.getView()).getPageSurfaceView();
        int[] origin = new int[2];
        surface.getLocationOnScreen(origin);
        host.touch(origin[0] + Math.round(surface.getWidth() * x), origin[1] + Math.round(surface.getHeight() * y));
    }

    private void waitFor(java.util.function.BooleanSupplier done) {
        host.settleUntil(done);
        assertTrue(host.screen(), done.getAsBoolean());
    }
}
