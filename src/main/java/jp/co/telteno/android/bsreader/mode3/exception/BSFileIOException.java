/*
 * Checked exception for file read or write failures, taking its code and message from an
 * ErrorCode.
 */
package jp.co.telteno.android.bsreader.mode3.exception;

import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;

/**
 * ファイル入出力で失敗.
 * 
 */
public class BSFileIOException extends BSException {
	private static final long serialVersionUID = -8104661802492751918L;
	
	public BSFileIOException (final ErrorCode errorCode) {
		super (errorCode);
	}
}
