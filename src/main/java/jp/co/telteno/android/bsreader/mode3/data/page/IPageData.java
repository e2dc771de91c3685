package jp.co.telteno.android.bsreader.mode3.data.page;

import java.util.List;

import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.mode3.data.IFrame;

// ページデータ保持インターフェース
public interface IPageData {
	public int getNo();
	/**
	 * The page's frames (IFrame); implementations may return it as a raw List.
	 */
	public List<IFrame> getFrameList();
	public Image getImage();
	public void clear();
}
