package jp.co.telteno.android.bsreader.mode3.data;

/**
 * <b>ステップ存在ページテーブル</b>.
 * One bit a page: the page has frames (step mode) to parse.
 */
public class StepExistPageTable {

    /** ステップ存在ビットサイズ */
    private short stepExistBitSize;

    /** ステップ存在ビット配列 */
    private byte[] stepExistBit;

    public short getStepExistBitSize() {
        return stepExistBitSize;
    }

    public void setStepExistBitSize(short stepExistBitSize) {
        this.stepExistBitSize = stepExistBitSize;
    }

    public byte[] getStepExistBit() {
        return stepExistBit;
    }

    public void setStepExistBit(byte[] stepExistBit) {
        this.stepExistBit = stepExistBit;
    }
}
