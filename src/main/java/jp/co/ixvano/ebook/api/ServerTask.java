/*
 * Base for API calls run as a Runnable. setParams and setCallback must be called before run, which
 * calls onPrepare and execute and then posts a TaskFinishRunnable to the main looper. That
 * runnable, not this class, delivers the result to the callback on the main thread. The Future
 * methods expose flags and the stored result without blocking, and two static helpers parse
 * replies made of key=value lines.
 */
package jp.co.ixvano.ebook.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.co.ixvano.ebook.util.DebugLog;

public abstract class  ServerTask implements Runnable, Future{
	private static final String TAG = ServerTask.class.getSimpleName();

	@Override
	public Object get() {
		return getResultValue();

	}

	@Override
	public Object get(long timeout, TimeUnit unit) {
		return getWithTimeout(timeout,unit);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public ServerTask(Context context) {
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
	}

	public Context getContext() {
		return this.context;
	}

	/**
	 * タスクの実行
	 */
	@Override
	public final void run() {
		// A task cancelled before it runs does nothing and no callback fires. Cancelling later
		// lets execute finish, and the callback then sees the cancel flag.
		if(!cancelled){
			onPrepare();
			result = execute(callback, params);
			notifyFinished();
			// Set after the finish runnable is posted, so that runnable may run before isDone
			// returns true.
			done = true;
		}
	}


	/**
	 * サーバーAPIを実行する
	 *
	 * @param caller コールバック
	 * @param params パラメータ
	 * @return サーバーの結果
	 */
	public abstract ServerResult execute(ApiCallback caller, Map<String, String> params);

	/**
	 * APIパスの文字列リソースIDの取得
	 * @return APIパスの文字列リソースID
	 */
	public abstract int getTitleResId();

	protected void onPrepare() {
	}

	protected void onPostExecute() {
	}

	public void notifyFinished() {
		DebugLog.debug(TAG,"ServerTask " + this + " finish:" + result+ " cancel " + cancelled + ", callback:"+ callback);
		handler.post(new TaskFinishRunnable(this));
	}


	public void setParams(@SuppressWarnings("rawtypes") Map params) {
		this.params = params;
	}

	public void setCallback(ApiCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return cancelled;
	}

	public ServerResult getResultValue(){
		return result;
	}

	public ServerResult getWithTimeout(long timeout, TimeUnit unit) {
		return result;
	}


	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	public void stop(){ stopped = true; }
	public boolean isStopped(){ return stopped; }


    /**
     * 指定したキーの値を取り出す
     *
     * @param response レスポンス文字列
     * @param key キー
     * @return 値。見つからない場合はnull
     */
    public static String extractValue(final String response, final String key) {
        if (response == null || key == null) {
            return null;
        }

        final int length = response.length();
        final int len = key.length();
        int valueend = 0;
        int valuestart = 0;

        // The key is matched as a plain substring and must be followed by '='. For Result=OK, a
        // line break, then imei=123, the key imei returns 123. An occurrence without a following
        // '=' is skipped, and the search continues past it.
        for (int i = 0; i < length; ) {
            final int index = response.indexOf(key, i);
            if (index < 0) {
                break;
            }
            i = index + len;
            if (length <= i) {
                break;
            }
            if (response.charAt(i) != '=') {
                continue;
            }
            valuestart = ++i;
            // 改行が無ければ末尾までを値とする
            valueend = length;
            for (; i < length; i++) {
                final char c = response.charAt(i);
                if ((c == '\r') || (c == '\n')) {
                    valueend = i;
                    break;
                }
            }
            return response.substring(valuestart, valueend);
        }

        return null;
    }


    /**
     * 返ってきた結果を Mapに集約する
     */
    static Map parseResponseMap(final String resp) {
        final Map<String, String> map = new HashMap<String, String>();
        // Splitting on runs of CR and LF drops blank lines. Each line splits at its first '=', so
        // in msg=a=b the value is a=b. Lines with no '=' or starting with '=' are skipped, and a
        // repeated name keeps its last value.
        final String[] lines = resp.split("[\\r\\n]+");
        for (final String line : lines) {
            final int index = line.indexOf("=");
            if (index > 0) {
                final String name = line.substring(0, index);
                final String v = line.substring(index + 1, line.length());
                map.put(name, v);
            }
        }
        return map;
    }

	protected Context context;

	protected Map params;
	protected ApiCallback callback;
	boolean cancelled = false;
	protected ServerResult result;
	private Handler handler;
	private boolean done = false;
	boolean stopped = false;

}
