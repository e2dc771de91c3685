/*
 * Exception carrying a numeric error code alongside its message. The shorter constructors look the
 * message up through ErrorString, either from an ErrorCode or from a raw number.
 */
package jp.co.telteno.android.bsreader.error;

import jp.co.telteno.android.bsreader.common.BSDef;

/**
 * BookshelfReaderでのエラー情報保持クラスです。
 * 
 */
public class BSException extends Exception implements BSDef {
	/**
	 * シリアルバージョンＩＤです
	 */
	private static final long serialVersionUID = -6977055824670302490L;
	private int errorCode = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param errorCode
	 *            エラーコード
	 * @param message
	 *            エラーメッセージ
	 */
	public BSException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param errorCode
	 *            エラーコード
	 */
	public BSException(ErrorCode errorCode) {
		// Uses the enum's own ID, which is 0 for entries declared without a number.
		this(errorCode.getErrorID(), ErrorString.getErrorString(errorCode));
	}

	/**
	 * コンストラクタ
	 * 
	 * @param errorCode
	 *            エラーコード
	 */
	public BSException(int errorCode) {
		this(errorCode, ErrorString.getErrorString(errorCode));
	}

	public int getErrorCode() {
		return errorCode;
	}
}
