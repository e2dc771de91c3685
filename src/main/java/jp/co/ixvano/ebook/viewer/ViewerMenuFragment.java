/*
 * Hosts the viewer's menu dialog, made of an ActionBar and a child ViewerMenuDefaultFragment that
 * holds the page slider and buttons under the tag "frag_viewer_menu_buttons". The host passes the
 * page numbers and title through the constructor and the writing direction through the arguments
 * Bundle. onCreate must run before showButtonArea or any lookup, because it sets the child
 * fragment manager. The ActionBar's title, visibility and mode are saved in onSaveInstanceState
 * and restored in onViewCreated. The other public methods forward page, direction and undo changes
 * to the child fragment, and they do nothing while that fragment is not attached.
 */
package jp.co.ixvano.ebook.viewer;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.widget.ActionBar;
import jp.co.ixvano.ebook.widget.ActionBarListener;

/**
 * ビューアのメニュー画面を表示するフラグメントです.
 */
public class ViewerMenuFragment extends DialogFragment {
    private static final String TAG = "ViewerMenuFragment";
    /**
     * Bundle keys for the ActionBar state kept across recreation. onSaveInstanceState writes them
     * and onViewCreated reads them back.
     */
    private static final String KEY_ACTIONBAR_TITLE = "ViewerMenu.title";
    private static final String KEY_ACTIONBAR_VISIBILITY = "ViewerMenu.actionbar_visible";
    private static final String KEY_ACTIONBAR_MODE = "ViewerMenu.actionbar_mode";
    /** 現在のページ. */
    private int mCurrentPage = 0;
    /** ページ総数. */
    private int mTotalPage = 0;
    /** 作品名. */
    private String mTitle = null;
    /** 縦書き/横書き設定. */
    private int mWritingDirection = 0;
    /** ActionBar. */
    private ActionBar mActionBar;
    /** ActionBarのClickListener. */
    private ActionBarListener mOnActionBarClickListener;
    /** フラグメントマネージャ. */
    private FragmentManager mFragmentManager;

    /**
     * Constructor.
     */
    public ViewerMenuFragment() {
        // Empty
    }

    /**
     * Constructor.
     * 
     * @param currentPage
     *            現在のページ
     * @param totalPage
     *            総ページ数
     * @param title
     *            タイトル
     */
    public ViewerMenuFragment(final int currentPage, final int totalPage, final String title) {
        // These values are only held here and reach the slider when showButtonArea creates the
        // child fragment. When the framework re-creates this fragment it uses the empty
        // constructor, so the page fields stay at 0.
        mCurrentPage = currentPage;
        mTotalPage = totalPage;
        mTitle = title;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button fragment lives in this child manager. Every tag lookup below depends on this
        // field, so those methods must not run before onCreate.
        mFragmentManager = getChildFragmentManager();

        Bundle fragArgs = getArguments();
        if (fragArgs != null) {
            // Falls back to 0 when the key is missing. changeWritingDirection compares against
            // this value, and any nonzero value inverts the slider.
            mWritingDirection = fragArgs.getInt(ExtraKeys.DIRECTION, 0);
        }
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viewer_menu, null);
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation. After recreation the existing child is found by its tag and
        // shown rather than replaced.
        showButtonArea();

        mActionBar = (ActionBar) view.findViewById(R.id.menu_action_bar);

        // デフォルトのActionBarモードに変更
        if (savedInstanceState == null) {
            // On a fresh start the bar uses mode 2, which also puts mTitle into the title text.
            setupActionBar(2);
        }

        // 再生成時の引き継ぎ
        if (savedInstanceState != null && mActionBar != null) {
            // Missing keys read as 0. For example, if there was no ActionBar at save time, the
            // mode comes back as 0 while the visibility was stored as GONE.
            int mode = savedInstanceState.getInt(KEY_ACTIONBAR_MODE);
            setupActionBar(mode);
            int visibleState = savedInstanceState.getInt(KEY_ACTIONBAR_VISIBILITY);
            mActionBar.setVisibility(visibleState);
            // The title is restored only after setupActionBar has already applied the old mTitle,
            // so for mode 2 the saved title is applied again below.
            mTitle = savedInstanceState.getString(KEY_ACTIONBAR_TITLE);
            if (mode == 2) {
                mActionBar.setTitleText(mTitle);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // ActionBarのデータを退避
        outState.putString(KEY_ACTIONBAR_TITLE, mTitle);
        // GONE is stored when no ActionBar exists, so the restored bar is hidden.
        int visibility = mActionBar == null ? View.GONE : mActionBar.getVisibility();
        outState.putInt(KEY_ACTIONBAR_VISIBILITY, visibility);
        if (mActionBar != null) {
            outState.putInt(KEY_ACTIONBAR_MODE, mActionBar.getMode());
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
            // Mode 5 is skipped on large screens and the bar keeps its current mode, but the
            // listener and title steps below still run.
            if (id != 5 || !EbookApplication.isLargeScreen()) {
                mActionBar.setMode(id);
            }
            // Applied again on every mode change. It may still be null if
            // setOnActionBarClickListener has not been called.
            mActionBar.setOnActionBarClickListener(mOnActionBarClickListener);
            if (id == 2) {
                mActionBar.setTitleText(mTitle);
            }
        }
    }

    /**
     * Actionbarの表示・非表示を設定します.
     * 
     * @param visibility
     *            {@link android.view.View#VISIBLE}または{@link android.view.View#GONE}
     */
    public void setupActionVisibility(final int visibility) {
        if (mActionBar != null) {
            mActionBar.setVisibility(visibility);
        }
    }

    /**
     * ボタンの領域を表示します.
     */
    public void showButtonArea() {
        ViewerMenuDefaultFragment buttonFragment =
                (ViewerMenuDefaultFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu_buttons");

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // The child is created only once. It gets the page fields, plus this fragment's arguments
        // (or a new Bundle) with DIRECTION overwritten by mWritingDirection.
        if (buttonFragment == null) {
            ViewerMenuDefaultFragment defaultFragment =
                    new ViewerMenuDefaultFragment(mCurrentPage, mTotalPage);
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putInt(ExtraKeys.DIRECTION, mWritingDirection);
            defaultFragment.setArguments(args);
            ft.replace(R.id.viewer_menu_content, defaultFragment, "frag_viewer_menu_buttons");
        } else {
            ft.show(buttonFragment);
        }

        // commit() is asynchronous, so a tag lookup right after the first call can still find no
        // fragment.
        ft.commit();
    }

    /**
     * 現在のページを返します.
     * 
     * @return 現在のページ
     */
    public int getCurrentPage() {
        ViewerMenuDefaultFragment pBar =
                (ViewerMenuDefaultFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu_buttons");
        if (pBar != null) {
            return pBar.getCurrentPage();
        }
        // -1 means the button fragment is not attached. It is not a page number.
        return -1;
    }

    /**
     * ActionBarのClickListenerを設定します.
     * 
     * @param listener
     *            {@link ActionBarListener}
     */
    public void setOnActionBarClickListener(final ActionBarListener listener) {
        // Stored so that a later setupActionBar call applies it again, even if the ActionBar is
        // not bound yet.
        mOnActionBarClickListener = listener;
        if (mActionBar != null) {
            mActionBar.setOnActionBarClickListener(mOnActionBarClickListener);
        }
    }

    /**
     * ActionBarのmodeを変更します.
     */
    public void changeActionBarMode(final int mode) {
        // Unlike setupActionBar, this applies mode 5 on large screens too and changes neither the
        // listener nor the title.
        if (mActionBar != null) {
            mActionBar.setMode(mode);
        }
    }

    /**
     * ページスライダを書き換えます.
     * 
     * @param currentPage
     *            現在のページ
     */
    public void updatePageSlider(final int currentPage) {
        ViewerMenuDefaultFragment pBar =
                (ViewerMenuDefaultFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu_buttons");
        if (pBar != null) {
            pBar.setCurrentPage(currentPage);
        }
    }

    /**
     * ページスライダを書き換えます.
     * 
     * @param currentPage
     *            現在のページ
     * @param totalPage
     *            総ページ数
     */
    public void updatePageSlider(final int currentPage, final int totalPage) {
        ViewerMenuDefaultFragment pBar =
                (ViewerMenuDefaultFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu_buttons");
        if (pBar != null) {
            // The maximum is updated before the current page, so the new page is set against the
            // new total.
            pBar.setMaxPage(totalPage);
            pBar.setCurrentPage(currentPage);
        }
    }

    /**
     * 縦書き・横書きを変更します.
     * 
     * @param direction
     *            書字方向
     */
    public void changeWritingDirection(final int direction) {
        // Does nothing when the direction is unchanged. Otherwise the field is updated even
        // without a child fragment; 0 gives a normal slider and any other value inverts it.
        if (direction != mWritingDirection) {
            mWritingDirection = direction;
            ViewerMenuDefaultFragment pBar =
                    (ViewerMenuDefaultFragment) mFragmentManager
                            .findFragmentByTag("frag_viewer_menu_buttons");
            if (pBar != null) {
                pBar.setPageSliderInverse(mWritingDirection != 0);
            }
        }
    }

    /**
     * Undoボタンの状態を設定します.
     * 
     * @param enabled
     *            true:undo可能 / false:undo不可
     */
    public void changeUndo(final boolean enabled) {
        ViewerMenuDefaultFragment bFrag =
                (ViewerMenuDefaultFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu_buttons");
        if (bFrag != null) {
            // If the button fragment is missing, the undo state is not applied anywhere.
            bFrag.changeUndo(enabled);
        }
    }
}
