/*
 * Preference key names: five RSHEAD_ header keys that BSSetting stamps and checks, and five keys
 * for the user's sound, vibration, backlight and status-bar choices.
 */
package jp.co.telteno.android.bsreader.setting;

public interface SettingKey {

	public static final String SIG 		= "RSHEAD_SIG";

	public static final String MAJORVER	= "RSHEAD_MAJORVER";

	public static final String	MINORVER= "RSHEAD_MINORVER";

	public static final String	RSVER	= "RSHEAD_RSVER";

	/**
	 * Written by initSetting but not compared in verifiSettiing, so a differing value never
	 * triggers a reset.
	 */
	public static final String	BUILDVER= "RSHEAD_BUILDVER";

	/**<summary>常に音のON/OFF</summary> */

	public static final String	USESOUND= "sound_enable_setting";

	/*<summary>音のバランス</summary> */

	public static final String	SOUND = "sound_setting";

	/** <summary>バイブレータの有無</summary>**/

	public static final String	VIBRATION ="vibration_setting";

	/** <summary>バックライトの有無</summary>**/

	public static final String	BACKLIGHT ="backlight_setting";

	/** <summary>ステータスバー表示設定</summary>  */

	public static final String	STATUS_BAR ="status_bar_setting";
}
