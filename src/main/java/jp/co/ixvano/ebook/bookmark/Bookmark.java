/*
 * Holds one row of the bookmark table as nullable fields that BookmarkStore fills column by column
 * from a cursor, for callers to read back through the getters. Because it implements Serializable,
 * an instance can be passed through Java serialization along with all its fields.
 */
package jp.co.ixvano.ebook.bookmark;

import java.io.Serializable;

/**
 * Bookmark record of the bsreader_bookmark_mode3 table.
 */
public class Bookmark implements Serializable {

	/**
	 * Takes the table's autoincrement primary key; every field stays null until its setter is
	 * called.
	 */
	private Integer bookmarkId = null;
	private Integer bookmarkDiv = null;
	private String contentsId = null;
	private Integer pageNo = null;
	private Integer showingHalf = null;
	private Integer frameNo = null;

	/**
	 * Kept as the raw text of the register_datetime column, with no parsing.
	 */
	private String registerDatetime = null;
	/**
	 * BookmarkStore sets this to an empty string, not null, when the table has no
	 * store_contents_id column.
	 */
	private String storeContentsId = null;
 	private String userNo = null;

	public void setBookmarkId(Integer bookmarkId) {
		this.bookmarkId = bookmarkId;
	}

	public Integer getBookmarkDiv() { 
		return bookmarkDiv;
	}

	public void setBookmarkDiv(Integer bookmarkDiv) {
		this.bookmarkDiv = bookmarkDiv;
	}

	public String getContentsId() {
		return contentsId;
	}

	public void setContentsId(String contentsId) {
		this.contentsId = contentsId;
	}


	public Integer getPageNo() {
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public void setShowingHalf(Integer showingHalf) {
		this.showingHalf = showingHalf;
	}

	public Integer getFrameNo() {
		return frameNo;
	}

	public void setFrameNo(Integer frameNo) {
		this.frameNo = frameNo;
	}


	public String getRegisterDatetime() {
		return registerDatetime;
	}

	public void setRegisterDatetime(String registerDatetime) {
		this.registerDatetime = registerDatetime;
	}


	public String getStoreContentsId() {
		return storeContentsId;
	}

	public void setStoreContentsId(String storeContentsId) {
		this.storeContentsId = storeContentsId;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
}
