/*
 * Turns ErrorCode values or numeric IDs into display text. Single-string lookups read ErrorCode's
 * own text, while list lookups pick between ErrorCode and the same-named ErrorCodeEN constant by
 * the device's default locale.
 */
package jp.co.telteno.android.bsreader.error;

import java.util.Locale;

public class ErrorString {

	public static String getErrorString(ErrorCode ec) {
		return getErrorCodeJP(ec);
	}

	private static String getErrorCode(ErrorCode ec) {
		return ec.getString();
	}

	private static String getErrorCodeJP(ErrorCode ec) {
		return getErrorCode(ec);
	}

	private static String getErrorCodeEN(ErrorCode ec) {
		String str;
		try {
			// valueOf throws IllegalArgumentException when ErrorCodeEN has no constant of that
			// name, and the catch then falls back to the ErrorCode text.
			ErrorCodeEN ecen = ErrorCodeEN.valueOf(ec.toString());
			str = ecen.getString();
		}
		catch (Exception e) {
			str = getErrorCode(ec);
		}
		return str;
	}

	public static String getErrorString(int errId) {
		// Linear scan where the first ErrorCode whose ID equals errId wins; an unmatched ID yields
		// a fixed Japanese message instead of null.
		ErrorCode[] ecs = ErrorCode.values();
		for(int i = 0; i < ecs.length; i++) {
			if (ecs[i].getErrorID() == errId) {
				return ErrorString.getErrorString(ecs[i]);
			}
		}
		return "エラーメッセージがありません";
	}

	public static String[] getErrorStringList(ErrorCode ec) {
		String[] strs;
		// 端末が日本設定になっているかをチェック
		Locale locale = Locale.getDefault();
		// equals needs an exact language-and-country match, so a Japanese default without the JP
		// country takes the English path.
		if (Locale.JAPAN.equals(locale)) {
			strs = getErrorCodeListJP(ec);
		}
		else {
			strs = getErrorCodeListEN(ec);
		}
		return strs;
	}

	private static String[] getErrorCodeList(ErrorCode ec) {
		return ec.getStringList();
	}

	private static String[] getErrorCodeListJP(ErrorCode ec) {
		return getErrorCodeList(ec);
	}

	private static String[] getErrorCodeListEN(ErrorCode ec) {
		String[] strs;
		try {
			ErrorCodeEN ecen = ErrorCodeEN.valueOf(ec.toString());
			strs = ecen.getStringList();
		}
		catch (Exception e) {
			strs = getErrorCodeList(ec);
		}
		return strs;
	}
}
