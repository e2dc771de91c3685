/*
 * Opens the bookshelf for user 1001, picks the title sort from the sort button, and checks three
 * places: that the dialog closed, that the button shows the choice and that the choice was saved.
 */
package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.R;
import stubhost.AppStart;
import stubhost.Host;

/** The shelf's sorting, from the start (the list/grid switch is in ShelfDetailTest). */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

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
    public void aChosenSortIsShownAndKept() {
        FragmentActivity launcher = (FragmentActivity) host.current();
        // The sort button is looked up in the bookshelf fragment's view, so it is the same button
        // whose label is checked afterwards.
        Button sortButton = (Button) launcher.getSupportFragmentManager().findFragmentByTag("main_bookshelf_fragment")
                .getView().findViewById(R.id.dropdown_sort);
        host.tap(sortButton);
        host.tap(launcher.getString(R.string.sort_title));

        // Choosing an entry dismisses the sort dialog, so its tag is no longer found.
        assertNull(launcher.getSupportFragmentManager().findFragmentByTag("sort_dialog"));
        assertEquals(launcher.getString(R.string.sort_title), sortButton.getText().toString());
        // The choice is kept in storage that EbookUtil reads back as a string resource id.
        assertEquals(R.string.sort_title, EbookUtil.getSortTypeStringId(launcher));
    }
}
