package jp.co.telteno.android.bsreader.custom;

/**
 * Which page an operation applies to, relative to the current one.
 */
enum PageTarget {
	/** 現在のページ */
	CURRENT,
	/** 次のページ */
	NEXT,
	/** 前のページ */
	PREV
}
