package jp.co.telteno.android.bsreader.mode3.data;

/**
 * The values are stored exactly as given. Nothing ties blankBitSize to the length of blankBit.
 */
public class BlankPageTable {

    /** 空白ページ数 */
    private short blankPageMax;

    /** 空白ビットサイズ */
    private short blankBitSize;

    /** 空白ビット配列 */
    private byte[] blankBit;

    /**
     * @return blankPageMax
     */
    public short getBlankPageMax() {
        return blankPageMax;
    }

    /**
     * @param blankPageMax セットする blankPageMax
     */
    public void setBlankPageMax(short blankPageMax) {
        this.blankPageMax = blankPageMax;
    }

    /**
     * @return blankBitSize
     */
    public short getBlankBitSize() {
        return blankBitSize;
    }

    /**
     * @param blankBitSize セットする blankBitSize
     */
    public void setBlankBitSize(short blankBitSize) {
        this.blankBitSize = blankBitSize;
    }

    /**
     * @return blankBit
     */
    public byte[] getBlankBit() {
        // Returns the array itself, not a copy, so changes made by the caller are seen here.
        return blankBit;
    }

    /**
     * @param blankBit セットする blankBit
     */
    public void setBlankBit(byte[] blankBit) {
        this.blankBit = blankBit;
    }
}
