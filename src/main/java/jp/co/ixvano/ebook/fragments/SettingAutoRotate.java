/*
 * Settings screen with a two-choice radio group for auto rotation. The stored setting.autorotate
 * preference picks the child that starts checked, selection changes go to
 * SettingAutoRotateListener, and an optional link gets its own listener.
 */
package jp.co.ixvano.ebook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.util.DebugLog;

public class SettingAutoRotate extends Fragment {
	
	static final String TAG = SettingAutoRotate.class.getSimpleName();
	private RadioGroup.OnCheckedChangeListener mSelectionListener;
	
	/**
	 * constructor.
	 */
	public SettingAutoRotate() {
		super();
		// Built with the fragment, so the same listener instance is attached on every view
		// creation.
		mSelectionListener = new SettingAutoRotateListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.info(TAG, "CDD onCreate() bundle " + savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.info(TAG, "CDD onCreateView() bundle " + savedInstanceState);
		
		View mainArea = inflater.inflate(R.layout.setting_auto_rotate, null);
		
		RadioGroup group = (RadioGroup)mainArea.findViewById(R.id.group_auto_rotate);
		group.setOnCheckedChangeListener(mSelectionListener);

		/* select autorotate.
		 (PreferenceがBooleanのT/Fと逆なので1が選択される場合はfalse)
		 */
		boolean selected = PreferenceStore.getBoolean("setting.autorotate", false);
		Boolean objSelected = Boolean.valueOf(selected);
		// Stored true checks the first child (index 0), false the second (index 1); the group
		// needs at least two children.
		int autoRotateIdx = (objSelected)?0:1;
		View f = group.getChildAt(autoRotateIdx);
		// Checked after the listener is attached, so the listener also receives this initial
		// selection.
		group.check(f.getId());
		
		View link = mainArea.findViewById(R.id.link_auto_rotate);
		if (link != null) {
			link.setOnClickListener(new AutoRotateLinkListener(this));
		}
		
		return mainArea;
	}
}
