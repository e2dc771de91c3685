/*
 * Wraps java.util.Timer to drive a native periodic callback. StartBaseTimer schedules a
 * BaseTimerTask at a fixed interval and stores the Timer under an integer key. Each tick is
 * forwarded to the handler thread, where TimerProcTask calls JNI_TimerProc, and ReleaseBaseTimer
 * cancels a timer by its key. All timers share one runnable and one mBookID, so every tick passes
 * the book ID of the most recently created task.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnXmdfExceptionListener;

/**
 * タイマー制御ラッパー関数
 * 
 */
public class XmdfTimer {

    static {
        // Loads the native library when the class initializes, before JNI_TimerProc can be called.
        System.loadLibrary("xmdf_CA");
    }

    /** ハンドラ登録用ハンドラ */
    Handler mHandler = null;
    /** タイマー制御用ハンドラ登録用ランナブル */
    Runnable mRunnable;
    /** タイマー管理クラス */
    private ObjectManage mTimerManage = new ObjectManage();
    /** ブックID */
    int mBookID = -1;

    /** 例外通知用ハンドラ */
    OnXmdfExceptionListener mXmdfExceptionListener = null;

    /**
     * コンストラクタ
     * 
     * @param handler
     *            ハンドラ
     * @param exceptionListener
     *            例外通知用リスナ
     */
    public XmdfTimer(Handler handler, OnXmdfExceptionListener exceptionListener) {

        mRunnable = new TimerProcTask(this);
        mHandler = handler;
        mXmdfExceptionListener = exceptionListener;
    }

    /**
     * ステージタイマーの生成
     * 
     * @param bookId
     *            ブックＩＤ
     * @param time
     *            タイマー動作間隔[ms]
     * @return Timerハンドル(マネージャのキー)
     */
    public int StartBaseTimer(int bookId, int time) {

        Timer timer = new Timer();
        TimerTask timerTask = new BaseTimerTask(this, bookId);
        // Delay 0 fires the first tick at once. time is the period in milliseconds, and
        // Timer.schedule throws IllegalArgumentException if it is not positive.
        timer.schedule(timerTask, 0, time);
        return mTimerManage.setObject(timer);
    }

    /**
     * ステージタイマーの停止
     * 
     * @param nTimer
     *            マネージャのキー
     */
    public void ReleaseBaseTimer(int nTimer) {

        Timer timer = (Timer) mTimerManage.getObject(nTimer);
        // ステージタイマーの停止
        if (timer != null) {
            timer.cancel();
            // 途中実行されたタイマーＵＩタスクの実行キャンセル
            mHandler.removeCallbacks(mRunnable);
            mTimerManage.deleteObject(nTimer);
        }
    }

    /**
     * ステージタイマー動作呼び出し
     * 
     * @param nTimerID
     *            タイマーＩＤ
     */
    final native void JNI_TimerProc(int nTimerID);
}
