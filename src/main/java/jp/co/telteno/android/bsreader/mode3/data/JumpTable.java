/*
 * Holds a jump table as a plain bean: an entry count, per-entry offsets, a block size and the list
 * of parsed entries. Nothing links these fields, so the count, the offset array length and the
 * list size agree only if the filling code sets them to match. The getters hand back the stored
 * array and list, not copies.
 */
package jp.co.telteno.android.bsreader.mode3.data;

import java.util.ArrayList;

/**
 * <b>ジャンプテーブル</b>.
 * The table of contents of face.bin.
 */
public class JumpTable {

    /** 項目数 */
    private short jumpTblCount;

    /** 項目へのオフセット */
    private int[] jumpTblOffset;

    /** ブロックサイズ */
    private short jumpTblSize;

    /** 項目リスト (JumpItemTable) */
    private ArrayList<JumpItemTable> jumpItemTableList;

    public short getJumpTblCount() {
        return jumpTblCount;
    }

    public void setJumpTblCount(short jumpTblCount) {
        this.jumpTblCount = jumpTblCount;
    }

    public int[] getJumpTblOffset() {
        return jumpTblOffset;
    }

    public void setJumpTblOffset(int[] jumpTblOffset) {
        this.jumpTblOffset = jumpTblOffset;
    }

    public short getJumpTblSize() {
        return jumpTblSize;
    }

    public void setJumpTblSize(short jumpTblSize) {
        this.jumpTblSize = jumpTblSize;
    }

    public ArrayList<JumpItemTable> getJumpItemTableList() {
        return jumpItemTableList;
    }

    public void setJumpItemTableList(ArrayList<JumpItemTable> jumpItemTableList) {
        this.jumpItemTableList = jumpItemTableList;
    }
}
