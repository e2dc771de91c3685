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
        java.lang.reflect.Field field = PreferenceStore.class.getDeclaredField("preferences");
        field.setAccessible(true);
        field.set(null, null);
        PreferenceStore.init(RuntimeEnvironment.getApplication());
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
}
