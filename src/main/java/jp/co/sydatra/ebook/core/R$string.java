/*
 * Integer resource identifiers for the core module's cover, table-of-contents and progress message
 * strings.
 */
package jp.co.sydatra.ebook.core;

public final class R$string {
  public static final int hbcore_book_cover = 2131165184;
  public static final int hbcore_book_toc = 2131165185;
  public static final int hbcore_progressive_message = 2131165186;
}
