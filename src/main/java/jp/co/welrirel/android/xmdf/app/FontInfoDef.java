/*
 * Holds the constants for reader display settings: font type, ruby, bold, direction, margins, font
 * sizes, line and character pitch, telop speed and magnification. It also provides a float-to-int
 * rounding helper. The font size values are mutable statics collected into an index-ordered array,
 * which the FONT_INDEX_* constants select from. Everything is static, so callers use the class
 * without creating an instance.
 */
package jp.co.welrirel.android.xmdf.app;

import java.math.BigDecimal;

/**
 * Has only static members, so nothing here depends on instance state.
 */
public class FontInfoDef {

    /** ユーザフォント設定を表す定数 */
    public static final int FONT_USER = 0;

    /** システムフォント設定を表す定数 */
    public static final int FONT_SYSTEM = 1;

    /** 振り仮名無効を表す定数 */
    public static final boolean RUBY_DISABLE = false;

    /** 振り仮名有効を表す定数 */
    public static final boolean RUBY_ENABLE = true;

    /** ボールド無効を表す定数 */
    public static final boolean BOLD_DISABLE = false;

    /** ボールド有効を表す定数 */
    public static final boolean BOLD_ENABLE = true;

    /** バックライト無効を表す定数 */
    public static final boolean BACKLIGHT_DISABLE = false;

    /** バックライト有効を表す定数 */
    public static final boolean BACKLIGHT_ENBALE = true;

    /** バイブレーション無効を表す定数 */
    public static final boolean HARDWARE_VIBRATION_DISABLE = false;

    /** バイブレーション有効を表す定数 */
    public static final boolean HARDWARE_VIBRATION_ENBALE = true;

    /** FIT無効を表す定数 */
    public static final boolean FIT_DISABLE = false;

    /** FIT有効を表す定数 */
    public static final boolean FIT_ENABLE = true;

    /** 方向情報(水平)を表す定数 */
    public static final boolean DIRECTION_HORIZONTAL = false;

    /** 方向情報(垂直)を表す定数 */
    public static final boolean DIRECTION_VERTICAL = true;

    /** 段組み(水平)を表す定数 */
    public static final boolean MOTITYPE_HORIZONTAL = false;

    /** 段組み(垂直)を表す定数 */
    public static final boolean MOTITYPE_VERTICAL = true;

    /** マージン無を表す定数 */
    public static final int MARGIN_DISABLE = 0;

    /** マージン小を表す定数 */
    public static final int MARGIN_SMALL = 1;

    /** マージン中を表す定数 */
    public static final int MARGIN_MIDDLE = 2;

    /** マージン大を表す定数 */
    public static final int MARGIN_LARGE = 3;

    /** フォントサイズ 最小を表す定数 */
    public static final int FONT_DP_SIZE_SMALLEST = 12;

    /** フォントサイズ 小を表す定数 */
    public static final int FONT_DP_SIZE_SMALL = 15;

    /** フォントサイズ 中を表す定数 */
    public static final int FONT_DP_SIZE_NORMAL = 18;

    /** フォントサイズ 大を表す定数 */
    public static final int FONT_DP_SIZE_LARGE = 21;

    /** フォントサイズ 特大を表す定数 */
    public static final int FONT_DP_SIZE_LARGER = 24;

    /** フォントサイズ 超特大を表す定数 */
    public static final int FONT_DP_SIZE_LARGEST = 27;

    /** フォントサイズ X大を表す定数 */
    public static final int FONT_DP_SIZE_XLARGE = 30;

    /**
     * Continues the dp scale, which rises in steps of 3 from 12 to 33, one entry for each of the
     * eight size levels.
     */
    public static final int FONT_DP_SIZE_XLARGER = 33;


    /** フォントサイズ 最小を表す値 */
    public static int FONT_SIZE_SMALLEST = 16;

    /** フォントサイズ 小を表す値 */
    public static int FONT_SIZE_SMALL = 20;

    /** フォントサイズ 中を表す値 */
    public static int FONT_SIZE_NORMAL = 25;

    /** フォントサイズ 大を表す値 */
    public static int FONT_SIZE_LARGE = 32;

    /** フォントサイズ 特大を表す値 */
    public static int FONT_SIZE_LARGER = 42;

    /** フォントサイズ 超特大を表す値 */
    public static int FONT_SIZE_LARGEST = 52;

    /**
     * Continues the pixel-size scale past 42 and 52 in steps of 10, so XLARGE is 62.
     */
    public static int FONT_SIZE_XLARGE = 62;

    /**
     * The largest of the eight pixel sizes, 72, which index 7 of FONT_SIZE_INDEX_ARRAY selects.
     */
    public static int FONT_SIZE_XLARGER = 72;

    /**
     * The array is built once from the current FONT_SIZE_* values when the class initializes and
     * holds copies of those ints. Reassigning a FONT_SIZE_* field afterwards does not change the
     * array, and the array entries can be changed on their own. The element order matches the
     * FONT_INDEX_* constants, so FONT_INDEX_NORMAL (2) selects 25.
     */
    public static int[] FONT_SIZE_INDEX_ARRAY = {
    	FONT_SIZE_SMALLEST,
    	FONT_SIZE_SMALL,
    	FONT_SIZE_NORMAL,
    	FONT_SIZE_LARGE,
    	FONT_SIZE_LARGER,
    	FONT_SIZE_LARGEST,
    	FONT_SIZE_XLARGE,
    	FONT_SIZE_XLARGER
    };


    /** フォントサイズ設定で最小を表す定数 */
    public static final int FONT_INDEX_SAMLLEST = 0;

    /** フォントサイズ設定で小を表す定数 */
    public static final int FONT_INDEX_SAMLL = 1;

    /** フォントサイズ設定で中を表す定数 */
    public static final int FONT_INDEX_NORMAL = 2;

    /** フォントサイズ設定で大を表す定数 */
    public static final int FONT_INDEX_LARGE = 3;

    /** フォントサイズ設定で特大を表す定数 */
    public static final int FONT_INDEX_LARGER = 4;

    /** フォントサイズ設定で超特大を表す定数 */
    public static final int FONT_INDEX_LARGEST = 5;

    /**
     * Selects the seventh array entry, FONT_SIZE_XLARGE (62).
     */
    public static final int FONT_INDEX_XLARGE = 6;

    /**
     * The highest valid index; the array has eight entries, so any larger index is out of bounds.
     */
    public static final int FONT_INDEX_XLARGER = 7;


    /** 行間最小を表す定数 */
    public static final int LINE_PITCH_SMALLEST = 0;

    /** 行間小を表す定数 */
    public static final int LINE_PITCH_SMALL = 1;

    /** 行間中を表す定数 */
    public static final int LINE_PITCH_NORMAL = 2;

    /** 行間大を表す定数 */
    public static final int LINE_PITCH_LARGE = 3;

    /** 行間超大を表す定数 */
    public static final int LINE_PITCH_LARGEST = 4;

    /** 文字機能：等倍の大きさを表す定数 */
    public static final int CHAR_PITCH_SIZE = 0;

    /** 文字ピッチ最小を表す定数 */
    public static final int CHAR_PITCH_SMALLEST = 0;

    /** 文字ピッチ小を表す定数 */
    public static final int CHAR_PITCH_SMALL = 1;

    /** 文字ピッチ中を表す定数 */
    public static final int CHAR_PITCH_NORMAL = 2;

    /** 文字ピッチ大を表す定数 */
    public static final int CHAR_PITCH_LARGE = 3;

    /** 文字ピッチ超大を表す定数 */
    public static final int CHAR_PITCH_LARGEST = 4;

    /** テロップ設定で中を表す定数 */
    public static final int TELOP_NORMAL = 100;

    /** テロップ設定でゆっくりを表す定数 */
    public static final int TELOP_SLOWLY = 75;

    /** テロップ設定で速くを表す定数 */
    public static final int TELOP_QUICKLY = 125;

    /** 等倍設定 */
    public static final int MAGNIFY_NORMAL = 100;

    /** 二倍拡大の設定 */
    public static final int MAGNIFY_DOUBLE_SIZE = 200;

    /** 三倍拡大の設定 */
    public static final int MAGNIFY_TRIPLE_SIZE = 300;

    /** 上下左右マージンサイズ 左 */
    public static final int MARGIN_SIZE_LEFT = 10;

    /** 上下左右マージンサイズ 右 */
    public static final int MARGIN_SIZE_RIGHT = 10;

    /** 上下左右マージンサイズ 上 */
    public static final int MARGIN_SIZE_TOP = 20;

    /** 上下左右マージンサイズ 下 */
    public static final int MARGIN_SIZE_BOTTOM = 20;

    /** 行間サイズ 上 */
    public static final int LINE_PITCH_SIZE_TOP = 1;

    /** 行間サイズ 下 */
    public static final int LINE_PITCH_SIZE_BOTTOM = 1;


    /** floatを四捨五入してintに変換する */
    public static int FloatToInt(float a) {
        // new BigDecimal(float) takes the float's exact binary value, and HALF_UP rounds ties away
        // from zero. So 2.5f becomes 3, -2.5f becomes -3, and 2.4f becomes 2. A NaN or infinite
        // argument makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(a).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
    }
}
