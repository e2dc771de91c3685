/*
 * Checked exception for a page that cannot be found, with code and message taken from the given
 * ErrorCode.
 */
package jp.co.telteno.android.bsreader.mode3.exception;

import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;

/**
 * ページが見つからない.
 * 
 */
public class BSPageNotFoundException extends BSException {
	private static final long serialVersionUID = -6439721998896790631L;
	
	public BSPageNotFoundException(final ErrorCode errorcode) {
		super (errorcode);
	}
}
