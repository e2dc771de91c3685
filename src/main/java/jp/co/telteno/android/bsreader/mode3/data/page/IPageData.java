package jp.co.telteno.android.bsreader.mode3.data.page;

import java.util.List;

import jp.co.telteno.android.bsreader.graphics.Image;

// ページデータ保持インターフェース
public interface IPageData {
	public int getNo();
	/**
	 * This is a raw List, like IPage.getFrameList; the element type is not enforced here.
	 */
	public List getFrameList();
	public Image getImage();
	public void clear();
}
