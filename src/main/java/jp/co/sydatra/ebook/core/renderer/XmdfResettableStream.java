/*
 * Adapts a BitmapRenderParams source to ResettableInputStream for the XMDF renderer: reads pass
 * straight through, reset seeks to 0 and skip moves the position forward.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.sydatra.ebook.core.renderer.io.ResettableInputStream;

class XmdfResettableStream implements ResettableInputStream
{
	final XmdfRenderer	renderer;

	private RenderSources.BitmapRenderParams	source	= null;

	XmdfResettableStream(XmdfRenderer renderer, RenderSources.BitmapRenderParams stream)
	{
		this.renderer = renderer;
		this.source = stream;
	}

	public void close() throws IOException
	{
		this.source.close();
		// The source is dropped, so close must be the last call on this stream.
		this.source = null;
	}

	public int length()
	{
		return (int)this.source.size();
	}

	public int read(ByteBuffer buf) throws IOException
	{
		return this.source.read(buf);
	}

	public void reset() throws IOException
	{
		this.source.seek(0);
	}

	public int skip(int bytes) throws IOException
	{
		long position = this.source.position();
		// Returns the distance actually moved as the source reports it; for example, position 10
		// and skip 5 give 5 when the source then reports 15.
		return (int)(this.source.seek(position + bytes).position() - position);
	}

}
