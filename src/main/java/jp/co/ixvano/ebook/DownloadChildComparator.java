package jp.co.ixvano.ebook;

import java.util.Comparator;

class DownloadChildComparator implements Comparator {
 final DeleteListAdapter owner;

 DownloadChildComparator(DeleteListAdapter owner) {
  super();
  this.owner = owner;
 }

 @Override
 public int compare(Object first, Object second) {
  return this.compareItems(((ContentItem)first), ((ContentItem)second));
 }

 /**
  * Items whose contentsType is not 1 sort before type 1 items and compare equal to each other. When both items are type 1,
  * contentIds are compared in reverse order.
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
