/*
 * Opens a zip archive once at construction and exposes its file names as entries. Each entry is
 * served either as a whole byte buffer or as a book file built from this reader and the entry. The
 * archive stays open across calls, so both must be used before close.
 */
package jp.co.sydatra.ebook.reader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.sydatra.ebook.core.common.reader.HBBookFile;
import jp.co.sydatra.ebook.core.common.reader.HBReader.HBReaderException;

/**
 * Lists only the zip's file entries and skips directories. mZipFile stays open until close is
 * called.
 */
public class RawZipReader extends AbstractFileReader  {
	ZipFile mZipFile;

	private File mTemp;

	protected RawZipReader(String path) throws HBReaderException {
		super(path);
		try {
			mZipFile = new ZipFile(mPath);
			for (Enumeration<? extends ZipEntry> zipEntries = mZipFile.entries(); zipEntries.hasMoreElements();) {
				ZipEntry zipEntry = zipEntries.nextElement();
				if (!zipEntry.isDirectory()) {
					mEntries.add(zipEntry.getName());
				}
			}
			mTemp = new File(String.format("%s.temp",path));
		} catch (IOException e) {
			e.printStackTrace();
			// An archive that cannot be opened is reported as a broken file, with the path in the
			// message.
			throw new HBReaderException(HBReaderException.ErrorCode.FILE_BROKEN_ERROR, "ZipFilePath = " + path);
		}	
	}

	@Override
	public ByteBuffer getByteBuffer(String entry) {
		ByteBuffer buf = null;
		try {

			ZipEntry zipEntry = mZipFile.getEntry(entry);
			if (zipEntry != null) {
				InputStream in = mZipFile.getInputStream(zipEntry);
				try {
					long size = zipEntry.getSize();
					// getSize is -1 when the size is unknown, which reads to end of stream; an
					// unknown entry name returns null.
					buf = getByteBuffer(in, size > Integer.MAX_VALUE ? -1 : (int) size);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buf;
	}

	@Override
	public HBBookFile getBookFile(String entry) {
		ZipEntry zipEntry = mZipFile.getEntry(entry);
		if (zipEntry != null) {
			return new RawZipBookFile(this, zipEntry);
		}
		// Reached for a name not in the archive.
		return null;
	}

	@Override
	public void close() {
		try {
			mZipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override	
	public boolean isProgressive() {
		return false;
	}
	
	@Override
	public File getTempPath() {
		return mTemp;
	}
}
