/*
 * Holds a row id, -1 until assigned, which putId writes under "_id".
 */
package jp.co.ixvano.ebook;

import android.content.ContentValues;

public class TaskRecord {

	public long id = -1;

	public void putId(ContentValues values) {
		
		values.put("_id", id);
	}
}
