/*
 * Plays the start-up update prompt and the App information check against a stub store whose
 * published version each test sets. restart() finishes the current activity, lets the host settle
 * and launches again, which is when the prompt is decided. The Later button stores a snooze date
 * in the version_check_date preference, and the first test moves that date back to show the
 * prompt's return.
 */
package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvano.ebook.PreferenceStore;
import stubhost.AppStart;
import stubhost.Host;

/** The store's app version against the app's versionCode (1): the update prompt and its snooze. */
@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {

    private static final String PROMPT = "Please update the app.";

    private AppStart start;

    @After
    public void stop() {
        if (start != null) {
            start.stop();
        }
    }

    /** The user closes the app and starts it again from the home screen. */
    private void restart() {
        // Finishing and settling before the relaunch makes the start-up check run again on a fresh
        // launcher.
        start.host.current().finish();
        start.host.settle();
        start.launch(null);
    }

    @Test
    public void newerVersionPromptsAtStartAndLaterSnoozesItForThreeDays() throws Exception {
        start = AppStart.begin();
        // The published version 2 is above the app's versionCode 1, which triggers the prompt.
        start.server.publishAppVersion(2);
        start.toShelf("1001");
        Host host = start.host;

        restart();
        assertTrue(host.screen(), host.screen().contains(PROMPT));
        host.tap("Later");
        Date snoozed = PreferenceStore.getDate("version_check_date", null);
        assertNotNull(snoozed);
        assertFalse(host.screen(), host.screen().contains(PROMPT));

        restart();
        assertFalse(host.screen(), host.screen().contains(PROMPT));

        // Three days later the prompt is back.
        PreferenceStore.putDate("version_check_date", new Date(snoozed.getTime() - 3L * 24 * 3600 * 1000 - 60000));
        restart();
        assertTrue(host.screen(), host.screen().contains(PROMPT));
    }

    @Test
    public void appInfoChecksTheStoreVersionOnRequest() throws Exception {
        start = AppStart.begin();
        start.toShelf("1001");
        Host host = start.host;
        SettingScreen.open(host, "App information");
        // Before the check, the page shows the version name 1.0.
        assertTrue(host.screen().contains("1.0"));

        host.tap("Check for updates");
        assertTrue(host.screen(), host.screen().contains("This is the latest version."));
        host.tap("OK");

        // With the store still at the app's own version, the first check reports the latest
        // version; publishing 2 makes the next check prompt.
        start.server.publishAppVersion(2);
        host.tap("Check for updates");
        assertTrue(host.screen(), host.screen().contains(PROMPT));
    }

    @Test
    public void updateInThePromptOpensTheAppStoreLink() throws Exception {
        start = AppStart.begin();
        start.toShelf("1001");
        start.server.publishAppVersion(2);
        restart();
        android.app.Activity launcher = start.host.current();
        start.host.tap("Update");

        // outside records the intents that left the app, so the last one is the store link.
        android.content.Intent store = start.host.outside.get(start.host.outside.size() - 1);
        assertEquals(android.content.Intent.ACTION_VIEW, store.getAction());
        assertEquals(start.server.baseUrl() + "store/app", store.getDataString());
        // Update also finishes the launcher it was tapped on.
        assertTrue(launcher.isFinishing());
    }
}
