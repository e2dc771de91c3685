/*
 * Test clipping that keeps a point list and one offset shared by every point. PointStub is an
 * inner class, so each point adds its owner's current moveX and moveY when read. addMoveX and
 * addMoveY accumulate, and clearMove returns every point to its stored position.
 */
package jp.co.telteno.android.bsreader.mode3.test.data;

import java.util.List;

import jp.co.telteno.android.bsreader.mode3.data.IClipping;

/**
 * テスト用クリッピング情報 (used by FrameStub): a list of points moved together by an offset.
 */
public class ClippingStub implements IClipping {

    private List pointList;

    float moveX = 0;
    float moveY = 0;

    public void setPointList(List pointList) {
        this.pointList = pointList;
    }

    @Override
    public List getPointList() {
        return pointList;
    }

    @Override
    public void addMoveX(float x) {
        moveX += x;
    }

    @Override
    public void addMoveY(float y) {
        moveY += y;
    }

    @Override
    public void clearMove() {
        moveX = 0;
        moveY = 0;
    }

    public class PointStub implements IClipping.IPoint {
        private float x;
        private float y;

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        @Override
        public float getX() {
            // Example: with x 10, after addMoveX(3) twice this returns 16; after clearMove it
            // returns 10.
            return x + moveX;
        }

        @Override
        public float getY() {
            return y + moveY;
        }
    }
}
