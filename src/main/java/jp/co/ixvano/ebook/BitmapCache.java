/*
 * LRU cache of thumbnail bitmaps keyed by string, sized by the maxSize given to the base cache.
 */
package jp.co.ixvano.ebook;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * サムネイル画像用キャッシュ
 *
 */
class BitmapCache extends LruCache<String, Bitmap> {
	final ThumbnailLoader owner;

	public BitmapCache(ThumbnailLoader owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}

	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		// Only mutable bitmaps are recycled when an entry leaves the cache or is replaced.
		if (oldValue.isMutable()) {
			oldValue.recycle();
		}
	}
}
