/*
 * Receives backlight start and stop requests, each with an info object, and returns an int.
 */
package jp.co.welrirel.android.xmdf;

/**
 * バックライト制御リクエストを受け取るリスナー
 */
public interface BackLightRequestListener {

	int start(int nLightingSec, int nExtinction, int nRepeat, BackLightRequestInfo info);

	int stop(BackLightRequestInfo info);
}
