/*
 * Holds a phone number and launches an ACTION_VIEW intent on the tel URI made by prefixing it;
 * isNull lets callers skip null or empty numbers, and any launch exception becomes a false result.
 */
package jp.co.telteno.android.bsreader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 電話発信クラス
 */
public class PhoneTo {
	private String m_url;

	public PhoneTo(String phoneTo) {
		m_url = phoneTo;
	}

	public boolean isNull() {
		return (m_url == null || m_url.equals(""));
	}

	private Intent createPhoneToIntent() {
		Uri uri = Uri.parse("tel:" + m_url);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	public boolean startPhoneTo(Context context) {
		boolean errFlag = true;

		try {
			context.startActivity(createPhoneToIntent());
		} catch (Exception ex) {
			errFlag = false;
		}

		return errFlag;
	}
}
