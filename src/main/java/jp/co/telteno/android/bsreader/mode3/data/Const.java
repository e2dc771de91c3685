package jp.co.telteno.android.bsreader.mode3.data;

/**
 * <b>共通定数クラス</b>.
 */
public class Const {
}
