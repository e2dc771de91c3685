/*
 * Drives the launcher from a signed-in shelf into Help and back out. The test opens Help from the
 * menu. It checks that the fragment tagged help_fragment loaded the bundled asset page and pushed
 * the HELP back stack entry. It then calls the page's JavaScript close callback directly and
 * checks that the fragment and the entry are gone. The last tap shows the shelf under the help
 * page takes input again. The app is stopped in finally, so a failed assertion still ends it.
 */
package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.LauncherScreen;
import stubhost.AppStart;
import stubhost.Host;

/** Help from the launcher's menu: the bundled page for the shelf, closed by the page's own button. */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void helpShowsTheShelfPageAndThePageClosesIt() throws Exception {
        AppStart start = AppStart.begin();
        try {
            Host host = start.host;
            start.toShelf("1001");
            host.key("MENU");
            host.tap("Help");
            EBookNormalLauncher launcher = (EBookNormalLauncher) host.current();
            HelpFragment help = (HelpFragment) launcher.getSupportFragmentManager().findFragmentByTag("help_fragment");
            WebView page = (WebView) help.getView();
            assertEquals("file:///android_asset/help/sp/help_no_internal_link.html", shadowOf(page).getLastLoadedUrl());
            assertTrue(host.screen(), host.screen().contains("Using the bookshelf"));
            assertEquals(LauncherScreen.HELP.name(), launcher.getTopBackStackEntry().getName());

            // The page's Close button calls HelpPage.close() (the host does not touch inside a page).
            ((HelpFragment.HelpPageCallback) shadowOf(page).getJavascriptInterface("HelpPage")).close();
            // Settles the host so any work queued by close() runs before the fragment and the back
            // stack are checked.
            host.settle();

            assertNull(launcher.getSupportFragmentManager().findFragmentByTag("help_fragment"));
            assertTrue(!LauncherScreen.HELP.name().equals(launcher.getTopBackStackEntry().getName()));
            // the shelf shows again and takes taps
            host.tap("Streamed Scroll");
            assertTrue(host.screen(), host.screen().contains("Streamed Scroll 1"));
        } finally {
            start.stop();
        }
    }
}
