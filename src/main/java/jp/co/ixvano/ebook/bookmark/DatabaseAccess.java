/*
 * Base class that keeps a database handle for subclasses, plus a private name.
 */
package jp.co.ixvano.ebook.bookmark;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseAccess {
	
	protected SQLiteDatabase database = null;
	private String name = null;
	
	public DatabaseAccess(SQLiteDatabase database, String name) {
		this.database = database;
		this.name = name;
	}
}
