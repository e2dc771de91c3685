/*
 * Downloads one content file over HTTP POST into a temporary file next to its final name, resuming
 * with a Range header when a usable partial temp file exists, then confirms completion with the
 * server, renames the file and records it in the contents table. execute drives repeated calls to
 * performDownload while running is set and retryCount is above zero, waiting up to 20 seconds
 * between attempts, and turns the string ErrorCode left in the result map into a ServerResult.
 * Most state changes go through updateDownloadState, which updates the notification, informs the
 * optional DownloadQueue callback, clears progress on terminal states and broadcasts a local
 * intent through sendDownloadIntent. The running, retryCount, silent and stopRequested flags are
 * shared between the retry loop, the read loop and outside callers such as setRunning and
 * cancelDownload.
 */
package jp.co.ixvano.ebook.api;

import jp.co.ixvano.ebook.O;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Vibrator;
import android.webkit.CookieManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.DownloadProgress;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ContentsContract;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.error.ContentException;
import jp.co.ixvano.ebook.error.NetworkException;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

//
//  コンテンツファイルをダウンロード（可能なら途中から再開）し、
//  進捗と結果を通知・ブロードキャストする．
//

public class DownloadTask extends ServerTask {
    private static final String TAG = DownloadTask.class.getSimpleName();
    /**
     * Together with titleId, identifies the item looked up in the model cache; for samples both
     * are ignored and every lookup here uses the cache's current content instead.
     */
    private String contentId;
    private long titleId;
    private HttpPost request = null;
    /**
     * Holds the expected last byte offset, not a byte count: it comes from CONTENTS_CURRENT_LENGTH
     * or, when that is 0, from the first response's Content-Length minus one. For a 1000-byte file
     * it is 999, which is also the inclusive end sent in the Range header when resuming.
     */
    private long contentLength = 0;
    /**
     * Mirrors whether a DownloadQueue callback is set; when true, updateDownloadState builds and
     * updates a progress notification for the item. execute also forces it on for the -100 case.
     */
    private boolean needNotification = false;
    /**
     * Selects the resume endpoint in getTitleResId, so it must be set before the URL is built for
     * each attempt.
     */
    private boolean resuming = false;
    private boolean sample;
    /**
     * Optional queue that is told about WAIT, DOWNLOADING and terminal states; its presence also
     * decides whether the foreground download is cleared on terminal states.
     */
    private DownloadQueue callback;
    /**
     * When set, a cancel before or during reading is reported as -100 instead of 999, and execute
     * skips its error handling for any nonzero code and leaves the loop at once.
     */
    private boolean silent = false;
    /**
     * Set by the read loop when it aborts because airplane mode is on without a WiFi access point;
     * the InterruptedException handler turns it into code 701 and resets it.
     */
    private boolean networkLost = false;
    /**
     * Keeps execute's retry loop going; cleared whenever no further attempt should be made,
     * including after a successful download.
     */
    boolean running = true;
    /**
     * Attempts left; starts at 3 and is decremented after each 20 second wait. performDownload
     * also compares it with 3 to recognise the first attempt.
     */
    int retryCount = 3;
    boolean waiting = false;
    /**
     * Absolute path of the current temp file, set per attempt and reset to null once it has been
     * renamed to the final name.
     */
    private String filePath = null;
    /**
     * Connectivity receiver registered at the start of each networked attempt; both
     * performDownload's inner finally and execute's finally unregister it and null it, so it is
     * never unregistered twice.
     */
    private NetworkChangeReceiver receiver;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Set by cancelDownload and polled by the read loop, which aborts the request when it sees it.
     */
    private boolean stopRequested = false;
    /**
     * Storage location number used for the download directory and stored as the item's download
     * position; 1 is forced for samples or when no download directory is returned.
     */
    private int storageType;

    public DownloadTask(Context context) {
        super(context);
        // Intents sent through this manager stay inside the app process.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    public boolean hasCallback() {
        return callback != null;
    }

    /**
     * Resolves the item from the application's model cache, returning null when the cache is not
     * available.
     */
    public ContentItem getContent() {
        EbookModel cache = ((EbookApplication) getContext().getApplicationContext()).getCache();
        if (cache == null)
            return null;

        return (sample) ? cache.getCurrentContent() : cache.findContentById(titleId, contentId);
    }

    @Override
    public void setParams(Map params) {
        // Expects string values: title_id must be present and numeric, because Long.valueOf
        // rejects null or non-numeric text, while CONTENTS_CURRENT_LENGTH is optional and 0 means
        // the length is learned from the first response.
        super.setParams(params);

        titleId = Long.valueOf((String) params.get("title_id"));
        contentId = (String) params.get("item_id");

        // Only the exact string "1" marks a sample; any other value or a missing key means a
        // regular item.
        sample = "1".equals(params.get(ExtraKeys.SAMPLE_FLG));

        String len = (String) params.get(ExtraKeys.CONTENTS_CURRENT_LENGTH);
        if (len != null) {
            contentLength = Long.valueOf(len);
        } else {
            contentLength = 0;
        }

        if (sample) {
            sample = true;
        } else if (contentId != null && contentId.length() != 0) {
            sample = false;
        }
    }

    public void setStorageType(int type) {
        storageType = type;
    }

    public int getStorageType() {
        return storageType;
    }

    /**
     * performDownload calls this after setting resuming, so a resumed attempt posts to the resume
     * endpoint and a fresh one to the normal download endpoint.
     */
    @Override
    public int getTitleResId() {
        if (resuming) {
            return R.string.api_download_resume2;
        }

        return R.string.api_download2;
    }

    /**
     * 本をダウンロードし終わった際にダウンロードキューに通知を行うための指定。
     */
    public void setCallback(DownloadQueue callback) {
        // A queued download thus gets a progress notification, while a standalone one updates only
        // broadcasts and the cache.
        this.callback = callback;
        if (callback != null) {
            needNotification = true;
        } else {
            needNotification = false;
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setRunning(boolean run) {

        // Clearing it stops execute's retry loop before the next attempt; a read already in
        // progress is not interrupted by this flag.
        running = run;
    }

    /**
     * Deletes the file recorded under result_file_path when the inherited result is a map, then
     * marks the item cleared. The explicit cancel broadcast afterwards still reaches listeners
     * when the item has no progress and updateDownloadState returned early without sending one.
     */
    public void clearDownloads(boolean clearDB) {
        EbookModel cache = ((EbookApplication) getContext().getApplicationContext()).getCache();
        final ContentItem content;
        if (sample) {
            content = cache.getCurrentContent();
            if (content == null) {
                Logger.logMessage("sample is null");
            }
        } else {
            content = cache.findContentById(titleId, contentId);
            if (content == null) {
                Logger.logMessage(String.format("titleid:%d contentId:%s",
                        titleId, contentId));
            }
        }
        if (content != null) {
            if (result instanceof Map) {
                Map resultMap = (Map) result;
                String filePath = (String) resultMap.get("result_file_path");

                if (filePath != null) {
                    EbookUtil.deleteDownloadedContent(getContext(), content, filePath);
                }
            }
            // Clear background download.
            updateDownloadState(content, DownloadState.CLEAR, null);
            DebugLog.verbose(TAG, "clearBackgroundDownloads");
            content.clearProgress();
            sendDownloadIntent(content,
                    "jp.co.ixvano.UPDATE_DOWNLOAD_CANCELED");
        }

    }

    /**
     * After the base class finishes, reports a failure to the attached queue: a positive result
     * code other than 999 leads to onDownloadResult with a null result, but only when the item
     * still has a row in the contents table, and then to the FAILED state.
     */
    @Override
    public void notifyFinished() {
        super.notifyFinished();

        if (callback != null) {
            EbookModel cache = ((EbookApplication) getContext().getApplicationContext()).getCache();

            ContentItem content;
            if (sample) {
                content = cache.getCurrentContent();
            } else {
                content = cache.findContentById(titleId, contentId);
            }

            int resId = 0;
            if (result != null) {
                resId = result.getResId();
            } else {
                // Without a result there is nothing to report, so neither the queue nor the state
                // is touched.
                return;
            }

            if (resId > 0) {
                if (resId != -100 && resId != 999) {
                    if (content != null) {
                        List<ContentItem> list = EbookModel
                                .queryContentsByTitleAndItem(getContext(), content.titleId,
                                        content.contentId);
                        if (list != null && list.size() > 0) {
                            if (callback != null) {
                                DebugLog.verbose(TAG, "finish() onFinishBackgroundDownload call");
                                callback.onDownloadResult(content, this, null);
                            }
                        }
                    }
                    // This only takes effect while the item still has progress;
                    // updateDownloadState returns early otherwise, so a failure already reported
                    // inside execute, which clears progress, is not reported again.
                    updateDownloadState(content, DownloadState.FAILED, ServerResult.error(resId));
                    DebugLog.verbose(TAG, "Finish");
                    if (content != null) {
                        content.clearProgress();
                    }
                }
            }
        }
    }

    /**
     * Returns success without work when the task is already cancelled or the item is not in the
     * cache. Otherwise it retries performDownload, reading the string ErrorCode from each result
     * map: no code ends the loop as a success, 999 ends it as a cancel, -100 puts the item back
     * into WAIT, and other codes wait and retry until attempts run out, after which the item is
     * marked FAILED.
     */
    @Override
    public ServerResult execute(ApiCallback l, Map params) {
        DebugLog.verbose(TAG, "parseResponse start");
        Map result = new HashMap();
        boolean cancelled = false;
        int err = 0;

        if (!isCancelled()) {
            EbookModel cache = ((EbookApplication) getContext().getApplicationContext()).getCache();

            final ContentItem content;
            if (sample) {
                content = cache.getCurrentContent();
                if (content == null) {
                    Logger.logMessage("Sample content is null");
                }
            } else {
                content = cache.findContentById(titleId, contentId);
                if (content == null) {
                    Logger.logMessage(String.format("Content is null:%d, %s", titleId, contentId));
                }
            }
            if (content == null) {
                return ServerResult.success();
            }
            // A progress record must exist before the WAIT update below, because
            // updateDownloadState does nothing for an item without progress.
            if (content.getProgress() == null) {
                DebugLog.verbose(TAG, "make download task info");
                content.ensureProgress();
            } else {
                DebugLog.verbose(TAG, "has download task info");
            }

            // WAIT also adds the item to the queue, if one is attached.
            updateDownloadState(content, DownloadState.WAIT, null);

            // Each pass is one HTTP attempt; the finally block below decides between break,
            // continue or falling out once retryCount reaches 0.
            while (running && retryCount > 0) {

                try {
                    result = performDownload(content);
                } catch (ResponseErrorException e) {

                    // Exceptions that escape performDownload come from checks made before the read
                    // loop starts, such as the free-space check, a bad HTTP status or an
                    // Error-Code header, and none of them is retried. The code is put into this
                    // method's own result map.
                    running = false;
                    retryCount = 0;
                    String errorCode = e.getMessage();
                    // For 402 the queued items are listed as titleId:contentId pairs joined by
                    // commas; a queue holding title 10 items a and b gives "10:a,10:b", later
                    // passed on with the FAILED state.
                    if (Integer.parseInt(errorCode) == Integer.parseInt("402")) {
                        if (callback != null) {
                            ArrayList<ContentItem> list = callback.getDownloads();
                            if (list != null) {
                                int count = list.size();
                                // ダウンロードキューが存在すれば何らかの処理を行う
                                if (count > 0) {
                                    StringBuilder titles = new StringBuilder();

                                    for (int i = 0; i < count; i++) {
                                        ContentItem item = list.get(i);
                                        titles.append(item.titleId + ":" + item.contentId);
                                        if (i < count - 1) {
                                            titles.append(",");
                                        }
                                    }

                                    result.put("background_download_list", titles.toString());
                                }
                            }
                        }

                    }
                    result.put(ExtraKeys.SAMPLE_FLG, Boolean.toString(sample));
                    result.put("ErrorCode", errorCode);
                } catch (IOException e) {
                    // 接続拒否エラー発生
                    // ネットワークエラー終了処理
                    running = false;
                    retryCount = 0;

                    // A network failure while opening the connection or creating the temp file
                    // replaces the result entirely, so no stale file path is carried over.
                    result = new HashMap();

                    if (EbookUtil.isAirplaneModeOn(getContext())) {
                        result.put("ErrorCode", String.valueOf(701));
                    } else {
                        result.put("ErrorCode", String.valueOf(403));
                    }
                } finally {
                    // Exceptions thrown before performDownload's inner try skip its finally block,
                    // so the connectivity receiver registered for the attempt must be unregistered
                    // here as well.
                    if (receiver != null) {
                        getContext().getApplicationContext().unregisterReceiver(receiver);
                        receiver = null;
                    }
                    String errorCode = null;
                    if (result != null) {
                        errorCode = (String) result.get("ErrorCode");
                    }

                    err = 0;

                    // A result without ErrorCode is a completed download, so the loop ends with
                    // err still 0.
                    if (errorCode == null)
                        break;

                    // 999 is set when a non-silent cancel happened before or during reading.
                    cancelled = errorCode.equals(String.valueOf(999));
                    DebugLog.verbose(TAG, "isCancelled: " + isCancelled());

                    // A non-numeric code leaves err at 0, which ends the loop below as if nothing
                    // had failed.
                    try {
                        err = Integer.valueOf(errorCode);
                    } catch (NumberFormatException nfe) {
                    }

                    // In silent mode, or when err is 0, the else branch breaks out of the loop
                    // without touching files or state.
                    if (err != 0 && !silent) {

                        String filePath = (String) result.get("result_file_path");

                        // 998 is the one code whose temp file survives here, so a later attempt
                        // can resume from it while the task is still running and the item still
                        // has progress.
                        if (filePath != null && err != 998) {
                            EbookUtil.deleteDownloadedContent(getContext(), content, filePath);
                        }

                        // Once no further attempt will be made, or progress is already gone, the
                        // temp file is removed whatever the code, including 998.
                        if (!running || content.getProgress() == null) {
                            filePath = (String) result.get("result_file_path");
                            if (filePath != null) {
                                EbookUtil.deleteDownloadedContent(getContext(), content, filePath);
                            }
                            // 601 leaves the loop with the item's ids in the result, which the end
                            // of this method returns through ServerResult.errorWith.
                            if (err == 601) {
                                result.put("title_id", Long.toString(content.titleId));
                                result.put("item_id", content.contentId);
                                break;
                            }
                        }

                        // Records the storage location chosen by the last attempt before any
                        // failure state is reported.
                        content.downloadedPosition = storageType;
                        // -100 comes from a silent cancel; the item is returned to WAIT and
                        // notifications are forced on, and the end of this method keeps its
                        // progress so that state stays visible.
                        if (err == -100) {
                            needNotification = true;
                            updateDownloadState(content, DownloadState.WAIT, null);
                            break;
                        }
                        // A cancel is reported as CLEAR and broadcast, and the end of this method
                        // clears progress and returns success.
                        if (cancelled) {
                            updateDownloadState(content, DownloadState.CLEAR, null);
                            sendDownloadIntent(content,
                                    "jp.co.ixvano.UPDATE_DOWNLOAD_CANCELED");
                            break;
                        }
                        if (running) {
                            try {
                                synchronized (this) {
                                    DebugLog.verbose("DEBUG", "DOWNLOAD wait called");
                                    waiting = true;
                                    // Waits up to 20 seconds on this object before the next
                                    // attempt; a notify on this task or an interrupt ends the wait
                                    // early.
                                    this.wait(20000);
                                }
                            } catch (InterruptedException e3) {

                            }
                            // With retryCount starting at 3, the first and second failures lead to
                            // another attempt and the third one falls through to the FAILED report
                            // below.
                            if (running && --retryCount > 0) {
                                // 20秒待ってから再度ダウンロード処理を行う
                                continue;
                            }
                        }
                        // Only 402 passes the joined queue list along with the failure; every
                        // other code is reported with the bare code.
                        if (err == Integer.parseInt("402")) {

                            HashMap resultMap = new HashMap();
                            resultMap.put("background_download_list",
                                    result.get("background_download_list"));
                            updateDownloadState(content, DownloadState.FAILED,
                                    ServerResult.errorWith(resultMap, err));

                        }
                        // Other error, or finished
                        else {
                            updateDownloadState(content, DownloadState.FAILED,
                                    ServerResult.error(err));
                        }
                        filePath = (String) result.get("result_file_path");
                        if (filePath != null && err != 998) {
                            EbookUtil.deleteDownloadedContent(getContext(), content, filePath);
                        }
                    } else {
                        break;
                    }
                }
            }

            // A cancel has already been reported as CLEAR inside the loop, so the caller only sees
            // success.
            if (cancelled) {
                DebugLog.verbose(TAG, "parseResponse");
                content.clearProgress();
                return ServerResult.success();
            }

            // Download Error
            // Check error and add error message
            if (err == 601) {
                result.put("title_id", Long.toString(content.titleId));
                result.put("item_id", content.contentId);

                return ServerResult.errorWith(result, err);
            } else if (err > 0) {
                return ServerResult.error(err);
            } else {
                // Clear progress
                if (err != -100) { // if not already set WAIT state.
                    content.clearProgress();
                }

                return ServerResult.success();
            }

        }

        return ServerResult.success();
    }

    /**
     * Central state transition: ensures a notification builder when notifications are on, informs
     * the queue according to the state, updates the notification with a filtered error code,
     * clears progress on DONE, CLEAR and FAILED, and finally broadcasts the state's action. Does
     * nothing for a null item or one without progress, so calls made after a terminal state are
     * ignored.
     */
    private void updateDownloadState(ContentItem content, DownloadState state, ServerResult result) {
        if (content == null) {
            return;
        }

        DownloadProgress p = content.getProgress();
        if (p == null) {
            DebugLog.verbose(TAG, "taskInfo is null");
            return;
        }

        if (needNotification) {
            DebugLog.verbose(TAG, "mNeedNotification");
            if (p.progressView == null) {
                DebugLog.verbose(TAG, "not has notificationBuilder");
                p.progressView = EbookUtil.createProgressNotification(getContext(), content, false);
            }
        }

        String action = null;

        switch (state) {
            // WAIT puts the item into the queue; DOWNLOADING removes it again once bytes are
            // flowing.
            case WAIT:
                DebugLog.verbose(TAG, "updateDownloadStatesUI WAIT");
                action = "jp.co.ixvano.UPDATE_DOWNLOAD_START";
                if (callback != null) {
                    callback.addDownload(content);
                }
                break;

            case DOWNLOADING:
                DebugLog.verbose(TAG, "updateDownloadStatesUI DOWNLOADING");

                p.disabled = false;
                action = "jp.co.ixvano.UPDATE_DOWNLOAD_PROGRESS";
                if (callback != null) {
                    DebugLog.verbose(TAG, "mBackgroundCallback is not null");
                    callback.removeDownload(content);
                } else {
                    DebugLog.verbose(TAG, "mBackgroundCallback is null");
                }
                break;

            // DONE, CLEAR and FAILED all hand the result to the queue, which may be null.
            case DONE:
                DebugLog.verbose(TAG, "updateDownloadStatesUI DONE");

                action = "jp.co.ixvano.UPDATE_DOWNLOAD_FINISHED";
                if (callback != null) {
                    callback.onDownloadResult(content, this, result);
                }

                break;

            case CLEAR:
                DebugLog.verbose(TAG, "updateDownloadStatesUI CLEAR");
                p.disabled = false;
                action = "jp.co.ixvano.UPDATE_DOWNLOAD_CANCELED";

                if (callback != null) {
                    callback.onDownloadResult(content, this, result);
                }

                break;

            case FAILED:
                DebugLog.verbose(TAG, "updateDownloadStatesUI FAILED");
                action = "jp.co.ixvano.UPDATE_DOWNLOAD_PROGRESS";

                if (callback != null) {
                    callback.onDownloadResult(content, this, result);
                }
                // FAILED rebuilds the notification builder with the flag set to true and then
                // falls through into default, so it also clears disabled.
                p.progressView = EbookUtil.createProgressNotification(getContext(), content, true);
            default:
                p.disabled = false;
                break;
        }

        if (needNotification && content != null) {
            int errorCode = 0;

            // Only some failure codes reach the notification: 401, 402 and 405 pass unchanged, 403
            // becomes 701 when airplane mode is on and 0 otherwise, and every other code becomes
            // 0. For example, a FAILED result with 450 is shown with code 0.
            if (state == DownloadState.FAILED && result != null) {
                errorCode = result.getResId();
                switch (errorCode) {
                    case 403:
                        if (EbookUtil.isAirplaneModeOn(getContext())) {
                            errorCode = 701;
                            break;
                        }
                        errorCode = 0;
                        break;
                    case 401:
                    case 402:
                    case 405:
                        break;
                    default:
                        errorCode = 0;
                }
            }

            DebugLog.verbose(TAG, "notifyDownloadProgress");
            EbookUtil.updateDownloadNotification(getContext(), content, state, errorCode);
        } else {
            DebugLog.verbose(TAG, "mNeedNotification is false");
        }

        if (content != null) {
            // Terminal states drop the progress record, which makes later calls for this item
            // return early; without a queue the foreground download marker is cleared too.
            if (state == DownloadState.DONE || state == DownloadState.CLEAR
                    || state == DownloadState.FAILED) {
                DebugLog.verbose(TAG, "updateDownloadStatesUI");
                content.clearProgress();
                if (!hasCallback())
                    EbookModel.clearForegroundDownload();
            }
        }

        // Every state except an unlisted one maps to an action, so listeners receive each of these
        // transitions.
        if (action != null) {
            sendDownloadIntent(content, action);

        }
    }

    /**
     * One download attempt. Builds the request, resuming when possible, checks free space, status
     * and server headers, streams the body into the temp file, then validates completion with the
     * server, renames the file and stores the result. Codes from checks before the read loop are
     * thrown; problems during reading or validation are returned as ErrorCode entries in the
     * result map, which always carries result_file_path on those paths.
     */
    private Map performDownload(ContentItem item) throws IOException, ResponseErrorException {

        ContentItem content = item;

        ConnectivityManager connect = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connect.getActiveNetworkInfo();// 通信接続の有無の確認
        Map result = null;

        // Without an active network no request is made and the task stops with 403; execute then
        // reports it as a failure without retrying.
        if (info == null) {
            result = new HashMap();// ネットワークアクセスができない場合
            result.put("ErrorCode", String.valueOf(403));
            running = false;
        } else {
            // ネットワークアクセス可能な場合

            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered for this attempt only; it is unregistered in the finally block below or,
            // when an exception escapes earlier, in execute.
            receiver = new NetworkChangeReceiver(this, getContext());
            getContext().getApplicationContext().registerReceiver(receiver, intentFilter);

            DownloadProgress taskInfo = content.getProgress();

            OutputStream outputStream = null;
            InputStream inputStream = null;
            File file = null;
            String dstFileName = null;

            // Reread on every attempt, so a changed storage setting applies from the next retry
            // on.
            storageType = PreferenceStore.getInt("setting.storage", 1);
            String path = EbookUtil.getDownloadDir(getContext(), storageType);
            if (sample || path == null || "".equals(path)) {
                // サンプルの場合は必ず内部ストレージに保存
                path = EbookUtil.getInternalUserDir(getContext());
                storageType = 1;
            }

            // Regular items are named by content id; samples always share the single name "sample"
            // in the internal directory.
            if (!sample) {
                dstFileName = path + File.separator + content.contentId;
            } else {
                dstFileName = path + File.separator + "sample";
            }

            // title_id, item_id, imei and sample_flg are posted; contents_format is taken out
            // again below and kept only to compare with the BookFormat header.
            Map requestParam = new HashMap();
            requestParam.put("title_id", EbookUtil.formatTitleId(content.titleId));
            requestParam.put("item_id", content.contentId);
            requestParam.put("imei", EbookUtil.getImei(getContext()));
            if (content.sample) {
                requestParam.put("sample_flg", "1");
            } else {
                requestParam.put("sample_flg", "0");
                requestParam.put("contents_format", String.valueOf(content.contentFormat));
            }

            String targetFormat = null;
            Map resultParam = new HashMap();

            // Bytes are written to the temp file and moved to the final extension only after the
            // server confirms completion.
            file = new File(dstFileName.concat(AppConstants.TEMP_EXTENSION));
            filePath = file.getAbsolutePath();

            int beginning = 0;

            // On the first attempt, with no known length, a leftover temp file cannot be resumed
            // safely and is passed to deleteDownloadedContent.
            if (file.exists() && file.length() > 0 && contentLength == 0 &&
                    retryCount == 3) {
                EbookUtil.deleteDownloadedContent(getContext(), content, file.getAbsolutePath());
            }

            String server;
            // Only a temp file larger than 96 bytes that still lacks bytes up to contentLength is
            // resumed. A smaller, missing or complete one is recreated empty and fetched from the
            // start. resuming must be set before getTitleResId is called so the URL matches the
            // request.
            if (file.exists() && file.length() > 96 && file.length() <= contentLength) {
                resuming = true;
                beginning = (int) file.length();
                server = ApiUrls.buildUrl(getContext(), getTitleResId());
                request = new HttpPost(server);
                // The range end is inclusive: with contentLength 999 and 400 bytes on disk this
                // asks for bytes=400-999, the remaining 600 bytes.
                request.setHeader("Range",
                        String.format("bytes=%d-%d", beginning, contentLength));
                // Progress starts at the bytes already on disk so the bar continues from where it
                // was.
                taskInfo.progress = beginning;
            } else {
                resuming = false;
                file.delete();
                file.createNewFile();
                server = ApiUrls.buildUrl(getContext(), getTitleResId());
                request = new HttpPost(server);
            }

            //
            // ■├ HTTPリクエスト送信
            //

            ApiHttpClient client = new ApiHttpClient();
            // This empty entity is replaced below, because requestParam always still holds
            // title_id, item_id, imei and sample_flg after contents_format is removed.
            List paramList = new ArrayList(2);
            request.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));

            HttpParams httpParams = client.getParams();
            // Connecting may take up to 10 seconds and each read may block up to 30 seconds.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            httpParams.setParameter(CoreProtocolPNames.USER_AGENT,
                    RequestHelper.getUserAgent(getContext()));

            String contentFormat = null;
            // Removed before the form is built, so contents_format is not posted; its value is
            // compared with the BookFormat header afterwards.
            if (requestParam.containsKey("contents_format")) {
                contentFormat = (String) requestParam.get("contents_format");
                requestParam.remove("contents_format");
            }

            if (requestParam.size() > 0) {
                List params = new ArrayList();
                for (Iterator iter = requestParam.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry e = (Map.Entry) iter.next();
                    params
                            .add(new BasicNameValuePair((String) e.getKey(), (String) e.getValue()));
                }

                request.setEntity(new UrlEncodedFormEntity(params));
            }

            // get cookies
            CookieManager manager = CookieManager.getInstance();
            // Cookies held by the WebView cookie store for this URL are sent with the request.
            if (manager.hasCookies() || manager.getCookie(server) != null) {
                request.setHeader("Cookie", manager.getCookie(server));
            }

            O provider = new O();
            // Credentials are set only when getSecondString returns non-null, and then apply to
            // any host and any port.
            if (provider.getSecondString() != null) {
                Credentials cred = new UsernamePasswordCredentials(
                        provider.getSecondString(),
                        provider.getThirdString());
                AuthScope scope = new AuthScope(null, AuthScope.ANY_PORT);
                client.getCredentialsProvider().setCredentials(scope, cred);
            }

            HttpResponse httpResponse = client.execute(request);

            // A cancel while the request was in flight: silent tasks throw -100 to execute, others
            // return 999 without reading the body.
            if (isCancelled()) {
                //cancelled
                request.abort();
                resultParam.put("file_name", file.getAbsolutePath());
                if (silent) {
                    throw new ResponseErrorException(String.valueOf(-100));
                }
                resultParam.put("ErrorCode", String.valueOf(999));
                result = resultParam;
            } else {
                long available = EbookUtil.getAvailableBytes(getContext(), storageType);

                int status = httpResponse.getStatusLine().getStatusCode();

                // The response size must fit three times over: a 50 MB body needs more than 150 MB
                // free, otherwise the temp file is passed to deleteDownloadedContent and 601 is
                // thrown. On a resumed attempt the size is that of the remaining range.
                if (available <= httpResponse.getEntity().getContentLength() * 3) {
                    // エラー：預け先空き容量不足
                    EbookUtil.deleteDownloadedContent(getContext(), content, file.getAbsolutePath());
                    releaseConnection(httpResponse, client);
                    throw new ResponseErrorException(String.valueOf(601));
                } else {

                    // 200 is expected for a full download and 206 for a ranged one; any other
                    // status is thrown as 450.
                    if (status != 200 && status != 206) {
                        // Server and network error
                        releaseConnection(httpResponse, client);
                        throw new ResponseErrorException(String.valueOf(450));
                    } else {

                        // Stores megabytes with the kilobyte part truncated: 5,000,000 bytes gives
                        // 4882 KB and then about 4.77.
                        content.fileSize = ((int) (httpResponse.getEntity()
                                .getContentLength() / 1024.0F)) / 1024.0F;
                        Map headerParam = new HashMap();
                        for (Header hitem : httpResponse.getAllHeaders()) {
                            headerParam.put(hitem.getName(), hitem.getValue());
                        }
                        Header[] headerItems = httpResponse.getHeaders("Content-Length");
                        if (headerItems != null && headerItems.length > 0) {
                            // max is the last byte offset of this response; on the first attempt
                            // it also becomes contentLength, for example Content-Length 1000 gives
                            // 999.
                            taskInfo.max = Integer.valueOf(headerItems[0].getValue()) - 1;
                            if (contentLength == 0) {
                                contentLength = taskInfo.max;
                            }
                        }

                        Header[] headerDisposition = httpResponse.getHeaders("Content-Disposition");
                        if (headerDisposition != null && headerDisposition.length > 0) {
                            String disposition = headerDisposition[0].getValue();
                            // Skips the nine characters of filename= plus one more and drops the
                            // last character, so attachment; filename="a.epub" yields a.epub.
                            String title = disposition.substring(disposition.lastIndexOf("filename=") + 10, disposition
                                    .length() - 1);

                            resultParam.put(ExtraKeys.BOOK_FILE_NAME, title);

                            if (content.sample) {
                                content.fileName = title;

                            }
                        }
                        Header[] headerBookType = httpResponse.getHeaders("BookType");
                        if (headerBookType != null && headerBookType.length > 0) {
                            resultParam.put(ExtraKeys.BOOK_TYPE, headerBookType[0].getValue());

                            if (content.sample) {
                                content.contentsType = Integer.valueOf(headerBookType[0].getValue());
                            }
                        }
                        // For samples the header sets the item's format; for regular items a value
                        // different from the requested format is kept in targetFormat and written
                        // to the item after the download.
                        Header[] headerBookFormat = httpResponse.getHeaders("BookFormat");
                        if (headerBookFormat != null && headerBookFormat.length > 0) {
                            if (content.sample) {
                                try {
                                    content.contentFormat = Long.valueOf(headerBookFormat[0].getValue());
                                } catch (NumberFormatException nfe) {
                                }
                            } else {
                                //Format が変わった時、変更した後のフォーマットをJSONで得られるように
                                if (contentFormat != null && !headerBookFormat[0].getValue().equals(contentFormat))
                                    targetFormat = headerBookFormat[0].getValue();
                            }

                            resultParam.put(ExtraKeys.BOOK_FORMAT, headerBookFormat[0].getValue());
                        }

                        String error = null;
                        boolean refunded = false;
                        // A present Error-Code other than "000" ends the normal path: 104 is
                        // handled specially below, and any other value deletes the temp file and
                        // is thrown as the error code.
                        Header[] headerErrorCode = httpResponse.getHeaders("Error-Code");
                        if (headerErrorCode != null && headerErrorCode.length > 0) {
                            error = headerErrorCode[0].getValue();
                            if (!"000".equals(error)) {
                                // A sample in format 40 answered with 104 is finished at once
                                // without reading the body: it is marked downloaded except for
                                // storage type 3, reported DONE and broadcast, and its result map
                                // is returned with no ErrorCode, so execute treats it as a
                                // success.
                                if ("104".equals(error)
                                        && content.contentFormat == 40L && content.sample) {

                                    if (storageType != 3) {
                                        content.downloaded = true;
                                    }

                                    updateDownloadState(content, DownloadState.DONE, null);
                                    content.clearProgress();
                                    sendDownloadIntent(content, "jp.co.ixvano.UPDATE_DOWNLOAD_FINISHED");

                                    if (PreferenceStore.getBoolean("setting.dl_complete.vibration", true)) {
                                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                        vibrator.vibrate(100);
                                    }

                                    ((EbookApplication) getContext().getApplicationContext())
                                            .getCache()
                                            .notifyChanged();
                                    running = false;
                                    return resultParam;

                                }

                                // Any other 104 stops the task and makes the read stage throw
                                // NetworkException, which becomes ErrorCode 104.
                                if ("104".equals(error)) {
                                    running = false;
                                    refunded = true;
                                } else {// Server error
                                    EbookUtil.deleteDownloadedContent(getContext(), content, file.getAbsolutePath());
                                    releaseConnection(httpResponse, client);
                                    throw new ResponseErrorException(error);
                                }
                            }
                        } else {
                            // no error header or data

                            if (beginning == 0) {
                                EbookUtil.deleteDownloadedContent(getContext(), content, file.getAbsolutePath());
                                DebugLog.debug("DEBUG", " DownloadTask Response failed. resumeSize == 0");
                                releaseConnection(httpResponse, client);
                                throw new ResponseErrorException(String.valueOf(400)); // 400 BadRequest
                            }
                        }

                        // A ranged response must add up to the known length: 600 bytes from offset
                        // 400 give max 599 plus 400, which must equal contentLength 999, otherwise
                        // 3978 is thrown.
                        if (beginning != 0) {
                            if (taskInfo != null) {
                                DebugLog.verbose(TAG, "taskInfo.contentLength:"
                                        + taskInfo.max + " resumeSize:" + beginning
                                        + " mContentLength:" + contentLength);
                                taskInfo.max += beginning;
                                if (taskInfo.max != contentLength) {
                                    releaseConnection(httpResponse, client);
                                    throw new ResponseErrorException(
                                            String.valueOf(3978));
                                }
                            }
                        }

                        DebugLog.verbose(TAG, "mNeedNotification:" + needNotification);

                        inputStream = httpResponse.getEntity().getContent();
                        inputStream = new BufferedInputStream(inputStream,
                                10240);
                        // Opened in append mode so a resumed download continues after the bytes
                        // already on disk; a fresh one starts from the empty file created earlier.
                        outputStream = new BufferedOutputStream(new FileOutputStream(
                                file, true), 10240);

                        int readLength = 0;
                        try {
                            // if:ヘッダにコンテンツ破壊エラーなし
                            if (!refunded) {
                                taskInfo.progress = beginning;
                                byte[] buffer = new byte[10240];
                                // Each 10240-byte chunk is checked for cancel, stop request and
                                // lost network before it is written, so at most one more chunk
                                // reaches disk after such an event.
                                while ((readLength = inputStream.read(buffer)) != -1) {

                                    // Cancelled
                                    if (isCancelled()) {
                                        request.abort();
                                        throw new InterruptedException();
                                    }

                                    if (isStopRequested()) {
                                        request.abort();
                                        throw new InterruptedException();
                                    }

                                    // Reading stops when airplane mode is on and no WiFi access
                                    // point is active; networkLost makes the handler report 701
                                    // instead of 999.
                                    if (!EbookUtil.isWifiApEnabled(getContext()) &&
                                            EbookUtil.isAirplaneModeOn(getContext())) {
                                        networkLost = true;
                                        request.abort();
                                        throw new InterruptedException();
                                    }

                                    outputStream.write(buffer, 0, readLength);
                                    outputStream.flush();
                                    if (taskInfo != null) {
                                        taskInfo.progress += readLength;
                                    }
                                    // Progress is pushed roughly every one percent of max: with
                                    // max 10,000,000 the step is 100,000 bytes, so an update
                                    // follows about every tenth chunk.
                                    int mInflateBaseProgress = taskInfo.max / 100;

                                    if ((taskInfo.progress - taskInfo.speed) > mInflateBaseProgress) {

                                        // Progressとステータス更新
                                        updateDownloadState(content, DownloadState.DOWNLOADING,
                                                null);
                                        taskInfo.speed = taskInfo.progress;
                                    }

                                }
                            } else {
                                request.abort();
                                throw new NetworkException();
                            }

                            // The download finished. Some validation.
                            // if there is no error, continue.
                            if (inputStream != null) {
                                inputStream.close();
                                inputStream = null;
                            }
                            if (outputStream != null) {
                                outputStream.close();
                                outputStream = null;
                            }

                            // Only a finished, uncancelled read without a recorded error is
                            // confirmed with the server; the item is looked up again from the
                            // cache.
                            if (!isCancelled() && resultParam.get("ErrorCode") == null) {
                                EbookModel cache = ((EbookApplication)
                                        getContext().getApplicationContext()).getCache();

                                ContentItem current;
                                if (sample) {
                                    current = cache.getCurrentContent();
                                } else {
                                    current = cache.findContentById(content.titleId,
                                            content.contentId);
                                }

                                // download finished and check.
                                String valError = validateDownload(current);
                                // A failed confirmation deletes the file, reports FAILED with the
                                // returned code and throws it, which the handler below turns into
                                // ErrorCode without further retries.
                                if (!String.valueOf(0).equals(valError)) {
                                    EbookUtil.deleteDownloadedContent(getContext(), current, file.getAbsolutePath());
                                    updateDownloadState(current, DownloadState.FAILED, ServerResult
                                            .error(Integer.parseInt(valError)));
                                    throw new ResponseErrorException(valError);
                                }

                                // Storage type 3 never sets the downloaded flag here.
                                if (storageType != 3) {
                                    current.downloaded = true;
                                }

                                current.downloadedPosition = storageType;

                                // The format actually downloaded is recorded before contentFormat
                                // may be switched to the format the server reported.
                                current.downloadFormat = current.contentFormat;
                                current.fileVersion = 2;

                                if (targetFormat != null)
                                    current.contentFormat = Long.valueOf(targetFormat);

                                File nnf = new File(dstFileName + AppConstants.FILE_EXTENSION);
                                // A failed rename stops the task and becomes ErrorCode 105 through
                                // ContentException.
                                boolean hasError = !file.renameTo(nnf);

                                if (hasError == true) {
                                    running = false;

                                    throw new ContentException();
                                } else {
                                    // The temp file no longer exists under that name, so the
                                    // stored path is cleared.
                                    filePath = null;

                                    // Samples and storage type 3 are not written to the contents
                                    // table.
                                    if (!sample && storageType != 3) {

                                        ContentValues values = new ContentValues();
                                        if (targetFormat != null)
                                            values.put("contents_format", current.contentFormat);
                                        values.put("is_downloaded", current.downloaded);
                                        values.put("dl_position", current.downloadedPosition);
                                        values.put("download_format", current.downloadFormat);
                                        values.put("file_version", current.fileVersion);

                                        EbookModel.updateById(getContext(), ContentsContract.CONTENT_URI, current.id, values);

                                    }

                                    if (PreferenceStore.getBoolean("setting.dl_complete.vibration", true)) {
                                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                        vibrator.vibrate(100);
                                    }

                                    ((EbookApplication) getContext().getApplicationContext())
                                            .getCache()
                                            .notifyChanged();

                                    updateDownloadState(current, DownloadState.DONE, null);
                                    DebugLog.verbose(TAG,
                                            "fileDownload updateContentInfo.clearDownloadTaskInfo");
                                    current.clearProgress();

                                    Context context = getContext();
                                    // DownloadFinishedTask is run on the main thread's looper,
                                    // after the DONE state has been reported.
                                    final Handler mHandler = new Handler(context.getApplicationContext().getMainLooper());
                                    mHandler.post(new DownloadFinishedTask(this, context, current));

                                    running = false;
                                }
                            }
                            // Leaving resultParam without ErrorCode is what execute reads as
                            // success.
                            result = resultParam;

                        } catch (BindException e) {
                            // These network exceptions are classified by performError, which
                            // checks whether a connection is still available.
                            result = performError(content);
                        } catch (HttpRetryException e) {
                            result = performError(content);
                        } catch (MalformedURLException e) {
                            result = performError(content);
                        } catch (NoRouteToHostException e) {
                            result = performError(content);
                        } catch (ProtocolException e) {
                            result = performError(content);
                        } catch (UnknownHostException e) {
                            result = performError(content);
                        } catch (UnknownServiceException e) {
                            result = performError(content);

                            // for timeout
                        } catch (SocketTimeoutException e) {
                            result = performError(content);

                        } catch (NetworkException e) {
                            // Reached when the Error-Code header was 104 for a non-sample item.
                            resultParam.put("ErrorCode", String.valueOf(104));
                            result = resultParam;
                        } catch (ContentException e) {
                            resultParam.put("ErrorCode", String.valueOf(105));
                            result = resultParam;

                        } catch (InterruptedException e) {
                            // BG and Interrupted

                            resultParam.put("file_name", file.getAbsolutePath());
                            // Cancel, stop request or lost network during reading: silent tasks
                            // report -100, others 701 for a lost network or 999 for a cancel or
                            // stop.
                            if (silent) {
                                resultParam.put("ErrorCode",
                                        String.valueOf(-100));
                            } else {
                                if (networkLost) {
                                    networkLost = false;
                                    resultParam.put("ErrorCode", String.valueOf(701));
                                } else {
                                    resultParam.put("ErrorCode", String
                                            .valueOf(999));
                                }
                            }
                            result = resultParam;
                        } catch (SocketException e) {
                            result = performError(content);
                        } catch (IOException e) {
                            // A connect timeout gives 408, a socket or SSL failure keeps the
                            // partial file and gives 998 with the item's ids, and other I/O errors
                            // delete the file and give 601.
                            if (e instanceof ConnectTimeoutException) {
                                EbookUtil.deleteDownloadedContent(getContext(), content, file.getAbsolutePath());
                                resultParam.put("ErrorCode", String.valueOf(408));
                            } else if (!(e instanceof SocketException) && !(e instanceof SSLException)) {
                                EbookUtil.deleteDownloadedContent(getContext(), content, file.getAbsolutePath());
                                resultParam.put("ErrorCode", String.valueOf(601));
                            } else {
                                resultParam.put("title_id", String.valueOf(content.titleId));
                                resultParam.put("item_id", content.contentId);
                                resultParam.put("ErrorCode", String.valueOf(998));
                            }
                            result = resultParam;
                        } catch (NullPointerException e) {
                            EbookUtil.deleteDownloadedContent(getContext(), content, file.getAbsolutePath());
                            result = performError(content);
                        } catch (ResponseErrorException e) {

                            // A failed server confirmation ends all attempts.
                            retryCount = 0;
                            running = false;

                            resultParam.put("ErrorCode", e.getMessage());
                            result = resultParam;

                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException ioe) {
                                }
                            }

                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException ioe) {
                                }
                            }

                            // The connection is released on every path through the read stage,
                            // after the streams are closed.
                            releaseConnection(httpResponse, client);

                            // execute uses this path to delete the temp file when an error is not
                            // to be resumed.
                            if (file != null) {
                                resultParam.put("result_file_path", file.getAbsolutePath());
                            }

                            if (receiver != null) {
                                getContext().getApplicationContext().unregisterReceiver(receiver);
                                receiver = null;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Posts title, item, format and sample flag to the completion endpoint and returns "0" on
     * success. A server answer of 401 or 704 is passed on as is; any other failure, including
     * parse errors and unexpected exceptions, becomes "400".
     */
    private String validateDownload(ContentItem item) {

        String uri = ApiUrls.buildUrl(getContext(), R.string.api_download_complete);

        Map requestParams = new HashMap();

        requestParams.put("uri", uri);
        requestParams.put("title_id", EbookUtil.formatTitleId(item.titleId));
        requestParams.put("item_id", item.contentId);
        requestParams.put(ExtraKeys.BOOK_FORMAT_ID, String.valueOf(item.contentFormat));
        requestParams.put(ExtraKeys.SAMPLE_FLG, item.sample ? "1" : "0");

        String errorCode = String.valueOf(0);

        try {
            RequestHelper.postRequest(requestParams, false,
                    getContext());
        } catch (ParseException e) {
            errorCode = String.valueOf(400);
        } catch (ResponseErrorException e) {
            int eCode = Integer.parseInt(e.getMessage());
            switch (eCode) {
                case 401:
                    errorCode = String.valueOf(e.getMessage());
                    break;
                case 704:
                    errorCode = String.valueOf(e.getMessage());
                    break;
                default:
                    errorCode = String.valueOf(400);
                    break;
            }
        } catch (Exception e) {
            errorCode = String.valueOf(400);
        }

        return errorCode;
    }

    /**
     * Broadcasts the given action with the item's title_id and item_id; a null item sends nothing.
     */
    void sendDownloadIntent(ContentItem item, String intent) {
        DebugLog.verbose(TAG, "sendDownloadTaskIntent: " + intent);
        if (item != null) {
            Intent send = new Intent(intent);

            send.putExtra("title_id", item.titleId);
            send.putExtra("item_id", item.contentId);

            if (intent == "jp.co.ixvano.UPDATE_DOWNLOAD_FINISHED") {
                send.putExtra(ExtraKeys.CONTENT_DOWNLOADED_POSITION, storageType);
            }

            broadcastManager.sendBroadcast(send);
        }
    }

    /**
     * Builds the result for connection-level exceptions: with a network still connected it returns
     * 998 with the item's ids, so the partial file can be kept for resuming; otherwise 701 when
     * airplane mode is on and 400 when not.
     */
    private Map performError(ContentItem item) {
        Map result = new HashMap();
        if (EbookUtil.isNetworkConnected(getContext())) {
            result.put("title_id", String.valueOf(item.titleId));
            result.put("item_id", item.contentId);
            result.put("ErrorCode", String.valueOf(998));
        } else {

            if (EbookUtil.isAirplaneModeOn(getContext())) {
                result.put("ErrorCode", String.valueOf(701));
            } else {
                result.put("ErrorCode", String.valueOf(400));
            }
        }

        return result;
    }

    /**
     * Drains any remaining body and shuts down the client's connection manager; each attempt
     * creates its own client, so this ends that attempt's connections. Errors while draining are
     * ignored.
     */
    private static void releaseConnection(HttpResponse httpResponse, ApiHttpClient client) {
        if (httpResponse != null && httpResponse.getEntity() != null) {
            try {
                httpResponse.getEntity().consumeContent();
            } catch (IOException e) {
            }
        }
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }

    public void cancelNotification() {
        // Resolves the item the same way as the other lookups and cancels its notification when it
        // is found.
        EbookModel cache = ((EbookApplication) getContext().getApplicationContext()).getCache();

        ContentItem item = null;
        if (sample) {
            item = cache.getCurrentContent();
        } else {
            item = cache.findContentById(titleId, contentId);
        }
        if (item != null) {
            NotificationManager notice =
                    (NotificationManager) getContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // The notification id is the record id narrowed to int.
            notice.cancel((int) item.id);
        }
    }

    /**
     * Empties the attached queue's list of downloads; without a callback nothing happens.
     */
    public void notifyCallbackStop() {
        if (callback != null) {
            callback.clearDownloads();
        }
    }

    /**
     * Requests a stop that the read loop notices at its next chunk, ending the attempt with 999
     * or, for silent tasks, -100; it always returns true.
     */
    public boolean cancelDownload() {
        stopRequested = true;
        return stopRequested;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }
}
