/*
 * Cache of typefaces shared across the process and keyed by the file path that asset decryption
 * returns. The first request for a path loads the typeface from that file, and later requests for
 * the same path reuse it.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

import jp.co.ixvano.ebook.util.AssetDecryptor;

/**
 * フォントのキャッシュ
 * 
 */
public class FontCache
{
	private static Hashtable fontCache = new Hashtable();

	public static Typeface get( Context ctx )
	{
		Typeface tf = null;
		// Decryption runs on every call, including cache hits, because its result is the cache
		// key.
		String name = AssetDecryptor.decryptAssetToFile(ctx);
		tf = (Typeface)fontCache.get(name);
		if ( tf == null ) {
			try {
				tf = Typeface.createFromFile(name);
			}
			catch ( Exception e ) {
				// A failed load returns null and caches nothing, so the next call tries the load
				// again.
				return null;
			}
			fontCache.put(name, tf );
		}
		return tf;
	}
};
