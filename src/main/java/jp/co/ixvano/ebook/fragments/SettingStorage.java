/*
 * Lets the user pick a storage location from a radio group. The group reports changes to
 * StorageCheckedChangeListener, and its initial selection comes from PreferenceStore.
 */
package jp.co.ixvano.ebook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.util.DebugLog;

public class SettingStorage extends Fragment {

    static final String TAG = SettingStorage.class.getSimpleName();

    private RadioGroup.OnCheckedChangeListener mSelectionListener = new StorageCheckedChangeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.info(TAG, "CDD onCreate() bundle " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.info(TAG, "CDD onCreateView() bundle " + savedInstanceState);
		View view = inflater.inflate(R.layout.setting_storage, null);

        // リスナーの設定
        RadioGroup group = (RadioGroup)view.findViewById(R.id.group_storage);
        // The listener is attached before check() below, so setting the initial selection also
        // fires it.
        group.setOnCheckedChangeListener(mSelectionListener);

        // 設定値の反映
        int current = PreferenceStore.getInt("setting.storage", 1);
        boolean askSD = PreferenceStore.getBoolean("setting.ask.storage", true);
        // While "setting.ask.storage" is true (its default), the first button is selected.
        // Otherwise the button at index "setting.storage" (default 1, the second button) is
        // selected, so that value must be a valid child index.
        if (askSD) {// 初回
            group.check(group.getChildAt(0).getId());
        } else {// 所定値
            group.check(group.getChildAt(current).getId());
        }
        return view;
    }

}
