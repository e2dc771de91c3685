/*
 * Click handler that passes a tap on to the hosting activity's back handling, so the button acts
 * like the system back key.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

class BackClickListener2 implements android.view.View.OnClickListener {
    final DownloadAllListFragment fragment;

    BackClickListener2(DownloadAllListFragment downloadAllHistoryListFragment) {
        fragment = downloadAllHistoryListFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }
}
