/*
 * Turns a double tap into a toggle of the picture area's translucent mode by forwarding it to the
 * shared PictAreaManager. All other gestures keep SimpleOnGestureListener's default handling.
 */
package jp.co.welrirel.android.xmdfBook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 画像エリア関連イベントリスナー
 */
class PictAreaGestureListener extends GestureDetector.SimpleOnGestureListener {

    final PictAreaManager manager;

    /**
     * コンストラクタ
     * @param pictAreaManager PictAreaManager
     */
    PictAreaGestureListener(PictAreaManager pictAreaManager){
        this.manager = pictAreaManager;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        manager.changePictAreaTranslucent();

        // Returning true marks the double tap as consumed.
        return true;
    }

}
