/*
 * Adapts a ByteBuffer to an InputStream, reading from the buffer's current position and advancing
 * it.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.io.InputStream;
import java.nio.ByteBuffer;

final class ByteBufferInputStream extends InputStream
{
	final ByteBuffer buffer;
	
	ByteBufferInputStream(ByteBuffer buffer) {
		this.buffer = buffer;
	}
	
	@Override
	public int read()
	{
		return this.buffer.hasRemaining() ? this.buffer.get() & 0xFF : -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length)
	{
		int read = -1;
		if (this.buffer.hasRemaining())
		{
			// A zero-length request on a non-empty buffer returns 0; once the buffer is drained
			// every read returns -1.
			read = Math.min(length, this.buffer.remaining());
			this.buffer.get(buffer, offset, read);
		}
		return read;
	}

}
