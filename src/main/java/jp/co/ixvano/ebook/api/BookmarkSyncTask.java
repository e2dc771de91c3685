/*
 * Fetches the user's bookmarks from the server and rebuilds the local bookmark store from them.
 * execute posts the request and keeps the returned JSON array in a field, and saveBookmarks then
 * reads that field, so saveBookmarks only does work after a successful execute that got a
 * non-empty reply. Each server entry holds a Base64 string: one form decodes to a JSON array of
 * bookmarks, the other to a serialized BookmarkDataObject. For the second form, book_format_id
 * chooses which lists inside the object are turned into Bookmark2 rows.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import jp.co.sydatra.ebook.data.BookMark;
import jp.co.ixvano.ebook.BookmarkManager;
import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.multidevice.BookMarkObject;
import jp.co.ixvano.ebook.multidevice.BookmarkDataObject;
import jp.co.ixvano.ebook.multidevice.BsBookMarkObject;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.util.ObjectPassthrough;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkSyncTask extends ServerTask {

	/**
	 * Server reply from the last execute. It stays null when the request fails or the reply is
	 * null, and saveBookmarks and isEmpty read it.
	 */
	private JSONArray bookmarks;

	public BookmarkSyncTask(Context _context) {
		super(_context);
	}

	@Override
	public int getTitleResId() {
		return R.string.api_bookmark_sync;
	}

	@Override
	public ServerResult execute(ApiCallback _callback, Map _params) {
		String uri = ApiUrls.buildUrl(getContext(), getTitleResId());
		String user_no = SessionCrypto.decryptToken(this.context,PreferenceStore.getString("UserID", ""));
		_params.put("uri", uri);
		_params.put("user_no", user_no);
		
		try {
			String jsonData = RequestHelper.postRequest(_params, true, getContext());

			if(jsonData != null){
				DebugLog.verbose("BookmarkSync", " jsonData = " + jsonData);
				bookmarks = new JSONArray(jsonData);
			}else{
				DebugLog.verbose("BookmarkSync", " jsonData is null");
			}
			return ServerResult.success();
		} catch (HttpHostConnectException h) {
			Logger.logException(h);
		} catch (SocketTimeoutException s) {
			Logger.logException(s);
		} catch (ClientProtocolException cpe) {
			Logger.logException(cpe);
		} catch (ParseException pe) {
			Logger.logException(pe);
		} catch (InterruptedIOException ie) {
			Logger.logException(ie);
		} catch (IOException ioe) {
			Logger.logException(ioe);
			if(ioe instanceof ConnectTimeoutException){
				return ServerResult.error(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
			}
			return ServerResult.error(HttpURLConnection.HTTP_FORBIDDEN);
		} catch (ResponseErrorException re) {
			Logger.logException(re);
			DebugLog.debug("BookmarkSync", "ResponseErrorException at parseResponse. message : " + re.getMessage());
			// If the message is not numeric, the NumberFormatException thrown here is not caught
			// by this try.
			return ServerResult.error(new Integer(re.getMessage()));  
		} catch (Exception ee) {
			Logger.logException(ee);
		}
		
		return ServerResult.error(0);
	} 
	
	/**
	 * True both before any successful fetch and when the server returned an empty array.
	 */
	public boolean isEmpty() {
		return (this.bookmarks == null || this.bookmarks.length() == 0);
	}
	
	/**
	 * All of this user's local bookmarks are deleted before anything is inserted. The exception
	 * handlers sit outside the loop, so a failure in any entry ends the import at that point.
	 * Bookmarks inserted up to then stay, and the remaining entries are skipped.
	 */
	public void saveBookmarks() {
		try {
			if(this.bookmarks != null && this.bookmarks.length() > 0){
				String user_no = SessionCrypto.decryptToken(getContext(),PreferenceStore.getString("UserID", ""));
				BookmarkManager.deleteAllBookmarks(getContext(), user_no);
				for(int i = 0;i < this.bookmarks.length(); i++){
					JSONObject theBookmark = this.bookmarks.getJSONObject(i);
					String bmString64 = theBookmark.getString("bookmark");
					
					// "_"-prefixed entries hold Base64 JSON; others hold a serialized BookmarkDataObject
					if(bmString64.substring(0, 1).equals("_")){
						// The first character is already known to be "_", so this index is 0 and
						// the decode starts at the second character. For example, "_W10=" decodes
						// "W10=".
						int underBar = bmString64.indexOf("_");
						String bmString = new String(Base64.decode(bmString64.substring(underBar + 1), Base64.NO_WRAP));
						JSONArray bookmarks = new JSONArray(bmString);
						for(int j = 0,n = bookmarks.length(); j < n; j++){
							JSONObject json = bookmarks.getJSONObject(j);
							// fromJson can return null. Such entries are logged and skipped, and
							// the rest of the array is still read.
							Bookmark2 bookmark = Bookmark2.fromJson(json);
							if (bookmark != null) {
								BookmarkManager.insertBookmark(getContext(), bookmark);
							} else {
								DebugLog.debug("BookmarkSync", "can not loaded bookmark from this json : " + json);
							}
						}
						
					}else{
						// deserialize returns null on any failure, and such an entry is silently
						// skipped.
						Object data = deserialize(Base64.decode(bmString64, Base64.NO_WRAP));
						if(data != null){
							BookmarkDataObject bmdo = (BookmarkDataObject)data;
							
							Long contentsType = theBookmark.getLong("book_format_id");
							
							// Format 40 stores the page minus one in the thirteenth setAll
							// argument, so page 5 is saved as 4, and the sixth argument is -1.
							if(contentsType.longValue() == 40L){
								List<BookMarkObject> bookMarkList = bmdo.getmBookMarkList();
								if(bookMarkList != null){
									for(BookMarkObject bm: bookMarkList){
										Bookmark2 bookmark = new Bookmark2();
										bookmark.setAll(	
												-1L,
												user_no,
												bm.getContents_id(),
												contentsType,
												0L,
												-1L,
												bm.getBookmark_allpages(),
												bm.getBookmark_date(),
												-1L,
				                                0,
				                                0.0F,
				                                -1L,
				                                bm.getBookmark_page() - 1,
				                                0L,
				                                -1L,
				                                -1L
												);
										BookmarkManager.insertBookmark(getContext(), bookmark);
									}
								}
							}
							// Format 30 is handled here and again in the file-bytes block below,
							// so one entry can produce rows from both lists.
							if(contentsType.longValue() == 10L ||
									contentsType.longValue() == 11L || 
									contentsType.longValue() == 30L){
								List<BookMarkObject> bookMarkList = bmdo.getmBookMarkList();
								if(bookMarkList != null){
									for(BookMarkObject bm: bookMarkList){
										if(contentsType.longValue() == 30L){
											String contentsIdString = bm.getContents_id();
											// The title id is read from between the first
											// character and the first underscore. For example,
											// "A123_7" gives 123. An id without an underscore
											// makes indexOf return -1, and substring then throws.
											long titleId = Long.parseLong(contentsIdString.substring(1, contentsIdString.indexOf('_')));
											ContentItem contentsItem = ((EbookApplication)context.getApplicationContext()).getCache().findContentById(titleId, bm.getContents_id());
											// itemType + 10 == 11 holds only when itemType is 1.
											// The page is first raised by one, so after the "- 1"
											// below it is saved unchanged. For example, page 5
											// becomes 6 and is stored as 5.
											if(contentsItem != null && contentsItem.itemType + 10 == 11){
												bm.setBookmark_page(bm.getBookmark_page() + 1);
											}
										}
										Bookmark2 bookmark = new Bookmark2();
										// For these formats the page minus one goes in the sixth
										// argument, unlike format 40.
										bookmark.setAll(
												-1L,
												user_no,
												bm.getContents_id(),
												contentsType,
												0L,
												bm.getBookmark_page() - 1,
												bm.getBookmark_allpages(),
												bm.getBookmark_date(),
												-1L,
				                                0,
                                                0.0F,
                                                -1L,
                                                -1L,
                                                -1L,
                                                -1L,
                                                -1L
												);
										BookmarkManager.insertBookmark(getContext(), bookmark);
									}
								}
							}
							if(contentsType.longValue() == 20L ||
									contentsType.longValue() == 21L ||
									contentsType.longValue() == 30L){
								// Each map value is its own serialized list of BookMark. The first
								// 16 characters of its key are used as the contents id, so a key
								// shorter than 16 characters makes substring throw.
								Map<String, byte[]> filebytes = bmdo.getmFileBytes();
								if(filebytes != null){
									Set<Entry<String, byte[]>> entries = filebytes.entrySet();
									for(Entry<String, byte[]> entry: entries){
										String key = entry.getKey();
										byte[] bytes = entry.getValue();
										
										ByteArrayInputStream b = new ByteArrayInputStream(bytes);
										ObjectInputStream o = null;
										o = new ObjectInputStream(b);
										List<BookMark> bookMarkObject = (List<BookMark>) ObjectPassthrough.passThrough(o.readObject());
										b.close();o.close();
										String contentsId = key.substring(0,16);
										for(BookMark bookmark : bookMarkObject){
											Bookmark2 bookmark2 = new Bookmark2();
											// These rows carry the character index and the date,
											// with no page numbers.
											bookmark2.setAll(
													-1L,
													user_no,
													contentsId,
													contentsType,
													0L,
													-1L,
													-1L,
													bookmark.getDate(),
		                                            bookmark.getCharacterIndex(),
		                                            0,
                                                    0.0F,
                                                    -1L,
                                                    -1L,
                                                    -1L,
                                                    -1L,
                                                    -1L
													);
											BookmarkManager.insertBookmark(getContext(), bookmark2);
										}	
									}
								}
							}
							if(contentsType.longValue() == 41L){
								List<BsBookMarkObject> bsBookMarkList = bmdo.getmBsBookMarkList();
								if (bsBookMarkList != null) {
									for (BsBookMarkObject bsbm : bsBookMarkList) {
										Bookmark2 bookmark = new Bookmark2();
										bookmark.setAll(
												-1L,
												user_no,
												bsbm.getStoreContentsId(),
												contentsType,
												0L,
												-1L,
												-1L,
												new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.JAPAN).parse(bsbm.getRegisterDatetime()),
												-1L,
												0,
												0.0F,
												-1L,
												-1L,
												-1L,
												bsbm.getPageNo().intValue(),
												bsbm.getFrameNo().intValue());
										BookmarkManager.insertBookmark(getContext(), bookmark);
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.logException(e);
		} catch (StreamCorruptedException e) {
			Logger.logException(e);
		} catch (IOException e) {
			Logger.logException(e);
		} catch (ClassNotFoundException e) {
			Logger.logException(e);
		} catch (java.text.ParseException e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Reads one object from the bytes. Any exception while reading is logged, and the method
	 * returns null. Both streams are closed in every case.
	 */
	private static Object deserialize(byte[] data) {
		Object object = null;
		ObjectInputStream objIn = null;
		ByteArrayInputStream byteIn = null;
		try {
			byteIn = new ByteArrayInputStream(data);
			objIn = new ObjectInputStream(byteIn);
			object = objIn.readObject();
		} catch (Exception e1) {
			Logger.logException(e1);
		} finally {
			try {
				if (byteIn != null) {
					byteIn.close();
				}
				if (objIn != null) {
					objIn.close();
				}
			} catch (IOException e2) {
				Logger.logException(e2);
			}
		}
		return object;
	}


}
