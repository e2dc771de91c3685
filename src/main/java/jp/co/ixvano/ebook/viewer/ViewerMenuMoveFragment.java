/*
 * Full-screen dialog for the viewer's move menu: an ActionBar above a FragmentTabHost with two
 * tabs. The contents tab is a ViewerMenuIndexFragment and the bookmarks tab a
 * ViewerMenuBookmarkFragment, both placed in the child fragment manager under the tags that
 * updateIndexAndBookmark uses to find them. The first tab shown comes from the PreferenceStore key
 * "viewer_move_current_tab", and tab changes go to MoveMenuTabChangeListener. The ActionBar is put
 * in mode 5 with the move-menu title, and its visibility is restored from saved state. Cancelling
 * the dialog is passed on to an optional listener set by the host.
 */
package jp.co.ixvano.ebook.viewer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.widget.ActionBar;
import jp.co.ixvano.ebook.widget.ActionBarListener;

/**
 * ビューアのメニュー＞移動画面を表示するフラグメントです.
 */
public class ViewerMenuMoveFragment extends DialogFragment {
    private static final String TAG = "ViewerMenuMoveFragment";
    /** ActionBar. */
    private ActionBar mActionBar;
    /** タイトル. */
    private String mTitle;
    /** ActionBarのClickListener. */
    private ActionBarListener mOnActionBarClickListener;

    private FragmentTabHost mTabHost;

    /**
     * Read back in onViewCreated. A missing key gives 0, which is View.VISIBLE.
     */
    private static final String KEY_ACTIONBAR_VISIBILITY = "ViewerMenu.actionbar_visible";

    private DialogInterface.OnCancelListener mCancelListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        EbookUtil.setupFullscreenDialog(getDialog());

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.viewer_move, null);
        // ContentArea
        FrameLayout contentFrame = (FrameLayout) view.findViewById(R.id.viewer_menu_content);

        FragmentManager fragmentManager = getChildFragmentManager();

        // Without a child manager the tabs are not built and the bare layout is returned.
        if (fragmentManager == null) {
            return view;
        }

        mTabHost = (FragmentTabHost) inflater.inflate(R.layout.viewer_menu_tab_screen, null);
        // Tab contents are placed in the container with id viewer_menu.
        mTabHost.setup(getActivity(), fragmentManager, R.id.viewer_menu);

        final TextView indexTab = (TextView) inflater.inflate(R.layout.viewer_menu_tab, null);
        indexTab.setText(R.string.menu_move_tab_index);
        final TextView bookmarkTab = (TextView) inflater.inflate(R.layout.viewer_menu_tab, null);
        bookmarkTab.setText(R.string.bookmark);

        // Tab tags also serve as fragment tags, so updateIndexAndBookmark can find the tab
        // fragments by these strings.
        TabHost.TabSpec indexTabSpec = mTabHost.newTabSpec("frag_viewer_index_list").setIndicator(indexTab);
        TabHost.TabSpec bookmarkTabSpec =
                mTabHost.newTabSpec("frag_viewer_bookmark_list").setIndicator(bookmarkTab);

        mTabHost.addTab(indexTabSpec, ViewerMenuIndexFragment.class, null);
        mTabHost.addTab(bookmarkTabSpec, ViewerMenuBookmarkFragment.class, null);
        mTabHost.setOnTabChangedListener(new MoveMenuTabChangeListener(this));
        // Index 0, the contents tab, is used when nothing is stored. The listener is attached
        // first, so switching to a stored nonzero tab also notifies MoveMenuTabChangeListener.
        mTabHost.setCurrentTab(PreferenceStore.getInt("viewer_move_current_tab", 0));

        contentFrame.addView(mTabHost);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is read before setupActionBar so that mode 5 can show it.
        mTitle = getResources().getString(R.string.menu_move);

        mActionBar = (ActionBar) view.findViewById(R.id.move_action_bar);
        // Called on every creation, so mode 5 and the title are applied again after recreation.
        setupActionBar(5);

        // 再生成時の引き継ぎ
        if (savedInstanceState != null && mActionBar != null) {
            // Missing key reads as 0, View.VISIBLE.
            int visibleState = savedInstanceState.getInt(KEY_ACTIONBAR_VISIBILITY);
            mActionBar.setVisibility(visibleState);
            mActionBar.setTitleText(mTitle);
        }
    }

    /**
     * Actionbarを設定します.
     * 
     * @param id
     *            ActionBarのモード
     */
    public void setupActionBar(final int id) {
        if (mActionBar != null) {
            mActionBar.setMode(id);
            mActionBar.setOnActionBarClickListener(mOnActionBarClickListener);
            if (id == 5) {
                mActionBar.setTitleText(mTitle);
            }
        }
    }

    /**
     * Stored so that setupActionBar can apply it once the ActionBar exists.
     */
    public void setOnActionBarClickListener(final ActionBarListener listener) {
        mOnActionBarClickListener = listener;
        if (mActionBar != null) {
            mActionBar.setOnActionBarClickListener(mOnActionBarClickListener);
        }
    }

    /**
     * 画面を更新します.
     */
    public void updateIndexAndBookmark() {

        FragmentManager fragmentManager = getChildFragmentManager();

        if (fragmentManager == null) {
            return;
        }

        // A tab fragment exists only after the tab host has attached it; a missing one is skipped.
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
        // Drops the reference to the destroyed view hierarchy.
        mTabHost = null;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // The host's listener is optional and runs after the default cancel handling.
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
    }

    public void setOnCancelListener(final DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
    }
}
