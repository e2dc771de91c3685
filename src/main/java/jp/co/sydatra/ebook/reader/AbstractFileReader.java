/*
 * Base for the readers: keeps the source path and the entry-name list that subclasses fill, and
 * reads a stream into one heap buffer for their getByteBuffer overrides.
 */
package jp.co.sydatra.ebook.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.ebook.core.common.reader.HBReader;

public abstract class AbstractFileReader implements HBReader {
	
	protected String mPath;
	/**
	 * getEntries returns this list itself, so callers see the reader's live entries.
	 */
	protected ArrayList mEntries;
	
	protected AbstractFileReader(String filePath) {
		mPath = filePath;
		mEntries = new ArrayList(1);
	}

	@Override
	public List getEntries() {
		return mEntries;
	}
	
	protected ByteBuffer getByteBuffer(InputStream in, int size) {
		ByteBuffer buf = null;
		try {
			byte[] data = new byte[8192];
			ByteArrayOutputStream out = new ByteArrayOutputStream(size > 0 ? Math.min(size, data.length) : data.length);
			// A negative size reads to end of stream. Size 20000 reads 8192, 8192, then 3616
			// bytes, and size 0 yields an empty buffer.
			long remaining = size < 0 ? Long.MAX_VALUE : size;
			int len;
			while (remaining > 0 && (len = in.read(data, 0, (int) Math.min(data.length, remaining))) != -1) {
				out.write(data, 0, len);
				remaining -= len;
			}
			buf = ByteBuffer.wrap(out.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buf;
	}
}
