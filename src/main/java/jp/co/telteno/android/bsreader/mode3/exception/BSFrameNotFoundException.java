/*
 * Checked exception raised when a frame is missing; BSException derives its numeric code and
 * message from ErrorCode.
 */
package jp.co.telteno.android.bsreader.mode3.exception;

import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;

/**
 * フレームが見つからない.
 * 
 */
public class BSFrameNotFoundException extends BSException {
	private static final long serialVersionUID = -2352578345367897383L;
	
	public BSFrameNotFoundException (final ErrorCode errorcode) {
		super (errorcode);
	}
}
