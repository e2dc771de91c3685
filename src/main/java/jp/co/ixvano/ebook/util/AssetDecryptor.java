/*
 * Produces a usable copy of a bundled font asset in the app's files directory and returns its
 * path, doing the work only when that final file is missing. The first 0x500 bytes of the asset
 * are AES-CBC decrypted and the rest is copied as is. Output goes to a temporary file that is
 * renamed to the final name only after the whole copy succeeds. Any leftover temporary file is
 * deleted before work starts.
 */
package jp.co.ixvano.ebook.util;

import jp.co.ixvano.ebook.O;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.log.Logger;

public class AssetDecryptor {

	/**
	 * NoPadding requires input that is a multiple of 16 bytes. The 0x500-byte header, 1280 bytes
	 * or 80 blocks, meets this, so doFinal yields exactly 1280 bytes.
	 */
	private static final String CIPHER_INSTANCE = "AES/CBC/NoPadding";
	/**
	 * Chunk size for copying the rest of the asset, 524288 bytes. The same buffer also receives
	 * the decrypted header.
	 */
	private static final int WRITE_SIZE = 512 * 1024;

	public static String decryptAssetToFile(Context context) {
		String assetFileName = "fonts/DNPShueiYMinPr6-M_pe.mp4";
  		String path = context.getFilesDir() + "/tmp";
  		String nonDecryptedPath = path + "/0";
  		String key = path + "/0" + AppConstants.TEMP_EXTENSION;
		// A temporary file at this path is the partial result of an earlier attempt that never
		// reached the rename, so it is removed before starting over.
		if (fileExists(key)) {
			try {
				new File(key).delete();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		if (!fileExists(nonDecryptedPath)) {
			ensureDirectory(path);
			AssetManager am = context.getResources().getAssets();
			InputStream is = null;
			FileOutputStream os = null;
			boolean decrypted = false;
			try {
				// Created before any stream is opened, so a key or algorithm failure leaves no
				// temporary file behind.
				final Cipher cipher = createCipher();

				is = am.open(assetFileName);
				os = new FileOutputStream(key);

				byte[] outBytes = new byte[WRITE_SIZE];
				int writeSize = WRITE_SIZE;

				// 先頭の0x500バイトだけを復号して書き込み、残りはそのまま複製する
				{
					byte[] inBytes = new byte[0x500];
					is.read(inBytes, 0, 0x500);
					os.write(outBytes, 0, cipher.doFinal(inBytes, 0, 0x500, outBytes));
				}

				// Copies the remainder in chunks. For example, with 600000 bytes left, the first
				// pass reads up to 524288 bytes, then writeSize shrinks to the 75712 still
				// available.
				while (is.available() > 0) {
					int readSize;
					if (writeSize > is.available()) {
						writeSize = is.available();
						readSize = is.read(outBytes, 0, writeSize);
					} else {
						readSize = is.read(outBytes, 0, writeSize);
					}
					os.write(outBytes, 0, readSize);
				}
				decrypted = true;
			} catch (IOException e) {
				Logger.logException(e);
			} catch (NoSuchAlgorithmException e) {
				Logger.logException(e);
			} catch (NoSuchPaddingException e) {
				Logger.logException(e);
			} catch (InvalidAlgorithmParameterException e) {
				Logger.logException(e);
			} catch (InvalidKeyException e) {
				Logger.logException(e);
			} catch (BadPaddingException e) {
				Logger.logException(e);
			} catch (IllegalBlockSizeException e) {
				Logger.logException(e);
			} catch (ShortBufferException e) {
				Logger.logException(e);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
					// Renaming only after a full copy means the final path exists only for a
					// complete file. After any caught failure, the temporary file stays and is
					// deleted on the next call.
					if (decrypted) {
						File preFile = new File(key);
						preFile.renameTo(new File(nonDecryptedPath));
					}
				} catch (IOException e) {
					Logger.logException(e);
				}
			}
		}

		// Returned in every case, so a caller learns whether the file was produced only by
		// checking that it exists.
		return nonDecryptedPath;
	}

	private static boolean fileExists(String filename) {
		return new File(filename).exists();
	}

	private static void ensureDirectory(String dirname) {
		File dir = new File(dirname);
		if (!dir.exists()) {
			if (!dir.mkdir()) {
			}
		}
	}

	/**
	 * The key is the first 32 bytes of the array from getFirstBytes, which gives AES-256, and the
	 * IV comes from getSecondBytes. An unusable IV makes init throw
	 * InvalidAlgorithmParameterException, which the caller catches and logs.
	 */
	private static Cipher createCipher() throws //
	InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		O nativeProvider = new O();
		byte[] key = nativeProvider.getFirstBytes();
		byte[] iv = nativeProvider.getSecondBytes();

		SecretKeySpec skeySpec = new SecretKeySpec(key, 0, 32, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);

		Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		return cipher;
	}

}
