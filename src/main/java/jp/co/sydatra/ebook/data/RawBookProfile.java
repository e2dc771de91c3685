/*
 * Stores a book's bookmark list and reading settings as Java-serialized files beside the path
 * given, one suffix for each kind. Loads return null when a file is absent or cannot be read.
 * Saves report success as a boolean instead of throwing.
 */
package jp.co.sydatra.ebook.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class RawBookProfile {
	private static final String EXT_BOOKMARK = ".bkm";
	private static final String EXT_READING = ".rdi";
	
	private String mPath;
	
	public RawBookProfile(String path) {
		mPath = path;
	}
	
	public String getPath() {
		return mPath;
	}
	
	/**
	 * Null when no bookmark file exists or it fails to deserialize. The cast is unchecked.
	 */
	public List getBookMarkList() {
		return (List) loadObject(mPath + EXT_BOOKMARK);
	}
	
	public boolean setBookMarkList(List list) {
		return saveObject(mPath + EXT_BOOKMARK, list);
	}
	
	public Reading getReadingInfo() {
		return (Reading) loadObject(mPath + EXT_READING);
	}
	
	public boolean setReadingInfo(Reading rdi) {
		return saveObject(mPath + EXT_READING, rdi);
	}
	
	/**
	 * Deletes any existing file before writing the new one. Any IOException during creation or
	 * writing yields false, which can leave a partial or missing file.
	 */
	private static boolean saveObject(String id, Object obj) {
		boolean saved;
		
		try {
			File file = new File(id);
			if(file.exists()) {
				file.delete();
			}
			file.createNewFile();
			
			FileOutputStream fileOut = new FileOutputStream(file);
			try {
				ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
				objOut.writeObject(obj);
				objOut.flush();
				objOut.close();
			} finally {
				fileOut.close();
			}
			
			saved = true;
		} catch (FileNotFoundException e) {
			saved = false;
		} catch (IOException e) {
			saved = false;
		}
		
		return saved;
	}
	
	/**
	 * I/O and class-resolution errors are swallowed, so callers see only null.
	 */
	private static Object loadObject(String id) {
		Object loaded = null;
		
		try {
			File file = new File(id);
			if(file.exists()) {
				FileInputStream fileIn = new FileInputStream(file);
				Object obj;
				try {
					ObjectInputStream objIn = new ObjectInputStream(fileIn);
					obj = objIn.readObject();
					objIn.close();
				} finally {
					fileIn.close();
				}
				
				loaded = obj;
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		
		return loaded;
	}
	
}
