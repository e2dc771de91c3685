package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.ixvano.ebook.EbookUtil;

/**
 * Help pages stay in the WebView while they are bundled files; other links open in the browser.
 */
class HelpWebViewClient extends WebViewClient {
	final HelpFragment fragment;

	HelpWebViewClient(HelpFragment f) {
		fragment = f;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("file:")) {
			return false;
		}
		Activity activity = fragment.getActivity();
		if (activity != null) {
			EbookUtil.openBrowser(activity, Uri.parse(url));
		}
		return true;
	}
}
