package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleInfo;
import stubhost.AppStart;
import stubhost.Host;

/** The shelf's sorting and its rows, from the start (the list/grid switch is in ShelfDetailTest). */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

    private AppStart start;
    private Host host;

    @Before
    public void toShelf() throws Exception {
        start = AppStart.begin();
        // EPUB Stories 2 goes on sale today: the title's row shows NEW
        start.server.releaseToday(1000000001L);
        start.toShelf("1001");
        host = start.host;
    }

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void aChosenSortIsShownAndKept() {
        FragmentActivity launcher = (FragmentActivity) host.current();
        Button sortButton = (Button) launcher.getSupportFragmentManager().findFragmentByTag("main_bookshelf_fragment")
                .getView().findViewById(R.id.dropdown_sort);
        host.tap(sortButton);
        host.tap(launcher.getString(R.string.sort_title));

        assertNull(launcher.getSupportFragmentManager().findFragmentByTag("sort_dialog"));
        assertEquals(launcher.getString(R.string.sort_title), sortButton.getText().toString());
        assertEquals(R.string.sort_title, EbookUtil.getSortTypeStringId(launcher));
    }

    @Test
    public void aTitleShowingNewOpensItsDetailAndNewItsStorePage() {
        host.tap(epubStories(R.id.content_list).findViewById(R.id.book_cover));
        assertTrue(host.screen(), host.screen().contains("EPUB Stories 1"));
        host.back();
        host.tap(epubStories(R.id.content_list).findViewById(R.id.btn_new_content));
        Uri page = host.outside.get(host.outside.size() - 1).getData();
        assertTrue(page.toString(), page.getPath().contains("item_id/B10000000010002"));
        ShelfJobsTest.menu(host, "Change view");
        host.tap(epubStories(R.id.bookshelf_grid).findViewById(R.id.book_cover));
        assertTrue(host.screen(), host.screen().contains("EPUB Stories 1"));
    }

    /** The row or grid cell of EPUB Stories. */
    private View epubStories(int list) {
        ViewGroup rows = (ViewGroup) host.current().findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getTag() instanceof TitleInfo
                    && "EPUB Stories".equals(((TitleInfo) rows.getChildAt(i).getTag()).titleName)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }
}
