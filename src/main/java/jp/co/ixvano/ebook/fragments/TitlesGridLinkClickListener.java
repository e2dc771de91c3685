/*
 * When the link is clicked, opens in a browser the top URI that EbookUtil returns for the titles
 * grid's activity.
 */
package jp.co.ixvano.ebook.fragments;

import android.net.Uri;
import android.view.View;

import jp.co.ixvano.ebook.EbookUtil;

class TitlesGridLinkClickListener implements View.OnClickListener
{
	final TitlesGridFragment titlesGridFragment;

	TitlesGridLinkClickListener(TitlesGridFragment titlesGridFragment)
	{
		this.titlesGridFragment = titlesGridFragment;
	}

	public void onClick(View v)
	{
		Uri uri = EbookUtil.getTopUri(titlesGridFragment.getActivity());
		EbookUtil.openBrowser(titlesGridFragment.getActivity(), uri);
	}
}
