/*
 * Opens or closes one group of the download-all list from a button tap. It then refreshes the
 * fragment's all-expanded state and mirrors that state on the launcher action bar's toggle.
 */
package jp.co.ixvano.ebook.fragments;

import android.view.View;

import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.widget.ActionBar;

class ExpandCollapseClickListener implements android.view.View.OnClickListener {
    final DownloadAllListFragment fragment;

    ExpandCollapseClickListener(DownloadAllListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must be a Long, or the cast throws; e.g. a tag of (3L << 32) | 5 gives
        // group 3.
        long posLong = ((Long) v.getTag()).longValue();
        // the group position is packed into the upper 32 bits of the tag
        int groupPos = (int) (posLong >> 32);
        if (fragment.mList.isGroupExpanded(groupPos)) {
            fragment.mList.collapseGroup(groupPos);
        } else {
            fragment.mList.expandGroup(groupPos);
        }
        // The status is refreshed before mIsExtendedAll is read for the action bar.
        fragment.updateExpColStatus();
        // The host activity must be an EbookLauncher; a null action bar is skipped.
        ActionBar actionBar = ((EbookLauncher) fragment
                .getActivity()).getLauncherActionBar();
        if (actionBar != null) {
            actionBar.setToggleState(fragment.mIsExtendedAll);
        }
    }
}
