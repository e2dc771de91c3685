/*
 * A checked exception that pairs a message with an ErrorCode, so a listener can branch on the code
 * instead of parsing text. The code is fixed at construction and is not checked for null.
 */
package jp.co.sydatra.ebook.core.common;

/**
 * ページビューで発生したエラーをリスナーへ通知する例外。
 */
public class HBPageViewException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * エラーの種類。
	 */
	public enum ErrorCode {
		CONTENT_BROKEN,
		CONTENT_NOT_SUPPORTED,
		CONTENT_NOT_SUPPORTED_XMDF_COMICFLOW,
		CONTENT_NOT_FOUND,
		LICENSE_NETWORK,
		LICENSE_NEED_LOGIN,
		LICENSE_CANT_GET_LICENSE,
		LICENSE_OVER,
		NEED_UPDATE,
		LOAD_TIMEOUT
	}

	private final ErrorCode errorCode;

	public HBPageViewException(ErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
