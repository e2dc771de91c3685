/*
 * Holds one clipping outline read from page data: a header size, a frame number, a declared point
 * count and a list of points. Each inner Point keeps its raw short coordinates and reports them
 * shifted by the current offset of the Clipping that created it. Because of this, addMoveX,
 * addMoveY and clearMove translate the whole outline in one step without rewriting any stored
 * coordinate.
 */
package jp.co.telteno.android.bsreader.mode3.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>クリッピング情報</b>.
 */
public class Clipping implements IClipping {
    
    /** ヘッダサイズ */
    private short clippingHeaderSize;
    /** コマ番号 */
    private int clippingFrameNo;
    /** 点の数 */
    private byte clippingPointCount;
    /** クリッピング点リスト */
    private ArrayList clippingPointList;
    
    /**
     * This offset is added to every point by Clipping.Point.getX and getY. It is package-private
     * so points can read it.
     */
    float moveX = 0;
    /**
     * Vertical counterpart of moveX; it accumulates through addMoveY until clearMove resets it.
     */
    float moveY = 0;
    
    public Clipping() {
    }
    
    /**
     * ヘッダサイズを取得
     * @return ヘッダサイズ
     */
    public short getClippingHeaderSize() {
        return clippingHeaderSize;
    }
    /**
     * ヘッダサイズを設定
     * @param clippingHeaderSize ヘッダサイズ
     */
    public void setClippingHeaderSize(short clippingHeaderSize) {
        this.clippingHeaderSize = clippingHeaderSize;
    }
    /**
     * コマ番号を取得
     * @return コマ番号
     */
    public int getClippingFrameNo() {
        return clippingFrameNo;
    }
    /**
     * コマ番号を設定
     * @param clippingFrameNo コマ番号
     */
    public void setClippingFrameNo(int clippingFrameNo) {
        this.clippingFrameNo = clippingFrameNo;
    }
    /**
     * 点の数を取得
     * @return 点の数
     */
    public byte getClippingPointCount() {
        // The declared count is stored apart from the list and is not checked against the list's
        // size here; as a byte, it goes no higher than 127.
        return clippingPointCount;
    }
    /**
     * 点の数を設定
     * @param clippingPointCount 点の数
     */
    public void setClippingPointCount(byte clippingPointCount) {
        this.clippingPointCount = clippingPointCount;
    }
    /**
     * クリッピング範囲リストを取得
     * @return ：ArrayList：点のリスト
     */
    public ArrayList getClippingPointList() {
        return clippingPointList;
    }
    /**
     * クリッピング範囲リストを設定
     * @param clippingPointList クリッピング範囲リスト
     */
    public void setClippingPointList(ArrayList clippingPointList) {
        this.clippingPointList = clippingPointList;
    }
    
    @Override
    public List getPointList() {
        // Returns the same list object as getClippingPointList, not a copy, so changes made
        // through it affect this outline.
        return this.clippingPointList;
    }

    @Override
    public void addMoveX(float x) {
        // Offsets add up: addMoveX(5) then addMoveX(-2) leave moveX at 3, so a point with raw x 10
        // reports 13.
        moveX += x;
    }

    @Override
    public void addMoveY(float y) {
        moveY += y;
    }

    @Override
    public void clearMove() {
        // Resets both offsets, so every point reports its raw coordinates again.
        moveX = 0;
        moveY = 0;
    }

    /**
     * As a non-static inner class, a Point must be created as outline.new Point(), which binds it
     * to the outline whose offset it follows.
     */
    public class Point implements IClipping.IPoint {
        private short clippingPointX;
        private short clippingPointY;

        @Override
        public float getX() {
            // The short is widened to float before the offset is added, so a shifted value can
            // fall outside the short range without wrapping.
            return clippingPointX + clipping.moveX;
        }

        @Override
        public float getY() {
            return clippingPointY + clipping.moveY;
        }

        public void setClippingPointX(short clippingPointX) {
            this.clippingPointX = clippingPointX;
        }

        public void setClippingPointY(short clippingPointY) {
            this.clippingPointY = clippingPointY;
        }

        final Clipping clipping;

        public Point() {
            // Stores the enclosing outline explicitly; getX and getY read the offset through this
            // field.
            this.clipping = Clipping.this;
        }
    }
}
