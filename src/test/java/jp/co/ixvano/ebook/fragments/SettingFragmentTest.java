package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;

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
        stubhost.AppStart.freshPreferences();
        // System values a device always holds.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putLong(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000L);
        EBookNormalLauncher activity = Robolectric.buildActivity(EBookNormalLauncher.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        // The settings button of the action bar (action id 6).
        activity.onActionBarClick(6);
        ShadowLooper.idleMainLooper();
        SettingFragment fragment = (SettingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("frag_viewer_setting");
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        ListAdapter adapter = list.getAdapter();
        assertEquals(11, adapter.getCount());
        int rotate = positionOf(adapter, R.id.rotate_setting);
        assertEquals(activity.getString(R.string.setting_header_category_screen_rotate),
                ((SettingFragment.Header) adapter.getItem(rotate)).title.toString());
        // The rotation row shows the current choice from setting_auto_rotate_items.
        SettingFragment.HeaderAdapter.HeaderViewHolder holder =
                (SettingFragment.HeaderAdapter.HeaderViewHolder) list.getChildAt(rotate).getTag();
        assertTrue(holder.summary.getText().toString().startsWith("Current: "));

        // The row that marks the last read book starts checked, as the shelf takes an unset
        // value; a tap flips its checkbox, and the stored value follows it.
        int recent = positionOf(adapter, R.id.recent_read_setting);
        assertEquals("Mark the last read book", ((SettingFragment.Header) adapter.getItem(recent)).title.toString());
        View row = list.getChildAt(recent);
        list.performItemClick(row, recent, adapter.getItemId(recent));
        assertFalse(PreferenceStore.getBoolean("setting.recent", true));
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
