/*
 * Callbacks that report when a login flow starts, ends, or fails with a numeric code.
 */
package jp.co.ixvano.ebook.login;

public interface LoginListener {

	public void startLogin();

	public void endLogin();

	public void loginError(int errorCode); 
}
