/*
 * Hosts the bookshelf screen. It shows the user's titles either as a list or grid child fragment,
 * or as a detail overlay for one title, depending on whether a Bundle is passed to
 * showBookShelves. The shelf mode comes from saved state, from a stored preference ordinal, or
 * becomes DETAIL whenever a detail Bundle is shown. The fragment registers with the application's
 * EbookModel cache so that cache changes post a refresh, and it listens for the local
 * "start_viewer" broadcast while its view exists. Results from dialogs and screens arrive in
 * onActivityResult keyed by request code, and dialog tags queued through clearDialog are dismissed
 * on the next resume.
 */
package jp.co.ixvano.ebook.fragments;

import jp.co.ixvano.ebook.O;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixvano.ebook.ArgumentsProvider;
import jp.co.ixvano.ebook.ChangeListener;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookLauncher;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.LauncherScreen;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.BookshelfItemAdapter;
import jp.co.ixvano.ebook.DisplayMode;
import jp.co.ixvano.ebook.api.OneBookSyncTask;
import jp.co.ixvano.ebook.api.SyncMode;
import jp.co.ixvano.ebook.util.DateUtils2;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.widget.BookShelfGridView;
import jp.co.ixvano.ebook.widget.RecommendView;
import jp.co.ixvano.ebook.widget.SortBar;

/**
 * Implements ChangeListener so the shared EbookModel cache can call onChanged. It is added as a
 * listener in onViewCreated and removed in onDestroyView, so callbacks only arrive while a view
 * exists. The fields mBookShelfMode and mDetailBundle together decide which child fragment the
 * show methods build.
 */
public class BookShelfMainFragment extends Fragment implements ChangeListener {

    private static final String TAG = BookShelfMainFragment.class.getSimpleName();
    /** タイトル詳細画面再描画用Bundle */
    private static final String KEY_DETAIL_BUNDLE = "BookShelfMainFragment.detail_bundle";
    /**
     * Key under which mPendingRemoveDialog is written in onSaveInstanceState and read back in
     * onCreate, so queued dialog tags survive recreation.
     */
    private static final String KEY_REMOVE_PROGRESS = "BookShelfMainFragment.PendingRemoveProgress";

    /** 本棚ブロードキャスト受信用変数 */
    private BookShelfStartViewerReceiver mPlayContentReceiver;
    /** ブロードキャストマネージャ */
    android.support.v4.content.LocalBroadcastManager mBroadcastManager;

    /** 本棚のモード（リスト・グリッド・詳細） */
    BookShelfMode mBookShelfMode;
    /** タイトル詳細用Bundle */
    Bundle mDetailBundle;

    /**
     * Container of the banner WebView. showBookShelves shows it only in portrait with a non-empty
     * banner string, and onDestroyView detaches it from its parent.
     */
    RelativeLayout mBannerView;

    /**
     * Either found in the inflated layout by id or created as a header of the grid or list child
     * fragment. It can stay null, so every use checks it first.
     */
    private RecommendView mRecommend;
    /**
     * Reassigned by both show methods. It is taken from the layout when present; otherwise it is
     * inflated without a parent and added as a child fragment header.
     */
    private SortBar mSortBar;

    /**
     * Captured in onCreateView from EbookApplication.isLargeScreen and not updated on
     * configuration change.
     */
    private boolean mIsTabletLayout = false;
    /**
     * Refreshed in onConfigurationChanged. Together with mIsTabletLayout it makes showList build a
     * two-column grid instead of a list on a large screen in landscape.
     */
    private boolean mIsSrceenLandscape = false;
    /**
     * True from onPause until late in onResume, after pending dialogs have been handled.
     */
    boolean mIsPaused = false;
    /**
     * Tags of DialogFragments waiting to be dismissed. clearDialog adds them,
     * handlePendingRemoveDialog consumes them on resume, and they are saved under
     * KEY_REMOVE_PROGRESS.
     */
    private ArrayList mPendingRemoveDialog = new ArrayList<String>();

    /**
     * タイトルリストがクリックされた時に発火するリスナ
     */
    private AdapterView.OnItemClickListener mOnTitleClickListener = new BookShelfItemClickListener(this);

    /** 本棚のモード */
    public enum BookShelfMode {
        LIST,
        GRID,

        /** タイトル詳細 */
        DETAIL
    }

    /**
     * レコメンドのモード。
     */
    public enum RecommendMode {
        GL,
        SOFT
    }

    /**
     * Only restores the dialog tag queue; the shelf mode and detail Bundle are restored later in
     * onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the list written at the end of onSaveInstanceState under the same key.
        if(savedInstanceState != null) {
            // 保存済みのインスタンスからリストを復帰する
            mPendingRemoveDialog = savedInstanceState.getStringArrayList(KEY_REMOVE_PROGRESS);
        }
    }

    /**
     * Registers the broadcast receiver on every view creation, paired with the unregister in
     * onDestroyView. It also wires the banner WebView before showBookShelves may load content into
     * it.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.verbose(TAG,"onCreateView call");

        // 本棚アクティビティ起動のためのブロードキャストレシーバ登録
        IntentFilter intentFilter = new IntentFilter();
        // Only the "start_viewer" action reaches the receiver, which keeps a reference to this
        // fragment.
        intentFilter.addAction("start_viewer");
        mPlayContentReceiver = new BookShelfStartViewerReceiver(this);
        // Uses the application context's LocalBroadcastManager, so only broadcasts sent inside
        // this process are delivered.
        mBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());
        mBroadcastManager.registerReceiver(mPlayContentReceiver, intentFilter);

        // タブレットか画面の向きを取得する
        mIsTabletLayout = EbookApplication.isLargeScreen();
        // These two flags feed the choice between list and two-column grid in showList.
        mIsSrceenLandscape = EbookApplication.isLandscape(getActivity());

        // bannerに関する処理
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.bookshelf_main, null);
        // The layout is inflated with a null parent, hence the InflateParams suppression; the
        // banner container is looked up once and kept for later show and teardown.
        mBannerView = (RelativeLayout) view.findViewById(R.id.bookshelf_banner);
        
        WebView webView = (WebView)mBannerView.findViewById(R.id.webview);
        // The client is set before any loadDataWithBaseURL call in showBookShelves, so it sees the
        // first banner load.
        webView.setWebViewClient(new BookShelfWebViewClient(this));
        return view;
    }

    /**
     * Order matters: the detail Bundle and mode are restored first, then the shelf is drawn, then
     * the cache listener is added, and only then is the coverflow toggle set up on the drawn
     * views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLog.verbose(TAG, "onViewCreated call");
        super.onViewCreated(view, savedInstanceState);

        if(savedInstanceState == null) {
            // On first creation the fragment arguments decide the screen: null arguments give the
            // shelf, and non-null arguments open the detail overlay.
            mDetailBundle = getArguments();
        } else {
            // savedInstanceStateからのfragment復元とDetailBundleの復元
            mDetailBundle = savedInstanceState.getBundle(KEY_DETAIL_BUNDLE);
            // showBookShelves reassigns mBookShelfMode on both of its branches, so this restored
            // value is replaced by the call that follows.
            mBookShelfMode = (BookShelfMode)savedInstanceState.getSerializable(ExtraKeys.BOOKSHELF_MODE);
        }

        // 本棚を表示する
        showBookShelves(mDetailBundle);

        /** キャッシュにChangeListenerを登録（キャッシュが更新されたら本棚データをリフレッシュする） */
        EbookModel cache = ((EbookApplication)this.getActivity().getApplicationContext()).getCache();
        // Added after the first draw, so only later cache changes trigger onChanged and its
        // refresh runnable.
        cache.addChangeListener(this);

        // タブレット横向きの時のみ、coverflowの表示非表示処理を行う
        if(EbookApplication.isLargeScreen() && EbookApplication.isLandscape(getActivity())) {
            // The hide button and coverflow container exist only in the large-screen landscape
            // layout this branch is limited to.
            View btnView = view.findViewById(R.id.btn_hide_recommend);
            ViewGroup coverflow = (ViewGroup)view.findViewById(R.id.frag_market_recommendation);
            // The click listener gets the root view and the coverflow so it can toggle visibility
            // and column count itself.
            btnView.setOnClickListener(new BookShelfCoverflowClickListener(this, view, coverflow));

            // With the default false the coverflow is visible and the grid uses
            // bookshelf_column_count. When it is true the coverflow is gone, the button shows the
            // "on" drawable, and the grid switches to bookshelf_column_no_recommend_count columns.
            boolean removed = PreferenceStore.getBoolean(ExtraKeys.RECOMMEND_HIDDEN, false);
            View gridView = view.findViewById(R.id.bookshelf_grid);
            if (removed) {
                coverflow.setVisibility(ViewGroup.GONE);
                btnView.setBackgroundResource(R.drawable.coverflow_on);
                if(gridView != null && gridView instanceof BookShelfGridView) {
                    ((BookShelfGridView)gridView).setNumColumns(
                            getResources().getInteger(R.integer.bookshelf_column_no_recommend_count));
                }
            } else {
                coverflow.setVisibility(ViewGroup.VISIBLE);
                btnView.setBackgroundResource(R.drawable.coverflow_off);
                if(gridView != null && gridView instanceof BookShelfGridView) {
                    ((BookShelfGridView)gridView).setNumColumns(
                            getResources().getInteger(R.integer.bookshelf_column_count));
                }
            }
        }
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // RECOMMEND_HIDDEN_TEMP is written before the rebuild below.
        PreferenceStore.putBoolean(ExtraKeys.RECOMMEND_HIDDEN_TEMP, true);
        // Only orientation is refreshed; mIsTabletLayout keeps its onCreateView value.
        mIsSrceenLandscape = EbookApplication.isLandscape(getActivity());
        // Rebuilds with the current detail Bundle, so a shown detail stays shown and otherwise the
        // shelf is redrawn. updateAdapter then refreshes adapters, the sort bar, coverflow and
        // recommendations for the new orientation.
        showBookShelves(mDetailBundle);
        updateAdapter();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        // Marks the paused state before the framework pause runs.
        mIsPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queued dialogs are dismissed here while the fragment is resumed. DialogFragment.dismiss
        // after state has been saved throws IllegalStateException, which is why the tags are
        // queued instead of dismissed at once.
        handlePendingRemoveDialog();
        mIsPaused = false;
        android.support.v4.app.FragmentManager fragmentManager = getChildFragmentManager();
        if(fragmentManager != null) {
            // The "list_titles_fragment" tag can hold a TitlesListFragment or a
            // TitlesGridFragment, the latter being the two-column case from showList. That is why
            // the type is checked before taking the adapter. The GRID mode fragment uses another
            // tag and is not touched here.
            Fragment fragment = fragmentManager.findFragmentByTag("list_titles_fragment");
            if(fragment != null) {
                BookshelfItemAdapter adapter;
                if(fragment instanceof TitlesListFragment) {
                    adapter = ((TitlesListFragment)fragment).getListAdapter();
                } else {
                    adapter = ((TitlesGridFragment)fragment).getGridAdapter();
                }
                adapter.selectRecentItem(getActivity());
            }
            // Runs on every resume where a child FragmentManager exists, so the action bar matches
            // the current mode after returning from another screen.
            setActionBar();
        }
    }

    @Override
    public void onDestroyView() {
        /** ブロードキャストレシーバ解除 */
        mBroadcastManager.unregisterReceiver(mPlayContentReceiver);
        // Cleared after unregistering so the receiver and its fragment reference are not reused.
        mPlayContentReceiver = null;

        // 表示中のbannerを消す（MemoryLeak対応)
        if (mBannerView != null) {
            // The banner is removed from its parent and its children, including the WebView, are
            // removed, so the WebView no longer stays attached to this view tree.
            ViewParent parentView = mBannerView.getParent();
            if (parentView != null && parentView instanceof ViewGroup) {
                ((ViewGroup)parentView).removeView(mBannerView);

                // WebView破棄
                mBannerView.removeAllViews();
            }
        }

        // The framework teardown runs between banner cleanup and listener removal; getActivity is
        // still used afterwards to reach the cache.
        super.onDestroyView();

        /** キャッシュからChangeListenerをはずす */
        EbookModel cache = ((EbookApplication)this.getActivity().getApplicationContext()).getCache();
        // Matches the addChangeListener in onViewCreated, so onChanged stops firing once the view
        // is gone.
        cache.removeChangeListener(this);
    }

    /**
     *  バックスタックの先頭が本棚メイン画面の場合、アクションバーのモードをセットする.
     */
    private void setActionBar() {
        // Casts to EbookLauncher, so the hosting activity must be one.
        EbookLauncher activity = (EbookLauncher)getActivity();
        String backStackName = activity.getTopBackStackName();
        // The mode is only applied when this screen is on top, meaning either the top back stack
        // entry is named "BOOKSHELF_MAIN" or the back stack name is empty.
        if(backStackName.equals("BOOKSHELF_MAIN") || backStackName.length() == 0) {
            activity.getLauncherActionBar().setMode(getActionBarMode());
        }
    }

    /**
     * 現在のアクションバーのモードを返却する。
     * @return モードの値
     */
    public int getActionBarMode() {
        // Returns 1 only for DETAIL. LIST, GRID and a null mode all give 0.
        int mode;
        BookShelfMode shelfMode = getBookShelfMode();
        if (shelfMode != BookShelfMode.DETAIL) {
            mode = 0;
        } else {
            mode = 1;
        }
        return mode;
    }

    public void blinkNewItem() {
        // 強制更新フラグが立っている場合、新着作品マークを点滅させる
        EbookModel cache = ((EbookApplication)getActivity().getApplicationContext()).getCache();
        // Blinks only outside DETAIL and only when the cache's force-update flag is set. The flag
        // is then cleared, so each forced update blinks once. mSortBar must already be assigned,
        // which showGrid and showList do before calling this.
        if (!(mBookShelfMode == BookShelfMode.DETAIL ) && cache.isForceUpdate()) {
            mSortBar.blinkNewItem();
            cache.setForceUpdate(false);
        }
    }

    public void showBookShelves(Bundle bundle) {
        android.support.v4.app.FragmentActivity activity = getActivity();
        // Nothing is drawn while detached; the activity is needed for the cache, preferences and
        // child fragments.
        if (activity != null) {
            EbookModel cache = ((EbookApplication)getActivity().getApplicationContext()).getCache();

            if(bundle != null) {
                // BundleのCloneを保持
                mDetailBundle = new Bundle(bundle);

                View v = getView();
                View overlay = v.findViewById(R.id.frag_bookshelf_main_overlay);
                // The overlay holding the detail fragment is made visible; showGrid and showList
                // hide it again.
                overlay.setVisibility(View.VISIBLE);
                mBookShelfMode = BookShelfMode.DETAIL;
                showDetail(bundle);
            } else {
                mDetailBundle = null;
                // The default mode is LIST on phones and GRID on large screens when nothing is
                // stored yet.
                int defModeInt = BookShelfMode.LIST.ordinal();
                if(EbookApplication.isLargeScreen()) {
                    defModeInt = BookShelfMode.GRID.ordinal();
                }
                int modeInt = PreferenceStore.getInt(ExtraKeys.BOOKSHELF_MODE, defModeInt);
                // The stored int is used as an array index, so it must be 0 to 2. A stored 2
                // (DETAIL) reaches the switch default below and no list or grid is shown.
                mBookShelfMode = BookShelfMode.values()[modeInt];
                // webViewの表示判定
                if (mBannerView != null) {
                    String url = cache.getBannerUrl();
                    // The banner shows only for a non-null, non-empty value. That value is loaded
                    // as HTML markup, with the string from O as the base URL.
                    if (url != null && url.length() > 0) {
                        mBannerView.setVisibility(View.VISIBLE);
                        O nativeToken = new O();
                        String baseUrl = nativeToken.getFirstString();
                        // The display date is keyed per user, for example UserID "abc" gives the
                        // key "banner_dateabc".
                        String mBannerKey = "banner_date" + PreferenceStore.getString("UserID", "");
                        Date bannerDisplayDate = PreferenceStore.getDate(mBannerKey, null);
                        if (bannerDisplayDate != null) {
                            Date mResultDate = DateUtils2.addToDate(bannerDisplayDate, Calendar.MINUTE, 10);
                            Date mSystemDate = new Date();
                            mResultDate.after(mSystemDate);
                        }
                        // 端末が縦向きの場合、webViewを表示する
                        if(!EbookApplication.isLandscape(getActivity())) {
                            WebView webView = (WebView)mBannerView.findViewById(R.id.webview);
                            // The banner string is loaded as a page in portrait only. It is UTF-8
                            // text/html with no history URL.
                            webView.loadDataWithBaseURL(baseUrl, url, "text/html", "UTF-8",null);
                        } else {
                            // 端末を横向きにした場合、非表示
                            mBannerView.setVisibility(View.GONE);
                        }
                    } else {
                        mBannerView.setVisibility(View.GONE);
                    }
                }
                // DETAIL cannot come from the preference path except through a stored ordinal of
                // 2, which falls through to the default and draws nothing.
                switch(mBookShelfMode) {
                case LIST:
                    showList(cache.getTitlesWithItems());
                    break;
                case GRID:
                    showGrid(cache.getTitlesWithItems());
                    break;
                default:
                    break;
                }

                if (activity.getClass().equals(EBookNormalLauncher.class)) {
                    Bundle args = new Bundle();
                    args.putInt(ExtraKeys.BOOKSHELF_MODE, mBookShelfMode.ordinal());
                } else if(activity.getClass().equals(EbookLauncher.class)) {
                    Bundle args = new Bundle();
                    args.putInt(ExtraKeys.BOOKSHELF_MODE, mBookShelfMode.ordinal());
                }
            }
            // Runs for both the detail and the shelf branch, so the action bar mode follows the
            // mode just set.
            setActionBar();
        }
    }

    /**
     * 本棚内の詳細ビューを表示する
     * @param bundle 書籍詳細に渡すBundle
     */
    private void showDetail(Bundle bundle) {
        // Reuses an existing detail fragment by tag and calls changeContent on it. Otherwise a new
        // one is created with the Bundle as its arguments.
        android.support.v4.app.FragmentManager fm = this.getChildFragmentManager();

        if(fm != null) {
            ContentsDetailFragment fragment = (ContentsDetailFragment) fm.findFragmentByTag("detail_contents_fragment");
            android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
            if (fragment == null) {
                fragment = new ContentsDetailFragment();
                fragment.setArguments(bundle);
                // A new detail fragment is placed into the overlay container that showBookShelves
                // just made visible.
                transaction.replace(R.id.frag_bookshelf_main_overlay, fragment, "detail_contents_fragment");
            } else {
                fragment.changeContent(bundle);
                // NOTE:showDownloadFailedDialogについての対応
                // 二度示されるのを防ぐため、"show_download_failed_dialog"をfalseにセットしておく
                bundle.putBoolean("show_download_failed_dialog", false);
                // mDetailBundle was set by showBookShelves just before this call, so it is
                // non-null here. Both Bundles drop the dialog flag so neither a recreation nor the
                // live fragment shows the download-failed dialog again.
                mDetailBundle.putBoolean("show_download_failed_dialog", false);
                // On large screens the existing fragment is only shown again; on phones it is
                // replaced into the overlay under the same tag.
                if(EbookApplication.isLargeScreen()) {
                    // タブレットの場合
                    transaction.show(fragment);
                } else {
                    transaction.replace(R.id.frag_bookshelf_main_overlay, fragment, "detail_contents_fragment");
                }
            }
            // commitAllowingStateLoss lets this run even after state was saved, for example from
            // onActivityResult, without throwing. A commit made after saving can be lost if the
            // activity is recreated.
            transaction.commitAllowingStateLoss();
            // バナーの後処理をキューに投入する
            if (mBannerView != null) {
                // Banner hiding is posted to the banner's message queue, so it runs after the
                // current layout pass rather than immediately.
                mBannerView.post(new BookShelfBannerHideRunnable(this));
            }
        }
    }

    /**
     * Only assigns the field; it neither persists nor redraws. toggleMode does both after calling
     * it.
     */
    public void setBookShelfMode(BookShelfMode mode) {
        mBookShelfMode = mode;
    }

    public BookShelfMode getBookShelfMode() {
        return mBookShelfMode;
    }

    public void toggleMode() {
        // Only LIST flips to GRID; GRID and DETAIL both become LIST. For example, toggling from
        // the detail view lands on the list.
        BookShelfMode shelfMode = mBookShelfMode == BookShelfMode.LIST ?
                BookShelfMode.GRID : BookShelfMode.LIST;

        setBookShelfMode(shelfMode);
        // Persisting the ordinal makes showBookShelves(null) below read back the new mode.
        PreferenceStore.putInt(ExtraKeys.BOOKSHELF_MODE, mBookShelfMode.ordinal());

        // A null Bundle clears mDetailBundle and leaves any detail overlay.
        showBookShelves(null);
        if(this.getActivity() instanceof ArgumentsProvider) {
          ArgumentsProvider provider = (ArgumentsProvider)this.getActivity();
          // The activity's argument Bundle is emptied only when the activity implements
          // ArgumentsProvider.
          provider.getArguments().clear();
        }
    }

    /**
     * The grid fragment always gets a fresh adapter built from the cache's current titles. The
     * list-tagged fragment keeps its adapter unless it has none. After that the sort settings are
     * reapplied, coverflow visibility is synced on large-screen landscape, and recommendations are
     * refreshed.
     */
    public void updateAdapter() {
        android.support.v4.app.FragmentManager fm = getChildFragmentManager();
        if(fm != null) {
            // Fragment取得
            EbookApplication application = (EbookApplication)this.getActivity().getApplicationContext();

            // グリッドアダプタの更新
            TitlesGridFragment gridFragment = (TitlesGridFragment) fm.findFragmentByTag("grid_titles_fragment");
            if (gridFragment != null) {
                // A new adapter is made on every call, so the sort bar is pointed at it too;
                // otherwise sorting would act on the old instance.
                BookshelfItemAdapter gridAdapter = new BookshelfItemAdapter(
                        this.getActivity(), 0, application.getCache().getTitlesWithItems(), DisplayMode.GRID);
                gridFragment.setGridAdapter(gridAdapter);
                // 最近開いたアイテムを選択する
                gridAdapter.selectRecentItem(this.getActivity());

                // 整理バーアダプターも新インスタンスに更新
                if (mSortBar != null) {
                    mSortBar.setAdapter(gridAdapter);
                }
                // new表記
                blinkNewItem();
            }

            Fragment listFragment = fm.findFragmentByTag("list_titles_fragment");
            if (listFragment != null) {

                // The list tag may hold either fragment type, as in onResume.
                BookshelfItemAdapter listAdapter;
                if(listFragment instanceof TitlesListFragment) {
                    listAdapter = ((TitlesListFragment)listFragment).getListAdapter();
                } else {
                    listAdapter = ((TitlesGridFragment)listFragment).getGridAdapter();
                }
                if(listAdapter == null) {
                    // アダプターがnullの場合にのみ設定するようにする
                    if(listFragment instanceof TitlesListFragment) {
                        listAdapter = new BookshelfItemAdapter(
                                this.getActivity(), 0, application.getCache().getTitlesWithItems(), DisplayMode.LIST);
                    } else {
                        // Even the two-column grid fragment gets a LIST display-mode adapter, the
                        // same as showList builds.
                        listAdapter = new BookshelfItemAdapter(
                                this.getActivity(), 0, application.getCache().getTitlesWithItems(), DisplayMode.LIST);
                        // 整理バーアダプターも新インスタンスに更新
                        if (mSortBar != null) {
                            mSortBar.setAdapter(listAdapter);
                        }
                        // new表記
                        blinkNewItem();
                    }
                    if(listFragment instanceof TitlesListFragment) {
                        ((TitlesListFragment)listFragment).setListAdapter(listAdapter);
                    } else {
                        ((TitlesGridFragment)listFragment).setGridAdapter(listAdapter);
                    }
                }
                // 最近開いたアイテムを選択する
                listAdapter.selectRecentItem(this.getActivity());
            }

            // 整理バーのアダプターも更新
            if (mSortBar != null) {
                // ソートタイプを読み込む
                mSortBar.loadSortSettings();
                // ソート順Viewを更新
                mSortBar.updateViews();
                // Sort type and views are reloaded first, so applyAdapterSettings sorts whichever
                // adapter the sort bar now holds with the stored settings.
                mSortBar.applyAdapterSettings();
            }

            // タブレット横向きの時のみ、coverflowの表示非表示処理を行う
            if (EbookApplication.isLargeScreen() && EbookApplication.isLandscape(getActivity())){
                View view = getView();
                if(view == null) {
                   // Returning here or at the missing-coverflow check also skips the
                   // recommendation refresh at the end of the method.
                   return;
                }
                View btnView = view.findViewById(R.id.btn_hide_recommend);
                View coverflow = view.findViewById(R.id.frag_market_recommendation);
                if(coverflow == null) {
                    return;
                }

                // Same visibility and column rule as in onViewCreated: hidden means the
                // no-recommend column count and the "on" button drawable.
                boolean removed = PreferenceStore.getBoolean(ExtraKeys.RECOMMEND_HIDDEN, false);
                View gridView = view.findViewById(R.id.bookshelf_grid);
                if(removed) {
                    coverflow.setVisibility(ViewGroup.GONE);
                    btnView.setBackgroundResource(R.drawable.coverflow_on);
                    if(gridView != null && gridView instanceof BookShelfGridView) {
                        ((BookShelfGridView)gridView).setNumColumns(
                                getResources().getInteger(R.integer.bookshelf_column_no_recommend_count));
                    }
                } else {
                    coverflow.setVisibility(ViewGroup.VISIBLE);
                    btnView.setBackgroundResource(R.drawable.coverflow_off);
                    if(gridView != null && gridView instanceof BookShelfGridView) {
                        ((BookShelfGridView)gridView).setNumColumns(
                                getResources().getInteger(R.integer.bookshelf_column_count));
                    }
                }
            }
            // Runs only when the coverflow section did not return early.
            if (mRecommend != null) {
                mRecommend.refresh();
            }
        }
    }

    /**
     * グリッドビューを表示する
     * @param titles 書籍リスト
     */
    @SuppressLint("InflateParams")
    private void showGrid(List<TitleInfo> titles) {

        // Requires a created view; the overlay is hidden so the grid shows instead of any detail.
        View v = this.getView();
        // 通常画面を表示するようにする
        View overlay = v.findViewById(R.id.frag_bookshelf_main_overlay);
        overlay.setVisibility(View.GONE);

        /** Fragment取得 */
        // 本棚整理バー
        mSortBar = (SortBar) this.getView().findViewById(R.id.bookshelf_sort_bar_container);
        if( mSortBar == null ){
            mSortBar = (SortBar) LayoutInflater.from(getActivity()).inflate(R.layout.bookshelf_sort_bar, null);
        }

        EbookLauncher launcher = (EbookLauncher)this.getActivity();

        /** Fragmentの取得・作成 */
        // 子Fragmentである本棚グリッドFragment取得
        android.support.v4.app.FragmentManager fm = this.getChildFragmentManager();

        if(fm != null) {
            android.support.v4.app.FragmentTransaction fTransaction = fm.beginTransaction();
            // リストFragmentがあれば解除
            Fragment fragment = fm.findFragmentByTag("list_titles_fragment");
            // The list fragment is removed in the same transaction that adds the grid, so both
            // never show together.
            if (fragment != null) {
                // リストFragmentの解除
                fTransaction.remove(fragment);
            }
            // グリッドFragmentの取得・作成
            TitlesGridFragment mDetailFragment = (TitlesGridFragment) fm.findFragmentByTag("grid_titles_fragment");
            // A new grid fragment is created only when none is tagged yet and replaces the
            // contents container.
            if(mDetailFragment == null) {
                mDetailFragment = new TitlesGridFragment();
                mDetailFragment.setGridMode(DisplayMode.GRID);
                fTransaction.replace(R.id.frag_bookshelf_contents, mDetailFragment, "grid_titles_fragment");
            }

            // 選択されていたItemをセットする
            BookshelfItemAdapter mGridAdapter = mDetailFragment.getGridAdapter();
            if(mGridAdapter == null) {
                mGridAdapter = new BookshelfItemAdapter(launcher, 0, titles, DisplayMode.GRID);
            }
            // 最近開いたアイテムを選択する
            mGridAdapter.selectRecentItem(this.getActivity());
            // クリックのリスナーを登録
            mDetailFragment.setOnGridItemClickListener(mOnTitleClickListener);
            // When the layout has its own recommendation view, the sort bar is taken from the
            // layout too. Otherwise both are created as grid headers, and onCreateHeader runs
            // after both are added.
            mRecommend = (RecommendView) getView().findViewById(R.id.frag_market_recommendation);
            if(mRecommend == null) {
                mRecommend = mDetailFragment.addHeaderRecommends(this.getActivity());
                // 整理バーの追加
                mDetailFragment.addSortBar(this.getActivity(), mSortBar);
                mDetailFragment.onCreateHeader();
            } else {
                mSortBar = (SortBar) this.getView().findViewById(R.id.bookshelf_sort_bar_container);
            }

            // 本棚整理バーにレコメンドビューを登録する
            mSortBar.setRecommendViewContainer(mRecommend);
            // 並び替えコンテナにadapterをセットする
            mSortBar.setAdapter(mGridAdapter);
            mSortBar.loadSortSettings();
            mSortBar.updateViews();
            mSortBar.applyAdapterSettings();

            // The adapter is set after sorting was applied and before the commit, so a newly
            // created fragment receives it before it is attached.
            mDetailFragment.setGridAdapter(mGridAdapter);
            // トランザクションのコミット
            fTransaction.commitAllowingStateLoss();

            // new表記
            blinkNewItem();
        }

    }

    /**
     * リストビューを表示する
     * @param titles 書籍リスト
     */
    @SuppressLint("InflateParams")
    private void showList(List<TitleInfo> titles) {
        // Same preconditions as showGrid: the view must exist, and the overlay is hidden to leave
        // the detail view.
        View v = this.getView();
        // 通常画面を表示するようにする
        View overlay = v.findViewById(R.id.frag_bookshelf_main_overlay);
        overlay.setVisibility(View.GONE);

        // 本棚整理バー
        mSortBar = (SortBar) this.getView().findViewById(R.id.bookshelf_sort_bar_container);
        if( mSortBar == null ){
            mSortBar = (SortBar) LayoutInflater.from(getActivity()).inflate(R.layout.bookshelf_sort_bar, null);
        }

        EbookLauncher launcher = (EbookLauncher)this.getActivity();

        /** Fragmentの取得・作成 */
        // リストFragmentはBookShelfMainFragmentの子Fragment
        android.support.v4.app.FragmentManager fm = this.getChildFragmentManager();

        if(fm != null) {
            android.support.v4.app.FragmentTransaction fTransaction = fm.beginTransaction();
            // 本棚リストFragment取得
            Fragment fragment = fm.findFragmentByTag("list_titles_fragment");

            boolean isReplace;
            // Phones reuse an existing list fragment and only show it. On large screens a new
            // fragment is always created: a two-column grid in landscape, otherwise a list.
            if(fragment != null && !EbookApplication.isLargeScreen()) {
                // すでにセットされているリストFragmentを使う
                isReplace = true;
            } else if(mIsTabletLayout && mIsSrceenLandscape) {
                //タブレットの場合　横向きの時のみグリッドで出力
                fragment = new TitlesGridFragment();
                ((TitlesGridFragment)fragment).setGridMode(DisplayMode.GRID_2COL);
                isReplace = false;
            } else {
                // リストFragmentの作成
                fragment = new TitlesListFragment();
                isReplace = false;
            }

            //アダプターの設定
            BookshelfItemAdapter mListAdapter;
            if(fragment instanceof TitlesListFragment) {
                mListAdapter = ((TitlesListFragment)fragment).getListAdapter();
            } else {
                mListAdapter = ((TitlesGridFragment)fragment).getGridAdapter();
            }
            // A new adapter is built only when the chosen fragment has none, always in LIST
            // display mode. The new-item blink runs here only for the two-column grid.
            if(mListAdapter == null) {
                // アダプターがnullの場合にのみ設定するようにする
                if(fragment instanceof TitlesListFragment) {
                    mListAdapter = new BookshelfItemAdapter(launcher, 0, titles, DisplayMode.LIST);
                } else {
                    mListAdapter = new BookshelfItemAdapter(launcher, 0, titles, DisplayMode.LIST);
                    // new表記
                    blinkNewItem();
                }
            }

            mRecommend = (RecommendView) getView().findViewById(R.id.frag_market_recommendation);
            // Without a recommendation view in the layout, the list fragment gets recommendation
            // and sort bar headers. With one, the sort bar is taken from the layout.
            if(mRecommend == null) {
                //　タブレットの場合は本棚グリッド用のヘッダーは作らない
                if(fragment.getClass() == TitlesGridFragment.class){
                    return;
                }else{
                    mRecommend = ((TitlesListFragment)fragment).addHeaderRecommends(this.getActivity());
                    // 整理バーの追加
                    ((TitlesListFragment)fragment).addSortBar(this.getActivity(), mSortBar);
                    ((TitlesListFragment)fragment).onCreateHeader();
                }
            } else {
                mSortBar = (SortBar) this.getView().findViewById(R.id.bookshelf_sort_bar_container);
            }

            // Adapter and shared click listener are set through whichever API the fragment type
            // offers.
            if(fragment instanceof TitlesListFragment) {
                ((TitlesListFragment)fragment).setListAdapter(mListAdapter);
                ((TitlesListFragment)fragment).setOnListItemClickListener(mOnTitleClickListener);
            } else {
                ((TitlesGridFragment)fragment).setGridAdapter(mListAdapter);
                ((TitlesGridFragment)fragment).setOnGridItemClickListener(mOnTitleClickListener);
            }
            // A reused phone list is shown in place; a newly created fragment replaces the
            // contents under the list tag.
            if(isReplace) {
                // すでにセットされていた場合、そのFragmentを使う
                fTransaction.show(fragment);
            } else {
                // フラグメントが存在しない場合Newで更新する。
                fTransaction.replace(R.id.frag_bookshelf_contents, fragment, "list_titles_fragment");
            }
            // 最近開いたアイテムを選択する
            mListAdapter.selectRecentItem(this.getActivity());
            // Recent selection is applied before notifying, so the redraw reflects it.
            mListAdapter.notifyDataSetChanged();

            // 本棚整理バーにレコメンドビューを登録する
            mSortBar.setRecommendViewContainer(mRecommend);
            // Unlike showGrid, settings are loaded before setAdapter here; applyAdapterSettings
            // still comes last, after the adapter is set.
            mSortBar.loadSortSettings();
            mSortBar.updateViews();
            mSortBar.setAdapter(mListAdapter);
            mSortBar.applyAdapterSettings();

            // トランザクションのコミット
            fTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Returns null in DETAIL mode, when the mode is null, or when the tagged fragment is absent.
     * In LIST mode the tagged fragment may be the two-column grid.
     */
    public BookshelfItemAdapter getBookshelfTitleAdapter() {
        BookshelfItemAdapter mListAdapter = null;
        android.support.v4.app.FragmentManager fm = this.getChildFragmentManager();
        if(fm != null) {
            Fragment fragment;
            if(mBookShelfMode == BookShelfMode.GRID) {
                fragment = fm.findFragmentByTag("grid_titles_fragment");
                if(fragment != null) {
                   mListAdapter = ((TitlesGridFragment)fragment).getGridAdapter();
                }
            } else if(mBookShelfMode == BookShelfMode.LIST) {
                fragment = fm.findFragmentByTag("list_titles_fragment");
                if(fragment != null) {
                    if(fragment instanceof TitlesListFragment) {
                        mListAdapter = ((TitlesListFragment)fragment).getListAdapter();
                    } else {
                        mListAdapter = ((TitlesGridFragment)fragment).getGridAdapter();
                    }
                }
            }
        }
        return mListAdapter;
    }

    /**
     * Besides the mode and pending dialog tags, it saves the detail Bundle. The content ID and
     * download-failed flag are kept only while the welcome dialog exists or HELP tops the back
     * stack. Removals are made on mDetailBundle itself, so they also affect the live copy.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 本棚モードを保存
        outState.putSerializable(ExtraKeys.BOOKSHELF_MODE, mBookShelfMode);
        super.onSaveInstanceState(outState);

        /** タイトル詳細のBundle保存 */
        if(mDetailBundle != null) {
            android.support.v4.app.FragmentActivity activity = this.getActivity();
            if(activity != null) {
                if(activity instanceof EBookNormalLauncher) {
                    EBookNormalLauncher launcher = (EBookNormalLauncher)activity;
                    Fragment dialog = launcher.getSupportFragmentManager().findFragmentByTag("welcome_dialog");
                    android.support.v4.app.FragmentManager.BackStackEntry entryParent = launcher.getTopBackStackEntry();
                    String backStackName = entryParent != null ? entryParent.getName() : null;
                    if(dialog != null || LauncherScreen.HELP.name().equals(backStackName)) {
                        // トップがwelcomeダイアログの場合か、backStackにあるものがヘルプの場合は画面状態を保存する
                    } else {
                        // コンテンツIDとダイアログ表示フラグは保存しない
                        mDetailBundle.remove(ExtraKeys.CONTENTS_ID);
                        mDetailBundle.remove("show_download_failed_dialog");
                    }
                } else {
                    // Any activity that is not an EBookNormalLauncher is cast to EbookLauncher;
                    // both branches apply the same rule.
                    EbookLauncher launcher = (EbookLauncher)activity;
                    Fragment dialog = launcher.getSupportFragmentManager().findFragmentByTag("welcome_dialog");
                    android.support.v4.app.FragmentManager.BackStackEntry entryParent = launcher.getTopBackStackEntry();
                    String backStackName = entryParent != null ? entryParent.getName() : null;
                    if(dialog != null || LauncherScreen.HELP.name().equals(backStackName)) {
                        // トップがwelcomeダイアログの場合か、backStackにあるものがヘルプの場合は画面状態を保存する
                    } else {
                        // コンテンツIDとダイアログ表示フラグは保存しない
                        mDetailBundle.remove(ExtraKeys.CONTENTS_ID);
                        mDetailBundle.remove("show_download_failed_dialog");
                    }
                }
            } else {
                // コンテンツIDとダイアログ表示フラグは保存しない
                mDetailBundle.remove(ExtraKeys.CONTENTS_ID);
                // With no activity the keys are always stripped.
                mDetailBundle.remove("show_download_failed_dialog");
            }
            outState.putBundle(KEY_DETAIL_BUNDLE, mDetailBundle);
        }
        outState.putStringArrayList(KEY_REMOVE_PROGRESS, mPendingRemoveDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case reads its inputs from these extras; several cases create or require a non-null
        // Bundle before use.
        Bundle args = data.getExtras();

        switch (requestCode) {

        // Stores the dialog's check state when extras exist. It then opens the delete list with
        // SELECTED_TITLE_ID -1, meaning no particular title was selected.
        case 106:
            // 削除リスト画面に遷移する
            if (args != null) {
                // チェックボタンのステータスを保存する
                PreferenceStore.putBoolean("delete_option", args.getBoolean(ExtraKeys.CHECK_DIALOG_STATUS));
            } else {
                args = new Bundle();
            }
            args.putLong(ExtraKeys.SELECTED_TITLE_ID, -1L);
            ((EbookLauncher)(this.getActivity())).changeState(LauncherScreen.DELETE_LIST, args);
            break;
        case 108:
            // ソート順を更新する
            changeSortType(data.getIntExtra(ExtraKeys.SORT_TYPE, -1));
            break;
        case 112:
            // Acts only when the right dialog button was pressed and a content ID is present.
            if (args != null && args.getBoolean(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, false)) {
                String mContentId = args.getString(ExtraKeys.CONTENTS_ID);
                if (mContentId != null) {
                    // ダウンロードダイアログを表示して、ファイルのダウンロードを開始する
                    android.support.v4.app.FragmentActivity act = getActivity();

                    if (act != null) {
                        android.support.v4.app.FragmentManager fm = act.getSupportFragmentManager();
                        if (fm != null) {
                            int storage = PreferenceStore.getInt("setting.storage", -1);
                            // A storage setting of 2 is changed to 1 before downloading; the
                            // default -1 leaves the setting untouched.
                            if (storage == 2) {
                                PreferenceStore.putInt("setting.storage", 1);
                            }
                            // ダウンロードダイアログを表示する
                            DownloadingDialog fragment = (DownloadingDialog) fm
                                    .findFragmentByTag("downloading_fragment");
                            // An existing dialog with this tag is removed and a new one gets the
                            // arguments.
                            if (fragment != null) {
                                // An existing dialog with this tag is removed before a new one is
                                // shown.
                                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                            }
                            fragment = new DownloadingDialog();
                            Bundle bundle = new Bundle();
                            bundle.putLong("title_id", args.getLong("title_id"));
                            bundle.putString("item_id", args
                                    .getString(ExtraKeys.CONTENTS_ID));
                            // The sample flag is false, so the dialog downloads the full item for
                            // the given title and item IDs.
                            bundle.putBoolean(ExtraKeys.SAMPLE_FLG, false);
                            fragment.setArguments(bundle);
                            fragment.show(fm, "downloading_fragment");

                        }
                    }
                }
            }
            break;
        case 113:
            // 保存先の設定を変更して、バックグラウンドダウンロードを開始する
            if (resultCode == -1) {
                PreferenceStore.putInt("setting.storage", 1);
                EbookModel cache = ((EbookApplication)(this.getActivity().getApplicationContext())).getCache();
                // コンテンツIDの一覧を取得する
                String idList = args.getString(ExtraKeys.CONTENTS_ID);
                // CONTENTS_ID holds comma-separated item IDs, and one sync task is queued per ID.
                String[] items = idList.split(",");
                if(items != null) {
                    for(int i = 0 ; i < items.length; i++) {
                        String item = items[i];
                        // 同期を行う
                        Map<String, String> params = new HashMap<String, String>();
                        // The title ID is characters 1 to 10 of the item ID. For example
                        // "A1234567890B" gives "1234567890". Each ID must be at least 11
                        // characters long or substring throws.
                        params.put("title_id",  String.valueOf(item.substring(1,11)));
                        params.put("item_id", item);
                        params.put("move_to_state", SyncMode.BG_DOWNLOAD.name());
                        // 同期タスクの作成
                        OneBookSyncTask task = new OneBookSyncTask(getActivity());
                        //同期中のフラグをON
                        task.setSyncing(true);
                        // コールバックにModelを設定する
                        task.setCallback(cache);
                        // パラメータをセットする
                        task.setParams(params);
                        // Only the first task (i == 0) keeps coverflow syncing enabled.
                        if(i != 0) {
                            // coverflowの更新は1冊目の時のみ
                            task.disableSyncCoverflow();
                        }
                        // Tasks run on the model's decoder thread, not on the UI thread.
                        EbookModel.runOnDecoderThread(task);
                    }
                }
            }
            break;
        case 120:
            // 作品削除の場合
            if (args != null) {
                // The pressed inner button's ID chooses between opening the delete list for the
                // title and reopening the download view in the detail fragment.
                int itemTitleId = args.getInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON);
                long selectedTitleId = args.getLong("title_id");
                String selectedItemId = args.getString("item_id");

                switch (itemTitleId) {
                case R.id.custom_dialog_inner_button1:
                    Bundle bundleCurrent = new Bundle();
                    bundleCurrent.putLong(ExtraKeys.SELECTED_TITLE_ID, selectedTitleId);
                    // 削除リスト画面に遷移する
                    ((EbookLauncher)(this.getActivity())).changeState(LauncherScreen.DELETE_LIST, bundleCurrent);
                    break;
                case R.id.custom_dialog_inner_button2:
                    // タイトルIDから対象のタイトル情報を読み込む
                    TitleInfo targetTitle = ((EbookApplication)(this.getActivity().getApplicationContext())).getCache().findTitleById(selectedTitleId);
                    // アイテムIDからアイテム情報を取得する
                    if(targetTitle != null) {
                        // The download view opens only if the title, the item and the detail
                        // fragment are all found; otherwise nothing happens.
                        ContentItem item = targetTitle.findItemByContentId(selectedItemId);
                        if(item != null) {
                            android.support.v4.app.FragmentManager fm = getChildFragmentManager();
                            if (fm != null) {
                                ContentsDetailFragment fragment = (ContentsDetailFragment) fm
                                        .findFragmentByTag("detail_contents_fragment");

                                // ダウンロード画面を開く
                                if (fragment != null) {
                                    fragment.openDownloadFrag(item, true);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        case 122:
            // 詳細を表示する
            if(args != null && args.getBoolean(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, false)) {
                // The result extras themselves become the detail Bundle: showBookShelves copies
                // them and switches to DETAIL.
                showBookShelves(args);
            }
            break;
        case 123:
            if(args != null && args.getBoolean(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, false)) {
                long titleId = args.getLong("title_id");
                String itemId = args.getString("item_id");

                // Builds a detail URI from the title and item IDs and opens it in a browser.
                Uri uri = EbookUtil.getDetailUri(this.getActivity(), titleId, itemId);
                EbookUtil.openBrowser((Context) this.getActivity(), uri);
            }
            break;
        case 124:
            // 詳細表示中の場合、アイテムを再ダウンロードする
            if(args != null){
                if(args.getBoolean(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, false)) {
                    android.support.v4.app.FragmentActivity act = getActivity();
                    if(act != null) {
                        EbookLauncher actLauncher = (EbookLauncher)act;

                        android.support.v4.app.FragmentManager bookShelfManager =  actLauncher.getSupportFragmentManager();
                        BookShelfMainFragment frag;
                        // The main bookshelf fragment is looked up by tag in the activity's
                        // manager, and the download is repeated only while that fragment is in
                        // DETAIL and has a detail fragment.
                        frag = (BookShelfMainFragment) bookShelfManager.findFragmentByTag("main_bookshelf_fragment");

                        if(frag != null) {
                            android.support.v4.app.FragmentManager fm = frag.getChildFragmentManager();
                            if (fm != null) {
                                ContentsDetailFragment fragment = (ContentsDetailFragment) fm
                                        .findFragmentByTag("detail_contents_fragment");
                                if (frag.getBookShelfMode() == BookShelfMode.DETAIL && fragment != null) {
                                    fragment.downloadItemAgain(actLauncher);
                                }
                            }
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
        // The framework call comes after handling, so it runs for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onChanged() {
        EbookModel cache = ((EbookApplication)this.getActivity().getApplicationContext()).getCache();
        // The cache may call this on any thread. runOnUiThread runs the refresh at once on the UI
        // thread or posts it otherwise.
        this.getActivity().runOnUiThread(new BookShelfRefreshRunnable(this, cache));
    }

    public void initCurrentSortBar() {
        if(mSortBar != null) {
            // Does nothing before a show method has assigned the sort bar.
            mSortBar.applyAdapterSettings();
        }
    }

    /**
     * 指定されたソート順に従って本棚をソートする。
     * @param sortType ソート種別を示す値
     */
    public void changeSortType(int sortType) {
        if(mSortBar != null) {
            // Without a sort bar the sort type is dropped; nothing else stores it.
            mSortBar.setSortOrder(sortType);
        }
    }

    /**
     * ペンディングになったダイアログを除去する
     */
    private void handlePendingRemoveDialog() {
        // The loop runs backwards so remove(i) does not shift the indices still to be visited. For
        // tags [a, b] it checks b and then a.
        int size = mPendingRemoveDialog.size();
        if(size > 0) {
            for(int i = (size - 1); i >=0 ; i--) {
                // Tagを取得する
                String tag = (String) mPendingRemoveDialog.get(i);
                android.support.v4.app.FragmentActivity activity = this.getActivity();
                if(activity == null) {
                    // Returning here keeps the queue intact for the next resume.
                    return;
                }
                // FragmentManagerを取得する
                android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
                if(manager == null) {
                    return;
                }
                Fragment fragment = manager.findFragmentByTag(tag);
                if(fragment != null && fragment instanceof android.support.v4.app.DialogFragment) {
                    ((android.support.v4.app.DialogFragment)fragment).dismiss();
                    // remove(int) removes by position, not by tag value.
                    mPendingRemoveDialog.remove(i);
                }
            }
        }
        // Tags whose dialog was not found are cleared as well, so they are not retried on a later
        // resume.
        mPendingRemoveDialog.clear();
    }

    /**
     * 削除対象のタグを保存する。
     */
    final void clearDialog(String tag) {
        // A null tag is ignored, and a tag already queued is not added twice.
        if(tag != null) {
            if(mPendingRemoveDialog.contains(tag) == false) {
                mPendingRemoveDialog.add(tag);
            }
        }
    }

    public void onUpdateRecommendsImage(long titleId, String imageUrl, boolean success) {
        // Forwards the result of a recommendation image load for one title to the visible view, if
        // any.
        if(mRecommend != null) {
            mRecommend.updateItem(titleId, imageUrl, success);
        }
    }

    /**
     * setRecommends is called even without a visible view, so a recommendation view created later
     * can use the list; an existing view is rebound at once.
     */
    public void onUpdateRecommends(ArrayList itemList) {
        // データがセットされたことを記録する
    	RecommendView.setRecommends(itemList);

    	// 表示中のcoverflowViewがあれば、その表示更新を行う。
        if(mRecommend != null) {
            mRecommend.bindRecommendations(itemList);
        }
    }

}
