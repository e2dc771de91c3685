/*
 * Runnable that passes new layout dimensions to the owner's surface view and book view, as
 * CanvasResizeTask does. When a scroll layout exists, it then reloads the screen size and has that
 * layout redraw and measure again.
 */
package jp.co.welrirel.android.xmdf.app;

import android.graphics.Rect;
import android.widget.RelativeLayout;

class ScrollResizeTask implements Runnable {
    final XmdfUIBase owner;
    final RelativeLayout.LayoutParams params;
    
    ScrollResizeTask(XmdfUIBase owner, RelativeLayout.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }
    
    @Override
    public void run() {
        if (owner.mXmdfSurfaceView != null) {
            owner.mXmdfSurfaceView.reloadCanvasSizeBySize(params.width, params.height);
        }
        if (owner.mBookView != null) {
            owner.mBookView.setWindowRect(new Rect(0, 0, params.width, params.height));
        }
        if (owner.mScrollLayout != null) {
            owner.reloadScreenSize();
            owner.mScrollLayout.invalidate();
            owner.mScrollLayout.requestLayout();
        }
    }    
}
