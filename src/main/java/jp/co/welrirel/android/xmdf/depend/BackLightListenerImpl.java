package jp.co.welrirel.android.xmdf.depend;

import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import jp.co.welrirel.android.xmdf.BackLightRequestInfo;
import jp.co.welrirel.android.xmdf.BackLightRequestListener;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnXmdfExceptionListener;

/**
 * バックライトの制御を行う
 */
public class BackLightListenerImpl implements BackLightRequestListener {

	// 輝度の最低レベル
	private static final float MIN_BRIGHT = 0.1f;
	// 輝度の最大レベル
	private static final float MAX_BRIGHT = 1.0f;
	
	// 再呼び出し時間  
	int mExtinction = 0;
	// 1回の発光時間
	int mLightingSec = 0;
	// 呼び出し回数
	int mRepeat = 0;
	// 現在の呼び出し回数（更新可能）
	int mCounter = 0;
	// ActivityのWindow
	Window mWindow = null;
	// 制御用のレイアウト
	WindowManager.LayoutParams mWindowLayout = null;
	// デフォルト輝度（生成時に取得）
	float mDefultBright;
	// UI更新のためのHandler
	Handler mHandler = null;
	// エラー通知用
	OnXmdfExceptionListener mOnXmdfExceptionListener = null;
	
	// バックライト制御用タスク
	final Runnable mRunnable = new BackLightBlinkTask(this);

	/**
	 * コンストラクタ
	 * @param window
	 * @param windowLayout
	 * @param hadler
	 * @param xmdfExceptionListener
	 */
	public BackLightListenerImpl(Window window, 
								 WindowManager.LayoutParams windowLayout,
								 Handler hadler,
								 OnXmdfExceptionListener xmdfExceptionListener) {
		mWindow = window;
		mWindowLayout = windowLayout;
		// The brightness at construction is kept so that stop() can restore it.
		mDefultBright = mWindowLayout.screenBrightness;
		mHandler = hadler;
		mOnXmdfExceptionListener = xmdfExceptionListener;
	}

	public int start(int nLightigingSec, int nExtinction, int nRepeat,
			BackLightRequestInfo info) {
		mRepeat = nRepeat;
		mLightingSec = nLightigingSec;
		mExtinction = nExtinction;
		// start() cancels any running blink sequence, records the timings and posts the blink task; it always returns 0.
		mHandler.removeCallbacks(mRunnable);
		mCounter = 0;
		mHandler.post(mRunnable);
		return 0;
	}

	public int stop(BackLightRequestInfo info) {
		// Pending blink callbacks are removed before the brightness is restored, so a queued blink
		// cannot change it again afterwards.
		mHandler.removeCallbacks(mRunnable);
		mCounter = 0;
		// 輝度を戻す
		mWindowLayout.screenBrightness = mDefultBright;
		mWindow.setAttributes(mWindowLayout);

		return 0;
	}

}
