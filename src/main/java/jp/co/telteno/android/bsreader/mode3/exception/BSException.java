/*
 * Base checked exception that carries a numeric error code beside its message; the enum and int
 * constructors both resolve the message through ErrorString before delegating to the two-argument
 * constructor.
 */
package jp.co.telteno.android.bsreader.mode3.exception;

import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;
import jp.co.telteno.android.bsreader.mode3.res.error.ErrorString;

/**
 * 基底例外.
 * 
 */
public class BSException extends Exception {
	private static final long serialVersionUID = -6977055824670302490L;
	
	private int errorCode = 0;
	
	public BSException (int errorID, String message) {
		super (message);
		errorCode = errorID;
	}
	
	/**
	 * Enumで保持しているエラーコード構成に沿う場合
	 * @param errorCode エラー種別
	 */
	public BSException (final ErrorCode errorCode) {
		this(errorCode.getErrorID(), ErrorString.getErrorString(errorCode));
	}
	
	/**
	 * エラーコード番号から ErrorString#getErrorString(int) でエラー文字列を得る
	 * @param errorCode エラーコード番号
	 */
	public BSException (final int errorCode) {
		// An int with no matching ErrorCode ID still builds, using ErrorString's fixed not-found
		// message.
		this(errorCode, ErrorString.getErrorString(errorCode));
	}
	
	/** エラーコードを返す */
	public int getErrorCode() { return errorCode; }
	
}
