package jp.co.telteno.android.bsreader.mode3.data;

/**
 * <b>ページ開き方Enum</b></p>
 */
public enum Const$StartPagePosition {
    /** 左 */
    LEFT,
    /** 右 */
    RIGHT;
}
