/*
 * Wraps a character pitch array. The constructor rejects null and there is no setter, so
 * getCharPitch never returns null.
 */
package jp.co.welrirel.android.xmdf;

public class LtxCharPitchDataInfo {

	private int[] charPitch; // 文字間隔

	/**
	 * コンストラクタ
	 *
	 * @param charPitch
	 *            文字間隔の一覧
	 * @throws IllegalArgumentException
	 *             引数がnullの場合に発生。
	 */
	public LtxCharPitchDataInfo(int[] charPitch) {
		if (charPitch == null) {
			throw new IllegalArgumentException();
		}
		this.charPitch = charPitch;
	}

	public int[] getCharPitch() {
		return this.charPitch;
	}
}
