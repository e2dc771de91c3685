/*
 * Fills the scroll bitmap one layout-sized strip per handler post, asking the book view to draw
 * its cached output at a running dot offset. It reposts itself until a strip reaches the bitmap's
 * far edge or the third strip is drawn. It then installs the bitmap as the layout background at
 * the next or previous offset and recycles any parked old bitmap. The setup task must run first to
 * create the canvas and set mCurrentDots.
 */
package jp.co.welrirel.android.xmdf.depend;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class ScrollDrawTask implements Runnable {
    final XmdfDraw draw;

    ScrollDrawTask( XmdfDraw draw)
    {
        this.draw = draw;
    }

    @Override
    public void run() {
        int sx = 0;
        int sy = 0;
        int sw = 0;
        int sh = 0;

        int dh = 0;

        try {
            draw.mDrawCounter++;
            if (draw.mIsHorizontal) {
                // The strip x is the layout width times (counter - 1), and the last strip is
                // clamped to end at mScrollWidth. For example, with layout 480 and scroll 1200,
                // strips start at 0, 480, then 960 clamped to 720.
                sx = draw.mScrollLayout.getWidth() * (draw.mDrawCounter - 1);
                sy = 0;
                sw = draw.mScrollLayout.getWidth();
                sh = draw.mScrollHeight;
                if (sx + sw > draw.mScrollWidth) {
                    sx = draw.mScrollWidth - draw.mScrollLayout.getWidth();
                }

                // Keeps the offset no lower than minus mPrevDots.
                if (draw.mCurrentDots * -1 > draw.mPrevDots) {
                    draw.mCurrentDots = draw.mPrevDots * -1;
                }
                draw.mBookView.drawCacheOutput(draw.mScrollCanvas, draw.mCurrentDots, sx, sy, sw, sh);
                draw.mCurrentDots -= draw.mScrollLayout.getWidth();
                if (sx + sw >= draw.mScrollWidth) {
                    draw.mDrawCounter = 3;
                }
            } else {
                sx = 0;
                sy = draw.mScrollLayout.getHeight() * (draw.mDrawCounter - 1);
                sw = draw.mScrollWidth;
                sh = draw.mScrollLayout.getHeight();
                if (sy + sh > draw.mScrollHeight) {
                    // dh is how far the strip overshoots the bitmap. The strip is pulled up to end
                    // at mScrollHeight and the offset is lowered by dh to match. For example, with
                    // layout 800 and scroll 2000, the third strip at 1600 overshoots by 400 and
                    // moves to 1200.
                    dh = sy + sh - draw.mScrollHeight;
                    draw.mCurrentDots -= dh;
                    sy = draw.mScrollHeight - draw.mScrollLayout.getHeight();
                    sh = draw.mScrollLayout.getHeight();
                }

                // With no next content (mNextDots <= 0) and a positive offset, the strip is
                // shifted up by that offset and the offset is reset to 0.
                if (draw.mCurrentDots > 0 && draw.mNextDots <= 0) {
                    sy -= draw.mCurrentDots;
                    sh = draw.mScrollLayout.getHeight();
                    draw.mCurrentDots = 0;
                }
                draw.mBookView.drawCacheOutput(draw.mScrollCanvas, draw.mCurrentDots, sx, sy, sw, sh);
                draw.mCurrentDots += draw.mScrollLayout.getHeight();
                if (sy + sh >= draw.mScrollHeight) {
                    draw.mDrawCounter = 3;
                }

            }
            if (draw.mDrawCounter == 3) {
                draw.mScrollLayout.setBack(draw.mScrollBitmap);
                draw.mCurrentDots = 0;
                if (draw.mIsHorizontal) {
                    draw.mScrollLayout.setBackPosition(draw.mNextDots);
                } else {
                    draw.mScrollLayout.setBackPosition(draw.mPrevDots);
                }

                if (draw.mRecycleBitMap != null) {
                    draw.mRecycleBitMap.recycle();
                    draw.mRecycleBitMap = null;
                    System.gc();
                }
            } else {
                // Posting again instead of looping lets other handler messages run between strips.
                draw.mHandler.post(this);
            }
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, draw.mXmdfExceptionListener);
        }

    }
}
