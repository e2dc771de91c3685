/*
 * Random-access byte source that DotBookEngine.open hands to native code: read fills a ByteBuffer,
 * seek moves by an int offset from a SeekOrigin, position reports the current place, and close
 * ends use. Offsets and positions are int, so they cannot express places past Integer.MAX_VALUE.
 */
package jp.co.sydatra.dotbookengine.stream;

import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.sydatra.annotation.proguard.KeepFromObfuscation;
import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

public interface SeekableStream {
	@KeepFromShrinking
	@KeepFromObfuscation
	int read(ByteBuffer buffer) throws IOException;

	@KeepFromShrinking
	@KeepFromObfuscation
	int seek(SeekOrigin origin, int offset) throws IOException;

	@KeepFromShrinking
	@KeepFromObfuscation
	int position() throws IOException;

	@KeepFromShrinking
	@KeepFromObfuscation
	void close();
}
