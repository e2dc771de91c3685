/*
 * Deletes a volume from both the app and the server through the shelf's Delete list, then runs the
 * shelf's Update. The test checks that the title stays off the shelf and that the model cache
 * keeps the volume flagged as deleted. tapInDialog is shared with DownloadJobsTest.
 */
package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.R;
import stubhost.AppStart;
import stubhost.Host;

/** The delete list: titles deleted from the app and from the store server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DeleteListTest {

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

    /** A button of the showing dialog by its id (the delete dialog's title repeats its label). */
    static void tapInDialog(Host host, int id) {
        // Tapping by view id avoids matching the dialog's title, which has the same text as its
        // button; only the most recent dialog is searched.
        host.tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    @Test
    public void aTitleDeletedAlsoOnTheServerStaysDeletedAfterAnUpdate() {
        ShelfJobsTest.menu(host, "Delete");
        host.tap("Delete from the app and the server");
        // The right-hand button confirms the choice of delete mode.
        tapInDialog(host, R.id.check_dialog_btn_right);
        host.tap("DotBook Tales 1");
        host.tap("Delete");
        tapInDialog(host, R.id.custom_dialog_button_positive);
        // Cancel leaves the delete list for the shelf once the deletion is done.
        host.tap("Cancel");
        assertFalse(host.screen().contains("DotBook Tales"));

        // Update fetches the shelf from the server again, so the title staying away shows the
        // server-side deletion held.
        ShelfJobsTest.menu(host, "Update");
        String shelf = host.screen();
        assertFalse(shelf, shelf.contains("DotBook Tales"));
        assertTrue(shelf, shelf.contains("EPUB Stories"));
        // The volume is still in the cache, but with its deleted flag set.
        assertTrue(((EbookApplication) RuntimeEnvironment.getApplication()).getCache()
                .findContentById(1000000002L, "B10000000020001").deleted);
    }
}
