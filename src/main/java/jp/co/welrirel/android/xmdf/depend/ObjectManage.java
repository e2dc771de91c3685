package jp.co.welrirel.android.xmdf.depend;

import java.util.HashMap;

/**
 * Registry that assigns increasing integer IDs, starting at 1, to stored objects and keys them
 * internally by the decimal string of the ID. IDs are never reused after deletion, and looking up
 * an unknown or deleted ID returns null.
 */
public class ObjectManage {

	private int mID = 0;
	private HashMap mHashMap = new HashMap();
	
	public ObjectManage(){
	}

	public int setObject(Object obj){
		mID++;
		mHashMap.put(Integer.toString(mID), obj);
		return mID;
	}

	public Object getObject(int id){
		return mHashMap.get(Integer.toString(id));
	}
	
	public void deleteObject(int id){
		if(mHashMap.containsKey(Integer.toString(id))) mHashMap.remove(Integer.toString(id));
	}

}
