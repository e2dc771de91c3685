/*
 * Gives leveled log calls one place to route output: each public method forwards its tag and
 * message to the matching write method. All five write methods are empty, so nothing is logged,
 * though callers still build their message strings.
 */
package jp.co.ixvano.ebook.util;

public class DebugLog {

	public static void verbose(String tag, String msg) {
		writeVerbose(tag,msg);
	}
	public static void debug(String tag, String msg) {
		writeDebug(tag,msg);
	}

	public static void info(String tag, String msg) {
		writeInfo(tag,msg);
	}
	public static void warning(String tag, String msg) {
		writeWarning(tag,msg);
	}
	public static void error(String tag, String msg) {
		writeError(tag, msg);
	}

	// デバッグ出力用メソッド（出力は行わない）.
	public static void writeVerbose(String tag, String msg) {
	}
	public static void writeDebug(String tag, String msg) {
	}
	public static void writeInfo(String tag, String msg) {
	}
	public static void writeWarning(String tag, String msg) {
	}
	public static void writeError(String tag, String msg) {
	}
}
