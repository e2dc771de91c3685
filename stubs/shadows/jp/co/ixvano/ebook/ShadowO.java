package jp.co.ixvano.ebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "O" (a Robolectric shadow of {@link O}): the values the library
 * holds come from system properties that the start and the tests set, so that they point at the
 * stub store server on this machine. The server checks the same download credentials.
 * <ul>
 * <li>ebook.o.baseUrl: API base URL and cookie origin (getFirstString)</li>
 * <li>ebook.o.downloadUser / ebook.o.downloadPassword: HTTP Basic credentials for downloads</li>
 * <li>ebook.o.storeHost: host of the store web pages (getFourthString); by default the host and
 * port of ebook.o.baseUrl</li>
 * <li>ebook.o.linkKey: key of the format-40 launch link (getFifthString)</li>
 * <li>ebook.o.assetKey / ebook.o.assetIv: hex AES key and IV of the bundled font asset</li>
 * </ul>
 */
@Implements(O.class)
public class ShadowO {

	@Implementation
	protected byte[] a() {
		return hex(System.getProperty("ebook.o.assetKey"));
	}

	@Implementation
	protected byte[] b() {
		return hex(System.getProperty("ebook.o.assetIv"));
	}

	@Implementation
	protected String c() {
		return System.getProperty("ebook.o.baseUrl");
	}

	@Implementation
	protected String d() {
		return System.getProperty("ebook.o.downloadUser");
	}

	@Implementation
	protected String e() {
		return System.getProperty("ebook.o.downloadPassword");
	}

	@Implementation
	protected String f() {
		String host = System.getProperty("ebook.o.storeHost");
		if (host == null && System.getProperty("ebook.o.baseUrl") != null) {
			host = java.net.URI.create(System.getProperty("ebook.o.baseUrl")).getAuthority();
		}
		return host;
	}

	@Implementation
	protected String g() {
		return System.getProperty("ebook.o.linkKey");
	}

	private static byte[] hex(String text) {
		if (text == null) {
			return null;
		}
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
