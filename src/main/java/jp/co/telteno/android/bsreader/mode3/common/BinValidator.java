/*
 * Checks header fields of a content binary against the allowed lists in BinConstSp and throws
 * BSInvalidDataException on the first mismatch. Every check except the size check reports
 * ERRCODE_TERMINAL. Methods without a throws clause pass the exception out through rethrow.
 */
package jp.co.telteno.android.bsreader.mode3.common;

import jp.co.telteno.android.bsreader.custom.constant.BinConstSp;
import jp.co.telteno.android.bsreader.mode3.exception.BSInvalidDataException;
import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;
import jp.co.telteno.android.bsreader.mode3.util.BSLib;
import jp.co.telteno.android.bsreader.mode3.util.DecryptUtil;

/**
 * バイナリのバリデーターです。
 *
 */
public class BinValidator {

	// 端末情報のチェック
	public static void checkTerminal(byte[] binData, int idx) throws BSInvalidDataException {
		int terminalId = 0;
		boolean isEnableTerminal = false;
		for (int enableTerminalId: BinConstSp.ENABLE_TERMINAL_IDS) {
			// Each enabled id is a bit number, and shifting it right by 3 gives its byte. For
			// example, bit 19 lies in byte 2, so it counts only when idx is at least 3 and that
			// bit is set. The first match passes.
			terminalId = enableTerminalId >> 3;
			if (terminalId < idx && BSLib.getBit(binData, 0, enableTerminalId)) {
				isEnableTerminal = true;
				break;
			}
		}

		if (!isEnableTerminal) {
			throw new BSInvalidDataException(ErrorCode.ERRCODE_TERMINAL);
		}
	}

	// 読み込み可能なGppIdかどうか
	public static void checkGppId(byte gppId) {
		try {
			boolean isEnablePpCodeId = false;
			for (int id: BinConstSp.ENABLE_GPP_IDS) {
				// The byte is signed, so a header byte 0x90 compares as -112 and matches only an
				// id of -112.
				if(gppId == id) {
					isEnablePpCodeId = true;
					break;
				}
			}
			if (!isEnablePpCodeId) {
				throw new BSInvalidDataException(ErrorCode.ERRCODE_TERMINAL);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	// エンジンモードのチェック
	public static void checkMode(int mode) {
		try {
			// Bit 0x100 must be set: 0x101 passes and 0x0FF fails.
			if(!((mode & 0x100) == 0x100)) {
				throw new BSInvalidDataException(ErrorCode.ERRCODE_TERMINAL);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	// 暗号化されているか、暗号化IDは正しいかどうか
	public static void checkEncryptId(byte[] binData) {
		try {
			boolean isEnableEncryp = false;
			int encryptId = BSLib.getByte(binData, 7);

			// Unencrypted data must carry id 0 in byte 7; encrypted data must carry one of the
			// enabled ids.
			if(DecryptUtil.isNotEncrypted(binData)) {
				if(encryptId == 0) {
					isEnableEncryp = true;
				}
			} else {
				for (int id: BinConstSp.ENABLE_ENCRYPT_IDS) {
					if(encryptId == id) {
						isEnableEncryp = true;
						break;
					}
				}
			}
			if (!isEnableEncryp) {
				throw new BSInvalidDataException(ErrorCode.ERRCODE_TERMINAL);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * コンテンツサイズをチェックします。
	 * @throws BSInvalidDataException
	 */
	public static void checkContentsSize(int contentsSize, int dataLength, int tagMapSize) throws BSInvalidDataException {
		// The tests run in order, so the first one that fails picks the code: dataLength 0 with
		// tagMapSize 20000 reports ERRCODE_CONTENTSSIZEOVER. Exactly 1048576 bytes or exactly
		// 10000 tags still pass.
		if(dataLength > 1048576) {
			throw new BSInvalidDataException(ErrorCode.ERRCODE_DATASIZE);
		} if(tagMapSize > 10000) {
			throw new BSInvalidDataException(ErrorCode.ERRCODE_CONTENTSSIZEOVER);
		} if(! (dataLength > 0 && contentsSize > 0)) {
			throw new BSInvalidDataException(ErrorCode.ERRCODE_ILLEGALCONTENTSSIZE);
		}
	}

	// 検査例外を宣言せずにそのまま再送出します。
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
