/*
 * Declares random-access reading over one book entry: single and bulk byte reads, short, int and
 * float reads, a size query, and positioning by absolute setPosition or by seek with a whence
 * constant.
 */
package jp.co.sydatra.ebook.core.common.reader;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface HBBookFile {

	public static final int SEEK_SET = 0;
	public static final int SEEK_CUR = 1;
	public static final int SEEK_END = 2;
	
	
	void close();
	
	byte get();
	
	int get(byte[] buf, int offset, int count) throws IOException;
	
	int get(byte[] buf) throws IOException;
	
	int get(ByteBuffer dst) throws IOException;
	
	short getShort();
	
	int getInt();
	
	float getFloat();
	
	int getFileSize();
	
	int getPosition() throws IOException;
	
	int setPosition(int pos) throws IOException;
	
	int seek(int offset, int whence) throws IOException;
}
