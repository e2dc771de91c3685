/*
 * Central model for the bookshelf screens. It holds the title list with each title's content
 * items, the user's bookshelf records and the cover-flow entries. Work runs on static worker
 * threads: a loader queue and a decoder queue for server tasks, a single database looper for
 * ContentResolver writes, and a one-thread executor for foreground downloads. As the ApiCallback
 * for those tasks, it updates the model data first and then reports to the viewer listener when
 * one is registered, otherwise to the launcher. While the governing state is PENDING, results are
 * held for resending on the return to NORMAL; while it is DROP, most are discarded.
 */
package jp.co.ixvano.ebook;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.ixvano.ebook.api.ApiCallback;
import jp.co.ixvano.ebook.api.DownloadTask;
import jp.co.ixvano.ebook.api.ImeiRegisterApi;
import jp.co.ixvano.ebook.api.ImeiVerifyTask;
import jp.co.ixvano.ebook.api.ItemDetailRequest;
import jp.co.ixvano.ebook.api.NotPurchasedMultiRequest;
import jp.co.ixvano.ebook.api.OneBookSyncTask;
import jp.co.ixvano.ebook.api.RecommendCoverflowTask;
import jp.co.ixvano.ebook.api.ServerResult;
import jp.co.ixvano.ebook.api.ServerTask;
import jp.co.ixvano.ebook.api.SyncMode;
import jp.co.ixvano.ebook.api.ThumbnailDownload;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.util.ObjectPassthrough;
import jp.co.ixvano.ebook.viewer.ViewerMenuDefaultFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** e-bookデータクラス */
public class EbookModel implements ApiCallback {
	static final String LOG_TAG = EbookModel.class.getSimpleName();

	/**
	 * Shared by every instance and started once in the static block. Tasks arrive through
	 * runOnLoaderThreadDeferred with the task's title resource id as their priority, and
	 * stopLoaderThread empties the queue.
	 */
	private static final TaskQueueThread loaderThread = new TaskQueueThread("hondana-loader");
	/**
	 * Runs IMEI tasks, retried requests and DeferredFinish. Tasks posted here take their title
	 * resource id as priority, which lets queueImeiRequests cancel the IMEI tasks by passing those
	 * resource ids.
	 */
	private static final TaskQueueThread decoderThread = new TaskQueueThread("hondana-decoder");
	/**
	 * Every asynchronous insert, update and delete below is posted to this one looper, so they run
	 * one at a time in the order they were posted, off the caller's thread.
	 */
	private static final HandlerThread databaseThread;
	private static final Handler databaseHandler;

	/**
	 * The pool has a single thread, so foreground downloads run one at a time; a later task waits
	 * in the executor's queue until the current one returns.
	 */
	private static final ExecutorService downloadExecutor;
	/**
	 * Task most recently handed to the executor. It is static and unsynchronized, and it is read
	 * and cleared by the static cancel helpers; onRequestFailed also sets it when a download asks
	 * for a retry.
	 */
	private static DownloadTask foregroundDownload = null;

	/**
	 * Built only when a download API fails with 402: "titleId:contentId", then "," plus
	 * background_download_list when that key is non-empty. Example: item 12/A01 with list "x"
	 * gives "12:A01,x".
	 */
	private String lastDownloadErrorInfo;

	static {
		// The threads start at class load, so the static run and post helpers work before any
		// instance exists.
		loaderThread.start();
		decoderThread.start();

		databaseThread = new HandlerThread("hondana-database");
		databaseThread.start();
		// getLooper needs the thread to have been started, so start() must run first; otherwise
		// the Handler would get no looper.
		databaseHandler = new Handler(databaseThread.getLooper());

		downloadExecutor = Executors.newFixedThreadPool(1);
	}

	/**
	 * When true, refreshTitleData queues every title left without a current item into
	 * pendingTitleInfoList. resetAutoAddPending turns it back on.
	 */
	boolean autoAddPending = true;

	// 状況判断に関わる変数
	private Object lock = new Object();
	Context context;
	/**
	 * Reads and replacements go through lock in most methods. getTitleInfoList returns it without
	 * the lock.
	 */
	private List titleInfoList; // 書店一覧
	/**
	 * Created lazily by addPendingTitle and guarded by its own monitor. updateCoverFlowImages
	 * sends its titles as not-purchased lookups and then clears it. updateTitleContent removes a
	 * title once that title's current item is type 2.
	 */
	private List pendingTitleInfoList;
	/**
	 * Cache filled by getTitlesWithContents and reset to null by clearCachedLists whenever the
	 * title list is replaced.
	 */
	private List titlesWithContents; // コンテンツを持つ書店情報
	private List titlesWithoutContents;
	/**
	 * Built from a bookshelf record by setCurrentContent, with no name, type 0 and the boolean set
	 * to true.
	 */
	private ContentItem currentContent;
	private ContentItem secondaryContent;
	/**
	 * Bookshelf records for the stored user, kept sorted by sortComparator. It stays null until
	 * loadBookshelf or addBookshelfItem runs.
	 */
	private List bookshelfItems;

	/**
	 * Gate for server results while no viewer listener is registered. onRequestIndividualFinished
	 * always uses this one.
	 */
	private DownloadState viewState; // 画面の操作状況
	/**
	 * Replaces viewState as the gate in onRequestFailed and onRequestSucceed whenever
	 * viewerCallback is non-null.
	 */
	private DownloadState pendingViewState; // ビューア表示中の操作状況

	private CancellableTask downloadCallback;

	/**
	 * Once true, ensureInitialized answers immediately instead of scheduling DeferredFinish.
	 */
	boolean initialized = false;
	/**
	 * The last non-cover-flow request whose failure got past the state gate.
	 * retryLastFailedRequest queues it again.
	 */
	private ServerTask lastFailedRequest = null;
	/**
	 * Parsed by the first switch of onRequestSucceed for the multi not-purchased API and read
	 * again by the second switch of the same call.
	 */
	private JSONArray datalistJson;

	/**
	 * Broadcast once by deliverPendingIntent when viewState returns to NORMAL, then cleared.
	 */
	private Intent pendingLaunchIntent;

	private Message pendingMessage;

	private WebView webView;

	/**
	 * When set, failure, success and IMEI outcomes go here instead of to launcher, and
	 * pendingViewState becomes the gate.
	 */
	private ServerTaskListener viewerCallback;
	private Intent pendingStartViewerIntent;

	/** 保留中のAPIリクエスト */
	ServerTask pendingRequest;
	/**
	 * pendingRequest keeps the newest result that arrived while PENDING and is handed back through
	 * SessionReleaser by setViewState(NORMAL). This field is handed back through TaskReleaser by
	 * setPendingViewState(NORMAL).
	 */
	ServerTask pendingRetryRequest;

	/**
	 * Built on the constructing thread's looper, so the model must be created on a thread that has
	 * one. The releasers and the intent broadcaster posted here run on that thread.
	 */
	private Handler mainHandler = new Handler();
	private ResultCallback launcher;
	private Intent pendingIntent;
	private String bannerUrl = null;
	/**
	 * Guarded by its own monitor. notifyChanged works on a copy of it.
	 */
	private List changeListeners = null;
	StateCallback modelListener;
	private boolean forceUpdate = false;
	private boolean busy = false;

	/**
	 * Starts at -1, so the first verification sends init_number 0. Each new request or retry
	 * increments it, and replies whose init_number differs are ignored. Example: requests 0 and 1
	 * are sent; when reply 0 arrives the counter is 1, so it is dropped.
	 */
	private int imeiRequestCounter = -1;
	/**
	 * Both page values stay -1 until setPendingPage stores a page.
	 */
	private int pendingPageIndex = -1;
	private int pendingPageCount = -1;
	/** カバーフロー項目のリスト */
	private ArrayList coverFlowItems;
	/**
	 * The comparator gets this model, so it may consult model state while sorting bookshelfItems.
	 */
	private DescendingComparator sortComparator = new DescendingComparator(this);

	/**
	 * コンストラクタ..
	 */
	public EbookModel(Context _context) {
		// The Handler in mainHandler was already created on this thread by the field initializer.
		context = _context;
		changeListeners = new ArrayList();

		// ビュー状態は初期化時はNormal
		viewState = DownloadState.NORMAL;
		// Both gates start at NORMAL, so results arriving before any state change are handled at
		// once.
		pendingViewState = DownloadState.NORMAL;

		if (!EbookProvider.debugEnabled) {
		}
	}

	/**
	 * A task is dropped when the running task holds equal content and neither content is a sample.
	 * In every other case the field points at the new task and the new task is queued. The older
	 * task is not cancelled here and keeps its place in the executor.
	 */
	public static void execForegroundDownload(DownloadTask task) {
		DebugLog.verbose(LOG_TAG, "execForegroundDownload");
		if (foregroundDownload != null) {
			ContentItem content = task.getContent();
			ContentItem runningContent = foregroundDownload.getContent();
			if (content != null && runningContent != null && content.equals(runningContent)
				&& !content.sample && !runningContent.sample) {
				return;
			}
		}
		foregroundDownload = task;
		downloadExecutor.execute(foregroundDownload);
	}

	/**
	 * Immediate cancel: cancel(true) on the task instead of cancelDownload().
	 */
	public static boolean cancelForegroundDownload(boolean silent) {
		return cancelForegroundDownloadOrStop(silent, true);
	}

	/**
	 * Returns true when nothing was running. With immediate it returns the result of cancel(true);
	 * otherwise it calls cancelDownload() and returns false. The silent flag is set before either
	 * call.
	 */
	public static boolean cancelForegroundDownloadOrStop(boolean silent, boolean immediate) {
		DebugLog.verbose(LOG_TAG, "cancelForegroundDownload: " + immediate);
		boolean result = true;
		if (foregroundDownload != null) {
			foregroundDownload.setSilent(silent);
			result = false;
			if (immediate) {
				result = foregroundDownload.cancel(true);
			} else {
				foregroundDownload.cancelDownload();
			}
			// Checked again after cancelling, so the notification and the reference are cleared
			// only while the field is still set.
			if (foregroundDownload != null) {
				DebugLog.verbose(LOG_TAG, "cancelDownloadNotification");
				foregroundDownload.cancelNotification();
				foregroundDownload = null;
			}
		}
		return result;
	}

	public static ContentItem getForegroundDownloadItem() {
		return foregroundDownload != null ? foregroundDownload.getContent() : null;
	}

	public static DownloadTask getForegroundDownload() {
		return foregroundDownload;
	}

	public static void clearForegroundDownload() {
		foregroundDownload = null;
	}

	/**
	 * 操作状況をセットする.
	 */
	public void setViewState(DownloadState state) {
		viewState = state;
		// Returning to NORMAL releases what was held while PENDING: the stored request is
		// re-dispatched and the stored launch intent is broadcast, both later on the main thread.
		if (state == DownloadState.NORMAL) {
			// Requestを再送信する.
			resendPendingRequest();
			// Intenetを再送信する.
			deliverPendingIntent();
		}
	}

	/**
	 * Only posts SessionReleaser. pendingRequest is handed back later on the main looper, not
	 * inside this call.
	 */
	private void resendPendingRequest() {
		if (pendingRequest != null) {
			mainHandler.post(new SessionReleaser(this));
		}
	}

	public void setPendingViewState(DownloadState state) {
		pendingViewState = state;
		if (pendingViewState == DownloadState.NORMAL) {
			// Requestを再送信する.
			resendPendingRetryRequest();
		}
	}

	/**
	 * Same pattern as resendPendingRequest, for the request held while a viewer is active.
	 */
	private void resendPendingRetryRequest() {
		if (pendingRetryRequest != null) {
			mainHandler.post(new TaskReleaser(this));
		}
	}

	/**
	 * The field is cleared before posting, so a second NORMAL transition does not broadcast the
	 * same intent twice.
	 */
	private void deliverPendingIntent() {
		if (pendingLaunchIntent != null) {
			final Intent intent = pendingLaunchIntent;
			pendingLaunchIntent = null;
			// Launch the Intent.
			mainHandler.post(new IntentBroadcaster(this, intent));
		}
	}

	public void setPendingLaunchIntent(final Intent intent) {
		this.pendingLaunchIntent = intent;
	}

	public void setModelListener(StateCallback listener) {
		modelListener = listener;
	}

	public void setLauncher(final ResultCallback launcher) {
		this.launcher = launcher;
	}

	public ResultCallback getLauncher() {
		return launcher;
	}

	/**
	 * Returns true only once initialized is set. Otherwise it queues DeferredFinish, carrying the
	 * stopped flag, on the decoder thread and returns false, so callers must wait for that task.
	 */
	public boolean ensureInitialized(boolean stopped) {
		boolean done;

		if (initialized) {
			done = true;
		} else {
			done = false;
			runOnDecoderThread(new DeferredFinish(this, stopped));
		}

		return done;
	}

	public boolean refreshTitleData(boolean force) {
		// Loads titles, then each title's contents under lock, then restarts services for queued
		// downloads. The force argument is not read, and the method always returns true.
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(TitleContract.CONTENT_URI, null, null, null, null);
		// modelListener is told before any content is read, while titleInfoList still holds the
		// previous list.
		if (modelListener != null) {
			modelListener.onFinished();
		}
		// Published only once its items are read: the shelf sorts titles by their items' dates.
		List titles = TitleInfo.listFromCursor(cursor);
		cursor.close();
		synchronized (lock) {
			for (Iterator i = titles.iterator(); i.hasNext();) {
				TitleInfo title = (TitleInfo) i.next();
				String titleId = String.valueOf(title.titleId);

				// One query per title, with the id bound as a selection argument.
				cursor = resolver.query(ContentsContract.CONTENT_URI, null, "title_id=?", new String[] {titleId}, null);
				List contents = ContentItem.fromCursor(cursor);
				ContentItem current = null;
				for (Iterator j = contents.iterator(); j.hasNext();) {
					ContentItem content = (ContentItem) j.next();
					// Type-2 items compare release date plus one month with now. Example: a title
					// released 20 days ago reaches its one-month mark about 10 days ahead, so
					// hiduke2 > 0, this item becomes current and the scan stops. For a title
					// released two months ago hiduke2 < 0, so the scan goes on.
					if (content.contentsType == 2) {
						Calendar c = Calendar.getInstance();
						Date nowDate = c.getTime();
						// 発売日+1ヶ月
						c.setTimeInMillis(title.releaseDate.getTime());
						c.add(Calendar.MONTH, 1);
						Date resultDate = c.getTime();
						long hiduke2 = resultDate.getTime() - nowDate.getTime();
						// 発売日＋１ヶ月が過ぎているかどうか
						if (hiduke2 > 0L) {
							current = content;
							break;
						}
						// An expired type-2 item also discards any candidate picked earlier in the
						// scan.
						current = null;
					} else if (content.contentsType != 1 && title.getCurrentItem() == null) {
						// Items of other types than 1 and 2 are picked only while the title read
						// from the cursor has no current item, and a later match replaces an
						// earlier one.
						current = content;
					}
				}// for(Iter
				// Items are attached before the current item is chosen, so the title holds the
				// full list either way.
				title.setItems(contents);
				if (current != null) {
					title.setCurrentItem(current);
				} else {
					// Titles without a current item wait in the pending list for the not-purchased
					// lookup in updateCoverFlowImages.
					if (autoAddPending) {
						addPendingTitle(title);
					}
				}
				cursor.close();
			}// for(Iter
			// Published inside lock together with clearing the caches, so readers that take the
			// lock never see a half-built list.
			titleInfoList = titles;
			clearCachedLists();

			// This must follow the assignment above, because findContentById searches the new
			// list. The lock is reentrant, so the nested call does not block.
			cursor = resolver.query(DownloadQueueContract.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				List queue = DownloadRecord.listFromCursor(cursor);
				for (Iterator i = queue.iterator(); i.hasNext();) {
					DownloadRecord queuedItem = (DownloadRecord) i.next();
					// Only queue rows that resolve to known content restart DownloadService, with
					// the item's row id under update_task_info; unknown rows are skipped.
					ContentItem item = findContentById(queuedItem.titleId, queuedItem.contentId);
					if (item != null) {
						Intent startIntent = new Intent(context, DownloadService.class);
						startIntent.putExtra("update_task_info", item.id);
						context.startService(startIntent);
					}
				}// for(Iter
				cursor.close();
			}
		}//synchronized
		return true;
	}// method

	/**
	 * 非同期DB、値を設定する
	 * 
	 * @param context
	 * @param uri
	 * @param newValue
	 */
	public static void updateValues(final Context context, final Uri uri, TaskRecord newValue) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// The record writes its values, and _id is removed so the provider assigns a new row. The
		// insert runs later on the database thread, so the row does not exist yet when this method
		// returns.
		newValue.putId(values);
		values.remove("_id");
		postToDatabaseThread(new InsertAndStoreId(resolver, uri, values, newValue));
	}

	/**
	 * 非同期DB、指定したIDの値を更新する
	 * 
	 * @param context
	 * @param uri
	 * @param id
	 * @param newValue
	 */
	public static void updateById(final Context context,
			final Uri uri, final long id, final ContentValues newValue) {
		ContentResolver resolver = context.getContentResolver();
		// Removes _id from the caller's own ContentValues object before posting, so the update
		// cannot change the row's id.
		newValue.remove("_id");
		postToDatabaseThread(new ContentUpdater(uri, id, resolver, newValue));
	}

	/**
	 * Runs the query synchronously on the calling thread, unlike the posted write helpers.
	 */
	public static List queryContents(final Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(DownloadQueueContract.CONTENT_URI, null, null, null, null);
		List list = DownloadRecord.listFromCursor(cur);
		cur.close();
		return list;
	}

	public static List queryContentsByTitleAndItem(final Context context, long titleId, String itemId) {
		String clause = "title_id=? and contents_id=?";
		// Both values are bound as arguments; itemId is compared as text against contents_id.
		String[] args = { String.valueOf(titleId), itemId };
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(DownloadQueueContract.CONTENT_URI, null, clause, args, null);
		List list = DownloadRecord.listFromCursor(cur);
		cur.close();
		return list;
	}

	public static void clearAllContents(final Context context) {
		ContentResolver resolver = context.getContentResolver();
		// Posted to the database thread like the other writes, so it runs after writes posted
		// before it.
		postToDatabaseThread(new DownloadStatusResetter(resolver));
	}

	/**
	 * 非同期DB、指定したIDの項目を削除する
	 * 
	 * @param context
	 * @param uri
	 * @param id
	 */
	public static void deleteById(final Context context,
			final Uri uri, final long id) {
		// Builds a selection such as "_id = 42" for deleteWhere.
		deleteWhere(context, uri, "_id = " + id);
	}

	/**
	 * 非同期DB、指定した条件の項目を削除する
	 * 
	 * @param context
	 * @param uri
	 * @param where
	 */
	public static void deleteWhere(final Context context,
			final Uri uri, final String where) {
		// The where string goes to the provider unchanged on the database thread.
		ContentResolver resolver = context.getContentResolver();
		postToDatabaseThread(new DeleteBySelection(resolver, uri, where));
	}

	/**
	 * 非同期DB、全項目を削除する
	 * 
	 * @param context
	 * @param uri
	 */
	public static void deleteAll(final Context context,
			final Uri uri) {
		ContentResolver resolver = context.getContentResolver();
		postToDatabaseThread(new DeleteAllByUri(resolver, uri));
	}

	public void setTitleInfoList(List titleInfoList) {
		// The list is replaced under lock; the caches are cleared after the lock is released.
		synchronized (lock) {
			this.titleInfoList = titleInfoList;
		}//synchronized
		clearCachedLists();
	}
	/**
	 * Resets both filtered caches so the next getter call rebuilds them from titleInfoList.
	 */
	public void clearCachedLists() {
		titlesWithContents = null;
		titlesWithoutContents = null;
	}

	/**
	 * Titles already present by equals are not added again. The list is created on first use.
	 */
	public void addPendingTitle(TitleInfo title) {
		if (pendingTitleInfoList == null) {
			pendingTitleInfoList = new ArrayList();
		}
		if (!pendingTitleInfoList.contains(title)) {
			synchronized (pendingTitleInfoList) {
				pendingTitleInfoList.add(title);
			}
		}
	}

	public List getTitleInfoList() {
		return titleInfoList;
	}

	/**
	 * Builds a new list on every call with each title that has at least one pending item. The
	 * result is empty while no title list is loaded.
	 */
	public List getTitlesWithItems() {
		List titles = new ArrayList();
		synchronized (lock) {
			if (titleInfoList != null) {
				for (Iterator i = titleInfoList.iterator(); i.hasNext();) {
					TitleInfo title = (TitleInfo) i.next();
					if (title.getPendingItems().size() > 0) {
						titles.add(title);
					}
				}// for(Iter
			}
		}//synchronized
		return titles;
	}

	/**
	 * Cached: every call returns the same list object until clearCachedLists runs. It holds the
	 * titles with at least one ready item. Built before any titles are loaded, it stays empty
	 * until the cache is cleared.
	 */
	public List getTitlesWithContents() {
		if (titlesWithContents == null) {
			titlesWithContents = new ArrayList();
			if (titleInfoList != null) {
				synchronized (lock) {
					for (Iterator i = titleInfoList.iterator(); i.hasNext();) {
						TitleInfo title = (TitleInfo) i.next();
						if (title.getReadyItems().size() > 0) {
							titlesWithContents.add(title);
						}
					}
				}//synchronized
			}
		}
		return titlesWithContents;
	}

	/**
	 * Returns the first title whose unboxed id matches, or null.
	 */
	public TitleInfo findTitleById(long titleId) {
		synchronized (lock) {
			if (titleInfoList != null) {
				for (Iterator i = titleInfoList.iterator(); i.hasNext();) {
					TitleInfo title = (TitleInfo) i.next();
					if (title.titleId.longValue() == titleId) {
						return title;
					}
				}
			}
		}//synchronized
		return null;
	}

	/**
	 * Returns null for a missing list, title id 0 or a null content id. It also returns null as
	 * soon as a matching title has no item list. A matching title that lacks the content does not
	 * end the search; later titles with the same id are still checked.
	 */
	public ContentItem findContentById(long titleId, String contentId) {
		synchronized (lock) {
			if (titleInfoList == null || titleId == 0L || contentId == null) {
				DebugLog.verbose(LOG_TAG, "[DEBUG] findContentInfoById("
						+ (titleInfoList == null ? "null" : titleInfoList.toString())
						+ ", " + titleId + ", " + contentId + ")");
				return null;
			}
			for (Iterator i = titleInfoList.iterator(); i.hasNext();) {
				TitleInfo title = (TitleInfo) i.next();
				if (title.titleId.longValue() == titleId) {
					if (title.getItems() == null) {
						DebugLog.verbose(LOG_TAG, "[DEBUG] findContentInfoById() getAllContents() is NULL");
						return null;
					}
					for (Iterator j = title.getItems().iterator(); j.hasNext();) {
						ContentItem item = (ContentItem) j.next();
						if (contentId.equals(item.contentId)) {
							return item;
						}// if(conte
					}// for(Iter
				}// if(title
			}// for(Iter
		}//synchronized
		return null;
	}

	public void loadBookshelf() {
		// Without a stored user id the selection uses "", and the rows come newest first by
		// dl_date.
		String uuid = PreferenceStore.getString("UserID", "");
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(SampleContract.CONTENT_URI, null, "user_id=?", new String[]{uuid}, "dl_date desc");
		bookshelfItems = DownloadRecord2.fromCursor(cur);
		cur.close();
	}

	/**
	 * Returns null while no bookshelf is loaded or for title id 0. contentId.equals is called on
	 * every record, so contentId must not be null once the list has records.
	 */
	public DownloadRecord2 findBookshelfItem(long titleId, String contentId) {
		if (bookshelfItems == null || titleId == 0L) {
			return null;
		}//if
		for (Iterator i = bookshelfItems.iterator(); i.hasNext();) {
			DownloadRecord2 item = (DownloadRecord2) i.next();
			if (titleId == item.titleId && contentId.equals(item.contentId)) {
				return item;
			}// if(conte
		}// for(Iter
		return null;
	}

	/**
	 * The whole list is re-sorted after every add to keep the comparator's order.
	 */
	public void addBookshelfItem(Context context, DownloadRecord2 item) {
		if (bookshelfItems == null) {
			bookshelfItems = new ArrayList();
		}
		bookshelfItems.add((Object) item);
		Collections.sort(bookshelfItems, sortComparator);
	}

	public void sortBookshelf() {
		if (bookshelfItems != null) {
			Collections.sort(bookshelfItems, sortComparator);
		}
	}

	/**
	 * A null record leaves the previous current content unchanged.
	 */
	public void setCurrentContent(DownloadRecord2 day) {
		if (day == null) {
			return;
		}
		currentContent = ContentItem.create(day.titleId, day.contentId, null, 0, true);
	}

	public ContentItem getCurrentContent() {
		return currentContent;
	}

	public void setSecondaryContent(ContentItem content) {
		secondaryContent = content;
	}

	public ContentItem getSecondaryContent() {
		return secondaryContent;
	}

	public static void runOnLoaderThread(Runnable r) {
		runOnLoaderThreadDeferred(r, false);
	}

	/**
	 * Any Runnable that is not a ServerTask gets priority 0. The flag is passed to the queue
	 * unchanged.
	 */
	public static void runOnLoaderThreadDeferred(Runnable r, boolean onlyNotCancelled) {
		int priority = r instanceof ServerTask ? ((ServerTask) r).getTitleResId() : 0;
		loaderThread.enqueue(r, priority, onlyNotCancelled);
	}

	public static void runOnDecoderThread(Runnable r) {
		int priority = r instanceof ServerTask ? ((ServerTask) r).getTitleResId() : 0;
		decoderThread.post(r, priority);
	}

	public static void postToDatabaseThread(Runnable r) {
		databaseHandler.post(r);
	}

	/**
	 * Only the loader queue is emptied; the decoder and database queues are untouched.
	 */
	public static void stopLoaderThread() {
		loaderThread.clearQueues();
	}

	/**
	 * Cancels the decoder tasks whose priority equals the register or verify resource id, which
	 * matches those tasks because priority is their title resource id.
	 */
	public static void queueImeiRequests() {
		decoderThread.cancelByPriority(R.string.api_imei_register);
		decoderThread.cancelByPriority(R.string.api_imei_verify);
	}

	public void startImeiVerification(int code) {
		startImeiVerificationRequest(code, false);
	}

	/**
	 * The counter is incremented before it is sent, so this request becomes the only one whose
	 * reply is accepted. With cancel, stop() runs before queueing, and the task later reports
	 * isStopped() as true.
	 */
	public void startImeiVerificationRequest(int code, boolean cancel) {
		DebugLog.debug(LOG_TAG, "procImeiVerification from : " + code);
		ImeiVerifyTask imeiVerify;
		imeiRequestCounter++;
		Map parameters = new HashMap();

		parameters.put("init_from", String.valueOf(code));
		parameters.put("init_number", String.valueOf(imeiRequestCounter));
		imeiVerify = new ImeiVerifyTask(context);
		imeiVerify.setCallback(EbookModel.this);
		imeiVerify.setParams(parameters);
		if (cancel) {
			imeiVerify.stop();
		}
		runOnDecoderThread(imeiVerify);
	}

	/**
	 * Only the counter is bumped and the queued IMEI tasks are cancelled, so replies from tasks
	 * already running are ignored. No new request is sent.
	 */
	public void retryImeiVerification() {
		imeiRequestCounter++;
		queueImeiRequests();
	}

	public static void clearDatabaseCallbacks() {
		databaseHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * With no viewer listener registered, launcher must be set.
	 */
	public void onImeiRegisterCancelled(int code) {
		if (viewerCallback != null) {
			viewerCallback.onImeiRegisterCancel(code);
		} else {
			launcher.onError(code);
		}
	}

	/**
	 * サーバリクエストが失敗した時に呼ばれる.
	 */
	@Override
	public void onRequestFailed(ServerTask request, ServerResult result) {
		DebugLog.debug(LOG_TAG, "onRequestFailed : " + request + "," + "result:" + result);
		// result.getResId() is the error code and request.getTitleResId() the API id; the switches
		// below branch on both.
		int error = result.getResId();
		int apiId = request.getTitleResId();

		// Handled before the state gate: advert failures are dropped outright, and cover-flow
		// failures still rebuild the cover flow from the task's ids.
		if (error != 100) {
			switch (apiId) {
			// 特別なエラー処理が必要なAPI
			case R.string.api_advert_dispadvert:
				return;
			case R.string.api_recommend_coverflow:
				DebugLog.verbose(LOG_TAG, "[DEBUG2] onRequestFailed apiId:ServerInterface.API_RECOMMEND_COVERFLOW updateCoverFlowImages");
				updateCoverFlowImages(((RecommendCoverflowTask) request).getCoverflowIds());
				return;
			}
		}

		// 受信待ち状態であれば後に回す
		DownloadState state = viewerCallback != null ? pendingViewState : viewState;
		// PENDING keeps the request, replacing any earlier one, unless it is a cover-flow API;
		// DROP discards it. Every other state falls through to the handling below.
		switch (state) {
		case PENDING:
			// リクエストを保持
			if (!isCoverFlowApi(request.getTitleResId())) {
				pendingRequest = request;
			}
			return;
		case DROP:
			// リクエストを無視
			return;
		}
		// Error 100 empties the loader queue and skips every per-API branch below.
		if (error == 100) {
			stopLoaderThread();
		}
		// 後のリトライのために最後障害が発生したリクエストを記録する
		if (!isCoverFlowApi(request.getTitleResId())) {
			// Cover-flow APIs are never stored, so retryLastFailedRequest only re-sends other
			// APIs.
			lastFailedRequest = request;
		}

		Object dataObject = result.getValue();

		switch (error) {
		case 100:
			break;
		default:
			switch (apiId) {
			// コンテンツを取得する実際のAPI
			case R.string.api_download:
			case R.string.api_download2:
			case R.string.api_download_resume:
			case R.string.api_download_resume2:
			case R.string.api_download_complete:
				// Download APIs: 402 records error info and stops the task's callback. A task with
				// a callback only gets a cancel broadcast. Error 998 broadcasts a retry and asks
				// the launcher to show it.
				if (request instanceof DownloadTask) {
					DownloadTask task = (DownloadTask) request;
					ContentItem item = task.getContent();
					if (error == Integer.parseInt("402")) {
						StringBuilder sb = new StringBuilder();
						if (item != null) {
							sb.append((item.titleId + ":" + item.contentId));
						}
						if (dataObject instanceof Map) {
							Map params = (HashMap) dataObject;
							String bgList = (String) params.get("background_download_list");
							if ((bgList != null) && (bgList.length() > 0)) {
								sb.append("," + bgList);
							}
						}
						lastDownloadErrorInfo = sb.toString();
						task.notifyCallbackStop();
					}
					// The cancel broadcast ends the handling, so tasks with a callback never reach
					// the retry branch or the generic reporting.
					if (task.hasCallback()) {
						Intent intent = new Intent("jp.co.ixvano.UPDATE_DOWNLOAD_CANCELED");
						if (item != null) {
							intent.putExtra("title_id", item.titleId);
							intent.putExtra("item_id", item.contentId);
						}
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						return;
					}
					// The task becomes the foreground download only if none is set. The three
					// launcher types show the retry; any other launcher type falls through to
					// generic reporting.
					if (error == 998) {
						Intent intent = new Intent("jp.co.ixvano.UPDATE_DOWNLOAD_RETRY");
						if (item != null) {
							intent.putExtra("title_id", item.titleId);
							intent.putExtra("item_id", item.contentId);
						}
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						if (foregroundDownload == null) {
							foregroundDownload = task;
						}
						if (launcher instanceof EbookLauncher) {
							((EbookLauncher) launcher).showDownloadRetry(task);
							return;
						}
						if (launcher instanceof EBookNormalLauncher) {
							((EBookNormalLauncher) launcher).showDownloadRetry(task);
							return;
						}
						if (launcher instanceof PreviewerActivity) {
							((PreviewerActivity) launcher).showDownloadRetry(task);
							return;
						}
					}
				}
				break;
			// consumeCancelUpdate returning true swallows this one report. Either way, handling
			// continues to the generic reporting below.
			case R.string.api_bookshelf_sync:
				if (launcher != null) {
					if (launcher instanceof EbookLauncher) {
						if (!((EbookLauncher) launcher).consumeCancelUpdate()) {
							launcher.onVisibilityChanged(request.isStopped(), error);
						}
					} else if (launcher instanceof EBookNormalLauncher) {
						if (!((EBookNormalLauncher) launcher).consumeCancelUpdate()) {
							launcher.onVisibilityChanged(request.isStopped(), error);
						}
					} else if (launcher instanceof PreviewerActivity) {
						// 何もしない
					}
				}
				break;
			// Failures of these four APIs end here without any report.
			case R.string.api_get_not_purchased:
			case R.string.api_get_not_purchased_multi:
			case R.string.api_item_name:
			case R.string.api_bookshelf_coverimage:
				return;
			// Replies with a stale init_number are dropped. From code 2, errors 408 and 403 go
			// straight to handleImeiResponse. Every other case queues a registration with the same
			// parameters and the same stopped flag. A non-Map value falls through to generic
			// reporting.
			case R.string.api_imei_verify:
				if (dataObject instanceof Map) {
					HashMap data = (HashMap) dataObject;
					int from = Integer.parseInt((String) data.get("init_from"));
					if (Integer.parseInt((String) data.get("init_number")) != imeiRequestCounter) {
						return;
					}
					switch (from) {
					case 2:
						switch (error) {
						case 408:
						case 403:
							handleImeiResponse(data, error, request.isStopped());
							return;
						}
						break;
					}
					ImeiRegisterApi imeiRegister = new ImeiRegisterApi(context);
					imeiRegister.setCallback(EbookModel.this);
					imeiRegister.setParams(data);
					if (request.isStopped()) {
						imeiRegister.stop();
					}
					runOnDecoderThread(imeiRegister);
					return;
				}
				break;
			case R.string.api_imei_register:
				if (dataObject instanceof Map) {
					handleImeiResponse((HashMap) dataObject, error, request.isStopped());
					return;
				}
				break;
			default:
				break;
			}
			break;
		}//switch

		// Only logs; the stopped flag still goes to the launcher below.
		if (request.isStopped()) {
			DebugLog.debug(LOG_TAG, "Ignore error(" + error + ") of 0x" + Integer.toHexString(apiId) + ". Ignore flag set.");
		}

		// 起動時フラグによる除外設定
		boolean isFirstLaunch = true;
		// isFirstLaunch defaults to true, so while the launcher is neither of these two types,
		// errors from any API outside the listed ones are never reported. Example: with a
		// PreviewerActivity launcher, a bookshelf sync error stops at the check below.
		if (launcher instanceof EBookNormalLauncher) {
			isFirstLaunch = ((EBookNormalLauncher) launcher).isFirstLaunch();
		} else if (launcher instanceof EbookLauncher) {
			isFirstLaunch = ((EbookLauncher) launcher).isFirstLaunch();
		}
		// 起動前は一部のAPI以外のエラーを通知しない.
		if ((apiId != R.string.api_application_version)
			&& (apiId != R.string.api_user_authkey)
			&& (apiId != R.string.api_imei_replace)
			&& (apiId != R.string.api_download)
			&& (apiId != R.string.api_download2)
			&& (apiId != R.string.api_download_resume)
			&& (apiId != R.string.api_download_resume2)
			&& isFirstLaunch) {
			DebugLog.debug(LOG_TAG, "Ignore error(" + error + ") of 0x" + Integer.toHexString(apiId) + ". we are not started yet.");
			return;
		}
		// Only positive codes are reported, and the viewer listener takes precedence over the
		// launcher.
		if (error > 0) {
			if (viewerCallback != null) {
				viewerCallback.onServerTaskFailed(error, apiId, result.getValue());
			} else if (launcher != null) {
				launcher.onServerResult(error, apiId, result.getValue(), request.isStopped());
			}
		}
	}

	/**
	 * A successful registration carries no error and is never treated as stopped.
	 */
	private void handleImeiRegisterResponse(final Map data) {
		handleImeiResponse(data, 0, false);
	}

	/**
	 * Stale replies are ignored. Result "OK" reports success. A non-empty imei_data opens the
	 * device-list screen, with VISIBLE_FLG false only for imei_limit "LM". Anything else reports
	 * failure with the error and origin code.
	 */
	private void handleImeiResponse(final Map data, int error, boolean stopped) {
		int from = Integer.parseInt((String) data.get("init_from"));
		if (Integer.parseInt((String) data.get("init_number")) != imeiRequestCounter) {
			return;
		}
		String hasResult = (String) data.get("Result");
		if ((hasResult != null) && hasResult.equals("OK")) {
			if (viewerCallback != null) {
				viewerCallback.onImeiRegisterSuccess(from);
			} else {
				launcher.onProgress(from);
			}
			return;
		}
		String imeiList = (String) data.get("imei_data");
		if ((imeiList != null) && (!imeiList.equals(""))) {
			Bundle extras = new Bundle();
			extras.putString(ExtraKeys.IMEI_LIST, imeiList);
			extras.putInt("init_from", from);
			String flg = (String) data.get("imei_limit");
			if ((flg != null) && (flg.equals("LM"))) {
				extras.putBoolean(ExtraKeys.VISIBLE_FLG, false);
			} else {
				extras.putBoolean(ExtraKeys.VISIBLE_FLG, true);
			}
			String imei = (String) data.get("imei");
			extras.putString("imei", imei);

			if (viewerCallback != null) {
				// viewerCallback is cast to FragmentActivity here, so any viewer listener reaching
				// this branch must be one.
				android.support.v4.app.FragmentActivity fragment = (android.support.v4.app.FragmentActivity) viewerCallback;
				if (fragment instanceof ViewerMenuDefaultFragment.MenuCallback) {
					((ViewerMenuDefaultFragment.MenuCallback) fragment).changeViewerState("VIEWER_IMEI_REGIST", extras);
				}
			} else {
				// A launcher that is neither of the first two types is cast to PreviewerActivity.
				if (launcher instanceof EBookNormalLauncher) {
					((EBookNormalLauncher) launcher).showImeiReplace(extras);
				} else if (launcher instanceof EbookLauncher) {
					((EbookLauncher) launcher).showImeiReplace(extras);
				} else {
					((PreviewerActivity) launcher).handleImeiDeviceList(extras);
				}
			}
		} else {
			if (viewerCallback != null) {
				viewerCallback.onImeiRegisterFail(error, from);
			} else {
				launcher.onStatusChanged(error, from, stopped);
			}
		}
	}

	public void setForceUpdate(boolean value) {
		forceUpdate = value;
	}

	/** Cleared when a viewer's menu opens (ViewerMenuDefaultFragment). */
	public void setBusy(boolean value) {
		busy = value;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	/**
	 * Returns true when the title's current item or its items changed. It does nothing while no
	 * title list is loaded. The branches depend on whether release date plus one month is still
	 * ahead, as in refreshTitleData.
	 */
	public boolean updateTitleContent(final TitleInfo title) {
		boolean changed = false;
		if (getTitleInfoList() != null) {
			// システム設定の日付と比較し、一ヶ月以上前に発行されているか判断
			Calendar c = Calendar.getInstance();
			Date nowDate = c.getTime();
			// 発売日+1ヶ月
			c.setTimeInMillis(title.releaseDate.getTime());
			c.add(Calendar.MONTH, 1);
			Date resultDate = c.getTime();
			long hiduke2 = resultDate.getTime() - nowDate.getTime();
			// The lookup uses newItemId, so every branch concerns the title's newest item.
			ContentItem item = findContentById(title.titleId, title.newItemId);
			// 発売日＋１ヶ月が過ぎているかどうか
			if (hiduke2 > 0) {
				// A missing newest item is created as type 2, saved asynchronously and made
				// current. Pending items also set forceUpdate. The item's details are then
				// requested on the loader thread.
				if (item == null) {
					// アイテムが存在しない
					item = ContentItem.create(title.titleId, title.newItemId, null, 2, false);
					title.addItem(item);
					EbookModel.updateValues(context, ContentsContract.CONTENT_URI, item);
					title.setCurrentItem(item);
					if (title.getPendingItems().size() > 0) {
						setForceUpdate(true);
					}
					Map prms = new HashMap();
					prms.put("title_id", EbookUtil.formatTitleId(title.titleId));
					prms.put("item_id", title.newItemId);
					prms.put("contents_type", String.valueOf(2));
					ItemDetailRequest rt = new ItemDetailRequest(context);
					rt.setParams(prms);
					rt.setCallback(EbookModel.this);
					runOnLoaderThread(rt);
					changed = true;
				} else if (item != null
						&& ((item.contentName == null) || "".equals(item.contentName))
				) {
					// アイテム名、コンテンツ種別のみ更新
					Map prms = new HashMap();
					// The item exists but has no name: only its details are requested; the current
					// item and the result stay unchanged.
					prms.put("title_id", EbookUtil.formatTitleId(title.titleId));
					prms.put("item_id", title.newItemId);
					prms.put("contents_type", String.valueOf(2));
					ItemDetailRequest rt = new ItemDetailRequest(context);
					rt.setParams(prms);
					rt.setCallback(EbookModel.this);
					runOnLoaderThread(rt);
				} else if (item.contentsType == 2
						&& !item.deleted) {
					// Reached only when the item has a name. A live type-2 item becomes current.
					title.setCurrentItem(item);
					changed = true;
				} else if (item.contentsType == 1
						&& item.deleted && title.newItemId.equals(item.contentId)) {
					// A deleted type-1 item matching newItemId is turned into type 2, made current
					// and saved by row id.
					item.contentsType = 2;
					title.setCurrentItem(item);
					ContentValues newValues = new ContentValues();
					newValues.put("contents_type", Integer.valueOf(item.contentsType));
					EbookModel.updateById(context, ContentsContract.CONTENT_URI, item.id, newValues);
					changed = true;
				}
			} else {
				if (item != null
						&& item.contentsType == 2) {
					// Once the one-month window has passed, a type-2 newest item stops being
					// current.
					title.setCurrentItem(null);
					changed = true;
				}
			}
			// A title whose current item is now type 2 leaves the pending list, so
			// updateCoverFlowImages no longer looks it up.
			if (pendingTitleInfoList != null) {
				synchronized (pendingTitleInfoList) {
					ContentItem current = title.getCurrentItem();
					if ((current != null) && (current.contentsType == 2)) {
						pendingTitleInfoList.remove(title);
					}
				}//synchronized
			}
		}
		return changed;
	}

	/**
	 * サーバリクエストが成功した時に呼ばれる.
	 */
	@Override
	public void onRequestSucceed(ServerTask request, ServerResult result) {
		// Two phases: the first switch updates model data in every state, then the state gate
		// decides whether the second switch notifies the UI.
		Object object = result.getValue();
		int apiId = request.getTitleResId();
		DebugLog.verbose(LOG_TAG, "[DEBUG2] onRequestSucceed apiId:" + apiId);

		DebugLog.verbose(LOG_TAG, "ActionState:" + viewState);

		switch (apiId) {
		case R.string.api_user_authkey:
			DebugLog.verbose(LOG_TAG, "[DEBUG2] onRequestSucceed" + " case ServerInterface.API_USER_AUTHKEY");
			break;
		case R.string.api_recommend_coverflow:
			DebugLog.verbose(LOG_TAG, "[DEBUG2] onRequestSucceed" + " case ServerInterface.API_RECOMMEND_COVERFLOW");
			updateCoverFlowImages(((RecommendCoverflowTask) request).getCoverflowIds());
			break;
		case R.string.api_item_name:
			if (object instanceof Map) {
				Map structure = (Map) ObjectPassthrough.passThrough(object);
				// Only contents_type 2 is handled: the item's name is set in memory, saved by row
				// id, and change listeners are told.
				switch (Integer.valueOf((String) structure.get("contents_type"))) {
				case 2:
					long titleId = Long.valueOf((String) structure.get("title_id"));
					String itemId = (String) structure.get("item_id");
					String itemName = (String) structure.get("item_nm");
					ContentItem item = findContentById(titleId, itemId);
					item.contentName = itemName;
					ContentValues newValues = new ContentValues();
					newValues.put("contents_name", itemName);
					EbookModel.updateById(context, ContentsContract.CONTENT_URI, item.id, newValues);
					notifyChanged();
					break;
				}
			}
			break;
		case R.string.api_get_not_purchased:
			DebugLog.verbose(LOG_TAG, "[DEBUG2] onRequestSucceed" + " case ServerInterface.API_GET_NOT_PURCHASED 01");
			// A latest_item_id selects type 2, which changes no model data here. Only
			// first_item_id, type 4, creates or updates the item and makes it current. With
			// neither id, the break leaves the switch and goes straight to the gate.
			if (object instanceof Map) {
			Map structure = (Map) ObjectPassthrough.passThrough(object);
			long titleId = Long.valueOf((String) structure.get("title_id"));
			String itemId = (String) structure.get("latest_item_id");
			int type = 2;
			String name;
			if (itemId != null) {
				name = (String) structure.get("latest_item_nm");
				DebugLog.verbose(LOG_TAG, "[DEBUG2] onRequestSucceed latest_item_nm:" + name);
			} else {
				itemId = (String) structure.get("first_item_id");
				type = 4;
				if (itemId != null) {
					name = (String) structure.get("first_item_nm");
					DebugLog.verbose(LOG_TAG, "[DEBUG2] onRequestSucceed first_item_nm:" + name);
				} else {
					break;
				}
			}
			ContentItem item = findContentById(titleId, itemId);
			TitleInfo title = findTitleById(titleId);
			if (title != null) {
				// Only type 4 changes the model. A new item is inserted; an existing one gets its
				// type and name in memory and in the database.
				if (type == 4) {
					if (item == null) {
						// この場合は新規に保存する.
						item = ContentItem.create(title.titleId, itemId, name, type, false);
						EbookModel.updateValues(context, ContentsContract.CONTENT_URI, item);
					} else {
						item.contentsType = type;
						item.contentName = name;
						ContentValues newValues = new ContentValues();
						newValues.put("contents_type", type);
						newValues.put("contents_name", name);
						EbookModel.updateById(context, ContentsContract.CONTENT_URI, item.id, newValues);
					}
					title.addItem(item);
					title.setCurrentItem(item);
					// A missing cover is requested alone, in a one-entry reqcoverlist, with mode
					// 4.
					boolean found = EbookUtil.thumbnailExists(context, title.titleId, itemId);
					if (!found) {
						JSONArray titles = new JSONArray();
						JSONObject titleStructure = new JSONObject();
						try {
							titleStructure.put("title_id", EbookUtil.formatTitleId(title.titleId));
							titleStructure
							.put("item_id", itemId);
						} catch (JSONException e) {
							Logger.logException(e);
						}
						titles.put(titleStructure);

						Map params = new HashMap();
						params.put("reqcoverlist", titles.toString());
						ThumbnailDownload artRequest = new ThumbnailDownload(context);
						artRequest.setParams(params);
						artRequest.setMode(4);
						artRequest.setCallback(EbookModel.this);
						runOnLoaderThread(artRequest);
					}
				}
			}
			}
			break;
		case R.string.api_get_not_purchased_multi:
			// Each datalist entry takes the same path as the single not-purchased reply. An
			// exception on any entry, such as a missing name key, stops the loop; it is logged and
			// later entries are skipped.
			Map dataPackage = (Map) ObjectPassthrough.passThrough(object);
			try {
				datalistJson = new JSONArray((String) dataPackage
						.get("datalist"));
				Boolean succeed = false;
				for (int i = 0; i < datalistJson.length(); i++) {
					JSONObject data = datalistJson.getJSONObject(i);
					long titleId = Long.valueOf(data
							.getString("title_id"));
					String itemId = "";
					String tempItemId = "";
					if (data.has("latest_item_id")) {
						itemId = data
								.getString("latest_item_id");
					}
					if (data.has("first_item_id")) {
						tempItemId = data
								.getString("first_item_id");
					}
					TitleInfo title = findTitleById(titleId);
					DebugLog.verbose(LOG_TAG, "[DEBUG2]"
							+ " jsonArrayForDatalist loop_i:" + i
							+ ", +titleId:" + titleId
							+ ", lastestItemId:" + itemId
							+ ", firstItemId:" + tempItemId
					);
					String name = null;
					int type = -1;
					// A missing key leaves the id as "", so the length checks pick latest first,
					// then first, else skip the entry.
					if (itemId.length() != 0) {
						name = data
								.getString("latest_item_nm");
						DebugLog.verbose(LOG_TAG, "[DEBUG2] ★★★★★"
								+ " onRequestSucceed titleId:" + titleId
								+ " latest_item_nm:" + name);
						type = 2;
						succeed = true;
					} else if (tempItemId.length() != 0) {
						name = data
								.getString("first_item_nm");
						DebugLog.verbose(LOG_TAG, "[DEBUG2] ★★★★★"
								+ " onRequestSucceed titleId:" + titleId
								+ " first_item_nm:" + name);
						type = 4;
						succeed = true;
						itemId = tempItemId;
					} else {
						succeed = false;
						itemId = null;
					}

					// Entries with neither id leave succeed false and change nothing; type stays
					// -1.
					if (succeed) {
						ContentItem item = findContentById(titleId, itemId);
						if (title != null) {
							// Only type 4 writes to the model. A latest item, type 2, is only
							// logged.
							if (type == 4) {
								if (item == null) {
									// この場合は新規に保存する.
									item = ContentItem.create(title.titleId, itemId, name, type, false);
									EbookModel.updateValues(context, ContentsContract.CONTENT_URI, item);
								} else {
									item.contentsType = type;
									item.contentName = name;
									ContentValues newValues = new ContentValues();
									newValues.put("contents_type", type);
									newValues.put("contents_name", name);
									EbookModel.updateById(context, ContentsContract.CONTENT_URI, item.id, newValues);
								}
								title.addItem(item);
								title.setCurrentItem(item);
								boolean found = EbookUtil.thumbnailExists(context, title.titleId, itemId);
								if (!found) {
									JSONArray titles = new JSONArray();
									JSONObject titleStructure = new JSONObject();
									try {
										titleStructure.put("title_id", EbookUtil.formatTitleId(title.titleId));
										titleStructure.put("item_id", itemId);
									} catch (JSONException e) {
										Logger.logException(e);
									}
									titles.put(titleStructure);

									Map params = new HashMap();
									params.put("reqcoverlist", titles.toString());
									ThumbnailDownload artRequest = new ThumbnailDownload(context);
									artRequest.setParams(params);
									artRequest.setMode(4);
									artRequest.setCallback(EbookModel.this);
									runOnLoaderThread(artRequest);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
				DebugLog.debug(LOG_TAG, "[DEBUG2] onRequestSucceed jsonArrayForDatalist 01 Exception:" + e.toString());
			}
			break;
		default:
			break;
		}

		// 受信待ち状態であれば後に回す
		DownloadState state = viewerCallback != null ? pendingViewState : viewState;
		// PENDING stores non-cover-flow results for resending; of the cover-flow APIs only
		// imei_verify goes on. DROP lets only the application version through. Example: a
		// bookshelf sync succeeding while PENDING is stored; one succeeding while DROP is lost.
		switch (state) {
		case PENDING:
			// リクエストを保持
			if (!isCoverFlowApi(request.getTitleResId())) {
				pendingRequest = request;
				return;
			} else {
				switch (apiId) {
				case R.string.api_imei_verify:
					break;
				default:
					return;
				}
			}
			break;
		case DROP:
			// リクエストを無視
			switch (apiId) {
			case R.string.api_application_version:
				break;
			default:
				return;
			}
			break;
		}

		switch (apiId) {
		case R.string.api_bookshelf_sync:
			// An EbookLauncher ends the case whether or not a cancel was consumed, so the second
			// check applies only to other launcher types.
			if (launcher != null && launcher instanceof EbookLauncher) {
				if (!((EbookLauncher) launcher).consumeCancelUpdate()) {
					launcher.onVisibilityChanged(request.isStopped(), result.getResId());
				}
				break;
			}
			if (launcher != null && launcher instanceof EBookNormalLauncher
					&& !((EBookNormalLauncher) launcher).consumeCancelUpdate()) {
				launcher.onVisibilityChanged(request.isStopped(), result.getResId());
			}
			break;
		case R.string.api_bookshelf_onesync: {
			// The item is looked up only when both ids are present. autoOpen is true with a
			// launcher unless move_to_state equals the NONE name, so an absent state also opens.
			// sync_coverflow "true", in any case, reloads the cover flow.
			Map params = (Map) ObjectPassthrough.passThrough(object);
			if (params != null) {
				String titleId = (String) params.get("title_id");
				String itemId = (String) params.get("item_id");
				String changeState = (String) params.get("move_to_state");

				ContentItem item = null;
				if (titleId != null && itemId != null) {
					item = findContentById(Long.valueOf(titleId), itemId);
				}
				boolean autoOpen = (launcher != null)
						&& (!SyncMode.NONE.name().equals(changeState));

				if (launcher != null) {
					launcher.onBookLoaded(item, ((OneBookSyncTask) request).isSyncing(), autoOpen);
				}

				// EbookCoverFlowの表示を更新
				String syncCF = (String) params.get("sync_coverflow");
				if (Boolean.parseBoolean(syncCF)) {
					reloadCoverFlowDefault();
				}
			}
			break;
		}
		case R.string.api_bookshelf_firstitem: {
			if (!(object instanceof Map)) {
				break;
			}
			Map params2 = (HashMap) ObjectPassthrough.passThrough(object);
            String itemId = (String) params2.get("item_id");
            // Only a viewer listener receives the first item id; without one the reply is dropped.
            if(viewerCallback != null){
            	viewerCallback.onSuccessGetFirstItemId(itemId);
            }
			break;
		}
		case R.string.api_purchase_status: {
			if (!(object instanceof Map)) {
				break;
			}
			Map params3 = (HashMap) ObjectPassthrough.passThrough(object);
			String purchaseFlg = (String) params3.get(ExtraKeys.PURCHASE_FLG);
			// As with the first item, the purchase flag is passed on only when a viewer listener
			// is registered.
			if(viewerCallback != null){
				viewerCallback.onSuccessCheckPurchaseState(purchaseFlg);
			}
			break;
		}
		case R.string.api_bookshelf_deleteitem:
			if (launcher != null) {
				// A deleted item only tells the launcher to start loading again.
				launcher.onLoadStarted();
			}
			break;
		case R.string.api_user_authkey: {
			Map data = (Map) ObjectPassthrough.passThrough(object);
			if (launcher != null) {
				launcher.onDataUpdated(data);
			}
			break;
		}
		/**
		 * 広告バナー取得のAPI.
		 * 有効期限を1日後に設定
		 **/
		case R.string.api_advert_dispadvert:
			// The URL is kept in memory while the expiry is stored: now plus 86,400,000 ms, which
			// is 24 hours. Example: a banner fetched at noon expires at noon the next day.
			bannerUrl = (String) object;
			PreferenceStore.putLong("banner_ttl",
					(new Date()).getTime() + 86400000L);
			break;
		/**
		 * ApplicationVersionを取得するAPI.
		 **/
		case R.string.api_application_version: {
			Map verData = (Map) ObjectPassthrough.passThrough(object);
			if (launcher != null) {
				launcher.onMapLoaded(verData);
			}
			break;
		}
		case R.string.api_imei_verify:
			// Replies with a stale init_number are dropped. Otherwise success goes to the viewer
			// listener, or to the launcher when it is set.
			if (object instanceof Map) {
				HashMap data = (HashMap) ObjectPassthrough.passThrough(object);
				int from = Integer.parseInt((String) data.get("init_from"));
				if (Integer.parseInt((String) data.get("init_number")) != imeiRequestCounter) {
					return;
				}
				if (viewerCallback != null) {
					viewerCallback.onImeiRegisterSuccess(from);
				} else {
					if (launcher != null) {
						launcher.onProgress(from);
					}
				}
			}
			break;
		case R.string.api_imei_register:
			if (object instanceof Map) {
				handleImeiRegisterResponse((HashMap) ObjectPassthrough.passThrough(object));
			}
			break;

		case R.string.api_imei_replace: {
			// The result value must be an Integer, since it is unboxed straight into count.
			int count = (Integer) object;
			if (viewerCallback != null) {
				viewerCallback.onSuccessImeiReplace(count);
			} else {
				if (launcher != null) {
					launcher.onCountChanged(count);
				}
			}
			break;
		}
		case R.string.api_get_not_purchased:
			DebugLog.verbose(LOG_TAG, "[DEBUG2] onRequestSucceed" + " case ServerInterface.API_GET_NOT_PURCHASED 02");
			// The launcher receives only the title id for each single not-purchased reply.
			if (launcher != null && object instanceof Map) {
				Map structure = (Map) ObjectPassthrough.passThrough(object);
				long titleId = Long.valueOf((String) structure.get("title_id"));
				launcher.onItemSelected(titleId);
			}
			break;

		case R.string.api_get_not_purchased_multi:
			DebugLog.verbose(LOG_TAG, "[DEBUG2] onRequestSucceed" + " case ServerInterface.API_GET_NOT_PURCHASED_MULTI 02");
			if (launcher != null) {
				try {
					// Uses the array parsed by the first switch of this call and calls
					// onItemSelected once per entry. Any exception is logged and ends the loop.
					if (datalistJson.length() != 0) {
						for (int i = 0; i < datalistJson.length(); i++) {
							JSONObject data = datalistJson.getJSONObject(i);
							long titleId = Long.valueOf(data
									.getString("title_id"));
							launcher.onItemSelected(titleId);
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
					DebugLog.debug(LOG_TAG, "[DEBUG2] onRequestSucceed jsonArrayForDatalist 02 Exception:"
							+ e.toString());
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 個別のリクエストが完了した時に呼ばれる.
	 */
	@Override
	public void onRequestIndividualFinished(ServerTask request, ServerResult result) {

		// Only viewState gates here: while DROP or PENDING, individual results are discarded,
		// never stored.
		DownloadState state = viewState;
		switch (state) {
		case DROP:
		case PENDING:
			break;
		default:
			Object object = result.getValue();
			int apiId = request.getTitleResId();
			DebugLog.verbose("DW", "[EbookModel#onRequestIndividualFinished()]" + "parser.getApiId()=" + apiId + ", " + "reqType=" + ((ThumbnailDownload) request).getMode());
			switch (apiId) {
			// サムネイル取得のAPI
			case R.string.api_bookshelf_coverimage:
				// Modes 1 and 4 only make the launcher hide; modes 2 and 3 pass the ContentItem
				// result to onItemOpened. A null result opens nothing.
				int mode = ((ThumbnailDownload) request).getMode();
				if (launcher != null
						&& (mode == 1 || mode == 4)) {
					launcher.onHide();
				}
				if (launcher != null
						&& (mode == 2 || mode == 3)) {
					ContentItem si = (ContentItem) object;
					if (si != null && launcher != null) {
						launcher.onItemOpened(si.titleId, si.contentId, si.sample);
					}
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Null listeners and duplicates are ignored.
	 */
	public void addChangeListener(ChangeListener listener) {
		if (listener != null) {
			synchronized (changeListeners) {
				if (!changeListeners.contains(listener)) {
					changeListeners.add(listener);
				}
			}
		}
	}

	public void removeChangeListener(ChangeListener listener) {
		if (listener != null) {
			synchronized (changeListeners) {
				if (changeListeners.contains(listener)) {
					changeListeners.remove(listener);
				}
			}
		}
	}

	/**
	 * Listeners are copied under the lock and called outside it, so a listener may add or remove
	 * listeners during onChanged.
	 */
	public void notifyChanged() {
		List listeners;
		synchronized (changeListeners) {
			listeners = new ArrayList(changeListeners);
		}
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			ChangeListener listener = (ChangeListener) i.next();
			listener.onChanged();
		}
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	/**
	 * onRefresh runs right after queueing the fetch, before any result arrives.
	 */
	public void reloadCoverFlow(boolean force) {
		fetchRecommendCoverflow(force);
		if (launcher != null) {
			launcher.onRefresh();
		}
	}

	public void setPendingIntent(Intent intent) {
		pendingIntent = intent;
	}

	/**
	 * One-shot: the stored intent is returned once and then cleared.
	 */
	public Intent consumePendingIntent() {
		Intent intent = null;
		if (pendingIntent != null) {
			intent = pendingIntent;
			pendingIntent = null;
		}
		return intent;
	}

	public ServerTask getLastFailedRequest() {
		return lastFailedRequest;
	}

	public void clearLastFailedRequest() {
		lastFailedRequest = null;
	}

	/**
	 * lastFailedRequest must be set. The request is re-queued on the decoder thread, whatever
	 * queue it first ran on, and then cleared.
	 */
	public void retryLastFailedRequest() {
		if (!isCoverFlowApi(lastFailedRequest.getTitleResId())) {
			runOnDecoderThread(lastFailedRequest);
			lastFailedRequest = null;
		}
	}

	/**
	 * The APIs whose results are not held while PENDING and whose failures are not kept for retry.
	 */
	public boolean isCoverFlowApi(final int apiId) {
		return (apiId == R.string.api_get_not_purchased)
				|| (apiId == R.string.api_get_not_purchased_multi)
				|| (apiId == R.string.api_recommend_coverflow)
				|| (apiId == R.string.api_bookshelf_coverimage)
				|| (apiId == R.string.api_bookshelf_onesync)
				|| (apiId == R.string.api_advert_dispadvert)
				|| (apiId == R.string.api_item_name)
				|| (apiId == R.string.api_imei_verify);
	}

	/**
	 * Removes each cover-flow entry whose id matches an id in titles. Each match also removes that
	 * id from the caller's list, and the scan stops once titles is empty. Example: entries 5, 7, 9
	 * and titles [7] leave 5, 9 and an empty titles. The launcher gets the list even when it is
	 * null; an empty titles does nothing.
	 */
	public void removeCoverFlowItems(ArrayList titles, boolean showPurchased) {
		if(titles.size() != 0)
		{
			if(coverFlowItems != null)
			{
		  		for (int i = coverFlowItems.size() - 1; i >= 0; i--) {
					QueuedEntry coverFlowItem = (QueuedEntry) coverFlowItems.get(i);
					for(int j = titles.size() - 1; j >= 0; j--) {
						if ((Long) titles.get(j) == coverFlowItem.id) {
							titles.remove(j);
							coverFlowItems.remove(i);
							break;
						}
					}
					if(titles.size() == 0) {
						break;
					}
				}
			}
			this.launcher.onListLoaded(coverFlowItems);
		}

	}

	/** 既定の設定でカバーフローを再取得する **/
	public void reloadCoverFlowDefault() {
		// Queues the fetch without calling stop(), unlike a forced reload.
		fetchRecommendCoverflow(false);
	}

	/**
	 * レコメンドカバーフローを取得
	 */
	public void fetchRecommendCoverflow(boolean purge) {
		// The request is sent with empty parameters. With purge, stop() is called before queueing.
		RecommendCoverflowTask task = new RecommendCoverflowTask(context);
		Map params = new HashMap();
		task.setParams(params);
		task.setCallback(this);
		if (purge) {
			task.stop();
		}
		runOnLoaderThread(task);
	}

	// Activityに登録されているコールバックを呼び出すメソッド
	public void onClickImeiOk() {
		// IMEI dialog answers go to the viewer listener when one is set; otherwise launcher must
		// be set.
		if (viewerCallback != null) {
			viewerCallback.onClickImeiOk();
		} else {
			launcher.onMenuOpened();
		}

	}

	public void onClickImeiCancel() {
		if (viewerCallback != null) {
			viewerCallback.onClickImeiCancel();
		} else {
			launcher.onNavigated();
		}
	}

	public void onClickImeiLogin() {
		if (viewerCallback != null) {
			viewerCallback.onClickImeiLogin();
		} else {
			launcher.onOpened();
		}
	}

	public void setPendingMessage(Message msg) {
		pendingMessage = msg;
	}

	public Message getPendingMessage() {
		return pendingMessage;
	}

	public void finishLauncher() {
		// Only the two launcher types are finished; any other launcher is left open.
		if (launcher != null) {
			if (launcher instanceof EBookNormalLauncher) {
				((EBookNormalLauncher) launcher).finish();
			} else if (launcher instanceof EbookLauncher) {
				((EbookLauncher) launcher).finish();
			}
		}
	}

	public void resetAutoAddPending() {
		autoAddPending = true;
	}

	public void clearDownloadErrorInfo() {
		lastDownloadErrorInfo = null;
	}

	public String getDownloadErrorInfo() {
		return lastDownloadErrorInfo;
	}

	/**
	 * Builds the cover-flow list in steps. It requests missing bookshelf covers and adds up to 11
	 * bookshelf titles not in the title list. It then drops ids that have pending items or sit on
	 * the bookshelf, requests title covers and adds entries up to 21. Pending titles are sent as
	 * not-purchased lookups and cleared. launcher must be set for the final call.
	 */
	private void updateCoverFlowImages(ArrayList titles) {
		DebugLog.verbose(LOG_TAG, "[DEBUG2] updateCoverFlowImages");
		// With no ids given, the ids of current entries whose flag is false are gathered again.
		if(titles == null) {
			// フラグの立っていない項目のIDを集め直す
			titles = new ArrayList();

			if (coverFlowItems != null) {
				for (Iterator i = coverFlowItems.iterator(); i.hasNext();) {
					QueuedEntry item = (QueuedEntry) i.next();
					if (!item.flag) {
						titles.add((Long) item.id);
					}
				}// for(Iter
			}
		}

		// 棚の画像取得リクエスト
		JSONArray titleArray = new JSONArray();
		int bookCount = bookshelfItems == null ? 0 : bookshelfItems.size();
		// The bookshelf scan ends once 11 flagged entries have been added.
		int maxFlick = 11;
		int count = 0;
		ArrayList flags = new ArrayList();
		for (int i = 0; i < bookCount; i++) {
			try {
				DownloadRecord2 book = null;
				if (bookshelfItems != null) {
					book = (DownloadRecord2) bookshelfItems.get(i);
				} else {
					continue;
				}
				boolean found = EbookUtil.thumbnailExists(context, Long.valueOf(book.titleId), book.contentId);
				if (!found) {
					JSONObject titleStructure = new JSONObject();
					titleStructure.put("title_id", EbookUtil.formatTitleId(Long.valueOf(book.titleId)));
					titleStructure.put("item_id", book.contentId == null ? "" : book.contentId);
					titleArray.put(titleStructure);
					// 10件ごとにまとめてリクエストする
					if (titleArray.length() == 10 || i == bookCount - 1) {
						Map params = new HashMap();
						params.put("reqcoverlist", titleArray.toString());
						ThumbnailDownload artRequest = new ThumbnailDownload(context);
						artRequest.setParams(params);
						artRequest.setMode(3);
						artRequest.setCallback(EbookModel.this);
						runOnLoaderThread(artRequest);
						titleArray = new JSONArray();
					}
				}
				boolean flag = false;
				// Each title gets one entry, however many bookshelf records it has.
				for (Iterator j = flags.iterator(); j.hasNext();) {
					QueuedEntry item = (QueuedEntry) j.next();
					if (item.id == book.titleId) {
						flag = true;
						break;
					}
				}// for(Iter
				// まだCoverFlowにセットされていない場合処理
				if (!flag) {
					// 書店一覧に含まれるタイトルは除外する
					synchronized (lock) {
						// Titles in the title list are skipped, so they get no flagged entry.
						if (titleInfoList != null) {
							for (Iterator k = titleInfoList.iterator(); k.hasNext();) {
								TitleInfo title = (TitleInfo) k.next();
								if (title.titleId.longValue() == book.titleId) {
									flag = true;
									break;
								}
							}
						}
					}//synchronized
				}
				if (!flag) {
					flags.add(new QueuedEntry(EbookModel.this, book.titleId, true));
					count++;
				}
				if (count >= maxFlick) {
					break;
				}
			} catch (JSONException e) {
				Logger.logException(e);
			}
		}
		// Sends the leftover batch the loop did not flush.
		if (titleArray.length() > 0) {
			Map params = new HashMap();
			params.put("reqcoverlist", titleArray.toString());
			ThumbnailDownload artRequest = new ThumbnailDownload(context);
			artRequest.setParams(params);
			artRequest.setMode(3);
			artRequest.setCallback(EbookModel.this);
			runOnLoaderThread(artRequest);
		}

		// 不要なアイテムを削除
		int titleCount = titles.size();
		if (titleCount > 0) {
			// Iterates backwards so that remove(i) shifts only indexes already visited.
			for (int i = titleCount - 1; i >= 0; i--) {
				long itemId = (Long) titles.get(i);
				// Negative ids are never removed.
				if (itemId >= 0) {
					boolean found = false;
					synchronized (lock) {
						if (titleInfoList != null) {
							// findTitleById takes lock again; the lock is reentrant, so this does
							// not block.
							TitleInfo title = findTitleById(itemId);
							if (title != null) {
								List unpurchased = title.getPendingItems();
								if ((unpurchased != null) && (unpurchased.size() > 0)) {
									found = true;
								}
							}
						}
						if (((bookshelfItems != null) && !found)) {
							for (Iterator k = bookshelfItems.iterator(); k.hasNext();) {
								DownloadRecord2 book = (DownloadRecord2) k.next();
								if (book.titleId == itemId) {
									found = true;
									break;
								}
							}
						}
					}//synchronized
					if (found) {
						titles.remove(i);
					}
				}
			}// for(Iter
		}

		// カバーフロー表示の画像取得リクエスト
		titleCount = titles.size();
		titleArray = new JSONArray();
		try {
			for (int i = 0; i < titleCount; i++) {
				long titleId = (Long) titles.get(i);
				// A null item id asks for a title-level cover, sent as an empty item_id.
				boolean found = EbookUtil.thumbnailExists(context, Long.valueOf(titleId), null);
				if (!found) {
					JSONObject titleStructure = new JSONObject();
					titleStructure.put("title_id", EbookUtil.formatTitleId(Long.valueOf(titleId)));
					titleStructure.put("item_id", "");
					titleArray.put(titleStructure);
					// 10件ごとにまとめてリクエストする
					if (titleArray.length() == 10 || i == titleCount - 1) {
						Map params = new HashMap();
						params.put("reqcoverlist", titleArray.toString());
						ThumbnailDownload artRequest = new ThumbnailDownload(context);
						artRequest.setParams(params);
						artRequest.setMode(2);
						artRequest.setCallback(EbookModel.this);
						runOnLoaderThread(artRequest);
						titleArray = new JSONArray();
					}
				}
				boolean flag = false;
				for (Iterator j = flags.iterator(); j.hasNext();) {
					QueuedEntry item = (QueuedEntry) j.next();
					if (item.id == titleId) {
						flag = true;
						break;
					}
				}// for(Iter
				if (!flag) {
					flags.add(new QueuedEntry(EbookModel.this, titleId, false));
					// The cap counts flagged bookshelf entries too. Example: 11 bookshelf entries
					// leave room for 10 title entries.
					if (flags.size() == 21) {
						// 21件以降は取得しない
						break;
					}
				}
			}// for(Iter
			if (titleArray.length() > 0) {
				Map params = new HashMap();
				params.put("reqcoverlist", titleArray.toString());
				ThumbnailDownload artRequest = new ThumbnailDownload(context);
				artRequest.setParams(params);
				artRequest.setMode(2);
				artRequest.setCallback(EbookModel.this);
				runOnLoaderThread(artRequest);
			}
		} catch (JSONException e) {
			Logger.logException(e);
		}

		// autoAddPendingで登録されたtitleInfoに対するリクエスト
		if (pendingTitleInfoList != null && pendingTitleInfoList.size() > 0) {
			// The size is read before the loop so the last index flushes the final batch. Example:
			// 25 pending titles give requests of 10, 10 and 5.
			int size = pendingTitleInfoList.size();
			JSONArray jsonArray = new JSONArray();
			try {
				synchronized (pendingTitleInfoList) {
					int index = 0;
					for (Iterator j = pendingTitleInfoList.iterator(); j.hasNext(); index++) {
						TitleInfo titleInfo = (TitleInfo) j.next();
						DebugLog.verbose(LOG_TAG, "[DEBUG2] updateCoverFlowImages titleInfo" + titleInfo);
						JSONObject data = new JSONObject();
						data.put("title_id", String
								.valueOf(titleInfo.titleId));
						jsonArray.put(data);
						if (jsonArray.length() == 10 || index == size - 1) {
							Map params = new HashMap();
							params.put("titlelist",
									jsonArray.toString());
							NotPurchasedMultiRequest task = new NotPurchasedMultiRequest(
									context);
							task.setParams(params);
							task.setCallback(EbookModel.this);
							runOnLoaderThread(task);
							jsonArray = new JSONArray();
						}
					}
				}//synchronized
			} catch (JSONException e) {
				DebugLog.debug(LOG_TAG, "[DEBUG2] updateCoverFlowImages getNotPurchasedMulti JSONException:" + e.toString());
				Logger.logException(e);
			}
			// The list is cleared even when building the JSON failed partway, so those titles are
			// not retried here.
			synchronized (pendingTitleInfoList) {
				pendingTitleInfoList.clear();
			}
		}

		// Thumbnails are also requested for every title that has pending items.
		EbookUtil.requestThumbnails(context, EbookModel.this, getTitlesWithItems());

		// 本棚のアップデート完了通知
		coverFlowItems = flags;
		// The new list replaces the old one before the launcher is told, so removeCoverFlowItems
		// then works on it.
		launcher.onListLoaded(coverFlowItems);
	}

	/** 保留中のページの設定 **/
	public void setPendingPage(int index, int pagecount) {
		// Stored as a pair until overwritten; getPendingPage returns a new array with both values.
		pendingPageIndex = index;
		pendingPageCount = pagecount;
	}
	/** 保留中のページの取得 **/
	public int[] getPendingPage() {
		return new int[] {pendingPageIndex, pendingPageCount};
	}

	/**
	 * ダウンロード用のコールバックを登録する。
	 *
	 * @param callback
	 */
	public void setDownloadCallback(CancellableTask callback) {
		downloadCallback = callback;
	}

	public CancellableTask getDownloadCallback() {
		return downloadCallback;
	}

	public void setViewerCallback(ServerTaskListener listener) {
		viewerCallback = listener;
	}

	public ServerTaskListener getViewerCallback() {
		return viewerCallback;
	}

	public void setPendingStartViewerIntent(Intent intent) {
		this.pendingStartViewerIntent = intent;
	}

	public Intent getPendingStartViewerIntent() {
		DebugLog.info(LOG_TAG, "CDD getPendingStartViewerIntent() " + pendingStartViewerIntent);
		// One-shot like consumePendingIntent: the intent is returned once, and the field is
		// cleared.
		Intent intent = pendingStartViewerIntent;
		pendingStartViewerIntent = null;
		return intent;
	}

	public void setWebView(WebView view) {
		webView = view;
	}

	public WebView getWebView() {
		return webView;
	}
}
