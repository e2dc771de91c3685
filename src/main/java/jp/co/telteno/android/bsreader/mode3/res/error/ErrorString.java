/*
 * Resolves display text for ErrorCode entries: single messages come from ErrorCode's first string,
 * or a fixed text when an ID has no entry, while option lists follow the default locale and may
 * come from ErrorCodeEN when a same-named entry exists. Lookup by number scans ErrorCode in
 * declaration order.
 */
package jp.co.telteno.android.bsreader.mode3.res.error;

import java.util.Locale;

/**
 * Errorコードの取り出し.
 */
public class ErrorString {
	
	public static String getErrorString(final ErrorCode errorcode) {
		// 言語に関わらず日本語
		String errStr = getErrorCodeJP(errorcode);
		
		return errStr;
	}
	
	/** ErrorCodeの文字列をそのまま返す */
	private static String getErrorCode(final ErrorCode err) {
		String errStr = err.getString();
		return errStr;
	}
	
	private static String getErrorCodeJP(final ErrorCode err) {
		return getErrorCode(err);
	}
	
	private static String getErrorCodeEN(final ErrorCode err) {
		String errStr;
		try {
			// valueOf throws IllegalArgumentException when ErrorCodeEN has no constant of that
			// name, e.g. ERRCODE_PARSE_ERROR, which then lands in the fallback.
			errStr = ErrorCodeEN.valueOf(err.toString()).getString();
		} catch (Exception e) {
			// 対応表が存在しない場合は基本日本語エラー
			errStr = getErrorCode(err);
		}
		
		return errStr;
	}
	
	/**
	 * エラーコード番号でErrorStringを取得.
	 * @param errorCode エラーコード番号
	 * @return エラー文字列
	 */
	public static String getErrorString(final int errorCode) {
		String errorString;
		ErrorCode[] errs = ErrorCode.values();
		// First matching ID wins; 40 yields ERRCODE_PAGE_NOT_FOUND's message, and 0 matches
		// ERROR_TITLE.
		for (int i=0; i<errs.length; i++) {
			if (errs[i].getErrorID() == errorCode) {
				errorString = getErrorString(errs[i]);
				return errorString;
			}
		}
		
		errorString = "エラーメッセージがありません";	// 見つからなかったもの 
		
		return errorString;
	}
	
	public static String[] getErrorStringList(final ErrorCode errorcode) {
		String[] errStr = null;
		// Locale.equals compares country too, so a default of plain ja without JP takes the
		// English branch.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			// default=日本
			errStr = getErrorCodeListJP(errorcode);
		} else {
			// default=その他国
			errStr = getErrorCodeListEN(errorcode);
		}
		
		return errStr;
	}
	
	private static String[] getErrorCodeList(final ErrorCode err) {
		return err.getStringList();
	}
	
	private static String[] getErrorCodeListJP(final ErrorCode err) {
		return getErrorCodeList(err);
	}
	
	private static String[] getErrorCodeListEN(final ErrorCode err) {
		String[] errStr;
		try {
			errStr = ErrorCodeEN.valueOf(err.toString()).getStringList();
		} catch (Exception e) {
			// 対応表が存在しない場合は基本日本語エラー
			errStr = getErrorCodeList(err);
		}
		
		return errStr;
	}
}
