/*
 * Runnable that reports a timeout through the movie view's state listener if the video width and
 * height are both still 0 when it runs and a listener is set.
 */
package jp.co.welrirel.android.xmdf.app.view;

/**
 * MovieViewのタイムアウト処理
 *
 */
class MovieTimeoutTask implements Runnable {
	/** MovieView */
	final MovieView movieView;

	
	MovieTimeoutTask(MovieView movieView) {
		this.movieView = movieView;
	}

	public void run() {
		if (movieView.mVideoWidth == 0 && movieView.mVideoHeight == 0 
				&& movieView.mOnStateNotificationListener != null) {
			// VideoWidthとVideoHeightは、正常に再生可能なファイルでない場合は0になる。
			movieView.mOnStateNotificationListener.onTimeOutError();
		}
	}
}
