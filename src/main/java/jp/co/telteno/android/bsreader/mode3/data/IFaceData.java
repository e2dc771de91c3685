package jp.co.telteno.android.bsreader.mode3.data;

import java.util.List;

import jp.co.telteno.android.bsreader.mode3.exception.BSParseException;

/**
 * <b>顔情報インタフェース</b>.
 * What the viewer reads from a book's face.bin.
 */
public interface IFaceData {

    JumpTable getJumpTable();

    /**
     * @param pageNo page number
     * @return the first display slot showing the page, or -1
     */
    int getTotalPageNo(int pageNo);

    /** @return page numbers (Integer) that are double pages */
    List getDoublePageNoList();

    Const.BoundDirection getBoundDirection();

    Const.StartPagePosition getStartPagePosition();

    String getWorkInfo();

    String getVersion();

    boolean isEnableStep();

    boolean isEnableStep(int tpageno);

    String getContentsId() throws BSParseException;

    /** @return {width, height} */
    short[] getSafetyFrame();

    int getPageMax();

    /** @return display slots (Integer page numbers, -1 blank) */
    List getTotalPageTable();
}
