/*
 * Random-access view of a file channel shifted by a fixed offset, so position 0 maps to offset in
 * the file.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import jp.co.sydatra.nativeaesengine.cipher.RandomAccessChannel;

final class OffsetChannelReader implements RandomAccessChannel
{
	final FileChannel	channel;
	final long			offset;

	OffsetChannelReader(FileChannel channel, long offset) {
		this.channel = channel;
		this.offset = offset;
	}

	@Override
	public int readAt(ByteBuffer buffer, long position) throws IOException {
		// A positional read leaves the channel's own position untouched, so other users seeking
		// the channel do not affect it.
		return this.channel.read(buffer, this.offset + position);
	}

	@Override
	public void close() throws IOException {
		this.channel.close();
	}

	@Override
	public boolean isOpen() {
		return this.channel.isOpen();
	}
}
