/*
 * Parses the held string directly as a URI, with no scheme prefix added, and opens it with an
 * ACTION_VIEW intent; isNull reports null or empty strings, and launch exceptions become false.
 */
package jp.co.telteno.android.bsreader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * URLジャンプクラス
 */
public class UrlJump {
	private String m_url;

	public UrlJump(String url) {
		m_url = url;
	}

	public boolean isNull() {
		return (m_url == null || m_url.equals(""));
	}

	private Intent createUrlJumpIntent() {
		Uri uri = Uri.parse(m_url);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	public boolean startUrlJump(Context context) {
		boolean errFlag = true;

		try {
			context.startActivity(createUrlJumpIntent());
		} catch (Exception ex) {
			errFlag = false;
		}

		return errFlag;
	}
}
