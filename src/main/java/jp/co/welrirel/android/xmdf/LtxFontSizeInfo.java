package jp.co.welrirel.android.xmdf;

public class LtxFontSizeInfo {

	private int width; // 文字幅
	private int height; // 文字高さ

	/**
	 * コンストラクタ
	 *
	 * @param width
	 *            文字幅
	 * @param height
	 *            文字高さ
	 */
	public LtxFontSizeInfo(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}
}
