/*
 * Checked exception for failed data downloads; its error code and message are resolved from the
 * given ErrorCode.
 */
package jp.co.telteno.android.bsreader.mode3.exception;

import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;

/**
 * データダウンロードで失敗.
 * 
 */
public class BSDownloadException extends BSException {
	private static final long serialVersionUID = -5378774655012106409L;
	
	public BSDownloadException (final ErrorCode errorcode) {
		super (errorcode);
	}
}
