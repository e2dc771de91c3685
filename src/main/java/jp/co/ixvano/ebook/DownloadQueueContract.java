/*
 * Gives the content URI of the download_queue table, plus the codes stored in its status and
 * save-directory columns.
 */
package jp.co.ixvano.ebook;

import android.net.Uri;

public final class DownloadQueueContract
  implements EbookColumns
{
  /**
   * dl_status codes. The table's default of 0 for that column equals STATUS_WAITING.
   */
  public static final Long STATUS_COMPLETED = Long.valueOf(3L);
  public static final Long STATUS_DOWNLOADING = Long.valueOf(1L);
  public static final Long STATUS_PAUSED = Long.valueOf(2L);
  public static final Long STATUS_WAITING = Long.valueOf(0L);
  public static final Long SAVE_DIR_DEFAULT = Long.valueOf(1L);
  public static final Uri CONTENT_URI = Uri.parse("content://jp.co.ixvano.ebook/download_queue");
}
