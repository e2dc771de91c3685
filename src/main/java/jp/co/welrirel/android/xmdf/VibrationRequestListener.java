/*
 * Receives vibration start requests, timed in milliseconds, and stop requests; each returns an
 * int.
 */
package jp.co.welrirel.android.xmdf;

/**
 * バイブ実行リクエストを受け取るリスナー
 */
public interface VibrationRequestListener {

	int start(int nVibrationMilliSec, VibrationRequestInfo info);

	int stop(VibrationRequestInfo info);
}
