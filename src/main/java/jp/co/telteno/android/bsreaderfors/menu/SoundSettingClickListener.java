/*
 * Stores the sound option chosen in a list dialog. The clicked index picks an entry from the
 * "values" array in the supplied map. That entry is committed to shared preferences under
 * "sound_setting", and then the shown summary is refreshed.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.content.DialogInterface;
import android.os.Handler;

import java.util.Map;

class SoundSettingClickListener implements android.content.DialogInterface.OnClickListener {
	final MenuTop menuTop;
	final Map valuesMap;
	
	SoundSettingClickListener(MenuTop topArg, Map map) {
		menuTop = topArg;
		valuesMap = map;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Handler handler = new Handler();
		// Dismissal is posted rather than done inline, so it runs after this callback finishes.
		handler.post(new DismissDialogRunnable(this, dialog));
		
		String[] values = (String[])valuesMap.get("values");
		menuTop.m_sharedPref.edit().putString("sound_setting", values[which]).commit();
		menuTop.setSummary("sound_setting");
	}
	
}
