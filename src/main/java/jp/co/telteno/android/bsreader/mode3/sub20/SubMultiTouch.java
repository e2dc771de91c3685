/*
 * Tracks a two-finger touch and turns its movement into a zoom factor and a midpoint.
 * setMultiPointPressed stores both pointer positions and their midpoint from a two-pointer event.
 * getMultiMoveScale later reads a second event into a scratch instance and compares squared
 * distances, so setMultiPointPressed must run first for the stored starting points to mean
 * anything. getCenterPoint returns the midpoint kept from the last successful store, and
 * chkMultiPoint is a stateless test for exactly two pointers.
 */
package jp.co.telteno.android.bsreader.mode3.sub20;

import android.view.MotionEvent;

/**
 * マルチタッチ制御
 *
 */
public class SubMultiTouch {
    public static final int MULTITOUCH_VERSION = 5;
    /**
     * Same values as MotionEvent.ACTION_MASK, ACTION_POINTER_DOWN and ACTION_POINTER_UP; none of
     * them is read in this class.
     */
    public static final int ACTION_MASK        = 0xff;
    public static final int ACTION_POINTER_DOWN = 5;
    public static final int ACTION_POINTER_UP   = 6;
    /**
     * Coordinates indexed as [pointer index][0 = x, 1 = y], holding only the first two pointers.
     */
    private float[][] m_ptMultiPoint;
    private float[] m_dCenterPoint;

    public SubMultiTouch() {
        m_ptMultiPoint = new float[2][2];
        m_dCenterPoint = new float[2];
    }

    /**
     * 2点の座標をセット.
     * @param event イベント情報
     * @return 結果
     */
    private boolean setMultiPoint(MotionEvent event)
    {
        int nPointCount;

        nPointCount = event.getPointerCount();
        // Events with one pointer, or three or more, leave the stored points and midpoint
        // unchanged and report false.
        if (nPointCount == 2) {
            for (int nCnt=0; nCnt<nPointCount; nCnt++) {
                m_ptMultiPoint[nCnt][0] = event.getX(nCnt);
                m_ptMultiPoint[nCnt][1] = event.getY(nCnt);
            }
            // 中心点を設定
            m_dCenterPoint[0] = ((m_ptMultiPoint[0][0] + m_ptMultiPoint[1][0]) / 2.0f);
            m_dCenterPoint[1] = ((m_ptMultiPoint[0][1] + m_ptMultiPoint[1][1]) / 2.0f);
            return true;
        }

        return false;
    }

    /**
     * マルチタッチ押下時処理（座標設定）.
     * @param event イベント情報
     * @return 結果
     */
    public boolean setMultiPointPressed(MotionEvent event)
    {
        return setMultiPoint(event);
    }

    /**
     * 2本指のタッチポイント間の距離の自乗を測定.
     * @return 距離の自乗
     */
    private float getMultiDistance()
    {
        float nSubX, nSubY;

        nSubX = m_ptMultiPoint[0][0] - m_ptMultiPoint[1][0];
        nSubY = m_ptMultiPoint[0][1] - m_ptMultiPoint[1][1];
        // Squared distance, so no square root is taken here; points (0,0) and (3,4) give 25.
        return nSubX * nSubX + nSubY * nSubY;
    }

    /**
     * 2本指の移動による距離の変化を逆算
     * @param event イベント情報
     * @return 倍率
     */
    public float getMultiMoveScale(MotionEvent event)
    {
        float nOrgDistance, nMoveDistance;
        SubMultiTouch multiTouchMove;
        float scale = 0.0f;

        // A fresh instance holds the moved positions so this instance's stored starting points are
        // not overwritten.
        multiTouchMove = new SubMultiTouch();
        if (multiTouchMove.setMultiPoint(event) == true) {
            nOrgDistance = getMultiDistance();
            nMoveDistance = multiTouchMove.getMultiDistance();

            // Guards the division when both starting fingers were at the same point; scale then
            // stays 0, as it does for a non-two-pointer event, so 0 means no usable ratio.
            if (nOrgDistance != 0.0f) {
                // The square root of the ratio of squared distances equals the ratio of distances:
                // start 25 and now 100 gives sqrt(4) = 2, fingers twice as far apart.
                scale = (float) Math.sqrt((nMoveDistance / nOrgDistance));
            }
        }
        return scale;
    }

    /**
     * 2点の中心点を取得.
     * @return 中心点
     */
    public int[] getCenterPoint()
    {
        // The cast truncates toward zero, so a midpoint of 12.7 becomes 12; before any successful
        // store this is {0, 0}.
        return new int[] {(int)m_dCenterPoint[0], (int)m_dCenterPoint[1]};
    }

    /**
     * 2重検出チェック.
     * @param event イベント情報
     * @return 結果
     */
    public static boolean chkMultiPoint(MotionEvent event)
    {
        int nPointCount;

        nPointCount = event.getPointerCount();
        if (nPointCount != 2) {
            return false;
        }
        return true;
    }
}
