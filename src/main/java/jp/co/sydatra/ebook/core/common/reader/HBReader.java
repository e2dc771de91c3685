package jp.co.sydatra.ebook.core.common.reader;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Access to a book's contents by path.
 */
public interface HBReader {

	void close();
	
	ByteBuffer getByteBuffer(String path);
	
	HBBookFile getBookFile(String path);
	
	/**
	 * Raw List; this interface does not fix the element type.
	 */
	List getEntries();
	
	File getTempPath();
	
	boolean isProgressive();
}
