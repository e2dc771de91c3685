package jp.co.telteno.android.bsreader.bookmark;

/**
 * A row of the bookmarkbase table: one book, keyed by the GUID of its face file.
 */
public class BookmarkBase {
	public long _id;
	public byte[] guid;
	public long updatetime;
}
