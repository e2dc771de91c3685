package jp.co.telteno.android.bsreader.mode3.data;

/**
 * <b>境界方向用Enum</b></p>
 */
public enum Const$BoundDirection {
    /** 左 */
    LEFT,
    /** 右 */
    RIGHT;
}
