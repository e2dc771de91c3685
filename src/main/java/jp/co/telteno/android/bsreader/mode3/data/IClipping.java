package jp.co.telteno.android.bsreader.mode3.data;

import java.util.List;

/**
 * <b>クリッピング情報インタフェース</b>.
 * The clipping mask of a frame: its points, moved together by an offset.
 */
public interface IClipping {

    /**
     * クリッピング点リストを取得.
     * @return points (IPoint)
     */
    List getPointList();

    void addMoveX(float x);

    void addMoveY(float y);

    void clearMove();

    /**
     * クリッピング点.
     */
    interface IPoint {
        float getX();

        float getY();
    }
}
