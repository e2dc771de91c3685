/*
 * Orders titles by locale-aware collation of titleKana, then authorKana, and then by the natural
 * order of releaseDate when both kana fields tie.
 */
package jp.co.ixvano.ebook;

import java.text.Collator;
import java.util.Comparator;

public class DownloadGroupComparator implements Comparator {
 final DeleteListAdapter owner;

 public DownloadGroupComparator(DeleteListAdapter owner) {
  super();
  this.owner = owner;
 }

 @Override
 public int compare(Object first, Object second) {
  return this.compareGroups(((TitleInfo)first), ((TitleInfo)second));
 }

 public int compareGroups(TitleInfo first, TitleInfo second) {
  // Collator.getInstance uses the default locale, and a collator is fetched on each comparison.
  Collator collator = Collator.getInstance();
  int result = collator.compare(first.titleKana, second.titleKana);
  if(result == 0) {
   result = collator.compare(first.authorKana, second.authorKana);
  }

  if(result == 0) {
   result = first.releaseDate.compareTo(second.releaseDate);
  }

  return result;
 }
}
