package jp.co.ixvano.ebook.fragments;

import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import jp.co.ixvano.ebook.EbookUtil;

public final class HelpFragment$HelpPageCallback {
    final HelpFragment helpFragment;

    public HelpFragment$HelpPageCallback(final HelpFragment helpFragment) {
        this.helpFragment = helpFragment;
    }

    @JavascriptInterface
    public void close() {
        // View work must run on the UI thread, so the close is posted there.
        helpFragment.getActivity().runOnUiThread(new HelpCloseRunnable(this));
    }

    @JavascriptInterface
    public void callTipsAndTricks() {
        // Opens the tips address in the external browser.
        final FragmentActivity activity = helpFragment.getActivity();
        EbookUtil.openUriInBrowser(helpFragment.getActivity(),
                EbookUtil.buildTipsUri(activity));
    }

    @JavascriptInterface
    public void callMoreHelp() {
        final FragmentActivity activity = helpFragment.getActivity();
        EbookUtil.openUriInBrowser(helpFragment.getActivity(),
                EbookUtil.buildNewcomerUri(activity));
    }
}
