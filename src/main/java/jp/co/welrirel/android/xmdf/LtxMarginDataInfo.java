/*
 * Wraps margin entries. A null array is refused with IllegalArgumentException, so
 * getMarginSizeInfo never returns null, yet the entries themselves are unchecked and the array is
 * kept by reference.
 */
package jp.co.welrirel.android.xmdf;

public class LtxMarginDataInfo {

	private LtxMarginSizeInfo[] marginSizeInfo; // マージン情報

	/**
	 * コンストラクタ
	 *
	 * @param marginSizeInfo
	 *            マージン情報
	 * @throws IllegalArgumentException
	 *             引数がnullの場合に発生。
	 */
	public LtxMarginDataInfo(LtxMarginSizeInfo[] marginSizeInfo) {
		if (marginSizeInfo == null) {
			throw new IllegalArgumentException();
		}
		this.marginSizeInfo = marginSizeInfo;
	}

	public LtxMarginSizeInfo[] getMarginSizeInfo() {
		return this.marginSizeInfo;
	}
}
