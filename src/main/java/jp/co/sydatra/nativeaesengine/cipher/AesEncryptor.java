/*
 * Forwards init's mode, key and IV, and update's byte ranges, to naec's natives.
 */
package jp.co.sydatra.nativeaesengine.cipher;

import jp.co.sydatra.nae.naec;

/**
 * AES暗号プロセッサ。 
 */
public class AesEncryptor extends naec {

	/**
	 * 暗号／復号の初期化を行う。 
	 */
	public void init(boolean encrypt, byte[] key, byte[] iv) {
		
		// Initialize cipher; 
    	a(encrypt, key, iv);
	}
	
	public void update(byte[] data, int offset, int length) {
		
		a(data, offset, length);
	}
}
