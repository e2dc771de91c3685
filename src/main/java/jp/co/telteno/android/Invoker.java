/*
 * Calls KeyEvent's isTracking and isCanceled through reflection, looking each Method up once when
 * the nested class loads and answering false when the lookup or the call throws.
 */
package jp.co.telteno.android;

import java.lang.reflect.Method;

import jp.co.ixvano.ebook.util.DebugLog;

public final class Invoker {

	/**
	 * android.view.KeyEvent のメソッドをリフレクション経由で呼び出す。
	 */
	public static class KeyEvent {

		private static Method isTracking = null;
		private static Method isCanceled = null;
		static {
			try {
				isTracking = android.view.KeyEvent.class.getMethod("isTracking");
			} catch (Exception e) {
			}
			try {
				isCanceled = android.view.KeyEvent.class.getMethod("isCanceled");
			} catch (Exception e) {
			}
		}

		public static boolean isTracking(android.view.KeyEvent e) {
			Boolean result = false;
			try {
				// If getMethod threw in the static block, the field is null, so invoke throws and
				// the catch leaves the default false.
				result = (Boolean) isTracking.invoke(e);
				DebugLog.info("BSRM3", "isTracking returns " + result);
			} catch (Exception ex) {
			}
			return result;
		}

		public static boolean isCanceled(android.view.KeyEvent e) {
			Boolean result = false;
			try {
				result = (Boolean) isCanceled.invoke(e);
				DebugLog.info("BSRM3", "isCanceled returns " + result);
			} catch (Exception ex) {
			}
			return result;
		}
	}

}
