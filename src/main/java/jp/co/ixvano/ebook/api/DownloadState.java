/*
 * Lifecycle states a single download moves through.
 */
package jp.co.ixvano.ebook.api;

public enum DownloadState {
	CLEAR,
	WAIT,
	DOWNLOADING,
	DONE,
	FAILED
}
