package jp.co.sydatra.ebook.reader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;

import jp.co.sydatra.ebook.core.common.reader.HBBookFile;

/**
 * Tracks a byte position into one zip entry. Each get(byte[]) reopens the entry and skips forward
 * to that position.
 */
class RawZipBookFile implements HBBookFile {
	
	final RawZipReader reader;
	private ZipEntry entry;
	private int position;
	
	public RawZipBookFile(RawZipReader reader, ZipEntry entry) {
		this.reader = reader;
		this.position = 0;
		this.entry = entry;
	}

	@Override
	public int get(byte[] buf) throws IOException {
		int bytesRead = 0;
		InputStream in = reader.mZipFile.getInputStream(entry);
		
		// 開始位置までスキップする
		// 全てスキップしきれない事も有るので、ループするアルゴリズムを使っている
		// 読み飛ばして読み残して以降の読み込みが失敗する場合には、この処理の挙動が怪しそう
		for (long skipped = in.skip(position);
			 skipped < position;
			 skipped += in.skip(position - skipped)) {}

		int len;
		// Fills buf completely unless the entry ends first, so a short count means end of entry.
		// Returns 0 if already at the end.
		while (bytesRead < buf.length && (len = in.read(buf, bytesRead, buf.length - bytesRead)) >= 0) {
            bytesRead += len;
        }
		
		this.position += bytesRead;
		return bytesRead; 
	}

	@Override
	public int get(ByteBuffer buf) throws IOException {
		byte[] data = new byte[buf.remaining()];
		int bytesRead = get(data);
		buf.put(data, 0, bytesRead);
		return bytesRead;
	}

	@Override
	public int get(byte[] buf, int offset, int length) {
		return 0;
	}

	@Override
	public byte get() {
		return 0;
	}

	@Override
	public short getShort() {
		return 0;
	}

	@Override
	public int getInt() {
		return 0;
	}

	@Override
	public float getFloat() {
		return 0;
	}

	@Override
	public int seek(int offset, int origin) {
		return 0;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public int setPosition(int position) {
		// Only records the offset. The next get(byte[]) skips to it.
		this.position = position;
		return this.position;
	}

	@Override
	public int getFileSize() {
		// Returns -1 when the zip does not record the entry's size.
		return (int) entry.getSize();
	}

	@Override
	public void close() {
	}
}
