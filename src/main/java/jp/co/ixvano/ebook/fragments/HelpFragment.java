/*
 * Shows a help page from the app's bundled assets in a WebView, chosen by screen size and by the
 * caller and content format given in the arguments. Pages call back through a JavaScript object
 * named HelpPage to close the help or to open the tips or newcomer pages in a browser. Back keys
 * go through helpKeycodeBack, which returns to the start page rather than stepping through the
 * history. The WebView state is saved and restored across recreation.
 */
package jp.co.ixvano.ebook.fragments;

import jp.co.ixvano.ebook.EbookUtil;

import android.webkit.JavascriptInterface;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.util.DebugLog;

public class HelpFragment extends Fragment {
	private static final String TAG = "HelpFragment";
	
	/**
	 * Base location of the help pages inside the app's assets; getStartUrl appends a screen-size
	 * folder and a page name to it.
	 */
	private static final String PATH = "file:///android_asset/help/";
	public static final int HELP_DEFAULT = 0;
	public static final int HELP_FROM_BOOKMARK = 1;

	/**
	 * Name under which pages see HelpPageCallback; it is added again after restoreState.
	 */
	private static final String CLOSE_INTERFACE_NAME = "HelpPage";
	private int mFormat;
	int mFrom;
	WebView mWebView;
	String mStartUrl;
	boolean isErrorHistory = false;

	/**
	 * Reads the format and the caller. Without arguments both stay 0, which selects HELP_DEFAULT
	 * and the default page for the screen size.
	 */
	@Override
	public void onCreate(final Bundle outState) {
		super.onCreate(outState);
		final Bundle args = getArguments();
		if (args != null) {
			mFormat = args.getInt(ExtraKeys.CONTENT_FORMAT);
			mFrom = args.getInt(ExtraKeys.SETTING_FROM);
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
	    WebView helpContents = (WebView) inflater.inflate(R.layout.simple_webview, null);
		// JavaScript must be enabled for the pages to reach the HelpPage methods.
		helpContents.getSettings().setJavaScriptEnabled(true);
		helpContents.addJavascriptInterface(new HelpPageCallback(
				HelpFragment.this), CLOSE_INTERFACE_NAME);

		helpContents.getSettings().setUseWideViewPort(true);
		helpContents.getSettings().setLoadWithOverviewMode(true);
		
		helpContents.setVerticalScrollbarOverlay(true);
		helpContents.getSettings().setBuiltInZoomControls(true);
		helpContents.getSettings().setSupportZoom(true);
		return helpContents;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getStartUrl();
		mWebView = (WebView) view.findViewById(R.id.webview);
		// On recreation, the saved WebView state is restored instead of loading the start page.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
			mWebView.addJavascriptInterface(new HelpPageCallback(
					HelpFragment.this), CLOSE_INTERFACE_NAME);
		} else {
			mWebView.clearHistory();
			mWebView.loadUrl(mStartUrl);
		}
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);

		mWebView.setWebViewClient(new HelpWebViewClient(this));

		mWebView.setOnKeyListener(new HelpKeyListener(this));

		// Sets the action bar of either launcher activity to mode 7; any other host is left alone.
		FragmentActivity parent = getActivity();
		if (parent.getClass().equals(EBookNormalLauncher.class)) {
			((EBookNormalLauncher) parent).getLauncherActionBar().setMode(7);
		} else if (parent.getClass().equals(EbookLauncher.class)) {
			((EbookLauncher) parent).getLauncherActionBar().setMode(7);
		}
	}

	/**
	 * Returns true only when there is history and the current page is not the start page; in that
	 * case the start page is reloaded and the history cleared. At the start page it returns false
	 * so the caller handles back. With no history it turns zoom off and returns false.
	 */
	public boolean helpKeycodeBack() {
		DebugLog.verbose(TAG, "[DEBUG3] helpKeycodeBack");
    	if (mWebView.canGoBack()) {
    		DebugLog.verbose(TAG, "[DEBUG3] setOnKeyListener onKeyDown mWebView.canGoBack()");
    		if (!mStartUrl.equals(mWebView.getUrl())) {
	       		mWebView.loadUrl(mStartUrl);
	       		mWebView.clearHistory();
	       		return true;
			}
    	} else {
    		mWebView.getSettings().setBuiltInZoomControls(false);
    		mWebView.getSettings().setSupportZoom(false);
    	}
    	return false;
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mWebView != null) {
			mWebView.saveState(outState);
		}
	}

	/**
	 * Builds the URL from PATH, then tab/help on large screens or sp/help otherwise, then a page
	 * suffix. For example, format 30 on a small screen gives sp/help_xmdf.html under PATH.
	 */
	private void getStartUrl() {
		if (EbookApplication.isLargeScreen()) {
			mStartUrl = PATH + "tab/help";
		} else {
			mStartUrl = PATH + "sp/help";
		}
		switch (mFrom) {
		// When called from the bookmark, every screen size gets the _common4 page.
		case HelpFragment.HELP_FROM_BOOKMARK:
			if (EbookApplication.isLargeScreen()) {
				if (Build.VERSION.SDK_INT > 15){
					mStartUrl += "_common4.html";
				} else {
					mStartUrl += "_common4.html";
				}
			} else {
			    mStartUrl += "_common4.html";
			}
			break;
		default:
			// Formats 11, 20 and 21 share the dotbook page, and large screens use the page name
			// ending in 1. Unlisted formats get _common1 on large screens or _no_internal_link on
			// small ones.
			switch (mFormat) {
			case 10:
				if (EbookApplication.isLargeScreen()) {
					if (Build.VERSION.SDK_INT > 15){
						mStartUrl += "_epub1.html";
					} else {
						mStartUrl += "_epub1.html";
					}
				} else {
				    mStartUrl += "_epub.html";
				}
				break;
			case 11:
			case 20:
			case 21:
				if (EbookApplication.isLargeScreen()) {
					if (Build.VERSION.SDK_INT > 15){
						mStartUrl += "_dotbook1.html";
					} else {
						mStartUrl += "_dotbook1.html";
					}
				} else {
				    mStartUrl += "_dotbook.html";
				}
				break;
			case 30:
				if (EbookApplication.isLargeScreen()) {
					if (Build.VERSION.SDK_INT > 15){
						mStartUrl += "_xmdf1.html";
					} else {
						mStartUrl += "_xmdf1.html";
					}
				} else {
				    mStartUrl += "_xmdf.html";
				}
				break;
			case 40:
				if (EbookApplication.isLargeScreen()) {
					if (Build.VERSION.SDK_INT > 15){
						mStartUrl += "_bs1.html";
					} else {
						mStartUrl += "_bs1.html";
					}
				} else {
				    mStartUrl += "_bs.html";
				}
				break;
				
			case 41:
                if (EbookApplication.isLargeScreen()) {
                    if (Build.VERSION.SDK_INT > 15){
                        mStartUrl += "_bs_hybrid1.html";
                    } else {
                        mStartUrl += "_bs_hybrid1.html";
                    }
                } else {
                    mStartUrl += "_bs_hybrid.html";
                }
                break;
			default:
				if (EbookApplication.isLargeScreen()) {
					if (Build.VERSION.SDK_INT > 15){
						mStartUrl += "_common1.html";
					} else {
						mStartUrl += "_common1.html";
					}
				} else {
				    mStartUrl += "_no_internal_link.html";
				}
				break;
			}
			break;
		}
	}

    /**
     * Called from page JavaScript, whose calls do not arrive on the UI thread, so close posts a
     * HelpCloseRunnable to the UI thread.
     */
    public static final class HelpPageCallback {
        final HelpFragment helpFragment;

        public HelpPageCallback(final HelpFragment helpFragment) {
            this.helpFragment = helpFragment;
        }

        @JavascriptInterface
        public void close() {
            helpFragment.getActivity().runOnUiThread(new HelpCloseRunnable(this));
        }

        @JavascriptInterface
        public void callTipsAndTricks() {
            final FragmentActivity activity = helpFragment.getActivity();
            EbookUtil.openBrowser(helpFragment.getActivity(),
                    EbookUtil.getTipsAndTricksUri(activity));
        }

        @JavascriptInterface
        public void callMoreHelp() {
            final FragmentActivity activity = helpFragment.getActivity();
            EbookUtil.openBrowser(helpFragment.getActivity(),
                    EbookUtil.getNewcomerInformationUri(activity));
        }
    }
}
