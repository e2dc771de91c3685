/*
 * Help screen that loads a bundled HTML page into a full-screen WebView with both scrollbars
 * hidden.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * ヘルプ画面
 */
public class CustomHelpActivity extends Activity {

	/**
	 * android_asset URLs are served from the app's assets folder, so this loads help/index.html
	 * packaged with the app.
	 */
	public final String HELP_PAGE_URL = "file:///android_asset/help/index.html";

	private WebView		mWebView;

	/**
	 * ヘルプアクティビティの初期化処理
	 * HTMLページの取得処理を表す。
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ブラウザーインスタンス化
		mWebView = new WebView(this);
		// Only the scrollbar drawing is hidden; the page can still be scrolled.
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		// 指定URLへロード
		mWebView.loadUrl(HELP_PAGE_URL);

		// 画面表示
		setContentView(mWebView);
	}

}
