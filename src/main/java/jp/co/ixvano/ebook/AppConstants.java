/*
 * Holds shared constant values: the package name, the shelf directory and file extensions, filter
 * and sort codes, an item limit, a timeout table, service identifiers and the database name. None
 * is computed at run time except PROPERTY_CIPHER_KEY, which reuses the DATABASE_NAME string.
 */
package jp.co.ixvano.ebook;

public final class AppConstants {
	public static final String APP_PACKAGE = "jp.co.ixvano.ebook";
	public static final String SHELF_DIRECTORY = "mybooks";

	public static final int FILTER_DOWNLOADED = 1;
	public static final int FILTER_READ = 2;
	public static final int FILTER_SAMPLE = 3;
	public static final int FILTER_FAVORITE = 2;

	public static final String FILE_EXTENSION = ".bex";
	public static final String TEMP_EXTENSION = ".tmp";
	public static final String OLD_SUFFIX = "old";
	public static final int SORT_DEFAULT = 0;
	public static final int SORT_SECONDARY = 2;

	public static final int MAX_ITEMS = 12;

	/**
	 * Six timeouts in milliseconds, rising from 15 seconds to 10 minutes.
	 */
	public static final long[] TIMEOUTS_MS = { 15000, 30000, 60000, 120000,
			300000, 600000 };

	public static final String STORE_ID = "YOUR_SENDER_ID";
	public static final String API_KEY = "YOUR_API_KEY";

	public static final String DATABASE_NAME = "dcmdbook20111118";
	public static final String PROPERTY_CIPHER_KEY = DATABASE_NAME;
}
