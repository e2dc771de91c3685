/*
 * Unchecked exception with no message or cause; callers need not declare it.
 */
package jp.co.welrirel.android.xmdf;

public class FileBrokenException extends RuntimeException {
	
	/** Serial Version ID */
	private static final long serialVersionUID = -1330732340332675981L;
	
	/**
	 * コンストラクタ
	 */
	public FileBrokenException() {
		super();
	}
}
