/*
 * Gives the content URI of the provider's contents table.
 */
package jp.co.ixvano.ebook;

import android.net.Uri;

public final class ContentsContract
  implements EbookColumns
{
  public static final Uri CONTENT_URI = Uri.parse("content://jp.co.ixvano.ebook/contents");
}
