/*
 * Test face data implementing IFaceData with fixed answers. Only the bound direction is settable
 * and read back; the safety frame, page-number mapping and double-page list are hard-coded, and
 * the other methods return 0, false or null, so callers exercising those paths see empty values.
 */
package jp.co.telteno.android.bsreader.mode3.test.data;

import java.util.ArrayList;
import java.util.List;

import jp.co.telteno.android.bsreader.mode3.data.Const.BoundDirection;
import jp.co.telteno.android.bsreader.mode3.data.Const.StartPagePosition;
import jp.co.telteno.android.bsreader.mode3.data.IFaceData;
import jp.co.telteno.android.bsreader.mode3.data.JumpTable;

/**
 * テスト用のフェースデータ。
 *
 */
public class FaceDataStub implements IFaceData{

    private BoundDirection boundDirection;
    private ArrayList doublePageNoList = null;

    @Override
    public short[] getSafetyFrame() {
        // A new array on each call, so a caller may change it without affecting later calls.
        return new short[]{320, 480};
    }

    @Override
    public int getTotalPageNo(int no) {
        // Identity mapping: page number no is reported as total page number no.
        return no;
    }

    @Override
    public int getPageMax() {
        return 0;
    }

    @Override
    public List getTotalPageTable() {
        return null;
    }

    @Override
    public List getDoublePageNoList() {
        // Always a new list holding only page 6.
        List list = new ArrayList();
        list.add(6);
        return list;
    }

    public void setDoublePageNoList(ArrayList list){
        this.doublePageNoList = list;
    }

    @Override
    public BoundDirection getBoundDirection() {
        // Null until setBoundDirection is called; BSBeanStub sets RIGHT right after construction.
        return this.boundDirection;
    }

    @Override
    public StartPagePosition getStartPagePosition() {
        return null;
    }

    public void setBoundDirection(BoundDirection boundDirection) {
        this.boundDirection = boundDirection;
    }

    @Override
    public String getWorkInfo() {
        return null;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public boolean isEnableStep(int no) {
        return false;
    }

    @Override
    public boolean isEnableStep() {
        return false;
    }

    @Override
    public JumpTable getJumpTable() {
        return null;
    }

    @Override
    public String getContentsId() {
        return null;
    }

}
