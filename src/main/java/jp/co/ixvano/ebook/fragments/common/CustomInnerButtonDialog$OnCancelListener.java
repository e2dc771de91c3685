package jp.co.ixvano.ebook.fragments.common;

/**
 * Receives the request code of the dialog that was cancelled.
 */
public interface CustomInnerButtonDialog$OnCancelListener {
	/**
	 * Cancelled with request code
	 * 
	 * @param requestCode
	 */
	public void onCancel(int requestCode);
}
