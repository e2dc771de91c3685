package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.LauncherScreen;

/** Help from the launcher's menu: the bundled page for the shelf, closed by the page's own button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class)
public class HelpFragmentTest {

    @Test
    public void helpShowsTheShelfPageAndThePageClosesIt() throws Exception {
        stubhost.AppStart.freshPreferences();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        EBookNormalLauncher launcher = Robolectric.buildActivity(EBookNormalLauncher.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();

        // The help button of the action bar (action id 7).
        launcher.onActionBarClick(7);
        ShadowLooper.idleMainLooper();
        HelpFragment help = (HelpFragment) launcher.getSupportFragmentManager().findFragmentByTag("help_fragment");
        WebView page = (WebView) help.getView();
        assertEquals("file:///android_asset/help/sp/help_no_internal_link.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(LauncherScreen.HELP.name(), launcher.getTopBackStackEntry().getName());

        // The page's close button calls HelpPage.close().
        HelpFragment.HelpPageCallback pageObject =
                (HelpFragment.HelpPageCallback) shadowOf(page).getJavascriptInterface("HelpPage");
        pageObject.close();
        ShadowLooper.idleMainLooper();

        assertNull(launcher.getSupportFragmentManager().findFragmentByTag("help_fragment"));
        assertTrue(!LauncherScreen.HELP.name().equals(launcher.getTopBackStackEntry().getName()));
    }
}
