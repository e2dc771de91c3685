/*
 * Forwards info messages to DebugLog, tagged with the given class's full name or a fixed tag.
 */
package jp.co.telteno.android.bsreader.mode3.util;

import jp.co.ixvano.ebook.util.DebugLog;

/**
 * ログ関係クラス
 *
 */
public class LogUtil {
	public static void Logi(Class clazz, String str) {
		DebugLog.info(clazz.getName(), str);
	}
	public static void Logi(String str) {
		String tag = "BSRM3";
		DebugLog.info(tag, str);
	}
}
