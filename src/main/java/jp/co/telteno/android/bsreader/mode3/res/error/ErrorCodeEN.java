/*
 * English-side counterpart to ErrorCode with the same entry layout; ErrorString pairs the two by
 * constant name through valueOf, not by ID, so an ErrorCode constant without a same-named entry
 * here falls back to its ErrorCode text.
 */
package jp.co.telteno.android.bsreader.mode3.res.error;

public enum ErrorCodeEN
{
	ERROR_TITLE("Error"),

	/** ファイルが無い */
	ERRCODE_FILENOTHING(2, "File size is zero or there is no file"),

	/** コンテンツの容量超過 */
	ERRCODE_CONTENTSSIZEOVER(3, "This story contains too many files"),

	/** 接続に失敗 */
	ERRCODE_LOADCONNECT(4, "Error occurred while loading data"),

	/** ファイルバージョン不一致 */
	ERRCODE_FILEVERSION(5, "Current version cannot read this story. Please update to the latest version."),

	/** 未対応端末 */
	ERRCODE_TERMINAL(6, "Current device cannot read this story."),

	/** データサイズが多すぎる */
	ERRCODE_DATASIZE(7, "This story contains too much data"),

	/** サーバからのエラーメッセージ */
	ERRCODE_SERVERERRMSG(11, ""),

	/** ダウンロード失敗 */
	ERRCODE_DL(17, "Error occurred while loading data"),

	/**
	 * The entries after this one, through ERRCODE_VUKEY, have no same-named ErrorCode constant, so
	 * ErrorString's name lookup cannot reach them.
	 */
	ERRCODE_ILLEGALCONTENTSSIZE(21, "Incorrect content size info"),

	/** SetupView */
	ERRCODE_SETUPVIEW(22, "Error occurred while creating view"),

	/** db connect */
	ERRCODE_DBFAILED(23, "Data bank error"),

	/** ViewerMode */
	ERRCODE_VIEWERMODE(24, "This story was made in a file format BookSurfing cannot read"),

	/** DispSize */
	ERRCODE_DISPSIZE(28, "Error occurred while reading device size"),

	/** CreateImage */
	ERRCODE_CREATEIMAGE(29, "Error occurred while creating images"),

	/**
	 * ID 30 matches ErrorCode's ERRCODE_DB_CONNECT, but since ErrorString looks entries up by name
	 * the two are not linked.
	 */
	ERRCODE_VUKEY(30, "配信エラー。\n" + "コンテンツの配信ｻｲﾄにお問い合わせください。"),

	/** 終了ダイアログ */
	RETRYEND_TITLESTR(101, "Error occurred while loading data"), RETRYEND_OPTSTR("End Application"),

	/** 再接続ダイアログ */
	RETRYCANCEL_TITLESTR(102, "通信が中断されました"), RETRYCANCEL_OPTSTR("再接続する", "あとで接続する");

	/** エラーコード */
	private int errorID;
	/** メッセージ文字列 */
	private String[] strItem;

	/**
	 * Leaves errorID at 0, as for ERROR_TITLE and RETRYEND_OPTSTR.
	 */
	ErrorCodeEN(final String str)
	{
		strItem = new String[] { str };
	}

	/** コンストラクタ */
	ErrorCodeEN(final int id, final String str)
	{
		strItem = new String[] { str };
		errorID = id;
	}

	/** コンストラクタ */
	ErrorCodeEN(final String str1, final String str2)
	{
		strItem = new String[] { str1, str2 };
	}

	/** エラーコードを返す */
	public int getErrorID()
	{
		return this.errorID;
	}

	/** 文字列を返す */
	public String getString()
	{
		return this.strItem[0];
	}

	/** 文字列リストを返す */
	public String[] getStringList()
	{
		// Returns the internal array itself, so callers must treat it as read-only.
		return this.strItem;
	}
}
