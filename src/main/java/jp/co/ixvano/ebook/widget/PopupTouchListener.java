package jp.co.ixvano.ebook.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the popup menu when a touch lands outside its list.
 */
class PopupTouchListener implements View.OnTouchListener {
    final PopupMenuDialog dialog;

    PopupTouchListener(PopupMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
