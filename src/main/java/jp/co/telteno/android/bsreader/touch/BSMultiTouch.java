/*
 * Tracks a two-finger touch: it records both pointer positions, optionally mirrored, and their
 * midpoint at press time. Later it measures how far apart the fingers are now relative to that
 * press. getMultiMoveScale builds a temporary instance from the current event and compares the
 * squared distances, so setMultiPointPressed must have succeeded earlier for the ratio to mean
 * anything.
 */
package jp.co.telteno.android.bsreader.touch;

import android.view.MotionEvent;

public class BSMultiTouch {

	/* マルチポインタの座標　* */
	private float[][] m_ptMultiPoint;

	/* * マルチポインタの重心 * */
	private float[] m_dCenterPoint;

	/** コンストラクタ * */
	public BSMultiTouch() {
		// Row i holds pointer i; column 0 is x and column 1 is y.
		m_ptMultiPoint = new float[2][2];
		m_dCenterPoint = new float[2];
	}

	/** マルチポインタの座標値のセット * */
	private boolean setMultiPoint(MotionEvent me, int dispWidth, int dispHeight, boolean flipped) {

		boolean ret = false;
		final int pointerCount = me.getPointerCount();

		// Any count other than exactly two leaves the stored points untouched and returns false.
		if (pointerCount != 2) {
			//ポイント数が2でなければ処理しない
			return ret;
		}
		for (int i = 0; i < pointerCount; i++) {
			// Flipping mirrors both axes; with dispWidth 1080, x 100 becomes 980.
			m_ptMultiPoint[i][0] = flipped ? (dispWidth - me.getX(i)) : me.getX(i);
			m_ptMultiPoint[i][1] = flipped ? (dispHeight - me.getY(i)) : me.getY(i);
		}

		// 重心点を求める
		m_dCenterPoint[0] = (m_ptMultiPoint[0][0] + m_ptMultiPoint[1][0]) / 2;
		// Midpoint, e.g. pointers at x 100 and 300 give 200.
		m_dCenterPoint[1] = (m_ptMultiPoint[0][1] + m_ptMultiPoint[1][1]) / 2;

		return true;
	}

	/** プレス時のセットマルチポイント */
	public boolean setMultiPointPressed(MotionEvent me, int dispWidth, int dispHeight, boolean flipped) {
		// Must run on the second pointer's press to set the baseline used by getMultiMoveScale.
		return setMultiPoint(me, dispWidth, dispHeight, flipped);
	}

	/** マルチポインタの距離の２乗値取得 */
	private float getMultiDistance() {
		final float xLen = m_ptMultiPoint[0][0] - m_ptMultiPoint[1][0];
		final float yLen = m_ptMultiPoint[0][1] - m_ptMultiPoint[1][1];

		// Stays squared; getMultiMoveScale takes one square root of the ratio instead.
		return xLen * xLen + yLen * yLen;
	}

	/** マルチポインタの移動による変化率取得 */
	public float getMultiMoveScale(MotionEvent me, int dispWidth, int dispHeight, boolean flipped) {
		// 移動前の距離を取得
		float dDistanceBefore = 0;

		// A separate instance keeps this object's press-time points intact as the baseline.
		BSMultiTouch current = new BSMultiTouch();

		// 現在の距離を取得
		if (current.setMultiPoint(me, dispWidth, dispHeight, flipped)) {
			dDistanceBefore = getMultiDistance();
			float dDistanceAfter = current.getMultiDistance();
			// The square root of the squared-distance ratio is the distance ratio: 100 px apart at
			// press (10000) and 200 px now (40000) gives 2. A zero baseline or a pointer count
			// other than two yields 0.
			return (dDistanceBefore != 0) ? (float) Math.sqrt(dDistanceAfter / dDistanceBefore) : 0;
		}
		return 0;
	}

	// 重心点の取得
	public int[] getCenterPoint() {
		// Casting truncates toward zero, so 200.7 becomes 200.
		int[] point = {(int)m_dCenterPoint[0], (int)m_dCenterPoint[1]};
		return point;
	}

	/** ２点あるか */
	static public boolean chkMultiPoint(MotionEvent me) {
		return me.getPointerCount() == 2;
	}
}
