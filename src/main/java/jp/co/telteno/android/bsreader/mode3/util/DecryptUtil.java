package jp.co.telteno.android.bsreader.mode3.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.telteno.android.bsreader.custom.constant.BinConstSp;
import jp.co.telteno.android.bsreader.mode3.exception.BSDecryptException;
import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;
import lombok.SneakyThrows;

public class DecryptUtil {

	public static boolean isNotEncrypted(byte[] pageData) {
		// getByte reads unsigned, so the comparison is against 255 rather than -1.
		return BSLib.getByte(pageData, 6) != 255;
	}
	
	public static boolean isBlowfishEncrypted(byte []pageData) {
		// Both tests read bytes 4 and 5, so the payload must be at least 6 bytes long.
		return BSLib.getByte(pageData, 4)==4 &&
				BSLib.getByte(pageData, 4+1)==2;
	}
	
	public static boolean isObfuscateEncrypted(byte []pageData) {
		return BSLib.getByte(pageData, 4)==4 &&
				BSLib.getByte(pageData, 4+1)==3;
	}	
	
	public static byte[] decryptFaceBlowfish(byte[] pageData) {
		// The first 8 bytes stay plain; everything after them is decrypted and the header is
		// prepended again, so the output starts with the same 8 bytes.
		int encryptedDataSize = pageData.length - 8;
		byte[] encryptMethodHeader = null;
		byte[] decryptedData = null;		

		encryptMethodHeader = new byte[8];
		System.arraycopy(pageData, 0, encryptMethodHeader, 0, 8);

		decryptedData = decryptBlowfish(pageData, BinConstSp.BLOWFISH_KEY,
				8, encryptedDataSize);

		byte[] result = new byte[encryptMethodHeader.length + decryptedData.length];
		System.arraycopy(encryptMethodHeader, 0, result, 0, encryptMethodHeader.length);
		System.arraycopy(decryptedData, 0, result, encryptMethodHeader.length, decryptedData.length);
		return result;
	}

	/**
	 * SneakyThrows lets the exception thrown below propagate without a throws clause even if it is
	 * checked.
	 */
	@SneakyThrows
	public static byte[] decryptBlowfish(byte[] src, String key, int start, int size) {
		try {
			BSBlowfish bf = new BSBlowfish();
			bf.initWithKey(key.getBytes());
			return bf.decrypt(src, start, size);
		} catch (Exception e) {
			// Any failure inside key setup or decryption is reported the same way, with the
			// original cause dropped.
			throw new BSDecryptException(ErrorCode.ERRCODE_DECODE_ERROR);
		}
	}

	@SneakyThrows
	public static void decryptObfuscate(byte[] b, int start, int size, int key) {
		try {
			// Each block begins with its own length as a 4-byte little-endian int and nOfs
			// advances by that length; a zero length ends the walk.
			for (int nOfs=start;nOfs<size;) {
	            int nLen = BSLib.getInt(b, nOfs);
	            if (nLen == 0) break;
	            // Counting starts at the block start, so the length field's own bytes are remapped
	            // too, and only the first 5120 bytes of each block are remapped.
	            for (int i=0;i<nLen;i++) {
	            	/* 先頭5120バイト復号処理 */
	                BSLib.setByte(b, i+nOfs, (byte)byteDecryption(BSLib.getByte(b, i+nOfs), key));
	                if (i == 5120-1) break;
	            }
	            nOfs+=nLen;
	        }
		} catch(IndexOutOfBoundsException e) {
			return ;
		} catch (Exception e) {
			throw new BSDecryptException(ErrorCode.ERRCODE_DECODE_ERROR);
		}
	}

    public static int byteDecryption(int buff, int nEncType){
        int nVal=0;
        for (int k=0;k<8;k++) {
            if ((buff & (1 << BinConstSp.OBFUSCATE_BIT_TABLE[nEncType][k]))!=0) {
                nVal|=(1<<k);
            }
        }
        return nVal;
    }	
	
	public static byte[] unzip(byte[] b) throws BSDecryptException{
		byte[] rtn = null;
		
		try {
			// ZIPのローカルファイルヘッダ署名
			if (BSLib.getInt(b, 0) == 0x04034b50 ) {
			    ByteArrayInputStream byteStream = new ByteArrayInputStream(b);
			    ZipInputStream zipStream = new ZipInputStream(byteStream);	
			    ZipEntry zipEntry = zipStream.getNextEntry();
			    // Only the first entry is read; an archive with no entries gives null.
			    if(zipEntry != null){
		    		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		    		byte[] buf = new byte[8192];
		    		while (true){
		    			// read returns -1 at the end of the current entry, which ends the copy.
		    			int tmp = zipStream.read(buf, 0, buf.length);
		    			if (tmp == -1) break;
		    			outStream.write(buf, 0, tmp);
		    		}
		    		rtn = outStream.toByteArray();
			    }
		    } else {
		    	rtn = b;
		    }
		} catch(IOException e) {
			throw new BSDecryptException(ErrorCode.ERRCODE_DECODE_ERROR);
		}
		return rtn;
	}

}
