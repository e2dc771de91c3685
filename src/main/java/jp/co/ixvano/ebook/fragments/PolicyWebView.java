/*
 * Web view for the policy page that calls its Listener's onWatchAll whenever a scroll change
 * leaves no content below the visible area. A handler and a poller runnable are kept as fields,
 * and pending posts are removed when the view leaves its window.
 */
package jp.co.ixvano.ebook.fragments;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

/* WebView that reports when its page has been scrolled to the bottom. */
class PolicyWebView extends WebView {
	/**
	 * Callbacks to the owner: onWatchAll is sent from onScrollChanged; onLoadFinish is part of the
	 * interface.
	 */
	public interface Listener {
		void onLoadFinish();
		void onWatchAll();
	}
	
	/* package */ Listener listener = null;
	final Handler handler = new Handler();
	final Runnable watchRunnable = new PolicyWebViewPoller(this);
	
	public PolicyWebView(Context context,
	        Listener listener) {
		super(context);
		this.listener = listener;
		this.setHorizontalScrollBarEnabled(false);
		this.setWebViewClient(new PolicyWebViewClient(this, context));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops any pending watchRunnable posts so the poller does not run after the view has left
		// the window.
		handler.removeCallbacks(watchRunnable);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Checked on every scroll change, so onWatchAll can fire many times once the bottom is
		// reached.
		if (!hasMoreBelow()) {
			listener.onWatchAll();
		}
	}

	/**
	 * max is scroll range minus visible extent. A max of 0 counts as nothing below, and one pixel
	 * of slack counts as the bottom, e.g. pos 999 with max 1000 gives false.
	 */
	public boolean hasMoreBelow() {
		int pos = computeVerticalScrollOffset();
		int max = computeVerticalScrollRange() - computeVerticalScrollExtent();
		
		return max != 0 && pos < max - 1;
	}
}
