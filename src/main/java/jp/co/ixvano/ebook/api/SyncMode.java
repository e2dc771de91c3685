/*
 * Only BG_DOWNLOAD changes OneBookSyncTask's work; the other modes are passed back unchanged.
 */
package jp.co.ixvano.ebook.api;

/**
 * 本棚1件同期の後処理モード
 */
public enum SyncMode {
	/** 本文のバックグランドダウンロード開始 */
	BG_DOWNLOAD,
	TO_DETAIL,
	NONE
}
