/*
 * Uploads all bookmarks stored for the current user to the server. execute loads them for the
 * decrypted user number, and buildBookmarkList serializes them into a JSON array with one entry
 * per content. That array is posted with the URL and user number. With no bookmarks, execute
 * returns null and sends nothing. A reply containing "OK" or a null reply gives success, and any
 * other reply gives an error. Thrown exceptions are not logged; they map to 403/408, a numeric
 * code from a ResponseErrorException, or 0.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;

import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.BookmarkManager;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.util.DebugLog;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ［共通：ブックマーク共有］
 */
public class BookmarkShare extends ServerTask {

	public BookmarkShare(Context context) {
		super(context);
	}

	@Override
	public int getTitleResId() {
		return R.string.api_bookmark_share;
	}

	@Override
	public ServerResult execute(ApiCallback callback, Map parameters) {
		String uri = ApiUrls.buildUrl(getContext(), getTitleResId());
		String user_no = SessionCrypto.decryptToken(context, PreferenceStore.getString("UserID", ""));
		// The decrypted user number is used both to load local bookmarks and as the request field.
		ArrayList<Bookmark2> bookmarks = BookmarkManager.loadAllBookmarks(getContext(), user_no); 
		parameters.put("uri", uri);
		parameters.put("user_no", user_no);
		
		String jsonBookMarks = buildBookmarkList(bookmarks);
		// null here means the bookmark list was empty.
		if (null == jsonBookMarks) {
			return null;
		}
		parameters.put("bookmarkList", jsonBookMarks);
		
		String jsonData = null;
		
		try {
			jsonData = RequestHelper.postRequest(parameters, true, getContext());
			if (null != jsonData) {
				DebugLog.verbose("BookmarkShare", " jsonData = " + jsonData);
				if (jsonData.contains("OK")) {
					return ServerResult.success();
				} else {
					// The error code is the string resource id of this API, not an HTTP status.
					return ServerResult.error(this.getTitleResId());
				}
			} else {
				DebugLog.verbose("BookmarkShare", " jsonData is null");
				return ServerResult.success();
			}
		} catch (HttpHostConnectException e) {
		} catch (SocketTimeoutException e) {
		} catch (ClientProtocolException e) {
		} catch (ParseException e) { 
		} catch (InterruptedIOException e) {
		} catch (IOException e) {
			if (e instanceof ConnectTimeoutException) {
				return ServerResult.error(408);
			}
			return ServerResult.error(403);
		}catch(ResponseErrorException e) {
			DebugLog.debug("BookmarkShare", "ResponseErrorException at parseResponse. message : " + e.getMessage());
			return ServerResult.error(Integer.parseInt(e.getMessage()));
		} catch (Exception e) { 
		}
		return ServerResult.error(0);
	}
	
	/**
	 * Groups consecutive bookmarks by contentId. Each run becomes one object with item_id,
	 * book_format_id and a "bookmark" value of "_" plus the Base64 of that run's JSON array. Each
	 * object is stored in the result as a string. Runs are only consecutive ones: contents A,A,B
	 * give two entries (A with two bookmarks, B with one), while A,B,A give three.
	 */
	private String buildBookmarkList(ArrayList<Bookmark2> bookmarks) {
		String jsonBookMarks = null;
		
		if (bookmarks.size() != 0) {
			JSONArray newJsonBookmarkList = new JSONArray();
			// One JSONObject is reused for every group. This works because each group is stored as
			// its toString() text before its fields are overwritten for the next content.
			JSONObject bookMarkForOneContent = new JSONObject();
			
			JSONArray newJsonBookmark = null;
			String contentId = "";

			try {
				for (Bookmark2 bookmark : bookmarks) {
					// An empty contentId marks the first bookmark, which opens the first group.
					if ( contentId.equals("") ) {
						contentId = bookmark.contentId;
						bookMarkForOneContent.put("item_id", bookmark.contentId); 
						bookMarkForOneContent.put("book_format_id", bookmark.contentFormat); 
						newJsonBookmark = new JSONArray();
					}

					if ( !contentId.equals( bookmark.contentId ) ) {
						// The finished group is encoded with NO_WRAP so the Base64 has no line
						// breaks; getBytes uses the platform default charset.
						bookMarkForOneContent.put("bookmark", "_" + Base64.encodeToString(newJsonBookmark.toString().getBytes(), Base64.NO_WRAP)); 
						
						newJsonBookmarkList.put(bookMarkForOneContent.toString());

						contentId = bookmark.contentId;
						bookMarkForOneContent.put("item_id", bookmark.contentId); 
						bookMarkForOneContent.put("book_format_id", bookmark.contentFormat); 
						newJsonBookmark = new JSONArray();
					}
					
					newJsonBookmark.put(bookmark.toJson());
				}
				
				// The loop only closes a group when the content changes, so the last group is
				// closed here.
				bookMarkForOneContent.put("bookmark", "_" + Base64.encodeToString(newJsonBookmark.toString().getBytes(), Base64.NO_WRAP)); 
				
				newJsonBookmarkList.put(bookMarkForOneContent.toString());
			} catch (JSONException e) {
			}
			
			// If a JSONException interrupts the loop, the entries stored so far are still
			// returned.
			jsonBookMarks = newJsonBookmarkList.toString();
		}
		
		return jsonBookMarks;
	}
}
