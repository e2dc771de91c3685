package jp.co.ixvano.ebook.multidevice;

import java.io.Serializable;

/**
 * BSReader のしおり情報<br>
 */
public class BsBookMarkObject implements Serializable {

	/**
	 * Division values are auto=0, manual=1 and unread=2. The half and frame fields use -1 to mean
	 * "not used".
	 */
	private static final long serialVersionUID = 8750589173388622622L;
	
	/**
	 * 自動しおりであることを示す区分値.
	 */
	public static final int AUTO_BOOKMARK_DIV = 0;
	/**
	 * 手動しおりであることを示す区分値.
	 */
	public static final int MANUAL_BOOKMARK_DIV = 1;
	/**
	 * 未読しおりであることを示す区分値.
	 */
	public static final int NOTREAD_BOOKMARK_DIV = 2;
	/**
	 * 先頭半ページが表示されていたことを示す表示半ページNo.
	 */
	public static final int FIRST_HALF = 1;
	
	/**
	 * 後半半ページが表示されていたことを示す表示半ページNo.
	 */
	public static final int SECOND_HALF = 2;
	
	/**
	 * 表示半ページを使用しないことを示す値.
	 */
	public static final int NONUSE_HALF_NO = -1;
	/**
	 * フレーム番号を使用しないことを示す値.
	 */
	public static final int NONUSE_FRAME_NO = -1;

	/** BsReader機能: しおりID */
	private Integer bsReaderBookmarkId;
	/** 区分値<br>
	自動しおり = 0<br>
	手動しおり = 1<br>
	未読しおり = 2 */
	private Integer bookmarkDiv;
	/** コンテンツID */
	private String contentsId;
	/** ページ番号 */
	private Integer pageNo;
	/** 表示半ページ<br>
	先頭ページ = 1<br>
	後半ページ = 2<br>
	<br>
	単一ページ位置の場合: -1 */
	private Integer showingHalf;
	/** フレーム番号<br>
	<br>
	フレーム位置の場合: 0..<br>
	単一ページ位置の場合: -1 */
	private Integer frameNo;
	/** 設定日時 */
	private String registerDatetime;
	/** ストアのコンテンツID */
	private String storeContentsId;
	/** ユーザ番号 */
	private String userNo;
	
	/**
	 * getBsReaderBookmarkId
	 * 
	 * @return bsReaderBookmarkId
	 */
	public Integer getBsReaderBookmarkId() {
		// All fields are boxed, so an unset value is null rather than 0. Unboxing one without a
		// null check throws.
		return bsReaderBookmarkId;
	}
	
	/**
	 * setBsReaderBookmarkId
	 * 
	 * @param bsReaderBookmarkId
	 */
	public void setBsReaderBookmarkId(Integer bsReaderBookmarkId) {
		this.bsReaderBookmarkId = bsReaderBookmarkId;
	}
	
	/**
	 * getBookmarkDiv
	 * 
	 * @return bookmarkDiv
	 */
	public Integer getBookmarkDiv() {
		return bookmarkDiv;
	}
	
	/**
	 * setBookmarkDiv
	 * 
	 * @param bookmarkDiv
	 */
	public void setBookmarkDiv(Integer bookmarkDiv) {
		// Only 0, 1 and 2 are defined. The setter neither checks the range nor rejects null.
		this.bookmarkDiv = bookmarkDiv;
	}

	
	/**
	 * getContentsId
	 * 
	 * @return contentsId
	 */
	public String getContentsId() {
		return contentsId;
	}

	
	/**
	 * setContentsId
	 * 
	 * @param contentsId
	 */
	public void setContentsId(String contentsId) {
		this.contentsId = contentsId;
	}

	
	/**
	 * getPageNo
	 * 
	 * @return pageNo
	 */
	public Integer getPageNo() {
		return pageNo;
	}

	
	/**
	 * setPageNo
	 * 
	 * @param pageNo
	 */
	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	
	/**
	 * getShowingHalf
	 * 
	 * @return showingHalf
	 */
	public Integer getShowingHalf() {
		return showingHalf;
	}

	
	/**
	 * setShowingHalf
	 * 
	 * @param showingHalf
	 */
	public void setShowingHalf(Integer showingHalf) {
		// Expected to be FIRST_HALF, SECOND_HALF or NONUSE_HALF_NO (-1) for a single-page
		// position. Nothing here enforces this.
		this.showingHalf = showingHalf;
	}

	
	/**
	 * getFrameNo
	 * 
	 * @return frameNo
	 */
	public Integer getFrameNo() {
		return frameNo;
	}

	
	/**
	 * setFrameNo
	 * 
	 * @param frameNo
	 */
	public void setFrameNo(Integer frameNo) {
		// Expected to be 0 or more for a frame position and NONUSE_FRAME_NO (-1) for a single-page
		// position. The value is not validated.
		this.frameNo = frameNo;
	}

	
	/**
	 * getRegisterDatetime
	 * 
	 * @return registerDatetime
	 */
	public String getRegisterDatetime() {
		return registerDatetime;
	}

	
	/**
	 * setRegisterDatetime
	 * 
	 * @param registerDatetime
	 */
	public void setRegisterDatetime(String registerDatetime) {
		// Kept as a string rather than a Date, and its format is not checked here.
		this.registerDatetime = registerDatetime;
	}

	
	/**
	 * getStoreContentsId
	 * 
	 * @return storeContentsId
	 */
	public String getStoreContentsId() {
		return storeContentsId;
	}

	
	/**
	 * setStoreContentsId
	 * 
	 * @param storeContentsId
	 */
	public void setStoreContentsId(String storeContentsId) {
		this.storeContentsId = storeContentsId;
	}

	
	/**
	 * getUserNo
	 * 
	 * @return userNo
	 */
	public String getUserNo() {
		return userNo;
	}

	
	/**
	 * setUserNo
	 * 
	 * @param userNo
	 */
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
	
}
