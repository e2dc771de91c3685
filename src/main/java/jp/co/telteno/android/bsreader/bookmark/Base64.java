package jp.co.telteno.android.bsreader.bookmark;

/**
 * Base64 text form of byte arrays, as stored in the bookmark tables and used by the launch link.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
