/*
 * Builds the same contents and bookmarks FragmentTabHost as ViewerMenuMoveFragment, but as a plain
 * child fragment whose whole view is the tab host. It removes tab dividers and reports tab changes
 * to MoveTabFragmentTabChangeListener. updateIndexAndBookmark refreshes whichever tab fragments
 * are attached. When its view is destroyed, it finds the fragment tagged "frag_viewer_menu" in the
 * activity's manager and has that fragment's button child refresh the bookmark button for the
 * current page.
 */
package jp.co.ixvano.ebook.viewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;

/**
 * ビューアのメニュー＞移動画面のタブ部分を表示するフラグメントです.
 */
public class ViewerMenuMoveTabFragment extends Fragment {
    private static final String TAG = "ViewerMenuMoveTabFragment";

    private FragmentTabHost mTabHost;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Inflated first so it can still be returned, with no tabs, when no child manager is
        // available.
        mTabHost = (FragmentTabHost) inflater.inflate(R.layout.viewer_menu_tab_screen, null);

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return mTabHost;
        }

        // Tab contents are placed in the container with id viewer_menu_content.
        mTabHost.setup(getActivity(), fragmentManager, R.id.viewer_menu_content);
        // A null drawable removes the dividers between tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);

        final TextView indexTab = (TextView) inflater.inflate(R.layout.viewer_menu_tab, null);
        indexTab.setText(R.string.menu_move_tab_index);
        final TextView bookmarkTab = (TextView) inflater.inflate(R.layout.viewer_menu_tab, null);
        bookmarkTab.setText(R.string.bookmark);

        // These tag strings are also used to find the tab fragments in updateIndexAndBookmark.
        TabHost.TabSpec indexTabSpec = mTabHost.newTabSpec("frag_viewer_index_list").setIndicator(indexTab);
        TabHost.TabSpec bookmarkTabSpec =
                mTabHost.newTabSpec("frag_viewer_bookmark_list").setIndicator(bookmarkTab);

        mTabHost.addTab(indexTabSpec, ViewerMenuIndexFragment.class, null);
        mTabHost.addTab(bookmarkTabSpec, ViewerMenuBookmarkFragment.class, null);
        mTabHost.setOnTabChangedListener(new MoveTabFragmentTabChangeListener(this));
        // Uses the same preference key as ViewerMenuMoveFragment, and falls back to 0, the
        // contents tab, when nothing is stored.
        mTabHost.setCurrentTab(PreferenceStore.getInt("viewer_move_current_tab", 0));

        return mTabHost;
    }

    /**
     * 画面を更新します.
     */
    public void updateIndexAndBookmark() {

        FragmentManager fragmentManager = getChildFragmentManager();

        if (fragmentManager == null) {
            return;
        }

        // A tab fragment that the host has not attached yet is skipped.
        ViewerMenuIndexFragment indexFragment =
                (ViewerMenuIndexFragment) fragmentManager.findFragmentByTag("frag_viewer_index_list");
        if (indexFragment != null) {
            indexFragment.updateIndex();
        }

        ViewerMenuBookmarkFragment bookmarkFragment =
                (ViewerMenuBookmarkFragment) fragmentManager.findFragmentByTag("frag_viewer_bookmark_list");
        if (bookmarkFragment != null) {
            bookmarkFragment.updateBookmark();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTabHost = null;

        // getActivity() is null once the fragment is detached, and then the refresh is skipped.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager baseFragmentManager = activity.getSupportFragmentManager();
            if (baseFragmentManager != null) {
                if (baseFragmentManager == null) {
                    return;
                }

                // Goes through the menu fragment's child manager to reach its button fragment, so
                // the bookmark button matches the current page when these tabs close.
                Fragment fragment = baseFragmentManager.findFragmentByTag("frag_viewer_menu");

                if (fragment != null) {

                    FragmentManager fragmentManager = fragment.getChildFragmentManager();
                    if (fragmentManager != null) {
                        ViewerMenuDefaultFragment defaultFrag =
                                (ViewerMenuDefaultFragment) fragmentManager
                                        .findFragmentByTag("frag_viewer_menu_buttons");
                        defaultFrag.updateBookmarkButtonForCurrentPage();
                    }
                }
            }
        }
    }

}
