/*
 * Builds an API endpoint URL by joining three strings in order: the value from getFirstString on a
 * new O, the api_path string resource, and the resource given by titleResId.
 */
package jp.co.ixvano.ebook.api;

import jp.co.ixvano.ebook.O;
import android.content.Context;

import jp.co.ixvano.ebook.R;

/**
 * API URL
 */
public final class ApiUrls {

    /** URLの構築 */
    public static String buildUrl(final Context context, final int titleResId) {
	O nativeToken = new O();
	String token = nativeToken.getFirstString();

	StringBuilder sb = new StringBuilder();
	sb.append(token)
	  .append(context.getResources().getString(R.string.api_path))
	  .append(context.getResources().getString(titleResId));
	String url = sb.toString();
	    
        return url;
    }

}
