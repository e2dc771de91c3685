package jp.co.ixvano.ebook.login;

public interface LoginResultHandler {
	/**
	 * 処理結果を処理していきます。
	 * 
	 * @param message
	 * @param persistent
	 */
	public void handleResult(String message, boolean persistent);
}
