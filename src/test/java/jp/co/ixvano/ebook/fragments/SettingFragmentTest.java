package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import stubhost.AppStart;
import stubhost.Host;

/** The settings screen: its list comes from the setting-headers XML that SettingFragment parses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class)
public class SettingFragmentTest {

    private static int positionOf(ListAdapter adapter, int id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((SettingFragment.Header) adapter.getItem(i)).id == id) {
                return i;
            }
        }
        throw new AssertionError("no header " + id);
    }

    @Test
    public void bookshelfSettingsListHeadersAndStoreATappedCheckbox() throws Exception {
        AppStart start = AppStart.begin();
        try {
            Host host = start.host;
            start.toShelf("1001");
            host.key("MENU");
            host.tap("Settings");
            SettingFragment fragment = (SettingFragment) ((EBookNormalLauncher) host.current())
                    .getSupportFragmentManager().findFragmentByTag("frag_viewer_setting");
            assertEquals(11, fragment.mAdapter.getCount());
            // The rotation row shows the current choice from setting_auto_rotate_items.
            assertTrue(host.screen(), host.screen().contains("Screen rotation\nCurrent: Rotate"));

            // The row that marks the last read book starts checked, as the shelf takes an unset
            // value; a tap flips its checkbox, and the stored value follows it.
            host.tap("Mark the last read book");
            assertFalse(PreferenceStore.getBoolean("setting.recent", true));
        } finally {
            start.stop();
        }
    }

    @Test
    public void viewerHeadersFollowTheContentType() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putInt(ExtraKeys.SETTING_FROM, SettingFragment.SETTING_FROM_VIEWER);
        args.putInt(ExtraKeys.CONTENT_FORMAT, 30);
        args.putLong(ExtraKeys.BOOK_TYPE, 10L);
        fragment.setArguments(args);
        // Added without a container: the rows of the XMDF viewer read the viewer activity.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "setting_fragment").commitNow();

        ListAdapter adapter = fragment.mAdapter;
        // supportType 1 (comics) stays enabled for a comic, 2 (novels) is disabled.
        assertTrue(adapter.isEnabled(positionOf(adapter, R.id.blink_setting)));
        assertFalse(adapter.isEnabled(positionOf(adapter, R.id.bold_setting)));
        assertTrue(adapter.isEnabled(positionOf(adapter, R.id.text_size_setting)));
    }
}
