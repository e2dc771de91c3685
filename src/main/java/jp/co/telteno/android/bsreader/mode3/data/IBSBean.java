package jp.co.telteno.android.bsreader.mode3.data;

import jp.co.telteno.android.bsreader.mode3.data.page.IPageData;
import jp.co.telteno.android.bsreader.mode3.exception.BSFileIOException;

/**
 * <b>コンテンツ取得インタフェース</b>.
 * Gives the face and page data of a book by contents ID.
 */
public interface IBSBean {

    IFaceData getFaceData(String contentsId) throws BSFileIOException;

    IPageData getPageData(String contentsId, int pageNo) throws BSFileIOException;

    int getMaxPage(String contentsId);
}
