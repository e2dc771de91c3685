/*
 * Holds an address string and opens it as a mailto URI through an ACTION_VIEW intent; isNull
 * treats null and empty alike, and any exception from starting the activity becomes a false
 * return.
 */
package jp.co.telteno.android.bsreader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MailTo {
	private String m_url;

	public MailTo(String mailTo) {
		m_url = mailTo;
	}

	public boolean isNull() {
		return (m_url == null || m_url.equals(""));
	}

	private Intent createMailToIntent() {
		Uri uri = Uri.parse("mailto:" + m_url);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	public boolean startMailTo(Context context) {
		boolean errFlag = true;

		try {
			context.startActivity(createMailToIntent());
		} catch (Exception ex) {
			errFlag = false;
		}

		return errFlag;
	}

}
