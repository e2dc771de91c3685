/*
 * Checked exception for parse failures; the ErrorCode argument supplies its numeric code and its
 * message text.
 */
package jp.co.telteno.android.bsreader.mode3.exception;

import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;

/**
 * 解析で失敗.
 * 
 */
public class BSParseException extends BSException {
	private static final long serialVersionUID = -1426941393391720339L;
	
	public BSParseException(final ErrorCode errorCode) {
		super (errorCode);
	}
}
