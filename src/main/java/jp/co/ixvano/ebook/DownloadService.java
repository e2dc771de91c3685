/*
 * Runs downloads as an Android service. Records stored in the DownloadQueueContract table are
 * loaded into the tasks list, and each one that is neither tracked nor completed becomes a
 * DownloadTask handed to the executor, with this service as its callback. onStartCommand first
 * handles extras for cancel-all, notification cancel, single-item cancel and progress sync, then
 * reloads the table unless a cancel branch returned early. Task callbacks move records from
 * downloading to completed, keep the foreground notification in step and delete rows once a
 * download finishes. Changes to the tasks list happen under lock, and each status change updates
 * the database row and the in-memory record together.
 */
package jp.co.ixvano.ebook;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.ixvano.ebook.api.DownloadQueue;
import jp.co.ixvano.ebook.api.DownloadState;
import jp.co.ixvano.ebook.api.DownloadTask;
import jp.co.ixvano.ebook.api.ServerResult;
import jp.co.ixvano.ebook.api.ServerTask;

public class DownloadService extends Service implements DownloadQueue {

	/**
	 * Guards the tasks list. The find methods take it again while loadTasks already holds it,
	 * which Java monitors allow because they are reentrant.
	 */
	private Object lock = new Object();
	
	/**
	 * The cancel paths in onStartCommand and clearDownloads copy this queue to an array and cancel
	 * each DownloadTask they find in it.
	 */
	BlockingQueue downloadQueue;
	/**
	 * Raw list of DownloadRecord rows already loaded from the table. loadTasks skips any row whose
	 * id is here, so repeated start commands do not queue the same row twice.
	 */
	List tasks;
	/**
	 * Content treated as the running download by hasTask, the cancel paths and removeTaskByItemId;
	 * each of them checks this for null first.
	 */
	DownloadTask currentTask;
	private DownloadServiceStub binder = new DownloadServiceCallback(this);
	
	/**
	 * Matches on both title id and content id, against the running task first and then every
	 * loaded record; returns false whenever tasks is null, even if the running task would match.
	 */
	boolean hasTask(long titleId, String itemId) {
		
		synchronized (lock) {
			
			if (tasks != null) {
				
				if (currentTask != null) {
					
					ContentItem item = currentTask.getContent();
					
					if (item.titleId == titleId && item.contentId.equals(itemId)) {
					
						return true;
					}
				}
				
				for (DownloadRecord d : (List<DownloadRecord>) tasks) {
					
					if (d.titleId == titleId && d.contentId.equals(itemId)) {
					
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	private DownloadExecutor executor;

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// Created here rather than at declaration, so tasks and downloadQueue stay null until the
		// service is created; the find methods guard against that null.
		downloadQueue = new LinkedBlockingQueue();
		executor = new DownloadExecutor(this);
		tasks = new ArrayList();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			
			Bundle extras = intent.getExtras();
			
			if (extras != null) {
				
				// Cancel-all deletes every queue row, cancels the running task and every queued
				// DownloadTask, drops the foreground notification and stops the service. It
				// returns before loadTasks, so nothing is queued again.
				boolean downloadAllCancel = extras.getBoolean("download_all_cancel", false);

				if (downloadAllCancel) {
					
					EbookModel.deleteAll(this, DownloadQueueContract.CONTENT_URI);
					
					if (currentTask != null) {
						
						// Records are cleared before the cancel, so any later callback for this
						// task finds no record to update.
						clearTasks();
						currentTask.cancel(true);
					}
					
					// Copies the queue into an array so tasks are cancelled without walking the
					// live queue.
					Runnable[] runnables = new Runnable[downloadQueue.size()];
					
					downloadQueue.toArray(runnables);
					
					for (int i = 0, n = runnables.length; i < n; i++) {
						
						Runnable r = runnables[i];
						
						if (r instanceof DownloadTask) {
							
							DownloadTask d = (DownloadTask) r;
							
							d.cancelNotification();
							d.cancel(true);
						}
					}
					
					executor.purge();
					
					stopForeground(true);
					
					stopSelf();
					
					return super.onStartCommand(intent, flags, startId);
				}
				
				// Defaults to -1, so only a non-negative id equal to the running content's id
				// acts; e.g. 42 with running content id 42 cancels notification 42. This branch
				// does not return, so the later checks and loadTasks still run.
				long notificationId = extras.getLong("notification_cancel", -1);
				
				ContentItem content1 = (currentTask != null) ? currentTask.getContent() : null;
				
				if (notificationId >= 0 && content1 != null && content1.id == notificationId) {
					
				    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Cast to int to match the int notification id that addDownload passes to
					// startForeground.
					mNotificationManager.cancel((int) notificationId);
					
					stopForeground(true);
				}
				
				// Single-item cancel: queued tasks with this content id have their downloads
				// cleared with false, the running one with true, and each record is removed from
				// the table and the list. Returns before loadTasks.
				String cancelContentId = extras.getString("id_content_cancel");
				
				if (cancelContentId != null) {
					
					Runnable[] runnables = new Runnable[downloadQueue.size()];
					
					downloadQueue.toArray(runnables);
					
					for (Runnable r : runnables) {
						
						if (r instanceof DownloadTask) {
							
							DownloadTask dt = (DownloadTask) r;
							ContentItem item = dt.getContent();
							
							if (item != null && cancelContentId.equals(item.contentId)) {
								
								dt.cancel(true);
								dt.clearDownloads(false);

								removeTaskByItemId(cancelContentId);
							}
						}
					}
					
					executor.purge();
					
					if (currentTask != null) {

						ContentItem item = currentTask.getContent();
						
						if (item != null && cancelContentId.equals(item.contentId)) {
							
							currentTask.cancel(true);
							currentTask.clearDownloads(true);

							removeTaskByItemId(item.contentId);
							
							stopForeground(true);
						}
					}
					
					return super.onStartCommand(intent, flags, startId);
				}
				
				// getLong defaults to 0 here, so only a positive record id acts, and that record
				// must already be in tasks.
				long updateTaskInfoId = extras.getLong("update_task_info");
				
				if (updateTaskInfoId > 0) {
					
					EbookModel model = ((EbookApplication) getApplicationContext()).getCache();
					DownloadRecord rowRecord = findTaskById(updateTaskInfoId);

					if (model != null && rowRecord != null) {
						
						ContentItem content2 = model.findContentById(rowRecord.titleId, rowRecord.contentId);
						
						// Copies the running task's progress onto the cached model's item when
						// both refer to equal content, so the model shows the live download.
						if (content2 != null && currentTask != null && currentTask.getContent().equals(content2)) {
							
							content2.setProgress(currentTask.getContent().getProgress());
						}
					}
				}
			}
		}
		
		// Reached on a plain start, on a null intent or extras, and after the notification and
		// progress branches.
		loadTasks();
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs under lock: queries every row, keeps only rows that are neither tracked nor completed,
	 * sorts them with DownloadRecordComparator, and submits one DownloadTask per row with title
	 * id, item id and stored content length as string parameters. The rows are then added to
	 * tasks, which makes the filter skip them next time.
	 */
	private void loadTasks() {
		
		synchronized (lock) {
			
			Cursor cursor = getContentResolver().query(DownloadQueueContract.CONTENT_URI, null, null, null, null);
			List list = DownloadRecord.listFromCursor(cursor);
			
			cursor.close();
			
			List obsolete = new ArrayList();
			
			for (Iterator i = list.iterator(); i.hasNext();) {

				DownloadRecord task = (DownloadRecord) i.next();
				
				// Only records that are not yet tracked and not already in the downloaded state get queued
				if (findTaskById(task.id) == null && task.downloadStatus != DownloadQueueContract.STATUS_COMPLETED) {
					continue;
				}
				obsolete.add(task);
			}

			// Collected first and removed afterwards, because removing through the list while its
			// iterator is walking it would throw ConcurrentModificationException.
			list.removeAll(obsolete);
			Collections.sort(list, new DownloadRecordComparator(this));
			
			for (Iterator j = list.iterator(); j.hasNext();) {

				DownloadRecord task = (DownloadRecord) j.next();
				DownloadTask download = new DownloadTask(this);
				HashMap pars = new HashMap();
				
				pars.put("title_id", String.valueOf(task.titleId));
				pars.put("item_id", task.contentId);
				pars.put(ExtraKeys.CONTENTS_CURRENT_LENGTH, String.valueOf(task.contentLength));

				download.setParams(pars);
				download.setCallback(this);
				executor.execute(download);
			}

			tasks.addAll(list);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return binder;
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		stopForeground(true);
		EbookModel.clearAllContents(this);
	}

	/**
	 * Writes the status into the in-memory record and into the matching row by id, so the filter
	 * in loadTasks and the database agree.
	 */
	private void updateTaskFlag(DownloadRecord task, long status) {
		
		ContentValues values = new ContentValues();
		
		DownloadRecord.setDownloadStatus(values, status);
		
		task.downloadStatus = status;

		EbookModel.updateById(this, DownloadQueueContract.CONTENT_URI, task.id, values);
	}

	/**
	 * Marks the item's record as downloading if it is tracked, then puts the service in the
	 * foreground, using the item id cast to int as the notification id.
	 */
	@Override
	public void addDownload(ContentItem item) {
		
		DownloadRecord rowRecord = findTaskByItemId(item.contentId);

		if (rowRecord != null) {
			
			updateTaskFlag(rowRecord, DownloadQueueContract.STATUS_DOWNLOADING);
		}

		startForeground((int) item.id, item.getProgress().progressView.build());
	}

	/**
	 * Marks a tracked record as completed, and skips the write when it already is.
	 */
	@Override
	public void removeDownload(ContentItem item) {
		
		DownloadRecord rowRecord = findTaskByItemId(item.contentId);

		if (rowRecord != null && rowRecord.downloadStatus != DownloadQueueContract.STATUS_COMPLETED) {
			
			updateTaskFlag(rowRecord, DownloadQueueContract.STATUS_COMPLETED);
		}
	}

	/**
	 * Returns the result's code, except that 403 becomes 701 while airplane mode is on; e.g. 403
	 * in airplane mode gives 701, 403 otherwise stays 403, and 404 stays 404.
	 */
	private int getErrorCode(ServerResult response) {
		
		int errorCode = response.getResId();
		
		if (errorCode == 403 && EbookUtil.isAirplaneModeOn(this)) {
			
			errorCode = 701;
		}

		return errorCode;
	}

	/**
	 * The record is dropped first, so the size check below counts only the remaining tasks. A null
	 * response counts as success for the notification, but the model is told only when a response
	 * exists.
	 */
	@Override
	public void onDownloadResult(ContentItem item, ServerTask task, ServerResult response) {
		
		removeTask(item.contentId);
		
		if (response == null || !response.isError()) {
			
			EbookUtil.updateDownloadNotification(this, item, DownloadState.DONE, 0);
		}
		else {
			
			EbookUtil.updateDownloadNotification(this, item, DownloadState.FAILED, getErrorCode(response));
		}

		if (tasks == null || tasks.size() <= 0) {
			
			stopForeground(true);
		}

		if (response != null) {
			
			EbookModel model = ((EbookApplication) getApplication()).getCache();

			model.onRequestSucceed(task, response);
		}
	}

	/**
	 * Deletes the row by _id and removes the record from tasks; does nothing when no record has
	 * this content id.
	 */
	private void removeTask(String itemId) {
		
		synchronized (lock) {

			DownloadRecord record = findTaskByItemId(itemId);
			
			if (record != null) {

				getContentResolver().delete(DownloadQueueContract.CONTENT_URI, "_id=?", new String[] {
					String.valueOf(record.id)
				});
				
				tasks.remove(record);
			}
		}
	}

	/**
	 * Drops the foreground first, then under lock deletes every queue row and empties tasks.
	 */
	private void clearTasks() {
		
		stopForeground(true);
		
		synchronized (lock) {
			
			getContentResolver().delete(DownloadQueueContract.CONTENT_URI, null, null);
			
			tasks.clear();
		}
	}

	/**
	 * Same as removeTask, but the foreground is dropped first unless another item is being
	 * downloaded.
	 */
	private void removeTaskByItemId(String itemId) {
		
		// Read outside lock; with no running content at all, the foreground is dropped as well.
		ContentItem running = (currentTask != null) ? currentTask.getContent() : null;
		
		if (running == null || itemId.equals(running.contentId)) {
			
			stopForeground(true);
		}
		
		synchronized (lock) {
			
			DownloadRecord record = findTaskByItemId(itemId);

			if (record != null) {

				getContentResolver().delete(
					DownloadQueueContract.CONTENT_URI, "_id=?",
					new String[] {
							String.valueOf(record.id)
						}
					);
				
				tasks.remove(record);
			}
		}
	}

	/**
	 * Linear scan that returns the first record with this content id, or null when none matches or
	 * tasks is null. findTaskById below does the same scan keyed on the row id.
	 */
	private DownloadRecord findTaskByItemId(String itemId) {
		
		synchronized (lock) {
			
			if (tasks != null) {
				
				for (DownloadRecord d : (List<DownloadRecord>) tasks) {
					
					if (d.contentId.equals(itemId)) {
						
						return (d);
					}
				}
			}
		}
		
		return null;
	}

	private DownloadRecord findTaskById(long id) {
		
		synchronized (lock) {
			
			if (tasks != null) {
				
				for (DownloadRecord d : (List<DownloadRecord>) tasks) {
					
					if (d.id == id) {
						
						return (d);
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Walks the executor's queue while holding the executor's monitor. For each DownloadTask that
	 * has a callback and content, it sets the notification to failed with code 402, calls
	 * clearProgress on the item and adds the item to the result.
	 */
	@Override
	public ArrayList getDownloads() {
		
		ArrayList list = new ArrayList();
		
		synchronized (executor) {
			
			Iterator it = executor.getQueue().iterator();
			
			while (it.hasNext()) {
				
				Runnable r = (Runnable) it.next();
				Context ctx = getApplicationContext();
				
				if (r instanceof DownloadTask) {
					
					DownloadTask task = (DownloadTask) r;
					
					if (task.hasCallback()) {
						
						ContentItem item = task.getContent();
						
						if (item != null) {
							
							EbookUtil.updateDownloadNotification(ctx, item, DownloadState.FAILED, 402);
							item.clearProgress();
							list.add(item);
						}
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Under lock, deletes every queue row and cancels each DownloadTask in a snapshot of
	 * downloadQueue.
	 */
	@Override
	public void clearDownloads() {
		
		synchronized (lock) {

			EbookModel.deleteAll(this, DownloadQueueContract.CONTENT_URI);
			
			Runnable[] runnables = new Runnable[downloadQueue.size()];
			
			downloadQueue.toArray(runnables);
			
			for (Runnable r : runnables) {
				
				if (r instanceof DownloadTask) {
					
					((DownloadTask)r).cancel(true);
				}
			}
			
			executor.purge();
		}
	}
}
