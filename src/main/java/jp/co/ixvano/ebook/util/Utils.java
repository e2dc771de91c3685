/*
 * Holds one verbose-log helper that forwards to DebugLog.
 */
package jp.co.ixvano.ebook.util;

/**
 * アプリ共通の小さな処理
 */
public class Utils {

	/**
	 * 詳細ログを出力する (DebugLog.verboseと同じ扱い)
	 */
	public static void logV(String tag, String msg) {
		DebugLog.verbose(tag, msg);
	}
}
