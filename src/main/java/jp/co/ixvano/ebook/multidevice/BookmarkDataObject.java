/*
 * Collects bookmark data into one Serializable object for transfer: a list of BookMarkObject rows,
 * a map of file data, a list of BsBookMarkObject entries and a list of BookMark entries. Each add
 * method creates its collection on first use, while each set method replaces the collection
 * outright. isExists reports whether any of the four has been created or set.
 */
package jp.co.ixvano.ebook.multidevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.welrirel.android.xmdf.BookMark;

public class BookmarkDataObject implements Serializable{

	private static final long serialVersionUID = 3857110801357601255L;

	/**
	 * Raw collection types, so nothing checks element types; the set methods can store lists
	 * holding any objects.
	 */
	private List mBookMarkList = null;
	private Map mFileBytes = null;
	private List mBsBookMarkList = null;
	private List mXmdfBookMarkList = null;
	
	public List getmBookMarkList() {
		return mBookMarkList;
	}

	public void setmBookMarkList(List mListObjects) {
		this.mBookMarkList = mListObjects;
	}
	
	public void addBookMarkList(BookMarkObject mObject) {
		if (mBookMarkList == null) {
			mBookMarkList = new ArrayList();
		}
		mBookMarkList.add(mObject);
	}

	public Map getmFileBytes() {
		return mFileBytes;
	}

	/**
	 * Merges the given entries into the held map, creating the map on the first call. An entry
	 * whose key is already held replaces the old value, and a null argument makes putAll throw.
	 */
	public void addFileByte(Map mFileBytes) {
		if (this.mFileBytes == null) {
			this.mFileBytes = new HashMap();
		}
		this.mFileBytes.putAll(mFileBytes);
	}
	
	public void setmFileObjects(Map mFileObjects) {
		this.mFileBytes = mFileObjects;
	}
	
	/**
	 * @return the mBsBookMarkList
	 */
	public List getmBsBookMarkList() {
		return mBsBookMarkList;
	}
	/**
	 * @param pMBsBookMarkList the mBsBookMarkList to set
	 */
	public void setmBsBookMarkList(List pMBsBookMarkList) {
		mBsBookMarkList = pMBsBookMarkList;
	}

	public void addBsBookMarkList(BsBookMarkObject object) {
		if (mBsBookMarkList == null) {
			mBsBookMarkList = new ArrayList();
		}
		mBsBookMarkList.add(object);
		
	}
	/**
	 * @return the mXmdfBookMarkList
	 */
	public List getmXmdfBookMarkList() {
		return mXmdfBookMarkList;
	}
	/**
	 * @param pXmdfBookMarkList the mXmdfBookMarkList to set
	 */
	public void setmXmdfBookMarkList(List pXmdfBookMarkList) {
		mXmdfBookMarkList = pXmdfBookMarkList;
	}

	public void addXmdfBookMarkList(BookMark object) {

		if (mXmdfBookMarkList == null) {
			mXmdfBookMarkList = new ArrayList();
		}

		mXmdfBookMarkList.add(object);

	}

	/**
	 * Returns true as soon as any collection is non-null, even an empty one, for example after
	 * setmBookMarkList(new ArrayList()); it never counts elements.
	 */
	public boolean isExists() {
		if (mBookMarkList != null ||//
				mFileBytes != null ||//
				mBsBookMarkList != null
				|| mXmdfBookMarkList != null) {
			return true;
		}
		return false;
	}

	

}
