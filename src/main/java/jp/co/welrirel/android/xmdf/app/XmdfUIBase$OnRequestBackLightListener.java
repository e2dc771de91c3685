package jp.co.welrirel.android.xmdf.app;

import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;

/**
 * アプリ独自のバックライトリスナーを取得するためのインターフェースクラスです。
 */

public interface XmdfUIBase$OnRequestBackLightListener {

	/**
	 * Read in initializeXmdfCore; the result becomes the core's back light request listener.
	 */
	BackLightListenerImpl getBackLightListener();
}
