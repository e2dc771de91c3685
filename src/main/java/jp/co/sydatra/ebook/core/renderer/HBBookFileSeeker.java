/*
 * Adapts an HBBookFile to the engine's SeekableStream, passing close, position and read straight
 * through and translating seek origins into the file's numeric origin codes.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.sydatra.dotbookengine.stream.SeekableStream;
import jp.co.sydatra.dotbookengine.stream.SeekOrigin;
import jp.co.sydatra.ebook.core.common.reader.HBBookFile;

class HBBookFileSeeker implements SeekableStream
{
	final DotBookRenderer	renderer;
	final HBBookFile		file;

	HBBookFileSeeker(DotBookRenderer renderer, HBBookFile file)
	{
		this.renderer = renderer;
		this.file = file;
	}
	
	@Override
	public void close()
	{
		this.file.close();
	}

	@Override
	public int position() throws IOException
	{
		return this.file.getPosition();
	}

	@Override
	public int read(ByteBuffer buffer) throws IOException
	{
		return this.file.get(buffer);
	}

	@Override
	public int seek(SeekOrigin whence, int offset) throws IOException
	{
		// FromBegin, FromCurrent and FromEnd pass 0, 1 and 2 to the file; any other origin raises
		// an IOException.
		switch (whence)
		{
			case FromBegin:
				this.file.seek(offset, 0);
				break;
			case FromCurrent:
				this.file.seek(offset, 1);
				break;
			case FromEnd:
				this.file.seek(offset, 2);
				break;
			default:
				throw new IOException("illegal whence.");
		}
		
		// Returns the position the file reports after the move rather than computing it from
		// offset.
		return this.file.getPosition();
	}
	
}
