/*
 * Shows the push-notification receive setting as a single toggle. The toggle starts from
 * PushSettings.isRemoteEnabled() and reports changes to PushCheckedChangeListener; on API 14 and
 * above it is looked up as a Switch, otherwise as a CheckBox. Both are CompoundButton, so one
 * listener type serves both paths.
 */
package jp.co.ixvano.ebook.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.push.PushSettings;

public class SettingPushFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contents = inflater.inflate(R.layout.setting_push, null);
        return contents;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // update view states
        setCheckbox(view, R.id.checkbox_receive, PushSettings.isRemoteEnabled(), new PushCheckedChangeListener(this));
        // A separate click listener is attached to the root view of the layout.
        view.setOnClickListener(new PushClickListener(this));
    }

    private void setCheckbox(View view, int id, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        // Switch exists only from API 14 (ICE_CREAM_SANDWICH), so the cast type follows the
        // running platform. The layout must provide a matching widget under that id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setCheckboxV14(view, id, isChecked, listener);
        } else {
            setCheckboxV8(view, id, isChecked, listener);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setCheckboxV14(View view, int id, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        Switch check = (Switch)view.findViewById(id);
        check.setChecked(isChecked);
        // The checked state is set before the listener is attached, so the initial value does not
        // trigger it.
        check.setOnCheckedChangeListener(listener);
    }

    private void setCheckboxV8(View view, int id, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox check = (CheckBox)view.findViewById(id);
        check.setChecked(isChecked);
        check.setOnCheckedChangeListener(listener);
    }

}
