/*
 * Common column base for the contract classes, adding nothing to BaseColumns.
 */
package jp.co.ixvano.ebook;

import android.provider.BaseColumns;

interface EbookColumns
  extends BaseColumns
{
}
