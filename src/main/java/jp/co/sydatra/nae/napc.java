/*
 * Follows the same pattern as naec for a second set of natives: the constructor calls a(),
 * finalize calls b(), and the protected overloads of a serve subclasses such as
 * AesDecryptingChannel.
 */
package jp.co.sydatra.nae;

import java.nio.ByteBuffer;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

public class napc {

	@KeepFromShrinking
	private long a;

	@KeepFromShrinking
	private final native void a();

	@KeepFromShrinking
	private final native void b();

	@KeepFromShrinking
	protected final native int a(ByteBuffer encrypted, int offset, int length, int keyIndex, ByteBuffer decrypted, int decryptedOffset, int decryptedLength);

	@KeepFromShrinking
	protected final native void a(boolean isEncrypt, byte[] key);

	public napc() {
		a();
	}

	@Override
	protected void finalize() {
		b();
	}

	static {
		naeLibrary.ensureLoaded();
	}

}
