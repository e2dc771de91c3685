package jp.co.ixvano.ebook.fragments;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.ixvano.ebook.EbookUtil;

/**
 * 本棚のWebView用WebViewClient
 */
class BookShelfWebViewClient extends WebViewClient {
	/** フラグメントへの参照 */
	final BookShelfMainFragment fragment;

	/**
	 * コンストラクタ
	 * @param fragment フラグメント
	 */
	BookShelfWebViewClient(BookShelfMainFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * リンクをタップした際に呼び出される
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link gets the common app parameters and opens in the browser. Returning true stops
		// this WebView from loading it.
		Uri.Builder builder = EbookUtil.appendSessionParams(fragment.getActivity(), Uri.parse(url).buildUpon());
		EbookUtil.openBrowser(fragment.getActivity(), builder.build());
		return true;
	}
}
