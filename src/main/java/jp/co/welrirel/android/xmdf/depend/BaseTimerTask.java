/*
 * Runs on the java.util.Timer thread and forwards each tick to the timer's handler, first removing
 * any tick still queued there. Its constructor writes the book ID onto the shared timer.
 */
package jp.co.welrirel.android.xmdf.depend;

import java.util.TimerTask;

class BaseTimerTask extends TimerTask
{
    final XmdfTimer timer;
    
	/**
	 * コンストラクタ
	 * @param BookID ブックID
	 */
	public BaseTimerTask(XmdfTimer timer,int BookID)
	{
		super();
	    this.timer = timer;
		timer.mBookID = BookID;
	}

	@Override
	public void run() 
	{
		// 過去に実行途中であったタイマーＵＩタスクの実行キャンセル
		timer.mHandler.removeCallbacks(timer.mRunnable);
		// 新規のタイマーＵＩタスクの実行
		timer.mHandler.post(timer.mRunnable);
	}
}
