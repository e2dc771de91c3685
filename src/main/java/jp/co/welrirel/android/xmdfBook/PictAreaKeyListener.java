/*
 * Maps Alt+Space to the same translucent toggle that the double tap uses, calling the
 * PictAreaManager passed in. Every other key, and every key-up, is left unhandled.
 */
package jp.co.welrirel.android.xmdfBook;

import android.view.KeyEvent;
import android.view.View;

/**
 * 「PictAreaManager」へキーイベント通知用の「OnKeyListener」
 */
class PictAreaKeyListener implements View.OnKeyListener {

    final PictAreaManager manager;

    /**
     * コンストラクタ
     * @param pictAreaManager PictAreaManager
     */
    PictAreaKeyListener(PictAreaManager pictAreaManager){
        this.manager = pictAreaManager;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;

        //Alt + Space（画像エリア透過モードに変更）
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.isAltPressed()) {
                if (keyCode == KeyEvent.KEYCODE_SPACE) {
                    manager.changePictAreaTranslucent();
                    ret = true;
                }
            }
        }
        
        // Returning false lets the view and its other handlers still process keys not matched
        // here.
        return ret;
    }

}
