/*
 * Holds one line pitch as two ints, one for vertical and one for horizontal writing. Values are
 * stored unchecked, so zero or negative pitches pass through.
 */
package jp.co.welrirel.android.xmdf;

public class LtxLinePitchSizeInfo {

	private int vertical; // 縦書きの行間隔
	private int horizontal; // 横書きの行間隔

	/**
	 * コンストラクタ
	 *
	 * @param vertical
	 *            縦書きの行間隔
	 * @param horizontal
	 *            横書きの行間隔
	 */
	public LtxLinePitchSizeInfo(int vertical, int horizontal) {
		this.vertical = vertical;
		this.horizontal = horizontal;
	}

	public int getVertical() {
		return this.vertical;
	}

	public int getHorizontal() {
		return this.horizontal;
	}
}
