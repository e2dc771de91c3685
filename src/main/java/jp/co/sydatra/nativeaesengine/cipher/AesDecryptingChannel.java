/*
 * Decrypts a RandomAccessChannel on demand. readAt widens the requested range to 16-byte
 * boundaries plus one block before it, reads that span from the source, and passes it to napc's
 * native a with dst as the output. initCipher must run before readAt, because it sets the key and
 * the IV.
 */
package jp.co.sydatra.nativeaesengine.cipher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;

import javax.crypto.IllegalBlockSizeException;

import jp.co.sydatra.nae.napc;

/**
 * AES/ネイティブ版。 
 */
public class AesDecryptingChannel extends napc implements RandomAccessChannel {

	private byte[] iv;
	private RandomAccessChannel source;

	public AesDecryptingChannel(RandomAccessChannel source) {
		this.source = source;
	}
	
	// the native side may throw IllegalBlockSizeException
	private int process(ByteBuffer encrypted, int offset, int length, int keyIndex, ByteBuffer decrypted, int decryptedOffset, int decryptedLength) 
			throws IllegalBlockSizeException {
		return a(encrypted, offset, length, keyIndex, decrypted, decryptedOffset, decryptedLength);
	}
    
    private void initKey(boolean encrypt, byte[] key) {
    	a(encrypt, key);
    }
    
	@Override
	public int readAt(ByteBuffer dst, long pos) throws IOException {
		int size = dst.remaining();
		// For example, pos 37 with 20 bytes gives offset16 32, beginOffset 16 and endOffset 64, so
		// 48 bytes are fetched and startPos is 21.
		long offset16 = pos / 16 * 16;
		long beginOffset = offset16 - 16;
		long endOffset = (pos + size + 16 - 1) / 16 * 16;
		ByteBuffer encrypted = ByteBuffer.allocateDirect((int)(endOffset - beginOffset));
		int read;
		// A read inside the first block has no block before it, so the IV fills those 16 bytes and
		// the source is read from 0 into the rest of the buffer.
		if (beginOffset < 0) {
			encrypted.put(this.iv);
			read = source.readAt(encrypted, 0) + this.iv.length;
		} else {
			read = source.readAt(encrypted, beginOffset);
		}
		int startPos = (int)(pos - beginOffset);
		try {
			return process(encrypted, 0, read, startPos, dst, dst.position(), size);
		} catch (IllegalBlockSizeException e) {
			throw new IOException(e);
		}
	}
	
	public void initCipher(boolean encrypt, byte[] key, byte[] ivParameterSpec) 
			throws InvalidAlgorithmParameterException {
		
    	// The key is set before the length check, so a wrong-length IV throws with the new key
    	// already installed and iv left unchanged.
    	initKey(encrypt, key);
        int ivLength = ivParameterSpec.length;
        if (ivLength != 16) {
            throw new InvalidAlgorithmParameterException("'ivLength' is not 16.");
        }
        this.iv = Arrays.copyOf(ivParameterSpec, ivLength);
	}

	@Override
	public void close() throws IOException {
		this.source.close();
	}

	@Override
	public boolean isOpen() {
		return this.source.isOpen();
	}
}
