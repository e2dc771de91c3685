/*
 * Opens the title's detail page in a browser, using a URI that EbookUtil builds from the title id
 * and the first item's content id.
 */
package jp.co.ixvano.ebook.fragments;

import android.net.Uri;
import android.view.View;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.log.Logger;

class ContentOpenClickListener implements View.OnClickListener {
	final ContentsDetailFragment fragment;

	ContentOpenClickListener(ContentsDetailFragment f) {
		fragment= f;
	}

	@Override
	public void onClick(View v) {
		// Stays empty when the title has no items or reading the first one throws, and the URI is
		// still built with it.
		String contentId = "";
		try {
			if (fragment.mTitleInfo.getItems().size()>0) {
				contentId = ((ContentItem) fragment.mTitleInfo.getItems().get(0)).contentId;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		Uri uri = EbookUtil.getDetailUri(fragment.getActivity(), fragment.mTitleInfo.titleId, contentId);
		EbookUtil.openBrowser(fragment.getActivity(), uri);
	}
}
