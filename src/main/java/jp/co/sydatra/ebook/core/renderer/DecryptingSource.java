/*
 * Presents an AES-encrypted file region as a seekable, size-bounded BitmapRenderParams.
 * Constructors reduce a stream or channel to a channel plus byte offset and length. They wrap it
 * in an OffsetChannelReader, so decryptor positions start at the region's first byte, and hand
 * that to an AesDecryptingChannel set up with the FontFactory key material. Seeking only records a
 * logical position; each read asks the decryptor for bytes at that position and advances it by the
 * count read.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import jp.co.sydatra.nativeaesengine.cipher.AesDecryptingChannel;
import jp.co.sydatra.nativeaesengine.cipher.RandomAccessChannel;

class DecryptingSource implements RenderSources.BitmapRenderParams {

	private RandomAccessChannel	decryptor;
	private long				size;
	private long				position;

	public DecryptingSource(FileInputStream stream) throws IOException
	{
		this(stream.getChannel());
	}

	public DecryptingSource(FileInputStream stream, long offset, long length) throws IOException
	{
		this(stream.getChannel(), offset, length);
	}

	public DecryptingSource(FileChannel channel) throws IOException
	{
		// Whole-file form: offset 0 and the channel's size at construction as the length.
		this(channel, 0, channel.size());
	}

	public DecryptingSource(FileChannel channel, long offset, long length) throws IOException
	{
		try {
			this.decryptor = createDecryptor(channel, offset);
		} catch (InvalidKeyException e) {
			throw new IOException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new IOException(e);
		}
		// length is the logical size that reads stop at; it is taken as given, not checked against
		// the channel.
		this.size = length;
		this.position = 0;
	}

	private static RandomAccessChannel createDecryptor(FileChannel reader, long offset) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		AesDecryptingChannel decryptor = new AesDecryptingChannel(new OffsetChannelReader(reader, offset));
		decryptor.initCipher(false, FontFactory.getKeyA(), FontFactory.getKeyB());
		return decryptor;
	}

	@Override
	public long size() {
		return this.size;
	}

	@Override
	public RenderSources.BitmapRenderParams seek(long pos) {
		this.position = pos;
		return this;
	}

	@Override
	public long position() {
		return this.position;
	}

	@Override
	public void close() throws IOException {
		this.decryptor.close();
	}

	@Override
	public boolean isOpen() {
		return this.decryptor.isOpen();
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		// Example: with size 100, position 90 and 64 bytes free in dst, the limit is cut to 10
		// bytes, so at most 10 are read; the old limit is restored even if readAt throws.
		long remaining = this.size - this.position;
		if (remaining <= 0) {
			return -1;
		}
		int oldLimit = dst.limit();
		if (dst.remaining() > remaining) {
			dst.limit(dst.position() + (int) remaining);
		}
		int bytes;
		try {
			bytes = this.decryptor.readAt(dst, this.position);
		} finally {
			dst.limit(oldLimit);
		}
		if (bytes >= 0) {
			this.position += bytes;
		}
		return bytes;
	}

}
