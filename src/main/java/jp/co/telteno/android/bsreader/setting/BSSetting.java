/*
 * Opens the app's default SharedPreferences and, unless the stored header signature and version
 * ints match fixed constants, overwrites them with a full set of defaults. Two helpers serve the
 * sound setting: one reverses the resource value list, the other finds a value's index in such a
 * list.
 */
package jp.co.telteno.android.bsreader.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class BSSetting {

	/**
	 * Returns a new array in reverse order, e.g. resource list ["a","b","c"] gives ["c","b","a"].
	 */
	public static String[] getSoundSettingValues(Resources res) {

		// 音のシェード値のリソースを取得し逆順にする。
		final String[] values = ResourceString.getResStringList(ResString.SETTINGS_SOUND_VALUE_LIST);
		final int len = values.length;
		String[] values_t = new String[len];
		for (int i = 0; i < len; i++) {
			values_t[len - i - 1] = values[i];
		}
		return values_t;
	}

	/**
	 * Linear search for the first equal entry; when nothing matches it returns 0, the same as a
	 * match at index 0.
	 */
	public static int getValueOfList(String value, String[] values) {

		int pos = 0;
		final int size = values.length;
		for (int i = 0; i < size; i++) {
			if (value.equals( values[i] ) == true) {
				pos = i;
				break;
			}
		}
		return pos;
	}




	/**
	 * Defaults are written only when the header check fails, so existing user choices survive.
	 */
	public static SharedPreferences createSetting(Context context, Resources res) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		// 設定の整合性を確認
		if (verifiSettiing(pref) == false) {
			// 設定のデフォルト値を入れる
			initSetting(pref, res);
		}
		return pref;
	}

	/**
	 * Missing keys read as 0, so a fresh install always fails; true only when all four ints match.
	 */
	private static boolean verifiSettiing(SharedPreferences pref) {

		int sig 		= pref.getInt(SettingKey.SIG, 0);
		int mjrVer 		= pref.getInt(SettingKey.MAJORVER,	0);
		int minVer 		= pref.getInt(SettingKey.MINORVER,	0);
		int rscVer 		= pref.getInt(SettingKey.RSVER, 	0);

		boolean flag = sig 		!= 859132738
					|| mjrVer 	!= 5
					|| minVer 	!= 3
					|| rscVer 	!= 0;

		return ! flag;
	}

	/**
	 * The header values written here must equal those verifiSettiing expects, or defaults would be
	 * rewritten on every call to createSetting.
	 */
	private static void initSetting(SharedPreferences pref, Resources res) {

		SharedPreferences.Editor edit = pref.edit();

		// ヘッダーの設定
		edit.putInt(SettingKey.SIG, 		859132738);
		edit.putInt(SettingKey.MAJORVER,	5);
		edit.putInt(SettingKey.MINORVER,	3);
		edit.putInt(SettingKey.RSVER, 		0);

		// Buildver
		edit.putInt(SettingKey.BUILDVER, 	10);

		// 初期設定
		edit.putString( SettingKey.SOUND, 		getSoundSettingValues(res)[2]);
		edit.putBoolean(SettingKey.USESOUND, 	true);
		edit.putBoolean(SettingKey.VIBRATION,	true);
		edit.putBoolean(SettingKey.BACKLIGHT, 	true);
		edit.putBoolean(SettingKey.STATUS_BAR, 	false);

		// commit writes synchronously, so the check in the next createSetting call sees these
		// values.
		edit.commit();
	}
}
