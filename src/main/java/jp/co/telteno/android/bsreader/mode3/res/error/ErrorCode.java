/*
 * Lists the app's error kinds, each pairing an optional numeric ID with one or two display
 * strings; entries built without an ID keep the int default 0. ErrorString reads these strings,
 * and BSException takes both the ID and the first string. Every numbered error from 2 through 60
 * carries the same message text, so only the ID tells those apart.
 */
package jp.co.telteno.android.bsreader.mode3.res.error;

/**
 * エラー種別.
 */
public enum ErrorCode {
	/**
	 * No ID is given, so this holds 0 and is the first match when ErrorString looks up code 0.
	 */
	ERROR_TITLE("エラー"),
	
	/** ファイルが無い */
	ERRCODE_FILENOTHING(2,
						"作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
						),
	
	/** コンテンツの容量超過 */
	ERRCODE_CONTENTSSIZEOVER(3,
							 "作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
							 ),
	
	/** 接続に失敗 */
	ERRCODE_LOADCONNECT(4,
						"作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
						),
	
	/** ファイルバージョン不一致 */
	ERRCODE_FILEVERSION(5,
						"作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
						),
	
	/** 未対応端末 */
	ERRCODE_TERMINAL(6,
					 "作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
					 ),
	
	/** データサイズが多すぎる */
	ERRCODE_DATASIZE(7,
					 "作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
					 ), 	
	
	/** コンテンツファイルの読み込みに失敗 */
	ERRCODE_FILEREAD_ERROR(8,
						   "作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
						   ),
	
	/** データ解析に失敗 */
	ERRCODE_PARSE_ERROR(9,
						"作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
						),
	
	/** 復号化に失敗 */
	ERRCODE_DECODE_ERROR(10,
						"作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
						), 	
	
	/** サーバからのエラーメッセージ */
	ERRCODE_SERVERERRMSG(11,
						 "作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
						 ),
	
	/** ダウンロード失敗 */
	ERRCODE_DL(17,
			   "作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
			   ),	
	
	ERRCODE_ILLEGALCONTENTSSIZE(21,
								"作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
								),
	
	ERRCODE_DB_CONNECT(30,
						"作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
					  ),
	
	/** ページが見つからない */
	ERRCODE_PAGE_NOT_FOUND(40,
						"作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
							),
	
	/** フレームが見つからない */
	ERRCODE_FRAME_NOT_FOUND(50,
							"作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
							),

	/** メモリ不足 */
	ERRCODE_OUTOF_MEMORY(60,
						 "作品が更新されているか、ファイルが破損しています。保存したファイルを削除してから再ダウンロードしてください"
						 ),
	
	/** 終了ダイアログのタイトル */
	RETRYEND_TITLESTR(101,
						"エラー"
					),
	RETRYEND_OPTSTR(
					"アプリを終了する"
					),

	/** 再接続ダイアログのタイトル */
	RETRYCANCEL_TITLESTR(102,
						"エラー"
					),
	/**
	 * Two option labels; getString returns only the first, so callers needing both use
	 * getStringList.
	 */
	RETRYCANCEL_OPTSTR(
						"再接続する",
						"あとで接続する");
	
	
	/** エラーコード */
	private int errorID;
	/** メッセージ文字列 */
	private String[] strItem;
	
	/**
	 * Leaves errorID at 0, as for ERROR_TITLE and RETRYEND_OPTSTR.
	 */
	ErrorCode(final String str) {
		strItem = new String[]{str};
	}
	/** コンストラクタ */
	ErrorCode(final int id, final String str) {
		strItem = new String[] { str };
		errorID = id;
	}
	/** コンストラクタ */
	ErrorCode(final String str1, final String str2) {
		strItem = new String[] { str1, str2 };
	}
	
	/** エラーコードを返す */
	public int getErrorID(){
		return this.errorID;
	}
	/** 文字列を返す */
	public String getString() {
		return this.strItem[0];
	}
	/** 文字列リストを返す */
	public String[] getStringList() {
		// Returns the entry's own array, shared by every caller, so its elements must not be
		// overwritten.
		return this.strItem;
	}
}
