/*
 * Checked exception for loaded data judged invalid; the passed ErrorCode supplies both its numeric
 * code and message.
 */
package jp.co.telteno.android.bsreader.mode3.exception;

import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;

/**
 * 読み込んだデータが無効.
 * 
 */
public class BSInvalidDataException extends BSException {
	private static final long serialVersionUID = -2274875666128603296L;
	
	public BSInvalidDataException(final ErrorCode errorcode) {
		super (errorcode);
	}
}
