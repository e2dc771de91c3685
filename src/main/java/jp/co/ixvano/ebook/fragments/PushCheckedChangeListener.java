/*
 * Turns remote push notifications on or off to match the switch.
 */
package jp.co.ixvano.ebook.fragments;

import android.widget.CompoundButton;

import jp.co.ixvano.ebook.push.PushSettings;

class PushCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	final SettingPushFragment pushFragment;

	PushCheckedChangeListener(SettingPushFragment pushFragment)
	{
		this.pushFragment = pushFragment;
	}

	public void onCheckedChanged(CompoundButton view, boolean isChecked)
	{
		// PUSH通知を設定する
		PushSettings.setRemoteEnabled(isChecked);
		// Sync is called only after the new enabled value has been set.
		PushSettings.sync();
	}
}
