/*
 * Keeps bookmarks in a static in-memory cache keyed by item id and backed by rows of the bookmark
 * content provider. getBookmarks serves a cached list or loads a user's bookmark_type 0 rows for
 * the item into the cache. The instance's add and delete calls change only the cache, while the
 * static methods query, count, insert, update and delete provider rows directly.
 * deleteAllBookmarks clears the whole cache after deleting, so later reads go back to the
 * provider.
 */
package jp.co.ixvano.ebook;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.ixvano.ebook.util.DebugLog;

public final class BookmarkManager
{
    private	static	BookmarkManager	instance = null;
	/**
	 * Maps an item id to its ArrayList of Bookmark2; shared by every instance and emptied only
	 * through clearCache.
	 */
	private static HashMap	bookmarkCache = new HashMap();

    /**
     * Returns the single instance, creating it on the first call.
     */
    public	static	BookmarkManager	getInstance()
	{
        if ( instance == null )
        {
            instance = new BookmarkManager();
        }
        return instance;
	}
	
    /**
     * Returns the new empty bookmark after adding it to the cache, or null when itemId is null;
     * nothing is written to the provider.
     */
    public  Bookmark2   createBookmark( final String itemId )
	{
	    Bookmark2  mark = new Bookmark2();
	    return addBookmark( itemId, mark ) ? mark : null;
	}
	
    /**
     * Appends mark to the item's cached list, creating and registering the list on first use; a
     * null itemId adds nothing and returns false. Adding the same mark again adds a second entry.
     */
    public  boolean   addBookmark( final String itemId, final Bookmark2 mark )
	{
		boolean succeeded = false;
		
		if ( itemId != null )
		{
			ArrayList<Bookmark2>	list = (ArrayList<Bookmark2>)bookmarkCache.get( itemId );
	
			if ( list == null )
			{
				list = new ArrayList<Bookmark2>();
				bookmarkCache.put( itemId, list );
			}
			list.add( mark );
			
			succeeded = true;
		}
		
		return succeeded;
	}
	
	/**
	 * Removes and returns the cached bookmark at pos; an unknown item or a pos outside 0..size-1
	 * gives null. The provider row stays.
	 */
	public Bookmark2  delBookmark( final String itemId, final int pos )
	{
		ArrayList list;

		list = (ArrayList)bookmarkCache.get( itemId );
		
		if ( list != null && pos >= 0 && pos < list.size() )
		{
		    return (Bookmark2)list.remove( pos );
		}

		return null;
	}
	
	public void clearCache()
	{
		bookmarkCache.clear();
	}
	
	/**
	 * A missing or empty cached list triggers loadBookmarks, so an item with no bookmarks is
	 * queried again on every call.
	 */
	public ArrayList getBookmarks( Context context,
			                       String userNo, String itemId )
	{
		ArrayList list;

		list = (ArrayList)bookmarkCache.get( itemId );
		
		if ( list == null || list.size() == 0 )
		{
		    list = loadBookmarks( context, userNo, itemId );
		}

		return list;
	}
    
	/**
	 * Counts a user's bookmark_type 0 rows across all items with a provider query; the cache is
	 * not consulted.
	 */
	public static int countBookmarks( Context context, String userNo )
    {
        ContentResolver cr = context.getContentResolver();
        Cursor          c = cr.query( BookmarkContract.CONTENT_URI, null,
                "user_no = ? AND " +
                        "bookmark_type = 0",
                new String[] { String.valueOf( userNo ) }, "bookmark_date ASC" );
        int		count = c.getCount();
        c.close();
   
       	return count;
    }

	/**
	 * Queries a user's bookmark_type 0 rows for one item, oldest bookmark_date first, and stores
	 * the result in the cache, replacing any list held for that item.
	 */
	public ArrayList loadBookmarks( Context context, String userNo, String itemId )
	{
        ContentResolver cr = context.getContentResolver();
        Cursor          c = cr.query( BookmarkContract.CONTENT_URI, null,
                    "user_no = ? AND " + 
                        "contents_id = ? AND " +
                        "bookmark_type = 0",
                    new String[] { String.valueOf( userNo ), String.valueOf( itemId ) }, "bookmark_date ASC" );
        ArrayList list = Bookmark.listFromCursor( c );
        c.close();
    
        DebugLog.verbose( "BookmarkManager",
            list.size() + " rows have been selected for this contents : " + itemId );
        
        bookmarkCache.put( itemId, list );
    
       	return list;
	}
    
    /**
     * Like loadBookmarks but across all items, ordered by contents_id, and the result is not
     * cached.
     */
    public static ArrayList loadAllBookmarks( Context context, String userNo )
    {
        ContentResolver cr = context.getContentResolver();
        Cursor          c = cr.query( BookmarkContract.CONTENT_URI, null,
                "user_no = ? AND " +
                        "bookmark_type = 0",
                new String[] { String.valueOf( userNo ) }, "contents_id ASC" );
        ArrayList list = Bookmark.listFromCursor( c );
        c.close();
    
        DebugLog.verbose( "BookmarkManager",
            list.size() + " rows have been selected for all contents" );
        
       	return list;
    }
    
    /**
     * Returns the earliest-dated bookmark_type 1 row for the user and item, or null when there is
     * none.
     */
    public static Bookmark2   getFirstBookmark( Context context, String userNo,
                                               String itemId, long page )
    {
        ContentResolver cr = context.getContentResolver();
        Cursor          c = cr.query( BookmarkContract.CONTENT_URI, null,
                    "user_no = ? AND " + 
                        "contents_id = ? AND " +
                        "bookmark_type = 1",
                    new String[] { String.valueOf( userNo ), String.valueOf( itemId ) }, "bookmark_date ASC" );
        ArrayList list = Bookmark.listFromCursor( c );
        c.close();
    
        // The body returns on its first pass, so the loop yields the first element; an empty list
        // falls through to null.
        for ( Iterator i = list.iterator(); i.hasNext(); )
        {
            return (Bookmark2)i.next();
        }
        return null;
    }
    
    /**
     * Same query with bookmark_type 2, returning the earliest-dated row or null.
     */
    public static Bookmark2   getSecondBookmark( Context context, String userNo,
            String itemId )
    {
        ContentResolver cr = context.getContentResolver();
        Cursor          c = cr.query( BookmarkContract.CONTENT_URI, null,
                "user_no = ? AND " + 
                    "contents_id = ? AND " +
                    "bookmark_type = 2",
                new String[] { String.valueOf( userNo ), String.valueOf( itemId ) }, "bookmark_date ASC" );
        ArrayList list = Bookmark.listFromCursor( c );
        c.close();
        
        if ( list.size() > 0 )
        {
            return (Bookmark2)list.get( 0 );
        }

        return null;
    }
    
    /**
     * Builds the update only from the column names in cols, reading each value from mark, and
     * skips names it does not recognize. For example, cols {"bookmark_page", "font_scale"} writes
     * just those two columns of the row whose _id is mark.id. Returns the count of rows updated,
     * or 0 when context is null.
     */
    public static int updateBookmark( Context context,
                                      String cols[], final Bookmark2 mark )
    {
        int		res = 0;
        ContentValues values = new ContentValues();

        for ( String col: cols )
        {
            if ( col.equals( "contents_format" ) )
            {
                values.put( col, mark.contentFormat );
            }
            else if ( col.equals( "bookmark_type" ) )
            {
                values.put( col, mark.bookmarkType );
            }
            else if ( col.equals( "bookmark_page" ) )
            {
                values.put( col, mark.bookmarkPage );
            }
            else if ( col.equals( "bookmark_allpages" ) )
            {
                values.put( col, mark.bookmarkAllPages );
            }
            else if ( col.equals( "bookmark_date" ) )
            {
                // Dates are stored as text in this pattern, using the default locale.
                SimpleDateFormat  sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
            	values.put( col, sdf.format( mark.bookmarkedDate ) );
            }
            else if ( col.equals( "char_idx" ) )
            {
                values.put( col, mark.charIndex );
            }
            else if ( col.equals( "page_state" ) )
            {
               values.put( col, mark.pageState );
            }
            else if ( col.equals( "font_scale" ) )
            {
                values.put( col, mark.fontScale );
            }
            else if ( col.equals( "xmdf_offset" ) )
            {
               values.put( col, mark.xmdfOffset );
            }
            else if ( col.equals( "page_no" ) )
            {
                values.put( col, mark.bsKomaPageNo );
            }
            else if ( col.equals( "step_no" ) )
            {
               values.put( col, mark.bsKomaStepNo );
            }
            else if ( col.equals( "hyb_page_no" ) )
            {
                values.put( col, mark.bsHybPageNo );
            }
            else if ( col.equals( "hyb_koma_no" ) )
            {
               values.put( col, mark.bsHybKomaNo );
            }
            else if ( col.equals( "contents_id" ) )
            {
                values.put( col, mark.contentId );
            }
        }
        
        if ( context != null )
        {
            res = context.getContentResolver().update(
            		BookmarkContract.CONTENT_URI,
                    values,
                    "_id = " + mark.id,
                    null );
            DebugLog.verbose( "BookmarkManager", res + " rows have been updated!" );
        }
        
        return res;
    }
    
    /**
     * Deletes a user's bookmark_type 0 rows, then clears the whole cache, every item's list
     * included, so that getBookmarks reloads from the provider.
     */
    public static int deleteAllBookmarks( Context context, String userNo )
	{
		int res = 0;
		
		res = context.getContentResolver().delete(
				BookmarkContract.CONTENT_URI,
				"user_no = ? AND bookmark_type = 0",
				new String[] { String.valueOf( userNo ) } );
		
		// CAUTION: BookmarkManager's cache must be cleared
		getInstance().clearCache();
		
		return res;
	}

    /**
     * Deletes the provider row with mark's _id and returns the count of rows removed; cached lists
     * are left as they are.
     */
    public static int deleteBookmark( Context context, final Bookmark2 mark )
    {
        int res = 0;

        res = context.getContentResolver().delete(
                BookmarkContract.CONTENT_URI,
                "_id = " + mark.id,
                null );

        return res;
    }

	public static void insertBookmark( Context context, final Bookmark2 mark )
	{
		ContentValues values = new ContentValues();
	
		Bookmark.fromRecord( mark ).putId( values );
		// _id is dropped so that the provider assigns a new id rather than taking mark's.
		values.remove( "_id" );
		
		Uri uri = context.getContentResolver().insert(
									BookmarkContract.CONTENT_URI, values ); 
		
        // The new id is the last path segment of the returned URI; a URI ending in /42 sets
        // mark.id to 42. A null URI leaves mark.id unchanged.
        if ( uri != null )
        {
            mark.id = (int)Integer.valueOf( uri.getLastPathSegment() );
        }
	}
}
