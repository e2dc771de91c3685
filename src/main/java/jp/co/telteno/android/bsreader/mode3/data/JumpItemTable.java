/*
 * Holds one jump table entry as a plain bean: the page and frame it points to, and its label. The
 * label length is stored apart from the label and is not recomputed when the label is set, so the
 * caller must keep both setters in step.
 */
package jp.co.telteno.android.bsreader.mode3.data;

/**
 * <b>ジャンプ項目</b>.
 * One table of contents entry: target page and frame, and its title.
 */
public class JumpItemTable {

    /** ページ番号 */
    private short pageNumber;

    /** コマ番号 */
    private short frameNumber;

    /** 文字列長 */
    private short jumpStrLen;

    /** 文字列 */
    private String jumpStr;

    public short getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(short pageNumber) {
        this.pageNumber = pageNumber;
    }

    public short getFrameNumber() {
        return frameNumber;
    }

    public void setFrameNumber(short frameNumber) {
        this.frameNumber = frameNumber;
    }

    public short getJumpStrLen() {
        return jumpStrLen;
    }

    public void setJumpStrLen(short jumpStrLen) {
        this.jumpStrLen = jumpStrLen;
    }

    public String getJumpStr() {
        return jumpStr;
    }

    public void setJumpStr(String jumpStr) {
        this.jumpStr = jumpStr;
    }
}
