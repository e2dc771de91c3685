/*
 * Holds a whole input stream in memory and serves it as a seekable BitmapRenderParams. readAll
 * copies the stream in 1 KB chunks until end of stream and wraps the bytes. size is the byte
 * count, and seek and position act on the wrapped buffer's position.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class MemorySource implements RenderSources.BitmapRenderParams
{
	private final ByteBuffer buffer;
	
	public MemorySource(InputStream input) throws IOException
	{
		this.buffer = readAll(input);
	}

	static ByteBuffer readAll(InputStream input) throws IOException
	{
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
		while (true)
		{
			int read = input.read(buffer);
			if (read == -1)
			{
				break;
			}
			output.write(buffer, 0, read);
		}
		// The input stream is read to its end but not closed here.
		return ByteBuffer.wrap(output.toByteArray());
	}
	
	@Override
	public long size()
	{
		return this.buffer.capacity();
	}

	@Override
	public RenderSources.BitmapRenderParams seek(long offset)
	{
		((Buffer)this.buffer).position((int)offset);
		return this;
	}

	@Override
	public long position()
	{
		return this.buffer.position();
	}

	@Override
	public void close()
	{
		// nop.
	}

	@Override
	public boolean isOpen()
	{
		return true;
	}

	@Override
	public int read(ByteBuffer dst)
	{
		// Copies all that is left in one put when dst has room, else byte by byte until dst is
		// full; at end of data it returns 0, not -1.
		int readcount = 0;
		if (dst.remaining() >= this.buffer.remaining())
		{
			readcount = this.buffer.remaining();
			dst.put(this.buffer);
		}
		else
		{
			while (dst.hasRemaining() && this.buffer.hasRemaining())
			{
				dst.put(this.buffer.get());
				readcount += 1;
			}
		}
		return readcount;
	}

}
