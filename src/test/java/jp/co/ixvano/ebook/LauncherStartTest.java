package jp.co.ixvano.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import jp.co.ixvano.ebook.fragments.PolicyFragment;
import stubhost.AppStart;
import stubhost.Host;

/** The launcher entry hands over to the launcher, which asks for the terms first. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    /**
     * PreferenceStore keeps its first preferences for the whole JVM: each test starts clean and
     * leaves nothing behind for the next.
     */
    @Before
    @After
    public void freshPreferences() throws Exception {
        stubhost.AppStart.freshPreferences();
    }

    @Test
    public void firstLaunchForwardsLinkAndShowsTerms() {
        // A device always has this setting; the launcher reads it on every screen change.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1);
        Uri link = Uri.parse("ixvanoebook://open?title_id=1001&item_id=");
        ActivityController<EbookActivity> entry = Robolectric.buildActivity(EbookActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).create();

        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (forwarded != null && !EBookNormalLauncher.class.getName().equals(forwarded.getComponent().getClassName())) {
            forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(forwarded);
        assertEquals(link, forwarded.getData());
        assertTrue(entry.get().isFinishing());

        EBookNormalLauncher launcher = Robolectric.buildActivity(EBookNormalLauncher.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(launcher.getSupportFragmentManager().findFragmentByTag("appinfo_policy") instanceof PolicyFragment);
        assertEquals(LauncherScreen.POLICY.name(), launcher.getTopBackStackEntry().getName());
    }

    /**
     * First run from the home screen: terms, splash, the version check that the store answers
     * with Error-Code 100 (nobody signed in), the sign-in page, then the shelf from the store.
     */
    @Test
    public void firstRunAgreesSignsInAndShowsTheShelf() throws Exception {
        AppStart start = AppStart.begin();
        try {
            Host host = start.host;
            start.launch(null);
            host.tap("Agree");
            android.support.v4.app.FragmentManager fm =
                    ((EBookNormalLauncher) host.current()).getSupportFragmentManager();
            assertTrue(PreferenceStore.getBoolean("policy", false));
            assertNotNull(fm.findFragmentByTag("certification_fragment"));
            assertTrue(fm.findFragmentByTag("main_bookshelf_fragment") == null);

            host.signIn("1001");
            assertTrue(fm.findFragmentByTag("certification_fragment") == null);
            assertNotNull(fm.findFragmentByTag("main_bookshelf_fragment"));
            assertEquals("1001", SessionCrypto.decryptToken(host.current(), PreferenceStore.getString("UserID", "")));
            assertTrue(host.screen(), host.screen().contains("Streamed Scroll"));
            // The first-run welcome closes on "Start" and is not shown again.
            host.tap("Start");
            assertTrue(PreferenceStore.getBoolean("starting", false));
        } finally {
            start.stop();
        }
    }
}
