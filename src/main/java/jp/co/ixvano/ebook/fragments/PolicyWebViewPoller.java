/*
 * Checks every 100 ms whether the policy WebView has content left below. Once it doesn't, it
 * notifies the listener a single time and stops reposting.
 */
package jp.co.ixvano.ebook.fragments;

/**
 * 規約同意画面のWebView用、定期的にスクロール位置をチェックするための処理
 */
class PolicyWebViewPoller implements Runnable {
	/** 参照するWebView */
	final PolicyWebView webView;

	/**
	 * コンストラクタ
	 * @param webView 参照するWebView
	 */
	PolicyWebViewPoller(PolicyWebView webView) {
		this.webView = webView;
	}

	/**
	 * スクロール位置チェックを行い、リスナーに通知する
	 */
	@Override
	public void run() {
		if (webView.hasMoreBelow() == false) {
			webView.listener.onWatchAll();
		} else {
			webView.handler.postDelayed(this, 100L);
		}
	}
}
