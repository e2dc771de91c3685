package jp.co.ixvano.ebook;

import java.util.Comparator;

class DownloadItemComparator implements Comparator {
 final ContentListAdapter owner;

 DownloadItemComparator(ContentListAdapter owner) {
  super();
  this.owner = owner;
 }

 @Override
 public int compare(Object first, Object second) {
  return this.compareItems(((ContentItem)first), ((ContentItem)second));
 }

 /**
  * A first item whose contentsType is not 1 returns -1, or 0 when the second is not type 1 either. When both items are type 1, contentIds
  * are compared in reverse order.
  */
 public int compareItems(ContentItem first, ContentItem second) {
  int result = 1;
  if(first.contentsType != result) {
   result = second.contentsType == 1 ? -1 : 0;
  }
  else if(second.contentsType == 1) {
   result = second.contentId.compareTo(first.contentId);
  }

  return result;
 }
}
