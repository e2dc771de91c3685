/*
 * Reads a face or page binary stream in full into one shared 1 MiB buffer, copies out exactly the
 * bytes read, and hands them to FaceData or PageData to parse. Face data is first decrypted,
 * either by Blowfish or by the scheme selected from byte 7. The buffer stays locked while it is
 * filled and copied, so parses pass through it one at a time. Each path closes the stream, wraps
 * IOException as a BSFileIOException and passes any failure out unchanged through rethrow.
 */
package jp.co.telteno.android.bsreader.mode3.common;

import java.io.IOException;
import java.io.InputStream;

import jp.co.telteno.android.bsreader.custom.constant.BinConstSp;
import jp.co.telteno.android.bsreader.mode3.data.FaceData;
import jp.co.telteno.android.bsreader.mode3.data.page.PageData;
import jp.co.telteno.android.bsreader.mode3.exception.BSFileIOException;
import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;
import jp.co.telteno.android.bsreader.mode3.util.BSLib;
import jp.co.telteno.android.bsreader.mode3.util.DecryptUtil;

/**
 * バイナリ情報をパースします。
 *
 */
public class BinParser {

	/**
	 * 1メガバイトのバッファです。
	 */
	private static byte[] pageReadBuffer = new byte[1048576];

	/**
	 * 顔データのバイナリをパースします。
	 * @param is 顔データのInputStream
	 */
	public static FaceData parseFaceBin(InputStream is) {
		try {
			FaceData faceData = null;

			int readSize = 0;
			byte[] face = null;

			try {
				faceData = new FaceData();

				if(is == null) {
					throw new BSFileIOException(ErrorCode.ERRCODE_FILENOTHING);
				}

				synchronized (pageReadBuffer) {
					int r = 0;
					// The loop runs until end of stream. Each read is limited to the room left, so
					// once the buffer is full the next read asks for zero bytes and gets 0, which
					// is reported as a read error. Input must therefore end before 1048576 bytes.
					while(r != -1) {
						int rest = pageReadBuffer.length - readSize;
						r = is.read(pageReadBuffer, readSize, rest);
						if(r == 0) {
							throw new BSFileIOException(ErrorCode.ERRCODE_FILEREAD_ERROR);
						} else if(r > 0) {
							readSize += r;
						}
						if(pageReadBuffer.length < readSize) {
							throw new BSFileIOException(ErrorCode.ERRCODE_DATASIZE);
						}
					}

					if(readSize > 0) {
						face = new byte[readSize];
						System.arraycopy(pageReadBuffer, 0, face, 0, readSize);
					} else {
						throw new BSFileIOException(ErrorCode.ERRCODE_FILENOTHING);
					}
				}

				// 顔復号
				if(DecryptUtil.isBlowfishEncrypted(face)) {
					face = DecryptUtil.decryptFaceBlowfish(face);
				} else if(DecryptUtil.isObfuscateEncrypted(face)) {
					// Byte 7 holds the encryption id. decryptNum becomes its index in
					// ENABLE_ENCRYPT_IDS: for example 2 when it matches the third entry, or the
					// list length when it matches none. Decryption then runs in place from offset
					// 8 to the end.
					int encryptId = BSLib.getByte(face, 7);
					int decryptNum = 0;
					for(int id: BinConstSp.ENABLE_ENCRYPT_IDS) {
						if(encryptId == id) {
							break;
						}
						decryptNum++;
					}
					faceData.setDecryptNum(decryptNum);
					DecryptUtil.decryptObfuscate(face, 8, face.length, faceData.getDecryptNum());
				}

				faceData.initFaceBin(face);

			} catch (IOException ie) {
				throw new BSFileIOException(ErrorCode.ERRCODE_FILEREAD_ERROR);
			} finally {
				if(is != null) {
					try {
						is.close();
					} catch (IOException ie) {
						throw new BSFileIOException(ErrorCode.ERRCODE_FILEREAD_ERROR);
					}
				}
			}

			return faceData;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * ページデータのバイナリをパースします。
	 *
	 * @param is ページデータのInputStream
	 * @param pageNo ページ番号
	 * @param isSplit 観音開き前提で分割する場合はtrue、しない場合はfalse。
	 */
	public static PageData parsePageBin(InputStream is, Integer pageNo, boolean isSplit, int coordinateId) {
		try {
			int readSize = 0;
			byte[] page = null;

			PageData pageData = null;

			try {
				pageData = new PageData();

				if(is == null) {
					throw new BSFileIOException(ErrorCode.ERRCODE_FILENOTHING);
				}

				synchronized (pageReadBuffer) {
					int r = 0;
					while(r != -1) {
						int rest = pageReadBuffer.length - readSize;
						// The same read rule as the face path applies: the data must end before
						// the buffer fills.
						r = is.read(pageReadBuffer, readSize, rest);
						if(r == 0) {
							throw new BSFileIOException(ErrorCode.ERRCODE_FILEREAD_ERROR);
						} else if(r > 0) {
							readSize += r;
						}
						if(pageReadBuffer.length < readSize) {
							throw new BSFileIOException(ErrorCode.ERRCODE_DATASIZE);
						}
					}

					if(readSize > 0) {
						page = new byte[readSize];
						System.arraycopy(pageReadBuffer, 0, page, 0, readSize);
					} else {
						throw new BSFileIOException(ErrorCode.ERRCODE_FILENOTHING);
					}
				}

				pageData.initPageBin(page, pageNo, isSplit, coordinateId);

			} catch (IOException ie) {
				throw new BSFileIOException(ErrorCode.ERRCODE_FILEREAD_ERROR);
			} finally {
				if(is != null) {
					try {
						is.close();
					} catch (IOException ie) {
						throw new BSFileIOException(ErrorCode.ERRCODE_FILEREAD_ERROR);
					}
				}
			}

			return pageData;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// 検査例外を宣言せずにそのまま再送出します。
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
