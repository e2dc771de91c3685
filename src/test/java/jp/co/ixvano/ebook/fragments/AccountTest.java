/*
 * Drives the launcher through a stub host to the settings' account rows and to the sign-in page.
 * Each test starts the app with AppStart, taps by visible text and checks which fragments are
 * shown by their tags. It also checks the stored user, which it decrypts from the UserID
 * preference. The tests cover switching accounts, sign-in refusals, sign-out and the WebView user
 * agent, which is checked for the device ids set on the shadowed telephony service.
 */
package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.widget.ActionBar;
import stubhost.AppStart;
import stubhost.Host;

/** The account rows of the settings: switch account (sign in as another user) and sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Null when a test failed before starting the app, so stop() checks for it.
     */
    private AppStart start;

    @After
    public void stop() {
        if (start != null) {
            start.stop();
        }
    }

    private FragmentManager fragments() {
        // The current activity must be the launcher; the cast fails on any other screen.
        return ((EBookNormalLauncher) start.host.current()).getSupportFragmentManager();
    }

    /** The shelf's MORE button, Settings, the row, then the dialog's button that repeats the row's name. */
    private void confirmSetting(Host host, String row) {
        ActionBar bar = ((EBookNormalLauncher) host.current()).getLauncherActionBar();
        // The last child of the action bar is taken to be MORE, so adding a view at the bar's end
        // changes what this taps.
        host.tap(bar.getChildAt(bar.getChildCount() - 1));
        host.tap("Settings");
        host.tap(row);
        host.tap(row);
    }

    private String signedInUser() {
        // UserID holds an encrypted token, which is decrypted here to compare user numbers; an
        // empty string means nobody has signed in.
        return SessionCrypto.decryptToken(start.host.current(), PreferenceStore.getString("UserID", ""));
    }

    /** The shelf is the other user's (1002: EPUB Stories 2 and DotBook Tales 1, see the store's catalogue). */
    @Test
    @Config(qualifiers = "h2000dp")
    public void switchAccountSignsInAnotherUserAndShowsTheirShelf() throws Exception {
        start = AppStart.begin();
        start.toShelf("1001");
        Host host = start.host;
        confirmSetting(host, "Switch account");
        assertNotNull(fragments().findFragmentByTag("certification_fragment"));

        host.signIn("1002");
        // Signing in removes the sign-in fragment and puts the bookshelf fragment in its place.
        assertNull(fragments().findFragmentByTag("certification_fragment"));
        assertNotNull(fragments().findFragmentByTag("main_bookshelf_fragment"));
        assertEquals("1002", signedInUser());
        String shelf = host.screen();
        // Streamed Comic must not appear, which shows that the shelf was replaced and not merged
        // with user 1001's.
        assertTrue(shelf, shelf.contains("EPUB Stories") && shelf.contains("DotBook Tales") && !shelf.contains("Streamed Comic"));
        host.tap("EPUB Stories");
        assertTrue(host.screen(), host.screen().contains("EPUB Stories 2") && !host.screen().contains("EPUB Stories 1"));
    }

    /** The sign-in page refuses no user number, and one that no user has, with a message, and stays on its form. */
    @Test
    public void signInRefusesAnUnknownUserNumber() throws Exception {
        start = AppStart.begin();
        start.launch(null);
        Host host = start.host;
        start.readTerms();
        host.tap("Agree");
        host.signIn("");
        assertTrue(host.screen(), host.screen().contains("Enter your user number."));
        host.signIn("9999");
        assertTrue(host.screen(), host.screen().contains("No user has that number."));
        assertNotNull(fragments().findFragmentByTag("certification_fragment"));
        // Neither refusal stores a user, so the preference stays at its empty default.
        assertEquals("", PreferenceStore.getString("UserID", ""));
        host.signIn("1001");
        assertEquals("1001", signedInUser());
    }

    /** The sign-in WebView's user agent, which goes to every page it loads, names no device id nor operator. */
    @Test
    public void signInPageIsNotToldTheDeviceIds() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // These ids are planted so the assertion below can search for them in the user agent.
        shadowOf(phone).setDeviceId("350000000000003");
        shadowOf(phone).setSimOperator("44010");
        start = AppStart.begin();
        start.launch(null);
        start.readTerms();
        start.host.tap("Agree");
        // The WebView is read from the fragment's mAuthView field, so renaming that field breaks
        // this test.
        String agent = ((CertificationFragment) fragments().findFragmentByTag("certification_fragment")).mAuthView.getSettings().getUserAgentString();
        assertTrue(agent, agent.contains("dBook;"));
        assertFalse(agent, agent.contains("350000000000003") || agent.contains("44010"));
    }

    @Test
    public void signOutForgetsTheUserAndAsksForSignIn() throws Exception {
        start = AppStart.begin();
        start.toShelf("1001");
        Host host = start.host;
        confirmSetting(host, "Reset app data");
        assertEquals("", PreferenceStore.getString("UserID", ""));
        // Resetting the app data also drops the session cookie for the store's base URL.
        assertNull(CookieManager.getInstance().getCookie(start.server.baseUrl()));
        // The app starts again at the sign-in page.
        assertNotNull(fragments().findFragmentByTag("certification_fragment"));

        host.signIn("1003");
        assertNotNull(fragments().findFragmentByTag("main_bookshelf_fragment"));
        assertEquals("1003", signedInUser());
    }
}
