/*
 * Wraps line pitch entries. Null is refused at construction, so the getter never returns null, but
 * the elements are unchecked and the array is shared, not copied.
 */
package jp.co.welrirel.android.xmdf;

public class LtxLinePitchDataInfo {

	private LtxLinePitchSizeInfo[] linePitchSizeInfo; // 行間隔情報

	/**
	 * コンストラクタ
	 *
	 * @param linePitchSizeInfo
	 *            行間隔情報
	 * @throws IllegalArgumentException
	 *             引数がnullの場合に発生。
	 */
	public LtxLinePitchDataInfo(LtxLinePitchSizeInfo[] linePitchSizeInfo) {
		if (linePitchSizeInfo == null) {
			throw new IllegalArgumentException();
		}
		this.linePitchSizeInfo = linePitchSizeInfo;
	}

	public LtxLinePitchSizeInfo[] getLinePitchSizeInfo() {
		return this.linePitchSizeInfo;
	}
}
