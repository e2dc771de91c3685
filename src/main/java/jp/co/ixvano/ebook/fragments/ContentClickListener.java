package jp.co.ixvano.ebook.fragments;

import android.view.View;
import android.widget.AdapterView;

import jp.co.ixvano.ebook.ContentItem;

/**
 * A tap on a volume row of ForceDispViewerFragment: rows tagged with a ContentItem are opened
 * or downloaded through processContent.
 */
class ContentClickListener implements AdapterView.OnItemClickListener {
	final ForceDispViewerFragment fragment;

	ContentClickListener(ForceDispViewerFragment f) {
		fragment = f;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object object = view.getTag();
		if (object instanceof ContentItem) {
			fragment.processContent((ContentItem) object);
		}
	}
}
