/*
 * Holds one decoded image plane as a plain bean: its placement and size, the block size it is cut
 * into, an attribute word, and raw offsets with the image and table bytes they lead to. Going by
 * the field comments, planeImgOff gives each image's offset and planeImg each image's bytes, but
 * no setter checks that their lengths match each other or the block grid. Every setter stores the
 * value or array reference exactly as given.
 */
package jp.co.telteno.android.bsreader.mode3.data;

/**
 * <b>プレーン情報</b>.
 * One image plane of a page: its rectangle, block grid and the encoded image blocks (row-major).
 */
public class PlaneData {

    /** プレーンサイズ */
    private int planeSize;

    /** X座標 */
    private short planeX;

    /** Y座標 */
    private short planeY;

    /** 幅 */
    private short planeWidth;

    /** 高さ */
    private short planeHeight;

    /** ブロック幅 */
    private short blockWidth;

    /** ブロック高さ */
    private short blockHeight;

    /** 属性 */
    private short planeAtr;

    /** テーブルへのオフセット */
    private int planeTblOff;

    /** 各画像へのオフセット */
    private int[] planeImgOff;

    /** 画像データ */
    private byte[][] planeImg;

    /** テーブル */
    private byte[] planeTbl;

    public int getPlaneSize() {
        return planeSize;
    }

    public void setPlaneSize(int planeSize) {
        this.planeSize = planeSize;
    }

    public short getPlaneX() {
        return planeX;
    }

    public void setPlaneX(short planeX) {
        this.planeX = planeX;
    }

    public short getPlaneY() {
        return planeY;
    }

    public void setPlaneY(short planeY) {
        this.planeY = planeY;
    }

    public short getPlaneWidth() {
        return planeWidth;
    }

    public void setPlaneWidth(short planeWidth) {
        this.planeWidth = planeWidth;
    }

    public short getPlaneHeight() {
        return planeHeight;
    }

    public void setPlaneHeight(short planeHeight) {
        this.planeHeight = planeHeight;
    }

    /**
     * Block width and height are kept as given; this class derives no block count from them and
     * the plane size.
     */
    public short getBlockWidth() {
        return blockWidth;
    }

    public void setBlockWidth(short blockWidth) {
        this.blockWidth = blockWidth;
    }

    public short getBlockHeight() {
        return blockHeight;
    }

    public void setBlockHeight(short blockHeight) {
        this.blockHeight = blockHeight;
    }

    public short getPlaneAtr() {
        return planeAtr;
    }

    public void setPlaneAtr(short planeAtr) {
        this.planeAtr = planeAtr;
    }

    public int getPlaneTblOff() {
        return planeTblOff;
    }

    public void setPlaneTblOff(int planeTblOff) {
        this.planeTblOff = planeTblOff;
    }

    /**
     * Offsets are ints while positions and sizes are shorts, so an offset can go past 32767.
     */
    public int[] getPlaneImgOff() {
        return planeImgOff;
    }

    public void setPlaneImgOff(int[] planeImgOff) {
        this.planeImgOff = planeImgOff;
    }

    /**
     * A two-level array: the outer index picks an image and the inner array holds its bytes.
     * Neither level is copied.
     */
    public byte[][] getPlaneImg() {
        return planeImg;
    }

    public void setPlaneImg(byte[][] planeImg) {
        this.planeImg = planeImg;
    }

    public byte[] getPlaneTbl() {
        return planeTbl;
    }

    public void setPlaneTbl(byte[] planeTbl) {
        this.planeTbl = planeTbl;
    }
}
