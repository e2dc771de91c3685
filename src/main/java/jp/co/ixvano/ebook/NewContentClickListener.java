/*
 * Opens the browser on a content's detail page when the bookshelf's new content button is tapped.
 * It reads the ContentItem that getView stored as the button's tag.
 */
package jp.co.ixvano.ebook;

import android.net.Uri;
import android.view.View;

class NewContentClickListener implements View.OnClickListener {
	
	final BookshelfItemAdapter adapter;
	
	NewContentClickListener(BookshelfItemAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		ContentItem newContent = (ContentItem)v.getTag();
		// A view with no tag is ignored.
		if(newContent != null){
			Uri uri = EbookUtil.getDetailUri(this.adapter.context, newContent.titleId, newContent.contentId);
  			EbookUtil.openBrowser(this.adapter.context, uri);
		}
	}
}
