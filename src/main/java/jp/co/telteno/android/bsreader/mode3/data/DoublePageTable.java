package jp.co.telteno.android.bsreader.mode3.data;

/**
 * The values are stored exactly as given. Nothing ties doubleBitSize to the length of doubleBit.
 */
public class DoublePageTable {

    /** 見開きページ数 */
    private short doublePageMax;

    /** 見開きビットサイズ */
    private short doubleBitSize;

    /** 見開きビット配列 */
    private byte[] doubleBit;

    /**
     * @return doublePageMax
     */
    public short getDoublePageMax() {
        return doublePageMax;
    }

    /**
     * @param doublePageMax セットする doublePageMax
     */
    public void setDoublePageMax(short doublePageMax) {
        this.doublePageMax = doublePageMax;
    }

    /**
     * @return doubleBitSize
     */
    public short getDoubleBitSize() {
        return doubleBitSize;
    }

    /**
     * @param doubleBitSize セットする doubleBitSize
     */
    public void setDoubleBitSize(short doubleBitSize) {
        this.doubleBitSize = doubleBitSize;
    }

    /**
     * @return doubleBit
     */
    public byte[] getDoubleBit() {
        // Returns the array itself, not a copy, so changes made by the caller are seen here.
        return doubleBit;
    }

    /**
     * @param doubleBit セットする doubleBit
     */
    public void setDoubleBit(byte[] doubleBit) {
        this.doubleBit = doubleBit;
    }
}
