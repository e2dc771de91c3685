/*
 * Declares access to a book container: its entry list, raw bytes or an HBBookFile per path, a temp
 * directory and a progressive flag, with HBReaderException carrying an ErrorCode for open
 * failures.
 */
package jp.co.sydatra.ebook.core.common.reader;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public interface HBReader {

	void close();
	
	ByteBuffer getByteBuffer(String path);
	
	HBBookFile getBookFile(String path);
	
	List getEntries();
	
	File getTempPath();
	
	boolean isProgressive();

	/**
	 * Why a book could not be opened.
	 */
	public static class HBReaderException extends Exception {

		public enum ErrorCode {
			UNKNOWN,
			FILE_NOT_FOUND,
			FILE_BROKEN_ERROR,
			LICENSE_NETWORK_ERROR,
			LICENSE_NEED_LOGIN_ERROR,
			LICENSE_GET_LICENSE_OVER_ERROR,
			LICENSE_GET_LICENSE_FAILED_ERROR,
			LOAD_CONTENT_FILE_ERROR
		}

		private final ErrorCode errorCode;

		/**
		 * The message goes to Exception while the code is kept apart, so callers can branch on
		 * getErrorCode instead of parsing text.
		 */
		public HBReaderException(ErrorCode errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
		}

		public ErrorCode getErrorCode() {
			return errorCode;
		}
	}
}
