/*
 * Accepts clicks for the push settings fragment and takes no action on them.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

class PushClickListener implements View.OnClickListener
{
	final SettingPushFragment pushFragment;

	PushClickListener(SettingPushFragment pushFragment)
	{
		this.pushFragment = pushFragment;
	}

	public void onClick(View view)
	{
	}
}
