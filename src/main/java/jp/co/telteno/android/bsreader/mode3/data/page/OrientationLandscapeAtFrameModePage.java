/*
 * Landscape frame-mode page that reports zero vertical offset from center.
 */
package jp.co.telteno.android.bsreader.mode3.data.page;

/**
 * コマモード表示時 横向きの時
 *
 */
public class OrientationLandscapeAtFrameModePage extends FrameModePage {

	@Override
	public float getDiffYFromCenter(int m, int h) {
		return 0;
	}

}
