/*
 * Checks the title detail, the recently-read order, switching between grid and list, and a titles
 * list that gets its adapter before its view exists. Each test starts at user 1001's shelf on a
 * tall screen and steps the UI like a user, by tapping labels and pressing back.
 */
package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.ViewerActivity;
import stubhost.AppStart;
import stubhost.Host;

/** One title's detail after others were shown: its own volumes, the reading order, list and grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ShelfDetailTest {

    private AppStart start;
    private Host host;

    @Before
    public void toShelf() throws Exception {
        start = AppStart.begin();
        start.toShelf("1001");
        host = start.host;
    }

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void aTitleShownAgainListsItsOwnVolumes() {
        // Each title is opened and closed once. A detail that kept an earlier title's volumes
        // would then show DotBook Tales 1 on the third open.
        for (String title : new String[] {"EPUB Stories", "DotBook Tales"}) {
            host.tap(title);
            host.back();
        }
        host.tap("EPUB Stories");
        String detail = host.screen();
        assertTrue(detail, detail.contains("EPUB Stories 1"));
        assertFalse(detail, detail.contains("DotBook Tales 1"));
    }

    @Test
    public void recentlyReadFollowsTheReadingOrder() {
        // Opening one volume of each title and pressing back twice returns to the shelf each time;
        // Streamed Text, read last, must come first.
        for (String title : new String[] {"Streamed Comic", "Streamed Scroll", "Streamed Text"}) {
            host.tap(title);
            host.tap(title + " 1");
            host.back();
            host.back();
        }
        String shelf = host.screen();
        int text = shelf.indexOf("Streamed Text"), scroll = shelf.indexOf("Streamed Scroll");
        // text >= 0 rules out a missing title: indexOf gives -1 in that case, and -1 would
        // otherwise pass the ordering check.
        assertTrue(shelf, text >= 0 && text < scroll && scroll < shelf.indexOf("Streamed Comic"));
    }

    @Test
    public void aDownloadStartsInTheListAfterTheGrid() {
        // Change view switches the shelf into grid mode, which the fragment's mode confirms.
        ShelfJobsTest.menu(host, "Change view");
        BookShelfMainFragment shelf = (BookShelfMainFragment) ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("main_bookshelf_fragment");
        assertEquals(BookShelfMainFragment.BookShelfMode.GRID, shelf.getBookShelfMode());
        // a grid cell shows the cover alone: the user taps the title's cover
        GridView grid = (GridView) shelf.getChildFragmentManager().findFragmentByTag("grid_titles_fragment").getView()
                .findViewById(R.id.bookshelf_grid);
        // Finds the cell by its TitleInfo tag, because a grid cell shows no title text for
        // host.tap to match.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("EPUB Stories".equals(((TitleInfo) grid.getChildAt(i).getTag()).titleName)) {
                host.tap(grid.getChildAt(i));
                break;
            }
        }
        assertTrue(host.screen(), host.screen().contains("EPUB Stories 1"));
        host.back();
        // Change view again returns to the list, where the title can be tapped by name; starting
        // the download must then open the viewer.
        ShelfJobsTest.menu(host, "Change view");
        host.tap("EPUB Stories");
        host.tap("EPUB Stories 1");
        host.tap("Internal storage");
        host.tap("Start");
        assertTrue(host.screen(), host.current() instanceof ViewerActivity);
    }

    /** The shelf hands a new list its titles before the list's view is built; a filter ending then leaves the list alone. */
    @Test
    public void aListGivenTitlesBeforeItsViewTakesTheirFilter() {
        // Builds the adapter directly from the cached titles in LIST mode and hands it to a
        // fragment whose view is never created.
        jp.co.ixvano.ebook.BookshelfItemAdapter titles = new jp.co.ixvano.ebook.BookshelfItemAdapter(host.current(), 0,
                ((jp.co.ixvano.ebook.EbookApplication) host.current().getApplication()).getCache().getTitlesWithItems(),
                jp.co.ixvano.ebook.DisplayMode.LIST);
        new TitlesListFragment().setListAdapter(titles);
        // refresh() and settle() run the filter to its end; afterwards the adapter must still hold
        // titles.
        titles.refresh();
        host.settle();
        assertTrue(titles.getCount() > 0);
    }
}
