/*
 * Holds English message text for error conditions, keyed by constant names that ErrorString
 * matches against ErrorCode names through valueOf, so a constant here takes effect only when its
 * name equals an ErrorCode constant exactly. Each constant carries a numeric ID and one or two
 * strings; constants built without an ID keep errorID at its default 0.
 */
package jp.co.telteno.android.bsreader.error;

// エラーコード
public enum ErrorCodeEN {

	// タイトル
	ERROR_TITLE("Error"),

	ERRCODE_FILENOTHING(2, "File size is zero or there is no file"),
	ERRCODE_CONTENTSSIZEOVER(3, "This story contains too many files"),
	ERRCODE_LOADCONNECT(4, "Error occurred while loading data"),
	ERRCODE_FILEVERSION(5, "Current version cannot read this story. Please update to the latest version."),
	ERRCODE_TERMINAL(6, "Current device cannot read this story."),
	ERRCODE_DATASIZE(7, "This story contains too much data"),

	ERRCODE_SERVERERRMSG(11, ""),

	ERRCODE_PARAMETER(14, "起動引数が不正です｡\n起動用HTMLを確認して下さい｡"),

	ERRCODE_DL(17, "Error occurred while loading data"),
	ERRCODE_SESSIONSIZE(18, "Session size is error"),
	ERRCODE_SESSIONHEADER(19, "Session header is error"),
	ERRCODE_ILLEGALCONTENTSSIZE(21, "Incorrect content size info"),
	ERRCODE_SETUPVIEW(22, "Error occurred while creating view"),
	ERRCODE_DBFAILED(23, "Data bank error"),
	ERRCODE_VIEWERMODE(24, "This story was made in a file format BookSurfing cannot read"),
	ERRCODE_DISPSIZE(28, "Error occurred while reading device size"),
	ERRCODE_CREATEIMAGE(29, "Error occurred while creating images"),
	ERRCODE_VUKEY(30, "配信エラー。\nコンテンツの配信ｻｲﾄにお問い合わせください。"),

	RETRYEND_TITLESTR(101, "Error occurred while loading data"),
	RETRYEND_OPTSTR("End Application"),
	RETRYCANCEL_TITLESTR(102, "Close connection"),
	RETRYCANCEL_OPTSTR("Try connection", "After try connection"),

	;

	private int errorID;
	private String [] strItem;

	private ErrorCodeEN(int errorID, String msg) {
		strItem = new String[1];
		this.errorID = errorID;
		this.strItem[0] = msg;
	}
	private ErrorCodeEN(String msg) {
		strItem = new String[1];
		this.strItem[0] = msg;
	}
	/**
	 * With two strings, getStringList yields both items while getString still returns only msg1.
	 */
	private ErrorCodeEN(String msg1, String msg2) {
		strItem = new String[2];
		this.strItem[0] = msg1;
		this.strItem[1] = msg2;
	}

	public int getErrorID() {
		return this.errorID;
	}

	public String getString() {
		return this.strItem[0];
	}

	/**
	 * Returns the enum's own array rather than a copy, so a caller that writes into it changes the
	 * text for every later caller.
	 */
	public String [] getStringList() {
		return this.strItem;
	}
}
