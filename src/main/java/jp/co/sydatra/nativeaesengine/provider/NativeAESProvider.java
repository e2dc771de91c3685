/*
 * Registers a JCA provider whose one service, Cipher.AES, is AesCbcCipher. That class keeps no
 * cipher logic of its own: each instance holds a delegate Cipher for the same transformation and
 * forwards every engine call to it. Mode and padding setters only check that the request matches
 * that fixed transformation. The usual Cipher order holds: init before update, doFinal or
 * getOutputSize.
 */
package jp.co.sydatra.nativeaesengine.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * A JCA provider for "AES/CBC/PKCS5Padding". The block cipher work is handed on to the
 * platform's own AES implementation.
 */
public final class NativeAESProvider extends Provider {

	public NativeAESProvider() {
		// The SupportedModes and SupportedPaddings attributes let the JCA match this provider when
		// a caller asks for AES with CBC and PKCS5Padding from it.
		super("NativeAES", 1.0, "AES/CBC/PKCS5Padding");
		put("Cipher.AES", AesCbcCipher.class.getName());
		put("Cipher.AES SupportedModes", "CBC");
		put("Cipher.AES SupportedPaddings", "PKCS5PADDING");
	}

	/**
	 * AES in CBC mode with PKCS#5 padding.
	 */
	public static final class AesCbcCipher extends CipherSpi {

		private final Cipher cipher;

		public AesCbcCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
			// The delegate comes from Cipher.getInstance, so the highest ranked installed provider
			// for this transformation supplies it; cipher state is held per AesCbcCipher instance.
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		}

		@Override
		protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
			// Only CBC is accepted, in any letter case, because the delegate is fixed to CBC; any
			// other mode fails here.
			if (!"CBC".equalsIgnoreCase(mode)) {
				throw new NoSuchAlgorithmException(mode);
			}
		}

		@Override
		protected void engineSetPadding(String padding) throws NoSuchPaddingException {
			// Likewise only PKCS5Padding passes, matching the delegate's fixed padding.
			if (!"PKCS5Padding".equalsIgnoreCase(padding)) {
				throw new NoSuchPaddingException(padding);
			}
		}

		@Override
		protected int engineGetBlockSize() {
			return cipher.getBlockSize();
		}

		@Override
		protected int engineGetOutputSize(int inputLen) {
			// Follows PKCS#5 when encrypting: with 16-byte AES blocks, 20 input bytes give 32 and
			// 32 give 48, because a whole pad block is added to full blocks.
			return cipher.getOutputSize(inputLen);
		}

		@Override
		protected byte[] engineGetIV() {
			return cipher.getIV();
		}

		@Override
		protected AlgorithmParameters engineGetParameters() {
			return cipher.getParameters();
		}

		@Override
		protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
			// Without parameters, encryption lets the delegate make a random IV that engineGetIV
			// then returns; decryption in CBC needs the IV, so it goes through one of the
			// parameter overloads.
			cipher.init(opmode, key, random);
		}

		@Override
		protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
				throws InvalidKeyException, InvalidAlgorithmParameterException {
			cipher.init(opmode, key, params, random);
		}

		@Override
		protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
				throws InvalidKeyException, InvalidAlgorithmParameterException {
			cipher.init(opmode, key, params, random);
		}

		@Override
		protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
			return cipher.update(input, inputOffset, inputLen);
		}

		@Override
		protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
				throws ShortBufferException {
			return cipher.update(input, inputOffset, inputLen, output, outputOffset);
		}

		@Override
		protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
				throws IllegalBlockSizeException, BadPaddingException {
			// Ends the operation, adding padding when encrypting or checking and removing it when
			// decrypting, where wrong padding raises BadPaddingException; the delegate returns to
			// its state after the last init.
			return cipher.doFinal(input, inputOffset, inputLen);
		}

		@Override
		protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
				throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
			return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
		}
	}
}
