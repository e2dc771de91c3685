package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.common.CustomRadioGroupDialog;

/** The save-folder choice (request 11002): row 0 asks each time, other rows store a storage type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class)
public class SaveFolderSettingTest {

    private static CustomRadioGroupDialog show(FragmentActivity activity) {
        CustomRadioGroupDialog dialog = new CustomRadioGroupDialog();
        Bundle args = new Bundle();
        args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, R.string.save_folder_setting);
        args.putInt(ExtraKeys.CUSTOM_DIALOG_CONTENT, R.array.setting_save_folder_items);
        args.putInt(ExtraKeys.CUSTOM_DIALOG_SELECTION, 0);
        args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 11002);
        args.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.cancel);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "save_folder");
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    @Test
    public void aRowStoresItsStorageTypeAndClosesTheDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CustomRadioGroupDialog dialog = show(activity);

        dialog.getView().findViewById(2).performClick();

        assertFalse(PreferenceStore.getBoolean("setting.ask.storage", true));
        assertEquals(2, PreferenceStore.getInt("setting.storage", 1));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void theFirstRowAsksEachTime() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreferenceStore.putBoolean2("setting.ask.storage", false);
        CustomRadioGroupDialog dialog = show(activity);

        dialog.getView().findViewById(0).performClick();

        assertTrue(PreferenceStore.getBoolean("setting.ask.storage", false));
    }
}
