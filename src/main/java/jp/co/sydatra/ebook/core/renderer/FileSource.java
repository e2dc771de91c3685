/*
 * Exposes a byte range of a file stream's channel as a seekable, size-bounded BitmapRenderParams.
 * Positions seen by callers are relative to offset: seek adds offset before moving the channel,
 * position subtracts it, and read stops once size bytes past offset are reached. Reads go through
 * the channel's own position, so seek and read act on shared channel state.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

class FileSource implements RenderSources.BitmapRenderParams {

	private FileInputStream	stream;
	private FileChannel		channel;
	private long			offset;
	private long			size;

	public FileSource(FileInputStream stream) throws IOException
	{
		this.stream = stream;
		this.channel = stream.getChannel();
		this.offset = 0;
		// Whole-file form: offset 0 and the length from the channel's size at construction.
		this.size = this.channel.size();
	}

	public FileSource(FileInputStream stream, long offset, long size)
	{
		this.stream = stream;
		this.channel = stream.getChannel();
		this.offset = offset;
		this.size = size;
	}

	@Override
	public long size() {
		return this.size;
	}

	@Override
	public RenderSources.BitmapRenderParams seek(long pos) throws IOException {
		this.channel.position(this.offset + pos);
		return this;
	}

	@Override
	public long position() throws IOException {
		return this.channel.position() - this.offset;
	}

	@Override
	public void close() throws IOException {
		try {
			stream.close();
		} finally {
			this.channel.close();
		}
	}

	@Override
	public boolean isOpen() {
		return this.channel.isOpen();
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		// Reads use the channel's current position and stop at size.
		long remaining = this.size - position();
		if (remaining <= 0) {
			return -1;
		}
		int oldLimit = dst.limit();
		if (dst.remaining() > remaining) {
			// Example: with size 100, position 95 and 32 bytes free in dst, the limit is lowered
			// so channel.read fills at most 5 bytes.
			dst.limit(dst.position() + (int) remaining);
		}
		try {
			return this.channel.read(dst);
		} finally {
			dst.limit(oldLimit);
		}
	}

}
