package jp.co.ixvano.ebook.fragments;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.O;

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
		// Only links to the store's host get the common app parameters; every link opens in the
		// browser. Returning true stops this WebView from loading it.
		Uri uri = Uri.parse(url);
		Uri.Builder builder = uri.buildUpon();
		if (new O().getFourthString().equalsIgnoreCase(uri.getAuthority())) {
			builder = EbookUtil.appendSessionParams(fragment.getActivity(), builder);
		}
		EbookUtil.openBrowser(fragment.getActivity(), builder.build());
		return true;
	}
}
