/*
 * Syncs one bookshelf entry: posts the params to the one-sync API, imports the returned titles,
 * and marks the requested content visible. In BG_DOWNLOAD mode it also queues downloads for the
 * imported items and starts the download service. The move_to_state entry picks the mode; it is
 * removed before the request and put back afterwards together with sync_coverflow, and the same
 * params map becomes the success value. Network failures give 701 when airplane mode is on and 408
 * otherwise, response errors give the server's code, and anything else gives 400.
 */
package jp.co.ixvano.ebook.api;

import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.ContentsContract;
import jp.co.ixvano.ebook.DownloadProgress;
import jp.co.ixvano.ebook.DownloadQueueContract;
import jp.co.ixvano.ebook.DownloadRecord;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本棚同期で1件のタイトル情報を更新する
 */
public class OneBookSyncTask extends ServerTask {

	public OneBookSyncTask(final Context context) {
		super(context);
	}

	@Override
	public int getTitleResId() {
		return R.string.api_bookshelf_onesync;
	}

	/**
	 * The syncing flag is only stored and read through these accessors; execute does not consult
	 * it.
	 */
	public void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}

	public boolean isSyncing() {
		return this.syncing;
	}

	/**
	 * Makes the result report sync_coverflow as false; the flag starts as true.
	 */
	public void disableSyncCoverflow() {
		this.syncCoverflow = false;
	}

	@Override
	public ServerResult execute(final ApiCallback caller, final Map params) {
		// Must name a SyncMode constant, otherwise valueOf throws, and this line sits outside the
		// try.
		final SyncMode syncMode = SyncMode.valueOf((String) params.get("move_to_state"));

		final String title_id = (String) params.get("title_id");
		final String item_id = (String) params.get("item_id");

		// Removed so that it is not posted to the server; it is added back to the result below.
		params.remove("move_to_state");
		final String uri = ApiUrls.buildUrl(getContext(), getTitleResId());
		params.put("uri", uri);

		try {
			//execute
			final String jsonData = RequestHelper.postRequest(params, true, getContext());
			if (jsonData != null) {
				DebugLog.verbose("SyncOneBook", "SyncOneBook result jsonData: " + jsonData);
				JSONObject json = new JSONObject(jsonData);
				final JSONArray dataList = new JSONArray(json.getString("datalist"));
				final Map<Long, List<String>> jsonMap = EbookUtil.importTitles(getContext(), dataList);
				if (jsonMap != null) {
					final Set<Long> titleids = jsonMap.keySet();

					// EbookModel
					final EbookModel model = ((EbookApplication) this.getContext().getApplicationContext()).getCache();

					// とりあえず対象Contentを表示状態にする
					if ((title_id != null) && (item_id != null)) {
						// title_id must parse as a long; a bad value throws into the final catch
						// and gives 400.
						final ContentItem content = model.findContentById(Long.valueOf(title_id).longValue(), item_id);
						if (content != null) {
							// The in-memory item and its database row are set to the same values,
							// not deleted and contents type 1, so they stay in agreement.
							content.deleted = false;
							content.contentsType = 1;

							// update database
							final ContentValues cv = new ContentValues();
							//is_deleted
							cv.put("is_deleted", "0");
							//contents_type
							cv.put("contents_type", Integer.valueOf(1));

							EbookModel.updateById(getContext(), ContentsContract.CONTENT_URI, content.id, cv);
						}
					}

					// OneSyncの後すぐDownloadService開始させる
					if (syncMode == SyncMode.BG_DOWNLOAD) {
						DebugLog.verbose("SyncOneBook", "OneSync result : " + jsonData);
						// Each title and item id returned by the import is checked for queuing.
						for (final Long titleid : titleids) {
							final List<String> itemIds = jsonMap.get(titleid);
							for (final String itemid : itemIds) {
								final ContentItem content = model.findContentById(titleid.longValue(), itemid);
								// contentFormatが40の時はダウンロード動作へ移行しない
								if (content.contentFormat == 40L) {
									continue;
								}
								// 既にレコードがある時は状態を上書きしない
								List notFinished = EbookModel.queryContentsByTitleAndItem(getContext(), titleid.longValue(), itemid);
								if (notFinished != null && notFinished.size() > 0) {
									continue;
								}
								// For each item that passes the checks, a record is built, a
								// progress notification view is created if missing, the
								// notification is set to WAIT at 0, and the record is written to
								// the download queue.
								final DownloadRecord record = DownloadRecord.fromRequest(getContext(), content);
								content.ensureProgress();
								final DownloadProgress progress = content.getProgress();
								if (progress.progressView == null) {
									progress.progressView = EbookUtil.createProgressNotification(getContext(), content, false);
								}
								EbookUtil.updateDownloadNotification(getContext(), content, DownloadState.WAIT, 0);
								EbookModel.updateValues(getContext(), DownloadQueueContract.CONTENT_URI, record);
							}
						}
						// Posted once, after the loop, so the service start follows all queue
						// writes submitted by this sync.
						EbookModel.postToDatabaseThread(new StartDownloadServiceRunnable(this));
					}
				}

				// add parameter
				params.put("move_to_state", syncMode.name());
				params.put("sync_coverflow", Boolean.toString(syncCoverflow));
				// 結果を返す
				return ServerResult.successWith(params);
			}
		} catch (final ResponseErrorException e) {
			Logger.logException(e);
			DebugLog.debug("SyncOneBook", "ResponseErrorException at parseResponse. message : " + e.getMessage());
			return ServerResult.error(Integer.parseInt(e.getMessage()));
		} catch (final UnknownHostException e) {
			Logger.logException(e);
			if(EbookUtil.isAirplaneModeOn(getContext())){
				return ServerResult.error(701);
			}
			return ServerResult.error(408);
		} catch (final HttpHostConnectException e) {
			Logger.logException(e);
			if(EbookUtil.isAirplaneModeOn(getContext())){
				return ServerResult.error(701);
			}
			return ServerResult.error(408);
		} catch (final IOException e) {
			Logger.logException(e);
			if(EbookUtil.isAirplaneModeOn(getContext())){
				return ServerResult.error(701);
			}
			return ServerResult.error(408);
		} catch (final Exception e) {
			Logger.logException(e);
			return ServerResult.error(400);
		}
		// Reached only when the response body was null.
		return ServerResult.error(0);
	}

	private boolean syncing = false;
	private boolean syncCoverflow = true;
}
