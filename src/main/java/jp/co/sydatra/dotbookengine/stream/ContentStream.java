/*
 * Contract for a byte source that reads into a ByteBuffer, skips forward by an int count, reports
 * an int length, resets and closes. Unlike SeekableStream it has no seek or position call.
 */
package jp.co.sydatra.dotbookengine.stream;

import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.sydatra.annotation.proguard.KeepFromObfuscation;
import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

public interface ContentStream {
	@KeepFromShrinking
	@KeepFromObfuscation
	int read(ByteBuffer buffer) throws IOException;

	@KeepFromShrinking
	@KeepFromObfuscation
	int skip(int length) throws IOException;

	@KeepFromShrinking
	@KeepFromObfuscation
	int length();

	@KeepFromShrinking
	@KeepFromObfuscation
	void reset() throws IOException;

	@KeepFromShrinking
	@KeepFromObfuscation
	void close() throws IOException;
}
