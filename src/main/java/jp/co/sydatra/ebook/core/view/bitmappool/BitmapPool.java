/*
 * Keeps one process-wide pool of up to five spare bitmaps so page images can be reused instead of
 * allocated. obtain hands out a pooled bitmap of the exact size or creates a new ARGB_8888 one,
 * freeing pooled bitmaps and running the collector when memory runs out. release returns a bitmap
 * and recycles the oldest once the pool passes five.
 */
package jp.co.sydatra.ebook.core.view.bitmappool;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedList;

public class BitmapPool {

    private final static BitmapPool instance = new BitmapPool();
    private final static int MAX_BITMAP_COUNT = 5;


    public static BitmapPool getInstance() {
        return instance;
    }


    private final LinkedList bitmaps = new LinkedList();


    /**
     * Only a bitmap with the same width and height is reused. The lock is let go before
     * allocating.
     */
    public Bitmap obtain(int width, int height) {
        synchronized (this) {
            Bitmap bitmap;
            for (Iterator iterator = bitmaps.iterator(); iterator.hasNext(); ) {
                bitmap = (Bitmap) iterator.next();
                if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                    iterator.remove();
                    return bitmap;
                }
            }
        }
        // If attempts c = 0, 1 or 2 fail with OutOfMemoryError, the oldest pooled bitmap (if any)
        // is recycled and the collector runs before the next try. The fourth failure is rethrown.
        for (int c = 0; ; c++) {
            try {
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                if (c < 3) {
                    synchronized (this) {
                        if (!bitmaps.isEmpty()) {
                            ((Bitmap) bitmaps.removeFirst()).recycle();
                        }
                    }
                    System.gc();
                    System.runFinalization();
                    System.gc();
                } else {
                    throw e;
                }
            }
        }
    }

    public void clear() {
        synchronized (this) {
            for (Iterator iterator = bitmaps.iterator(); iterator.hasNext(); ) {
                ((Bitmap) iterator.next()).recycle();
            }
            bitmaps.clear();
        }
    }

    /**
     * New bitmaps go to the tail and the head is recycled, so the sixth release recycles the
     * bitmap released earliest.
     */
    public void release(Bitmap bitmap) {
        synchronized (this) {
            bitmaps.addLast(bitmap);
            if (bitmaps.size() > MAX_BITMAP_COUNT) {
                ((Bitmap) bitmaps.removeFirst()).recycle();
            }

        }
    }
}
