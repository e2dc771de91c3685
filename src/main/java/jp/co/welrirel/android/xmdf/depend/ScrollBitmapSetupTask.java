/*
 * Prepares the off-screen RGB_565 bitmap and canvas for a scroll of mScrollWidth by mScrollHeight.
 * It sets the starting dot offset from the scroll direction, resets the draw counter and posts the
 * draw runnable, which fills the bitmap strip by strip.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class ScrollBitmapSetupTask implements Runnable {
    final XmdfDraw draw;
    
    ScrollBitmapSetupTask( XmdfDraw draw)
    {
        this.draw = draw;
    }
    
    @Override
    public void run() {
        try {
            if (draw.mScrollBitmap != null) {
                // On a size mismatch the old bitmap is dropped. The first old one is parked in
                // mRecycleBitMap and recycled by the draw task only after the new bitmap has
                // become the layout background. If one is already parked, the current one is
                // recycled at once.
                if (draw.mScrollBitmap.getWidth() != draw.mScrollWidth || draw.mScrollBitmap.getHeight() != draw.mScrollHeight) {
                    if (draw.mRecycleBitMap == null) {
                        draw.mRecycleBitMap = draw.mScrollBitmap;
                    } else {
                        draw.mScrollBitmap.recycle();
                    }
                    draw.mScrollBitmap = null;
                    draw.mScrollCanvas = null;
                    draw.mScrollLayout.setBack(null);
                }
            }

            if (draw.mScrollBitmap == null) {
                System.gc();
                draw.mScrollBitmap = Bitmap.createBitmap(draw.mScrollWidth, draw.mScrollHeight, Bitmap.Config.RGB_565);
                draw.mScrollCanvas = new Canvas(draw.mScrollBitmap);
            }

            // Horizontal scrolls start at mNextDots and vertical ones at minus mPrevDots, with
            // non-positive values starting at 0. For example, mPrevDots 120 gives a start of -120.
            if (draw.mIsHorizontal) {
                if (draw.mNextDots > 0) {
                    draw.mCurrentDots = draw.mNextDots;
                } else {
                    draw.mCurrentDots = 0;
                }

            } else {
                if (draw.mPrevDots > 0) {
                    draw.mCurrentDots = draw.mPrevDots * -1;
                } else {
                    draw.mCurrentDots = 0;
                }
            }
            // The draw task increments this before each strip, so 0 makes the first strip start at
            // position 0.
            draw.mDrawCounter = 0;
            draw.mHandler.post(draw.mDrawScrollRunnable);
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, draw.mXmdfExceptionListener);
        }

    }
}
