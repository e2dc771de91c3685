/*
 * Downloads cover thumbnails from the server and writes them as JPEG files into the app's
 * thumbnail directory. execute posts the caller's parameters with the request URL. saveThumbnails
 * parses the "datalist" array, decodes each Base64 thumbnail and writes it as
 * titleId_contentId.jpg or titleId.jpg. The mode field must be set before execute. It decides
 * whether a title-level copy is also written and what each per-item callback receives. A
 * JSONException from parsing reaches execute's generic handler and yields error(0).
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.nio.channels.FileChannel;
import java.util.Map;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ［本棚画面：サムネイル情報取得］
 */
public class ThumbnailDownload extends ServerTask {
	/**
	 * Mode 1 and 4 report the cached item found by title and content id. Mode 2 and 3 also write a
	 * title-level copy and report a new ContentItem, with sample false for 2 and true for 3. Other
	 * values write files only.
	 */
	public int mode = 0;
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public ThumbnailDownload(Context context) {
		super(context);
	}

	@Override
	public int getTitleResId() {
		return R.string.api_bookshelf_coverimage;
	}
	
	@Override
	public ServerResult execute(ApiCallback callback, Map parameters) {
		String uri = ApiUrls.buildUrl(getContext(), getTitleResId());
		parameters.put("uri", uri);
		
		String jsonData = null;
		
		try {
			jsonData = RequestHelper.postRequest(parameters, true, getContext());
			if (null != jsonData) {
				// The return value is ignored. If parsing fails partway, files already written and
				// callbacks already made for earlier items remain.
				saveThumbnails(getContext(), callback, jsonData);
			}

			return ServerResult.success();
		} catch (HttpHostConnectException e) {
			Logger.logException(e);
		} catch (SocketTimeoutException e) {
			Logger.logException(e);
		} catch (ClientProtocolException e) {
			Logger.logException(e);
		} catch (ParseException e) { 
			Logger.logException(e);
		} catch (InterruptedIOException e) {
			Logger.logException(e);
		} catch (IOException e) {
			Logger.logException(e);
			if (e instanceof ConnectTimeoutException) {
				return ServerResult.error(408);
			}
			return ServerResult.error(403);
		} catch(ResponseErrorException e) {
			DebugLog.debug("ThumbnailDownload", "ResponseErrorException at parseResponse. message : " + e.getMessage());
			return ServerResult.error(Integer.parseInt(e.getMessage()));
		} catch (Exception e) { 
			Logger.logException(e);
		}
		return ServerResult.error(0);
	}
	
	private String saveThumbnails(Context context, ApiCallback callback, String jsonBody) 
		throws JSONException { 
		JSONObject json = new JSONObject(jsonBody);
		JSONArray data = json.getJSONArray("datalist"); 

		File thumbnailDir = new File(EbookUtil.getThumbnailDirPath(context));
		// The mkdirs result is not checked; if the directory is missing, each write fails with an
		// exception that is only logged.
		if (!thumbnailDir.exists()) {
			thumbnailDir.mkdirs();
		}
		
		int size = data.length();
		for (int i = 0; i < size; i++) {
			JSONObject obj = data.getJSONObject(i);

			String titleId = String.valueOf(obj.getLong("title_id")); 
			String contentId = obj.getString("item_id");
			String thumbnail = obj.getString("thumbnail"); 

			// An empty thumbnail skips both the file and the callback for that item.
			if (!"".equals(thumbnail)) {
				byte[] thumbnailByte = Base64.decode(thumbnail, Base64.DEFAULT);

				String fileName = "";
				if (!"".equals(contentId)) {
					// 各巻サムネイル画像保存 (titleId_contentId.jpg)
					fileName = titleId + "_" + contentId;
				} else {
					// 作品単位のサムネイル画像保存 (titleId.jpg)
					fileName = titleId;
				}
				// Strips one trailing underscore, so a name like "12_a_" becomes "12_a".
				fileName = fileName.replaceFirst("_$", "");
				
				FileOutputStream fos = null;
				FileChannel channel = null;
				BufferedOutputStream bufos = null;
				try {
					String targetPath = EbookUtil.getThumbnailDirPath(context) 
							+ fileName + ".jpg";
					// Canonical paths are compared, so an id containing "../" that resolves
					// outside the thumbnail directory makes this item fail instead of writing
					// elsewhere.
					if (!isInsideDir(thumbnailDir, new File(targetPath))) {
						throw new FileNotFoundException(targetPath);
					}
					fos = new FileOutputStream(targetPath);
					channel = fos.getChannel();
					bufos = new BufferedOutputStream(fos);

					// 並列実行対応
					if (channel.tryLock() != null) {
						bufos.write(thumbnailByte);
						bufos.flush();
					}
					
					// 作品単位のサムネイル画像 (titleId.jpg) がなければ同じ画像で保存する
					if (mode == 2 || mode == 3) {
						// The title-level copy is written only when titleId.jpg does not exist
						// yet, so an existing title image is kept.
						if (contentId != null && contentId.length() > 0) {
							String path = EbookUtil.getThumbnailDirPath(context) 
									+ titleId + ".jpg";

							File file = new File(path);
							if (!file.exists()) {
								fos = new FileOutputStream(path);
								
								if (channel != null) {
									// Closing the old channel and buffer releases the first file
									// before the references switch to the title-level file.
									channel.close();
								}
								channel = fos.getChannel();
								
								if (bufos != null) {
									bufos.close();
								}
								bufos = new BufferedOutputStream(fos);
								
								// 並列実行対応
								if (channel.tryLock() != null) {
									bufos.write(thumbnailByte);
									bufos.flush();
								}
							}
						}
					}
				} catch (FileNotFoundException e) {
					Logger.logException(e);
				} catch (IOException e) {
					Logger.logException(e);
				} finally {
					try {
						// bufos was already flushed after each write, so closing fos first loses
						// no data.
						if (fos != null) {
							fos.close();
						}
						
						if (bufos != null) {
							bufos.close();
						}
						if (channel != null) {
							channel.close();
						}
					} catch (IOException e) {
						Logger.logException(e);
					}

					System.gc();

					// The callback runs in finally, so it fires for every item with a non-empty
					// thumbnail, even when the write failed or the lock was not taken.
					if (null != callback) {
						switch (mode) {
							case 1:
								callback.onRequestIndividualFinished(this, 
										ServerResult.successWith(((EbookApplication) context.getApplicationContext()).getCache().findContentById(obj.getLong("title_id"), contentId)));
								break;
							case 2:
							case 3:
								ContentItem info = new ContentItem();
								info.titleId = obj.getLong("title_id");
								info.contentId = obj.getString("item_id");
								// Mode 2 reports a regular item and mode 3 a sample.
								boolean isSample = mode != 2; 
								info.sample = isSample;
								callback.onRequestIndividualFinished(this, 
										ServerResult.successWith(info));
								break;
							case 4:
								callback.onRequestIndividualFinished(this, 
										ServerResult.successWith(((EbookApplication) context.getApplicationContext()).getCache().findContentById(obj.getLong("title_id"), contentId)));
								break;
						}
					}
				}
			} else { 
				DebugLog.verbose("DW", "[ThumbnailDownload#updateThumbnail]<" + titleId + ":" 
						+ contentId + "> Thumbnail is empty"); 
			}
		}
		// Always "true"; failures show only through exceptions or the log.
		return "true";
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/thumbs2/x" from matching the base
		// "/thumbs".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
