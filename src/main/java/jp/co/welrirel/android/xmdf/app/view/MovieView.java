/*
 * Video view that records the video's pixel size once the player reports it is prepared; until
 * then both size fields stay 0. It also holds one state listener, which each set replaces.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * 動画を再生するView。再生できるファイルなら準備完了時に動画サイズが入る。
 */
public class MovieView extends VideoView {

	/** 動画の幅(再生できない場合は0) */
	int mVideoWidth = 0;
	/** 動画の高さ(再生できない場合は0) */
	int mVideoHeight = 0;
	/** 状態通知リスナー */
	OnStateNotificationListener mOnStateNotificationListener = null;

	public MovieView(Context context) {
		super(context);
		// VideoView keeps one prepared listener, so a later setOnPreparedListener call replaces
		// this one and the size is no longer captured.
		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
			}
		});
	}

	public void setOnStateNotificationListener(OnStateNotificationListener listener) {
		mOnStateNotificationListener = listener;
	}

	/**
	 * 再生状態の通知を受け取るリスナー
	 */
	public interface OnStateNotificationListener {
		/** 再生可能なファイルでないまま時間切れになった */
		void onTimeOutError();
	}
}
