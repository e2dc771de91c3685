/*
 * Keeps the policy WebView on its own page: every link is handed to an external viewer. When a
 * page finishes loading, it notifies the listener and starts the scroll poller after 100 ms.
 */
package jp.co.ixvano.ebook.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 規約同意画面のWebView用、WebViewClient
 */
class PolicyWebViewClient extends WebViewClient {
	/** 参照するWebView */
	final PolicyWebView webView;

	/** コンテキスト */
	final Context context;

	/**
	 * コンストラクタ
	 * @param webView 参照するWebView
	 * @param context コンテキスト
	 */
	PolicyWebViewClient(PolicyWebView webView, Context context) {
		this.webView = webView;
		this.context = context;
	}

	/**
	 * URLロード時、外部ブラウザで開くようにする
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
		// stopLoading together with returning true keeps the WebView on the policy page.
		view.stopLoading();

		return true;
	}

	/**
	 * ページロード完了時に呼び出される
	 */
	@Override
	public void onPageFinished(WebView v, String url) {
		webView.listener.onLoadFinish();
		// Starts PolicyWebViewPoller, which reposts itself until no content remains below.
		webView.handler.postDelayed(webView.watchRunnable, 100);
	}
}
