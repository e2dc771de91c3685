package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 検索一覧画面を表示するクラス。
 */
public final class SearchListView extends XmdfViewer {

	/**
	 * フリーレイアウトビューに対して出力
	 */
	public static final int SETTING_SA_DRAW_OUTPUT = 0x00000001;

	/**
	 * フリーレイアウトビューの出力領域を設定(128バイト)
	 */
	public static final int SETTING_SA_RLIST_WINRECT = 0x00000002;

	/**
	 * プレビューの出力領域を設定(32バイト)
	 */
	public static final int SETTING_SA_PREVIEW_WINRECT = 0x00000004;

	/**
	 * 文字情報取得関数設定(16バイト)
	 */
	public static final int SETTING_SA_CHAR_INFO = 0x00000008;

	/**
	 * preview用 文字情報取得関数設定(16バイト)
	 */
	public static final int SETTING_SA_CHAR_INFO_PREVIEW = 0x00000010;

	/**
	 * 最大検索件数の設定(32バイト)
	 */
	public static final int SETTING_SA_SEARCH_MAX_COUNT = 0x00000040;

	/**
	 * コールバック関数情報の設定(32バイト)
	 */
	public static final int SETTING_SA_CALLBACK_FUNC = 0x00000020;

	/**
	 * 本の名前の登録処理(128バイト)
	 */
	public static final int SETTING_SA_CONTENTS_NAMES = 0x00000080;

	/**
	 * 描画キャッシュを有効とする
	 */
	public static final int SETTING_SA_DRAW_CACHE = 0x00000100;

	/**
	 * 全検索の出力形式 画面用
	 */
	public static final int XE_SA_OUT_TYPE_DISP = 0x00008000;
	/**
	 * 全検索 XML形式
	 */
	public static final int XE_SA_OUT_TYPE_XML = 0x00004000;
	/**
	 * 全検索 重複削除前
	 */
	public static final int XE_SA_OUT_TYPE_DATA = 0x00002000;

	/**
	 * 全検索 本の名前を付ける
	 */
	public static final int XE_SA_ADD_SHORT_NAME = 0x00002000;
	/**
	 * 全検索 本の正式名を付ける
	 */
	public static final int XE_SA_ADD_NAME = 0x00004000;
	/**
	 * 全検索 本の名前を付けない
	 */
	public static final int XE_SA_ADD_NO_NAME = 0x00008000;

	/**
	 * コンストラクタ
	 *
	 * @throws -
	 */
	public SearchListView() {
		try {
			// heapPtr is inherited and is set from the native initializer. If that call throws,
			// construction fails and there is no instance to destroy.
			heapPtr = JNI_initialize();
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * The runtime never calls this method, because its name is not finalize. Native state is
	 * released only through destroy().
	 */
	protected void finalzie() {
	}

	/**
	 * 終了処理用関数
	 */
	public void destroy() {
		try {
			// destroy() must be called explicitly to release the native viewer.
			JNI_finalize();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 検索一覧画面の設定を行う。
	 *
	 * @param flowID
	 *            検索画面のフローID
	 * @param canvas
	 *            アプリ側からのキャンバス
	 * @param rListRect
	 *            定型サイズの表示領域
	 * @param previewRect
	 *            プレビューサイズの表示領域
	 * @param fontInfo
	 *            フォント情報をセットする
	 * @param previewFontInfo
	 *            プレビュー Viewのフォント
	 * @param searchMaxCount
	 *            XFWN_SetSearchDisplaySetting で返す最大件数
	 * @param outputType
	 *            全検索XMLスタイル指定
	 * @param contentsNames
	 *            全検索の絞込み指定文字列 応答検索画面との接続では、使用しない
	 * @param drawCache
	 *            falseの場合は、キャッシュは行わない
	 * @return なし
	 * @throws IllegalStateException
	 *             ライブラリをロードしていない場合
	 */
	public void setSearchDisplaySetting(long flowID, Canvas canvas,
			Rect rListRect, Rect previewRect, FontInfo fontInfo,
			FontInfo previewFontInfo, int searchMaxCount, int outputType,
			String[] contentsNames, boolean drawCache) {
		try {
			// XE_SA_OUT_TYPE_DATA equals XE_SA_ADD_SHORT_NAME (0x2000), OUT_TYPE_XML equals
			// ADD_NAME (0x4000), and OUT_TYPE_DISP equals ADD_NO_NAME (0x8000). A single int
			// therefore cannot hold a flag from both groups and keep them distinct.
			JNI_setSearchDisplaySetting(flowID, canvas, rListRect, previewRect,
					fontInfo, previewFontInfo, searchMaxCount, outputType,
					contentsNames, drawCache);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 全文検索を開始する。.
	 *
	 * @param codeType
	 *            文字コードタイプ 0:JIS、1:JIS+GAIJI
	 * @param inputString
	 *            入力文字列
	 * @param searchType
	 *            検索タイプ（オプション）
	 *            0:通常検索 1(1):ワイルドカード検索 1(2):空白区切り複数語検索 2:末尾ワイルド検索
	 * @param maxCount
	 *            ヒット件数（オプション） 1～0x7FFF有効 0:Max件数は500件
	 * @return SearchAllListInfo search_info
	 *             search_info.setHitCount値 -4:  検索条件が短すぎてインデックス未完
	 *                                    -3:  インデクスが先頭にある全検索実行中
	 *                                    -2:  インデックスサイズが不一致
	 *                                    -1:  インデクスが存在しない
	 *                                     0:  該当なし
	 *                                0x7FFE:  XML表示時必要バッファサイズをリターン（再呼び出し可）
	 *                                0x7FFF:  XML作成不可(XML以外の設定時バッファ不足をリターン)
	 *                                   1-:  作成されたXMLの個数をリターン
	 * @throws IllegalArgumentException
	 *             codeType - コードタイプに不正値を設定.
	 *             inputString - コンストラクタで設定した文字数よりより多い文字数の文字列を指定した場合
	 *             searchType - searchTypeパラメータ値に不正値を設定
	 *             maxCount - 1～0x7FFF以外の値を設定
	 *             inputString - null値が設定
	 */
	public SearchAllListInfo searchAll(boolean codeType, String inputString,
			int searchType, int maxCount, int blockNoTopPtr,
			int cellNoTopPtr, int blockNoEndPtr, boolean cellNoEndPtr) {
		try {
			// All eight arguments are forwarded unchanged. The hitCount values 0x7FFE and 0x7FFF
			// are status codes, not counts, and both fall inside the 0 to 32767 range that
			// SearchAllListInfo accepts, so check for them before indexing the results.
			return JNI_searchAll(codeType, inputString, searchType, maxCount,
					blockNoTopPtr, cellNoTopPtr, blockNoEndPtr, cellNoEndPtr);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}

	}

	/**
	 * 検索経過を取得する。
	 *
	 * @return なし
	 * @throws IllegalStateException
	 *             ライブラリをロードしていない場合
	 */
	public void getSearchStatus() {
		try {
			JNI_getSearchStatus();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 検索完了判定処理を行う。
	 *
	 * @param なし
	 * @return 常に false
	 */
	public boolean checkSearchIsComplete() {
		// This, checkSearchIsOverMaxCount and checkSearchHitCount return fixed values that do not
		// reflect any search state.
		return false;
	}

	/**
	 * 検索全件超判定処理を行う。
	 *
	 * @param なし
	 * @return 常に false
	 */
	public boolean checkSearchIsOverMaxCount() {
		return false;
	}

	/**
	 * 検索ヒット件数を取得する。.
	 *
	 * @return 常に false
	 * @throws なし
	 */
	public boolean checkSearchHitCount() {
		return false;
	}

	/**
	 * 次の検索結果へ移動する。
	 *
	 * @return なし
	 * @throws IllegalStateException
	 *             ライブラリをロードしていない場合
	 */
	public void nextSearch() {
		try {
			JNI_nextSearch();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 全ブックを閉じる。.
	 *
	 * @return   なし　ー
	 * @throws  IllegalStateException
	 *             ライブラリをロードしていない場合
	 */
	public void closeBooks() {
		try {
			// -1 selects every book, and false means the current book is closed too.
			JNI_closeBooks(-1, false);
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 指定ブックを閉じる。.
	 *
	 * @param closeIndex
	 *            閉じるブックのインデックス番号(0～)
	 * @return 常に -1
	 * @throws なし
	 */
	public int closeBooks(int closeIndex) {
		try {
			// The return value is always -1 whatever closeIndex is, so it cannot report success.
			JNI_closeBooks(closeIndex, false);
			return -1;
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 現在のDO以外全ブックを閉じる。.
	 *
	 * @throws なし
	 */
	public void closeBooksRemainCurrentIndex() {
		try {
			// -1 with true closes every book except the current one.
			JNI_closeBooks(-1, true);
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 外字、特殊文字のサイズを取得する。
	 *
	 * @param code 文字コード
	 * @param codeType コードタイプ
	 * @param codeTable コードテーブル
	 * @return サイズ
	 */
	public int getGaijiDataSize(String code, int codeType, int codeTable) {
		try {
			// code, codeType and codeTable go to native code without any check in Java.
			return JNI_getGaijiDataSize(code, codeType, codeTable);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	public int getGaijiDataWidth(String code, int codeType, int codeTable) {
		try {
			return JNI_getGaijiDataWidth(code, codeType, codeTable);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	public int[] getGaijiData(String code, int codeType, int codeTable,
			int width, int height) {
		try {
			// width and height are forwarded as given. The native contract rejects negative or
			// mismatched sizes.
			return JNI_getGaijiData(code, codeType, codeTable, width, height);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}

	}

	/**
	 * 簡易説明を取得する。
	 *
	 * @param bookMarkInfo
	 *            簡易説明を取得するブロック番号とセルインデックス
	 * @return String
	 *          簡易説明文字列
	 * @throws なし
	 */
	public String getSimpleExplanation(BookMark bookMarkInfo) {
		try {
			// bookMarkInfo is passed as is, including null.
			return JNI_getSimpleExplanation(bookMarkInfo);
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	public void setActiveObject() {
		// This passes null for all six parameters of the inherited setActiveObject.
		super.setActiveObject(null, null, null, null, null, null);
	}

	/**
	 * ブックマーク(しおり)を登録する。
	 *
	 * @param seg
	 *            セグメント
	 * @param docNo
	 *            ドキュメント番号
	 * @param cell
	 *            文字PTR(文字オフセット)
	 * @return int index
	 *             0以上：しおり番号 -1：ブックマークが最大数を超えている -2：指定のしおり位置が不正
	 * @throws なし
	 */
	public int getBookMark(int seg, int docNo, String cell) {
		try {
			// This reports problems through the return value instead of throwing. It returns -1
			// when the bookmark limit is reached and -2 for an invalid position. Only 0 or above
			// is a bookmark number.
			return JNI_getBookMark(seg, docNo, cell);
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * コントロールライブラリの初期化処理を行う。
	 *
	 * @return ビューワポインタ
	 * @throws RuntimeException
	 *             ポインタの取得に失敗した場合
	 */
	private native int JNI_initialize();

	/**
	 * コントロールライブラリの終了処理を行う。
	 *
	 * @return なし
	 * @throws なし
	 */
	private native void JNI_finalize();

	/**
	 * 検索一覧画面の設定を行う。
	 *
	 * @param flowID
	 *            検索画面のフローID
	 * @param canvas
	 *            アプリ側からのキャンバス
	 * @param rListRect
	 *            定型サイズの表示領域
	 * @param previewRect
	 *            プレビューサイズの表示領域
	 * @param fontInfo
	 *            フォント情報をセットする
	 * @param previewFontInfo
	 *            プレビュー Viewのフォント
	 * @param searchMaxCount
	 *            XFWN_SetSearchDisplaySetting で返す最大件数
	 * @param outputType
	 *            全検索XMLスタイル指定
	 * @param contentsNames
	 *            全検索の絞込み指定文字列 応答検索画面との接続では、使用しない
	 * @param drawCache
	 *            falseの場合は、キャッシュは行わない
	 * @return なし
	 * @throws IllegalStateException
	 *             ライブラリをロードしていない場合
	 */
	private native void JNI_setSearchDisplaySetting(long flowID,
			Canvas canvas, Rect rListRect, Rect previewRect, FontInfo fontInfo,
			FontInfo previewFontInfo, int searchMaxCount, int outputType,
			String[] contentsNames, boolean drawCache);

	/**
	 * 全文検索を開始する。.
	 *
	 * @param codeType
	 *            文字コードタイプ 0:JIS、1:JIS+GAIJI
	 * @param inputString
	 *            入力文字列
	 * @param searchType
	 *            検索タイプ（オプション）
	 *            0:通常検索 1(1):ワイルドカード検索 1(2):空白区切り複数語検索 2:末尾ワイルド検索
	 * @param maxCount
	 *            ヒット件数（オプション） 1～0x7FFF有効 0:Max件数は500件
	 * @return SearchAllListInfo search_info
	 *             search_info.setHitCount値  -4:  検索条件が短すぎてインデックス未完
	 *                                    -3:  インデクスが先頭にある全検索実行中
	 *                                    -2:  インデックスサイズが不一致
	 *                                    -1:  インデクスが存在しない
	 *                                     0:  該当なし
	 *                                0x7FFE:  XML表示時必要バッファサイズをリターン（再呼び出し可）
	 *                                0x7FFF:  XML作成不可(XML以外の設定時バッファ不足をリターン)
	 *                                   1-:  作成されたXMLの個数をリターン
	 * @throws IllegalArgumentException
	 *             codeType - コードタイプに不正値を設定.
	 *             inputString - コンストラクタで設定した文字数よりより多い文字数の文字列を指定した場合
	 *             searchType - searchTypeパラメータ値に不正値を設定
	 *             maxCount - 1～0x7FFF以外の値を設定
	 *             inputString - null値が設定
	 */
	private native SearchAllListInfo JNI_searchAll(boolean codeType,
			String inputString, int searchType, int maxCount,
			int blockNoTopPtr, int cellNoTopPtr, int blockNoEndPtr,
			boolean cellNoEndPtr);
	/**
	 * 検索経過を取得する。
	 *
	 * @param なし
	 * @return 現在の検索進捗パーセント値戻り値 %値
	 * @throws IllegalStateException
	 *             ライブラリをロードしていない場合
	 */
	private native int JNI_getSearchStatus();

	/**
	 * 次の検索結果へ移動する。
	 *
	 * @param なし
	 * @return なし
	 * @throws IllegalStateException
	 *             ライブラリをロードしていない場合
	 */
	private native void JNI_nextSearch();

	/**
	 * ブックを閉じる。
	 *
	 * @param closeIndex
	 *            閉じるブックのインデックス番号(0～)、-1は全ブック
	 * @param isRemainCurrentIndex
	 *            trueの場合は現在のブックを残す
	 * @return なし
	 * @throws なし
	 */
	private native void JNI_closeBooks(int closeIndex,
			boolean isRemainCurrentIndex);

	/**
	 * 外字、特殊文字のサイズを取得する。
	 *
	 * @param code 文字コード
	 * @param codeType コードタイプ
	 * @param codeTable コードテーブル
	 * @return サイズ
	 */
	private native int JNI_getGaijiDataSize(String code, int codeType,
			int codeTable);

	/**
	 * 外字、特殊文字のイメージ幅を取得する。
	 *
	 * @param code 文字コード
	 * @param codeType コードタイプ
	 * @param codeTable コードテーブル
	 * @throws IllegalStateException
	 *             ライブラリをロードしていない場合
	 */
	private native int JNI_getGaijiDataWidth(String code, int codeType,
			int codeTable);

	/**
	 * 外字、特殊文字のイメージデータを取得する。
	 *
	 * @param code 文字コード
	 * @param codeType コードタイプ
	 * @param codeTable コードテーブル
	 * @param imgWidth
	 *            イメージ幅
	 * @param imgHeight
	 *            イメージ高さ
	 * @return int image[] 外字、特殊文字のイメージ(RGBA)格納配列.
	 * @throws IllegalArgumentException
	 *             imgWidthまたはimgHeightに負数が設定された場合<br>
	 *             imgWidthとimgHeightがマッチしない場合
	 */
	private native int[] JNI_getGaijiData(String code, int codeType,
			int codeTable, int imgWidth, int imgHeight);

	/**
	 * ブックマーク(しおり)を登録する。
	 *
	 * @param seg
	 *            セグメント
	 * @param docNo
	 *            ドキュメント番号
	 * @param cell
	 *            文字PTR(文字オフセット)
	 * @return int index
	 *             0以上：しおり番号 -1：ブックマークが最大数を超えている -2：指定のしおり位置が不正
	 * @throws なし
	 */
	private native int JNI_getBookMark(int seg, int docNo, String cell);

	/**
	 * 簡易説明を取得する。
	 *
	 * @param bookMarkInfo
	 *            簡易説明を取得するブロック番号とセルインデックス
	 * @return String
	 *          簡易説明文字列
	 * @throws なし
	 */
	private native String JNI_getSimpleExplanation(BookMark bookMarkInfo);

	/*
	 * 外部ライブラリの読み込み
	 */
	static {
		// This is the same library loaded by the other classes in this package, and the class
		// loader loads it only once.
		System.loadLibrary("xmdf_CA");
	}
}
