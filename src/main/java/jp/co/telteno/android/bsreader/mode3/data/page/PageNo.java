/*
 * Keeps the reader's current page number and page bounds as static state guarded by the class
 * lock, and turns the binding direction into page arithmetic: with LEFT binding the next page is
 * the lower number. The frame searches ask PageManager for pages by index and count a page only
 * when it has a non-null, non-empty frame list, returning -1 when none is found.
 */
package jp.co.telteno.android.bsreader.mode3.data.page;

import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.data.Const;

/**
 * ページ管理.
 * 
 */
public class PageNo {
	/** 方向.            左綴じか右綴じか */
	public static Const.BoundDirection boundDirection;
	
	/** 現在のページNo */
	private static int current = 0;
	public static synchronized int getCurrent()              {return current;}
	public static synchronized void setCurrent(int value)    {current = value;}
	
	/** 次のページNo. 右綴じと左綴じで加減算逆. */
	public static synchronized int getNext() {return (boundDirection == Const.BoundDirection.LEFT) ? current -1 : current +1;}
	
	/**
	 * 現在表示中ページより後に1ファイルでもデータが残ってるか
	 * @return そのときのページNo or 全ページ分ないとき-1
	 */
	public static synchronized int hasFramePageNoAfterCurrent() {
		return hasFramePageNoAfter(PageNo.current);
	}
	
	/**
	 * 指定ページより後に1ファイルでもデータが残ってるか
	 * @param pageNo ここより後を探す
	 * @return そのときのページNo or 全ページ分ないとき-1
	 */
	private static synchronized int hasFramePageNoAfter(int pageNo) {
		int pos = -1;
		
		// 不正値チェック
		int availableNum = PageNo.max - pageNo;	// 探す範囲ができればOK
		if (availableNum <= 0) {
			return pos;
		}
		
		PageManager mng = PageManager.getInstance();
		IPage p;
		for (int i=1; i<=availableNum; i++) {
			p = mng.getAt(pageNo +i);
			if (p != null && p.getFrameList() != null && !p.getFrameList().isEmpty()) {
				pos = pageNo +i;
				break;
			}
		}
		
		return pos;
	}
	
	/**
	 * 現在表示中ページより前に1ファイルでもデータが残ってるか
	 * @return そのときのページNo or 全ページ分ないとき-1
	 */
	public static synchronized int hasFramePageNoBeforeCurrent() {
		int pos = -1;
		
		// 不正値チェック
		if (PageNo.current <= 0) {
			return pos;
		}
		
		PageManager mng = PageManager.getInstance();
		IPage p;
		// Walks downward from the page before current to page 0, so the nearest earlier page with
		// frames wins.
		for (int i=PageNo.current -1; i>=0; i--) {
			p = mng.getAt(i);
			if (p != null && p.getFrameList() != null && !p.getFrameList().isEmpty()) {
				pos = i;
				break;
			}
		}
		
		return pos;
	}
	
	/** 次の次のページNo. 右綴じと左綴じで加減算逆. */
	public static synchronized int nextTwo() {return (boundDirection == Const.BoundDirection.LEFT) ? current -2 : current +2;}
	
	/** 前の前のページNo. 右綴じと左綴じで加減算逆. */
	public static synchronized int prevTwo() {return (boundDirection == Const.BoundDirection.LEFT) ? current +2 : current -2;}
	
	/** 前のページNo. 右綴じと左綴じで加減算逆. */
	public static synchronized int getPrev() {return (boundDirection == Const.BoundDirection.LEFT) ? current +1 : current -1;}
	
	/** 最大ページNo. */
	public static int max = 0;
	
	/** 本来のTotalページ数. */
	public static int totalMax = 0;
	
	/**
	 * 先頭のページNo.<br/>
	 * 終端化済みなら単純に0<br/>
	 * そうでなければ先頭からフレームを持つ最初のページを探す
	 */
	public static int getTop(boolean isFinalized) {
		int first = 0;
		
		if (isFinalized) {
			// 終端化済みなら先頭固定
			
		} else {
			// Starting from -1 makes the search cover page 0 through max, so page 0 itself is
			// checked.
			first = PageNo.hasFramePageNoAfter(-1);
		}
		
		return first;
	}
}
