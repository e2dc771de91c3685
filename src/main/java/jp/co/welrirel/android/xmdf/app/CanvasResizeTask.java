/*
 * Applies a new size, taken from layout parameters, to the owning UI's surface view and book view
 * when run, skipping either one that is still null; as a Runnable it can be posted to run later.
 */
package jp.co.welrirel.android.xmdf.app;

import android.graphics.Rect;
import android.widget.RelativeLayout;

class CanvasResizeTask implements Runnable {
    final XmdfUIBase owner;
    final RelativeLayout.LayoutParams params;

    CanvasResizeTask(XmdfUIBase owner, RelativeLayout.LayoutParams params) {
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
    }
    
}
