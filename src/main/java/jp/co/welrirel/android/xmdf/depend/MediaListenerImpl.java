/*
 * Media command listener that hands movies to an external viewer activity through a view intent
 * and sends sounds and background music to a MediaManager created in the constructor. The play and
 * stop methods map numeric modes to manager calls. They return the manager's result, or -1 for an
 * unsupported mode or a missing viewer. The resource-ID setters only store their values.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import jp.co.welrirel.android.xmdf.MediaControlCommandListener;
import jp.co.welrirel.android.xmdf.MovieControlCommandInfo;
import jp.co.welrirel.android.xmdf.SoundControlCommandInfo;
import jp.co.welrirel.android.xmdf.app.MediaManager;

/**
 * 音声・動画の制御を行う
 */
public class MediaListenerImpl implements MediaControlCommandListener {

	private MediaManager mMediaManager = null;
	public static final int RESULT_ERROR_CODE = -1;
	public static final int RESULT_OK_CODE = 0;
	private Context mContext = null;
	
	// エラーダイアログ用のリソースID
	private int mExceptionDialogButtonResourceID = 0;
	private int mExceptionDialogMessageResourceID = 0;
	
	// 音再生でのResource用ID
	private int mSoftGuideKeyStopResourceID = 0;
	private int mSoftGuideKeyRestartResourceID = 0;
	private int mSoftGuideIconStopResourceID = 0;
	private int mSoftGuideIconRestartResourceID = 0;

	public MediaListenerImpl(Context context) {
		mContext = context;
		mMediaManager = new MediaManager(mContext);
	}

	public int playMovie(String path, long start,int mode, MovieControlCommandInfo info) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A path without a URI scheme, such as /sdcard/a.mp4, is wrapped as a file URI; a path
		// that has a scheme is used as parsed.
		Uri uri = Uri.parse(path);
		if (uri.getScheme() == null) {
			uri = Uri.fromFile(new File(path));
		}
		intent.setDataAndType(uri, "video/*");
		try {
			// The start position, mode and info arguments play no part; playback always happens in
			// whichever activity handles the intent.
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return RESULT_ERROR_CODE;
		}
		return RESULT_OK_CODE;
	}

	public int playSound(String path, long start, int mode, SoundControlCommandInfo info) {
		int result = RESULT_OK_CODE;
		// A null path skips the switch entirely and returns 0 without playing anything.
		if (path != null) {
			switch (mode) {
			// Mode 0 goes to playSound, modes 4 and 5 go to playBgm with false and true
			// respectively, and mode 7 or any unlisted mode yields -1.
			case 0:
				result = mMediaManager.playSound(path);
				break;
			case 4:
				result = mMediaManager.playBgm(path,false);
				break;
			case 5:
				result = mMediaManager.playBgm(path,true);
				break;
			case 7:
				result = RESULT_ERROR_CODE;
				break;
			default:
				result = RESULT_ERROR_CODE;
				break;
			}
		}
		
		return result;
	}

	public int stop(String path, int mode, SoundControlCommandInfo info) {
		int result = RESULT_ERROR_CODE;
		// Only mode 1 (sound) and mode 6 (background music) stop anything; the path is never
		// consulted.
		switch (mode) {
		case 1:
			result = mMediaManager.stopSound();
			break;
		case 6:
			result = mMediaManager.stopBgm();
			break;
		default:
			result = RESULT_ERROR_CODE;
			break;
		}
		
		
		return result;
	}
	
	
	public MediaManager getMediaManager() {
		return mMediaManager;
	}

	// エラーダイアログ用リソースIDセット
	public void setExceptionDialogResourceID(int button,int message) {
		mExceptionDialogButtonResourceID = button;
		mExceptionDialogMessageResourceID = message;
	}
	

	// 音再生用リソースIDセット
	public void setSoftGuideKeyResourceID(int stop, int restart, int stopIcon,int restartIcon) {
		mSoftGuideKeyStopResourceID = stop;
		mSoftGuideKeyRestartResourceID = restart;
		mSoftGuideIconStopResourceID = stopIcon;
		mSoftGuideIconRestartResourceID = restartIcon;
	}
	
}
