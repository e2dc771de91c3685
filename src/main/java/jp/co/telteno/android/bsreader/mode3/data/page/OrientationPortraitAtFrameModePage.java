package jp.co.telteno.android.bsreader.mode3.data.page;

/**
 * コマモード表示時 縦向きの時
 *
 */
public class OrientationPortraitAtFrameModePage extends FrameModePage {

}
