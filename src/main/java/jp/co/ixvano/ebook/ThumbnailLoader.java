package jp.co.ixvano.ebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes cover thumbnails and keeps them in a BitmapCache, keyed by file path and modification
 * time, so a re-downloaded cover is decoded again. Also holds the default cover shown when a
 * title has none.
 */
public class ThumbnailLoader {
    private static final String DEFAULT_KEY = "default_thumbnail";

    private final BitmapCache cache = new BitmapCache(this, 64);

    public Bitmap decodeFile(File file, BitmapFactory.Options options) {
        String key = file.getAbsolutePath() + "@" + file.lastModified();
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public Bitmap getDefaultThumbnail(Context context) {
        Bitmap bitmap = cache.get(DEFAULT_KEY);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_default);
            if (bitmap != null) {
                cache.put(DEFAULT_KEY, bitmap);
            }
        }
        return bitmap;
    }
}
