/*
 * Exposes native methods listed in naeLibrary's table. Construction calls a(), finalization calls
 * b(), and subclasses reach the other natives through the protected overloads.
 */
package jp.co.sydatra.nae;

import java.nio.ByteBuffer;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

/**
 * ネイティブエンコーダ。 
 */
public class naec {

	/**
	 * ネイティブオブジェクトのハンドル。 
	 */
	@KeepFromShrinking
	private long a;
	
	@KeepFromShrinking
	private final native void a();
	@KeepFromShrinking
	private final native void b();
	
	@KeepFromShrinking
	protected final native void a(ByteBuffer input, int inputOffset, int inputLength);
	
	@KeepFromShrinking
	protected final native void a(boolean encrypt, byte[] keyData, byte[] ivParameterSpec);
	
	@KeepFromShrinking
	protected final native void a(byte[] data, int offset, int length);
	
	public naec() {
		a();
	}
	
	@Override
	protected void finalize() {
		b();
	}
	
	static {
		// Forces naeLibrary's setup to run before the constructor's first call to a().
		naeLibrary.ensureLoaded();
	}
}
