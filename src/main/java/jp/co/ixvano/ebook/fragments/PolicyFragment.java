/*
 * Shows the policy page from the app's assets in a PolicyWebView, with the accept button disabled
 * at first. The button is handed to the web view's listener and gets its own click listener. A
 * back press closes the whole activity.
 */
package jp.co.ixvano.ebook.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import jp.co.ixvano.ebook.R;

public class PolicyFragment extends Fragment {
	@SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.policy_screen,null);
		final Button button = (Button)v.findViewById(R.id.button);
		button.setOnClickListener(new PolicyAcceptClickListener(this));
		button.setEnabled(false);
		// The web view is built in code and given a listener that holds the button, so its load
		// and scroll events can reach the button.
		WebView web = new PolicyWebView(getActivity(), new PolicyButtonListener(this, button));
		web.loadUrl("file:///android_asset/policy/policy.html");

		// Placed into the layout's container, filling it in both directions.
		ViewGroup w = (ViewGroup) v.findViewById(R.id.webview);
		w.addView(web, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		return v;
	}
	
	/**
	 * Closes the activity instead of returning to an earlier screen; true reports the press as
	 * consumed.
	 */
	public boolean onBackPressed() {
		
		// back on the policy screen finishes the activity
		final FragmentActivity activity = getActivity();
        activity.finish();
		return true;
	}
}
