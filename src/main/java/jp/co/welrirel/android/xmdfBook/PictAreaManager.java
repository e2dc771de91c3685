/*
 * Keeps a recorded translucent state in step with the window's FLAG_FULLSCREEN.
 * setPictAreaTranslucent adds or clears the flag and stores the new state, and
 * changePictAreaTranslucent flips the stored state. The gesture and key listeners handed out here
 * each hold this manager, so double taps and Alt+Space toggle the same shared state, which starts
 * as false.
 */
package jp.co.welrirel.android.xmdfBook;

import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 画像エリアの透明度を管理する
 */
public class PictAreaManager {

    /**
     * 背景表示領域の実体
     */
    private Window mWindow = null;

    /**
     * 画像エリアは透明化されているかどうか
     */
    private boolean mIsTranslucentPictArea;

    /**
     * コンストラクタ
     * @param window 背景画像表示領域の実体
     */
    public PictAreaManager(Window window) {
        mIsTranslucentPictArea = false;
        mWindow = window;
    }

    /**
     * 透明度を設定
     * @param isTranslucent 透明度
     */
    public void setPictAreaTranslucent(boolean isTranslucent) {
        // With a null window nothing changes, not even mIsTranslucentPictArea, so every toggle is
        // a no-op.
        if(mWindow != null){
            if (isTranslucent) {
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // The state is stored only after the flag change, so it matches what was applied to
            // the window.
            mIsTranslucentPictArea = isTranslucent;
        }
    }

    /**
     * 画像エリアの透過状態を変更
     */
    public void changePictAreaTranslucent() {
        // Example: from false, the first call adds FLAG_FULLSCREEN and stores true; the next call
        // clears the flag and stores false.
        setPictAreaTranslucent(!mIsTranslucentPictArea);
    }

    /**
     * ジェスチャーマネージャリスナーを取得
     * @return ジェスチャーリスナー
     */
    public GestureDetector.SimpleOnGestureListener getPictAreaManageSimpleOnGestureListener() {
        // Each call makes a new listener bound to this manager.
        return new PictAreaGestureListener(this);
    }

    /**
     * キーリスナー取得
     * @return キーリスナー
     */
    public View.OnKeyListener getPictAreaManageOnKeyListener() {
        return new PictAreaKeyListener(this);
    }
}
