/*
 * Reads a book file through the channel of a RandomAccessFile opened in the given mode. Each
 * single-value getter reads into a fresh little-endian buffer at the channel position and yields
 * zero if the file ends first. The byte-array getters return how many bytes arrived. Position and
 * seek move the same channel, so the next read starts there.
 */
package jp.co.sydatra.ebook.reader;

import android.util.AndroidException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

import jp.co.sydatra.ebook.core.common.reader.HBBookFile;

/**
 * A book file on disk read through a file channel; numbers are read little-endian.
 */
public class RawBookChannel implements HBBookFile {

	private final RandomAccessFile file;
	private final FileChannel channel;

	public RawBookChannel(String path, String mode) throws AndroidException {
		try {
			file = new RandomAccessFile(path, mode);
		} catch (IOException e) {
			throw new AndroidException(e);
		}
		channel = file.getChannel();
	}

	@Override
	public void close() {
		try {
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loops because one channel read may fill only part of the buffer, and stops at end of file;
	 * flip then leaves remaining() equal to the bytes actually read.
	 */
	private ByteBuffer read(int size) {
		ByteBuffer buf = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		try {
			while (buf.hasRemaining() && channel.read(buf) > 0) {
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		buf.flip();
		return buf;
	}

	@Override
	public byte get() {
		ByteBuffer buf = read(1);
		// Near the end of the file remaining() is below the size asked for, so the getters return
		// zero instead of decoding a short value.
		return buf.remaining() == 1 ? buf.get() : 0;
	}

	@Override
	public int get(byte[] buf, int offset, int count) throws IOException {
		return get(ByteBuffer.wrap(buf, offset, count));
	}

	@Override
	public int get(byte[] buf) throws IOException {
		return get(buf, 0, buf.length);
	}

	@Override
	public int get(ByteBuffer dst) throws IOException {
		int total = 0;
		int len;
		while (dst.hasRemaining() && (len = channel.read(dst)) > 0) {
			total += len;
		}
		return total;
	}

	@Override
	public short getShort() {
		ByteBuffer buf = read(2);
		return buf.remaining() == 2 ? buf.getShort() : 0;
	}

	@Override
	public int getInt() {
		ByteBuffer buf = read(4);
		return buf.remaining() == 4 ? buf.getInt() : 0;
	}

	@Override
	public float getFloat() {
		ByteBuffer buf = read(4);
		return buf.remaining() == 4 ? buf.getFloat() : 0;
	}

	@Override
	public int getFileSize() {
		try {
			// The long channel size is narrowed to int; -1 means the size could not be read.
			return (int) channel.size();
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public int getPosition() throws IOException {
		return (int) channel.position();
	}

	@Override
	public int setPosition(int pos) throws IOException {
		channel.position(pos);
		return pos;
	}

	@Override
	public int seek(int offset, int whence) throws IOException {
		// Any whence other than SEEK_CUR or SEEK_END counts from the start; for example seek(-4,
		// SEEK_END) on a 100-byte file lands at 96.
		long base = whence == SEEK_CUR ? channel.position() : whence == SEEK_END ? channel.size() : 0;
		channel.position(base + offset);
		return (int) channel.position();
	}
}
