/*
 * Rewinds the buffer to index 0 and exposes it as an InputStream; its limit stays unchanged.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

final class ByteBufferStreams
{

	public static InputStream asInputStream(ByteBuffer buffer)
	{
		((Buffer)buffer).position(0);
		return new ByteBufferInputStream(buffer);
	}
	
}
