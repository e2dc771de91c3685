/*
 * Holds one row of the bookmark table. Constants name the table and its seven columns, and
 * getAllColumn lists those columns in a fixed order. Boxed fields with getters and setters carry
 * each column's value, where null means not set. The class is Serializable, so a whole instance
 * can be passed between components.
 */
package jp.co.ixvano.ebook.multidevice;

import java.io.Serializable;
import java.util.Date;

/**
 * Type values here are manual 0, auto 1 and unread 2, while BsBookMarkObject uses auto 0, manual 1
 * and unread 2. A type moved between the two classes must therefore be mapped, not copied as is.
 */
public class BookMarkObject implements Serializable {

	/**
	 * Fixed serialization version id; changing it, or changing the fields incompatibly, stops
	 * instances serialized under the old form from deserializing.
	 */
	private static final long serialVersionUID = -7112417887404878447L;

	/** テーブル名 */
	public static final String TABLE_NAME = "bookmark";

	/** カラム名 id */
	public static final String COLUMN_ID = "_id";
	/** カラム名 コンテンツID */
	public static final String COLUMN_CONTENTS_ID = "contents_id";
	/** カラム名 しおりタイプ */
	public static final String COLUMN_BOOKMARK_TYPE = "bookmark_type";
	/** カラム名 しおりページ位置 */
	public static final String COLUMN_BOOKMARK_PAGE = "bookmark_page";
	/** カラム名 しおりライブラリの検索等に使用するページ位置 */
	public static final String COLUMN_BOOKMARK_ALLPAGES = "bookmark_allpages";
	/** カラム名 しおりが付与された日時 */
	public static final String COLUMN_BOOKMARK_DATE = "bookmark_date";
	/** カラム名 ユーザ番号 */
	public static final String COLUMN_USER_NO = "user_no";

	/** 手動しおりタイプ */
	public static final long BOOKMARK_TYPE_MANUAL = 0;
	/** 自動しおりタイプ */
	public static final long BOOKMARK_TYPE_AUTO = 1;
	/** 未読しおりタイプ */
	public static final long BOOKMARK_TYPE_UNREAD = 2;

	/** レコードRowid */
	private Long rowid = null;

	/** コンテンツID */
	private String contents_id = null;

	/** しおりタイプ */
	private Long bookmark_type = null;

	/** しおりページ位置 */
	private Long bookmark_page = null;

	/** しおりライブラリの検索等に使用するページ位置 */
	private Long bookmark_allpages = null;

	/** しおりが付与された日時 */
	private Date bookmark_date = null;

	/** ユーザNo */
	private String user_no = null;

	/**
	 * Builds a new array on each call, so a caller may change it freely. The order is id, contents
	 * id, type, page, allpages, date, user number, so index 0 is the _id column.
	 */
	public static String[] getAllColumn() {

		String[] columns = {COLUMN_ID, COLUMN_CONTENTS_ID, COLUMN_BOOKMARK_TYPE,//
				COLUMN_BOOKMARK_PAGE, COLUMN_BOOKMARK_ALLPAGES, //
				COLUMN_BOOKMARK_DATE, COLUMN_USER_NO};
		return columns;

	}

	public Long getRowid() {
		return rowid;
	}

	public void setRowid(Long rowid) {
		this.rowid = rowid;
	}

	public String getContents_id() {
		return contents_id;
	}

	public void setContents_id(String contents_id) {
		this.contents_id = contents_id;
	}

	public Long getBookmark_type() {
		return bookmark_type;
	}

	/**
	 * Expected to hold one of the BOOKMARK_TYPE constants, but the setter accepts any value,
	 * including null.
	 */
	public void setBookmark_type(Long bookmark_type) {
		this.bookmark_type = bookmark_type;
	}

	public Long getBookmark_page() {
		return bookmark_page;
	}

	public void setBookmark_page(Long bookmark_page) {
		this.bookmark_page = bookmark_page;
	}

	public Long getBookmark_allpages() {
		return bookmark_allpages;
	}

	public void setBookmark_allpages(Long bookmark_allpages) {
		this.bookmark_allpages = bookmark_allpages;
	}

	public Date getBookmark_date() {
		return bookmark_date;
	}

	public void setBookmark_date(Date bookmark_date) {
		this.bookmark_date = bookmark_date;
	}

	public String getUser_no() {
		return user_no;
	}

	public void setUser_no(String user_no) {
		this.user_no = user_no;
	}

}
