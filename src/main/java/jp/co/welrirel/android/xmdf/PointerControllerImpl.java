package jp.co.welrirel.android.xmdf;

import android.graphics.Point;

/**
 * ポインタコントローラ実装クラス
 */
public class PointerControllerImpl implements PointerController {

	/**
	 * コンストラクタ
	 *
	 * @param heap
	 *            ビューワポインタ
	 */
	public PointerControllerImpl(int heap) {
		// The "= 0" initializer on heapPtr runs before this body, so heapPtr always ends up
		// holding heap.
		heapPtr = heap;
	}

	/**
	 * ビューワポインタ
	 */
	private int heapPtr = 0;

	/**
	 * ポインタ押下時に使用する。
	 *
	 * @param point
	 *            ポインタ座標[in]
	 * @return
	 *            true:ポインタ押下
	 *            false:ポインタ非押下
	 * @throws IllegalArgumentException
	 *             pointがnullの場合
	 *             x値に0未満が指定された場合
	 *             y値に0未満が指定された場合
	 */
	public boolean pressPointer(Point point) {
		try {
			// point is dereferenced before the native call, so a null point throws
			// NullPointerException here, not IllegalArgumentException. The coordinates are View
			// coordinates with the top-left corner at (0,0).
			return JNI_pressPointer(point.x, point.y);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * ポインタスワイプ時に使用する。
	 *
	 * @param point
	 *            ポインタ座標[in]
	 * @return
	 *            true:ポインタ押下
	 *            false:ポインタ非押下
	 * @throws IllegalArgumentException
	 *             pointがnullの場合
	 *             x値に0未満が指定された場合
	 *             y値に0未満が指定された場合
	 */
	public boolean movePointer(Point point) {
		try {
			// A null point fails with NullPointerException here, the same as in pressPointer.
			return JNI_movePointer(point.x, point.y);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * ポインタ離す時に使用する。
	 *
	 * @param point
	 *            ポインタ座標[in]
	 * @return
	 *            イベント実行情報
	 * @throws IllegalArgumentException
	 *             pointがnullの場合
	 *             x値に0未満が指定された場合
	 *             y値に0未満が指定された場合
	 */
	public EventExecInfo releasePointer(Point point) {
		try {
			// A null point throws NullPointerException on point.x before any native work is done.
			return JNI_releasePointer(point.x, point.y);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * フォーカスを合わせる時に使用する。
	 *
	 * @param point
	 *            ポインタ座標[in]
	 * @return
	 *           true:フォーカスを合わせた
	 *           false:フォーカスを合わせなかった
	 * @throws IllegalArgumentException
	 *             pointがnullの場合
	 *             x値に0未満が指定された場合
	 *             y値に0未満が指定された場合
	 */
	public boolean setFocus(Point point) {
		try {
			// A null point throws NullPointerException before the native call.
			return JNI_setFocus(point.x, point.y);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}
	/**
	 * ポインタ移動時・選択時・押下時イベントを呼び出すタイミング時に使用する。
	 *
	 * @param point
	 *            ポインタ座標[in]
	 * @return
	 *            ポインタステータス情報
	 * @throws IllegalArgumentException
	 *             pointがnullの場合
	 *             x値に0未満が指定された場合
	 *             y値に0未満が指定された場合
	 */
	public PointerStatusInfo getPointerStatus(Point point) {
		try {
			// A null point throws NullPointerException before the native call, and the native side
			// never sees it.
			return JNI_getPointerStatus(point.x, point.y);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 選択文字列がある場合に使用する。
	 * @return 選択文字列(対応なし)
	 * @throws なし
	 */
	public String getSelectString() {
		// This always returns null because selected text is not supported. Callers must handle
		// null.
		return null;
	}

	/**
	 * ポインタの表示状態を設定する。
	 *
	 * @param flag
	 *            true：ポインタの表示状態をオンにする[in]
	 *            false：ポインタの表示状態をオフにする[in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             flagがtrueまたはfalse以外の時
	 */
	public void changePenKeyStatus(boolean flag) {
		try {
			// A boolean has only two values, so any IllegalArgumentException here can only be
			// raised by the native side.
			JNI_changePenKeyStatus(flag);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * ポインタの表示状態を取得する。
	 *
	 * @return
	 *              true:ポインタが表示されている場合
	 *              false:ポインタが表示されていない場合
	 * @throws なし
	 */
	public boolean getPenKeyStatus() {
		try {
			return JNI_getPenKeyStatus();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * ポインタ押下時に使用する。
	 *
	 * @param px2
	 *            X座標[in]
	 * @param py2
	 *            Y座標[in]
	 * @return
	 *            true:ポインタ押下
	 *            false:ポインタ非押下
	 * @throws IllegalArgumentException
	 *             px2,py2 のどちらかが0以下をしている
	 */
	private native boolean JNI_pressPointer(int px2, int py2);

	/**
	 * ポインタスワイプ時に使用する。
	 *
	 * @param px2
	 *             X座標[in]
	 * @param py2
	 *             Y座標[in]
	 * @return
	 *            true:ポインタ押下
	 *            false:ポインタ非押下
	 * @throws IllegalArgumentException
	 *      px2,py2のどちらかに0以下が指定された
	 */
	private native boolean JNI_movePointer(int px2, int py2);

	/**
	 * ポインタ離す時に使用する。
	 *
	 * @param px2
	 *            X座標[in]
	 * @param py2
	 *            Y座標[in]
	 * @return
	 *            イベント実行情報
	 * @throws IllegalArgumentException
	 *      px2,py2 のどちらかが0以下を指定した
	 */
	private native EventExecInfo JNI_releasePointer(int px2, int py2);

	/**
	 * フォーカスを合わせる時に使用する。
	 *
	 * @param px2
	 *             X座標[in]
	 * @param py2
	 *              Y座標[in]
	 * @return
	 *            true:フォーカスを合わせた
	 *            false:フォーカスを合わせなかった
	 * @throws IllegalArgumentException
	 *      px2,py2のどちらかに0以下を指定した
	 */
	private native boolean JNI_setFocus(int px2, int py2);

	/**
	 * ポインタ移動時・選択時・押下時イベントを呼び出すタイミング時に使用する。
	 *
	 * @param px2
	 *             X座標[in]
	 * @param py2
	 *              Y座標[in]
	 * @return
	 *           ポインタステータス情報
	 * @throws IllegalArgumentException
	 *      px2,py2のどちらかに0以下を指定した
	 */
	private native PointerStatusInfo JNI_getPointerStatus(int px2, int py2);

	/**
	 * ポインタの表示状態を設定する。
	 *
	 * @param flg
	 *              ポインタの表示/非表示[in]
	 *              true:表示 false:非表示
	 * @return なし
	 * @throws IllegalArgumentException
	 *             flgが不正な場合
	 */
	private native void JNI_changePenKeyStatus(boolean flg);

	/**
	 * ポインタの表示状態を取得する。
	 *
	 * @return
	 *              true:ポインタが表示されている場合
	 *              false:ポインタが表示されていない場合
	 * @throws なし
	 */
	private native boolean JNI_getPenKeyStatus();

	/*
	 * 外部ライブラリの読み込み
	 */
	static {
		// This is the same library the other viewer classes load. Loading it again from the same
		// class loader has no effect.
		System.loadLibrary("xmdf_CA");
	}
}
