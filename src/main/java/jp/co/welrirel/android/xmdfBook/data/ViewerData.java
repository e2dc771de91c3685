/*
 * Holds viewer constants: text colour choices, volume levels from 0.25 to 5 with VOLUME_NORMAL at
 * 1, the content manager's package and activity names, and resource ids for an exception dialog.
 * getBgColor converts a text colour to a background colour through a static BgColorMap built when
 * the class loads.
 */
package jp.co.welrirel.android.xmdfBook.data;

import android.graphics.Color;

import java.util.HashMap;

import jp.co.ixvano.ebook.R;

/**
 * データクラス
 */
public class ViewerData {

    /**
     * 黒指定
     */
    public static final int COLOR_NORMAL = Color.BLACK;

    /**
     * 赤指定
     */
    public static final int COLOR_RED = Color.RED;

    /**
     * 緑指定
     */
    public static final int COLOR_GREEN = 0xFF00FF00;

    /**
     * 淡いよもぎ
     */
    private static final int COLOR_OPARIN_GREEN = 0xFFCCFFCC;

    /**
     * (黒→白,赤→黒,緑→淡いよもぎ)発色変換マップ
     */
    private static final HashMap COLOR_MAP = new BgColorMap();

    /**
     * 音量ミュート
     */
    public static final boolean VOLUME_MUTE = true;

    /**
     * 音量絶大
     */
    public static final float VOLUME_LARGEST = 5;

    /**
     * 音量大
     */
    public static final float VOLUME_LARGE = 2;

    /**
     * 音量標準
     */
    public static final float VOLUME_NORMAL = 1;

    /**
     * 音量小
     */
    public static final float VOLUME_SAMLL = 0.5f;

    /**
     * 音量絶小
     */
    public static final float VOLUME_SAMLLEST = 0.25f;

    /**
     * コンテンツマネージャのパッケージ文字列
     */
    public static final String CONTENTS_MANAGER_PACKAGE_NAME = "jp.co.welrirel.android.cm";

    /**
     * コンテンツマネージャのメインクラス文字列
     */
    public static final String CONTENTS_MANAGER_MAIN_CLASS_NAME =
        "jp.co.welrirel.android.cm.main.view.ContentManagerActivity";

    /**
     * 例外発生ダイアログボタンID
     */
    public static final int EXCEPTIOPN_DIALOG_BUTTON_ID = R.string.button_ok;

    /**
     * 例外発生ダイアログメッセージID
     */
    public static final int EXCEPTIOPN_DIALOG_MESSAGE_ID = R.string.message_exception_finish;

    /**
     * 背景色取得
     * @param bgColor 背景色
     * @return Integer Java側背景色
     */
    public static Integer getBgColor(int bgColor) {
        // The int is autoboxed to Integer for the lookup, so only COLOR_NORMAL, COLOR_RED or
        // COLOR_GREEN give a value and any other colour returns null. Example: Color.RED yields
        // Color.BLACK, and Color.BLUE yields null.
        return (Integer) COLOR_MAP.get(bgColor);
    }

}
