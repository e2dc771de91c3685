/*
 * Adds reads from an absolute position to the open and close behavior of Channel.
 */
package jp.co.sydatra.nativeaesengine.cipher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;

public interface RandomAccessChannel extends Channel {
	public int readAt(ByteBuffer dst, long pos) throws IOException;
}
