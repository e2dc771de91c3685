/*
 * Saves which storage option is selected, stored under setting.storage as the radio button's index
 * among the group's children rather than as its view id.
 */
package jp.co.ixvano.ebook.fragments;

import android.widget.RadioGroup;

import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.util.DebugLog;

class StorageCheckedChangeListener implements RadioGroup.OnCheckedChangeListener
{
	final SettingStorage storageFragment;

	StorageCheckedChangeListener(SettingStorage storageFragment)
	{
		this.storageFragment = storageFragment;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		DebugLog.info(SettingStorage.TAG, "CDD onCheckedChanged() " + checkedId);
		int count = group.getChildCount();
		int position = -1;
		// With three buttons and the third one checked, position becomes 2. If the checked id
		// matches no child, as when the check is cleared with id -1, nothing is saved.
		for (int i = 0; i < count; i++)
		{
			if (group.getChildAt(i).getId() != checkedId)
			{
				continue;
			}
			position = i;
			break;
		}
		if (position < 0)
		{
			return;
		}
		PreferenceStore.putInt("setting.storage", position);
	}

}
