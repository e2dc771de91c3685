/*
 * Checked exception for streaming failures, whose numeric code and message both derive from the
 * passed ErrorCode.
 */
package jp.co.telteno.android.bsreader.mode3.exception;

import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;

/**
 * ストリーミングで失敗.
 * 
 */
public class BSStreamingException extends BSException {
	private static final long serialVersionUID = 6182553321340985954L;
	
	public BSStreamingException(final ErrorCode errorCode) {
		super (errorCode);
	}
}
