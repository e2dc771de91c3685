/*
 * Gives the content URI of the provider's bookmark table.
 */
package jp.co.ixvano.ebook;

import android.net.Uri;

public final class BookmarkContract
  implements EbookColumns
{
  public static final Uri CONTENT_URI = Uri.parse("content://jp.co.ixvano.ebook/bookmark");
}
