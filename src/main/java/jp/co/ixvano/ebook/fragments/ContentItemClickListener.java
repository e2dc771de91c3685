/*
 * Handles taps on rows of the contents detail list. A tap is ignored while the hosting launcher
 * activity reports a pending back press. Otherwise the row view's tag, if it is a ContentItem, is
 * passed to the fragment's processContent.
 */
package jp.co.ixvano.ebook.fragments;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookLauncher;

class ContentItemClickListener implements AdapterView.OnItemClickListener {
	final ContentsDetailFragment fragment;

	ContentItemClickListener(ContentsDetailFragment f) {
		fragment = f;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			// The exact class is compared, so a subclass of either launcher gets no back-press
			// check and its taps always go through.
			if (activity.getClass().equals(EBookNormalLauncher.class)) {
				if (((EBookNormalLauncher) activity).isBackPressedPending()) {
					return;
				}
			} else if (activity.getClass().equals(EbookLauncher.class)) {
				if (((EbookLauncher) activity).isBackPressedPending()) {
					return;
				}
			}
		}

		Object object = view.getTag();
		if (object instanceof ContentItem) {
			fragment.processContent((ContentItem) object);
		}
	}
}
