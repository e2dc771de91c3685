/*
 * Cancels a download when a view tagged with a ContentItem is clicked. It asks DownloadService to
 * cancel that content id, removes the item's notification, clears the item's progress, and then
 * refreshes the owning adapter and the application cache's observers.
 */
package jp.co.ixvano.ebook;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class DownloadCancelClickListener implements View.OnClickListener {
 final ContentListAdapter owner;

 DownloadCancelClickListener(ContentListAdapter owner) {
  super();
  this.owner = owner;
 }

 @Override
 public void onClick(View view) {
  Object tag = view.getTag();
  // Views whose tag is not a ContentItem are ignored.
  if((tag instanceof ContentItem)) {
   ContentItem item = ((ContentItem)tag);
   if(item != null) {
    Context context = this.owner.getContext();
    Intent intent = new Intent(context, DownloadService.class);
    intent.putExtra("id_content_cancel", item.contentId);
    context.startService(intent);
    ((NotificationManager)context.getSystemService("notification")).cancel(((int)item.id));
    item.clearProgress();
    this.owner.notifyDataSetChanged();
    ((EbookApplication)this.owner.getContext().getApplicationContext()).getCache().notifyChanged();
   }
  }
 }
}
