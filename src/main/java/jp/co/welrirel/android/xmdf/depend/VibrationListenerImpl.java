/*
 * Vibration listener that runs the vibrator for the requested number of milliseconds on start and
 * cancels it on stop. Both methods always return 0, and any exception thrown by cancel is
 * swallowed.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.os.Vibrator;

import jp.co.welrirel.android.xmdf.VibrationRequestInfo;
import jp.co.welrirel.android.xmdf.VibrationRequestListener;

/**
 * バイブの制御を行う
 */
public class VibrationListenerImpl implements VibrationRequestListener {

	Vibrator mVibrator = null;
	
	public VibrationListenerImpl(Vibrator vibrator) {
		mVibrator = vibrator;
	}
	
	public int start(int nVibrationMilliSec, VibrationRequestInfo info) {
		mVibrator.vibrate(nVibrationMilliSec);
		return 0;
	}

	public int stop(VibrationRequestInfo info) {
		try {
			mVibrator.cancel();
		} catch ( Exception e ) {
		}
		
		return 0;
	}

}
