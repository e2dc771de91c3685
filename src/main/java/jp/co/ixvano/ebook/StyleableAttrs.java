package jp.co.ixvano.ebook;

/**
 * 自作のカスタムビュー向け定義
 * 
 * 
 */
public final class StyleableAttrs {

	/**
	 * {@link RotateImageView} 用定義<br>
	 * frameCount<br>
	 * duration
	 */
	public static final int[] RotateImageView = { 2130771969, 2130771970 };

	/**
	 * {@link RotateImageView} 用idxインデックス
	 */
	public static final int RotateImageView_frameCount = 0;

	/**
	 * {@link RotateImageView} 用idxインデックス
	 */
	public static final int RotateImageView_duration = 1;

	/**
	 * 設定クラス用定義<br>
	 * supportType<br>
	 * id<br>
	 * title<br>
	 * summary<br>
	 * contentTitle<br>
	 * contentShortTitle<br>
	 * icon<br>
	 * fragment<br>
	 * tag<br>
	 * checkable<br>
	 * visible
	 */
	public static final int[] SettingHeader = { 2130771971, 2130771972, 2130771973, 2130771974,
			2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980,
		2130771981 };

	/**
	 * {@link #SettingHeader} 用idxインデックス
	 */
	public static final int SettingHeader_supportType = 0;

	/**
	 * {@link #SettingHeader} 用idxインデックス
	 */
	public static final int SettingHeader_id = 1;
	
	/**
	 * {@link #SettingHeader} 用idxインデックス
	 */
	public static final int SettingHeader_title = 2;

	/**
	 * {@link #SettingHeader} 用idxインデックス
	 */
	public static final int SettingHeader_summary = 3;

	/**
	 * {@link #SettingHeader} 用idxインデックス
	 */
	public static final int SettingHeader_contentTitle = 4;

	/**
	 * {@link #SettingHeader} 用idxインデックス
	 */
	public static final int SettingHeader_contentShortTitle = 5;

	/**
	 * {@link #SettingHeader} 用idxインデックス
	 */
	public static final int SettingHeader_icon = 6;

	/**
	 * {@link #SettingHeader} 用idxインデックス
	 */
	public static final int SettingHeader_fragment = 7;

	/**
	 * {@link #SettingHeader} 用idxインデックス
	 */
	public static final int SettingHeader_tag = 8;

	/**
	 * {@link #SettingHeader} 用idxインデックス
	 */
	public static final int SettingHeader_checkable = 9;

	/**
	 * {@link #SettingHeader} 用idxインデックス
	 */
	public static final int SettingHeader_visible = 10;
}
