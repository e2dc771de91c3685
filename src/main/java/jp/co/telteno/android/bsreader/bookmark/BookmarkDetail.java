package jp.co.telteno.android.bsreader.bookmark;

import java.io.Serializable;

/**
 * A row of the bookmarkdetail table: one saved position (type = slot) of a book.
 */
public class BookmarkDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	/** bookmarkdetail の列名 */
	public static final String[] ARRAY_COLUMNS_NAME = {
		"_id", "bookmarkbaseid", "type", "viewermode", "pageno", "frameno", "scrlflag",
		"offsetx", "offsety", "komano", "stepno", "conditionflag", "bunkohistory", "mastersegment"
	};

	public long _id;
	public long bookmarkbaseid;
	public int type;
	public int viewerMode;
	public int pageNO;
	public int frameNO;
	public int scrlFlag;
	public int offsetx;
	public int offsety;
	public int komaNO;
	public int stepNO;
	public byte[] conditionflag;
	public byte[] bunkoHistory;
	public int masterSegment;
}
