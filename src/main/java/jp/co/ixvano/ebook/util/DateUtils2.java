package jp.co.ixvano.ebook.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日付に関する簡易的な処理を提供するクラスです。
 */
public class DateUtils2 {

	/**日付フォーマッタ**/
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);

	/**
	 * 文字列から日付オブジェクトに変換します。
	 *
	 * @param dateStr 日付文字列
	 * @return 日時オブジェクト
	 */
	public static Date parseDate(String dateStr) {
		// Unparseable or null input yields null instead of an exception.
		Date strToDate = null;
		try {
			strToDate = dateFormat.parse(dateStr);
		} catch (ParseException e) {
		} catch (NullPointerException e) {
		}
		return strToDate;
	}

	/**
	 * 日付けを文字列に変換します。
	 *
	 * @param date 日時
	 * @return 日付文字列
	 */
	public static String formatDate(Date date) {
		// Null in, null out.
		return date != null ? dateFormat.format(date) : null;
	}

	/**
	 * 日付の各要素に加算する。尚、時間単位では日付をまたぐことが出来る。
	 * @param date 日付
	 * @param datePart 日付要素（年・月・日etc）
	 * @param value 加算値
	 * @return 加算後の日付
	 */
	public static Date addToDate(Date date, int datePart, int value) {
		// Uses the default time zone and locale. A negative value subtracts, and a null date
		// throws.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(datePart, value);
		return c.getTime();
	}
}
