package jp.co.telteno.android.bsreader.mode3.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB, 8-byte blocks) over a part of an array, for format-41 data with version 4.2.
 * Whole blocks are decrypted; trailing bytes short of a block are copied as they are.
 */
public class BSBlowfish {

    private static final int BLOCK_SIZE = 8;

    private Cipher cipher;

    public void initWithKey(byte[] key) throws Exception {
        cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
    }

    public byte[] decrypt(byte[] src, int start, int size) throws Exception {
        byte[] out = new byte[size];
        int blocks = size - size % BLOCK_SIZE;
        if (blocks > 0) {
            cipher.doFinal(src, start, blocks, out, 0);
        }
        System.arraycopy(src, start + blocks, out, blocks, size - blocks);
        return out;
    }
}
