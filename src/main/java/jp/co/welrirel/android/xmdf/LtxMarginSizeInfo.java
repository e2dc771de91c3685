package jp.co.welrirel.android.xmdf;

public class LtxMarginSizeInfo {

	private int top; // 上マージン
	private int bottom; // 下マージン
	private int left; // 左マージン
	private int right; // 右マージン

	/**
	 * コンストラクタ
	 *
	 * @param top
	 *            上マージン
	 * @param bottom
	 *            下マージン
	 * @param left
	 *            左マージン
	 * @param right
	 *            右マージン
	 */
	public LtxMarginSizeInfo(int top, int bottom, int left, int right) {
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}

	public int getTop() {
		return this.top;
	}

	public int getBottom() {
		return this.bottom;
	}

	public int getLeft() {
		return this.left;
	}

	public int getRight() {
		return this.right;
	}
}
