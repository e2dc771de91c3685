/*
 * Checked exception for decryption failures; its code and message both come from the ErrorCode
 * handed to BSException.
 */
package jp.co.telteno.android.bsreader.mode3.exception;

import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;

/**
 * 復号化で失敗.
 * 
 */
public class BSDecryptException extends BSException {
	private static final long serialVersionUID = 8850929678207606780L;
	
	public BSDecryptException (final ErrorCode errorCode) {
		super (errorCode);
	}
}
