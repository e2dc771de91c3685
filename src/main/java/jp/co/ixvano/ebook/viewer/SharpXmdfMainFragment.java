/*
 * Runs a book viewer fragment around an XmdfUIBase. onCreate reads its arguments and the shared
 * T_BookConfig store, rebuilds the global FontInfoDef size table for the screen density, builds
 * the scroll layout and core, opens the cached content file, and then loads or creates the
 * unread-position Bookmark2. Each setting pair of get and change methods writes a T_BookConfig key
 * and pushes a matching FontInfo to the UI base, so choices carry over between books. Navigation
 * methods jump through the PageController and then try to advance the unread position, which
 * onPause persists along with an automatic bookmark. Core state callbacks drive link-jump undo
 * tracking and last-page handling, and onDestroy tears the core down and deletes the content's
 * cache files unless state was saved.
 */
package jp.co.ixvano.ebook.viewer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Calendar;

import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.BookmarkManager;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.SharpXmdfActivity;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FileBrokenException;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.PageController;
import jp.co.welrirel.android.xmdf.app.FontInfoDef;
import jp.co.welrirel.android.xmdf.app.XmdfAppManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnRequestBackLightListener;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnRequestResourceListener;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnXmdfCoreStateListener;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnXmdfExceptionListener;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welrirel.android.xmdf.app.db.T_BookConfig;
import jp.co.welrirel.android.xmdf.app.db.T_BookMarkForViewer;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.depend.XmdfFontInfo;
import jp.co.welrirel.android.xmdf.depend.XmdfLayout;
import jp.co.welrirel.android.xmdfBook.data.ViewerData;

/**
 * Receives clicks and cancels from the error dialog that finishWithDialog shows, and exceptions
 * reported by the core through onXmdfException.
 */
public class SharpXmdfMainFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, OnXmdfExceptionListener{
    public static final byte SET_SCROLL_LAYOUT_WITH_SIMPLE_BOOK_INFO = 1;
    static final String TAG = SharpXmdfMainFragment.class.getSimpleName();

    /**
     * Upper bound on cell counts that getTotalPage reports as a page total; a comic-only book with
     * more cells than this falls back to the 100-step scale.
     */
    private static final int MAX_KOMA = 9999;
    /**
     * 4 × 1024 × 1024, handed to XmdfAppManager.initializeAll through getXmdfHeapSize so a
     * subclass can override it.
     */
    private static final int HEAP_SIZE = 4194304;

    public static final String INTENT_KEY_CONTENTS_ID = "intentKeyContentsId";
    public static final String INTENT_KEY_CONTENTS_PATH = "intentKeyContentsPath";
    public static final String INTENT_KEY_SAMPLE_FLG = "intentkeySampleFlg";
    public static final String INTENT_KEY_BOOK_TYPE = "intentkeyBookType";
    public static final String INTENT_KEY_BOOK_FILENAME = "intentkeyBookFileName";
    public static final String INTENT_KEY_CONTENT_FORMAT = "intentkeyContentFormat";
    public static final String INTENT_KEY_DOWNLOAD_POSITION = "intentkeyDownloadPosition";
    public static final String INTENT_KEY_TITLE_ID = "intentKeyTitleId";

    /**
     * These two constants are also reused as plain numbers for size slots: FONT_INDEX_SHM is slot
     * 0 and FONT_INDEX_DEFAULT + 1 is slot 2, the normal size in FONT_SIZE_INDEX_ARRAY.
     * FONT_INDEX_SHM is also the font choice stored under config key 18.
     */
    public static final int FONT_INDEX_SHM = 0;
    public static final int FONT_INDEX_DEFAULT = 1;

    public static final String TXT_EXTENSION = ".txt";
    public static final String ZBF_EXTENSION = ".zbf";
    public static final String ZBK_EXTENSION = ".zbk";
    public static final String TEXT_EXTENSION = ".text";

    public static int CONTENTS_ORIENTATION = 0;
    /**
     * Shared last-page state. onCreate, onResume and onPause reset it to 0, AfterLastPage sets 1
     * for a last page that did not move on, and any value above 1 makes onXmdfCoreStateChange call
     * AfterLastPage.
     */
    public static int LAST_PAGE_FLG = 0;
    public static int UNREAD_FLG = 0;
    /**
     * Static, so it is shared by every instance: true from onCreate until onDestroy.
     */
    public static boolean mIsBookOpen;

    /**
     * Bookmark returned by destroyAll(false) in saveAutoBookmark, kept so that a later call with
     * isUndoInsert true can store the same position again.
     */
    private BookMark mCloseBookMark;

    private XmdfUIBase mXmdfUiBase = null;

    /**
     * True only from the end of onResume until onPause; AfterLastPage opens the next content only
     * while it is set.
     */
    private boolean mInitFlg = false;
    private boolean mLinkJump = false;
    /**
     * Page seen at the previous core state change when that change had the matching focused event
     * kind, otherwise -1; mLinkJumpLastStack holds the packed position from the same moment.
     */
    private long mLinkJumpOld = 0;
    private long mLinkJumpLastStack = 0;
    private boolean mIsAvailable = true;
    private String mContentsId;
    private String mContentsName;
    private String mContentPath;
    private String mFileName;

    private boolean mSampleFlg;
    private long mBookType;

    private RelativeLayout mRelativeLayout = null;
    private Bookmark2 mUnreadBookmark;
    private ScrollLayout mScrollLayout;
    /**
     * Set in onSaveInstanceState and cleared in onResume. While it is true, onDestroy keeps the
     * cache files and onXmdfException shows no dialog.
     */
    private boolean mIsSavedInstance = false;

    /**
     * Set only when the content file turns out to be broken. It makes the positive dialog button
     * set activity result 100.
     */
    private boolean mDownloadAgain;
    boolean isopenNextContent = false;
    /**
     * Set by enableBookmarkMove and cleared at the end of every core state change, so it blocks
     * the automatic move to the next content for one change only.
     */
    private boolean mBookmarkMove = false;

    @SuppressWarnings("unused")
    private int mLastPageIndex = 0;

    /**
     * 自動保存間隔(msec)
     */
    int autoSaveInterval = 0;

    /**
     * Bound to the thread that creates the fragment. autoSaveTask is posted on it in onCreateView
     * and removed from it in onDestroy.
     */
    final Handler autoSaveHandler = new Handler();

    /**
     * Built with a reference to this fragment and first run autoSaveInterval milliseconds after
     * the view is created.
     */
    private final Runnable autoSaveTask = new AutoSaveRunnable(this);

    /**
     * コアの状態 listener
     */
    private OnXmdfCoreStateListener mOnXmdfCoreStateListener = new CoreStateListener(this);

    /**
     * バックライト要求 listener
     */
    private OnRequestBackLightListener mRequestBackLightListener = new BackLightListenerFactory(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is static, so setting it here marks a book as open for every instance, not just
        // this one.
        synchronized(this){
            mIsBookOpen = true;
        }
        DebugLog.verbose(TAG, "[SharpXmdfMainFragment#onCreate()] >>>>>>>>>>>>>>>>>>>>>>>>");

        // The creator fills the arguments under the INTENT_KEY_* keys. Without them, mContentsId,
        // mContentsName and mFileName stay null.
        Bundle args = getArguments();

        if (args != null) {
            loadExtraData(args);
        }

        // On first use, when the common count is zero, defaults are written before anything is
        // read, so the reads of keys 1 and 19 below find values.
        T_BookConfig bookConfig = DaoFactory.getInstance(getActivity()).getBookConfig();
        if (bookConfig.getCommonCount() == 0) {
            DebugLog.verbose(TAG, "[onCreate()]setDefaultCommonFontInfo() ***************");
            this.setDefaultCommonFontInfo();
        }

        float	mDensityFactor = getActivity().getResources().getDisplayMetrics().density;
        int		nowCharSize = FontInfoDef.FONT_SIZE_NORMAL;
        int		nowCharSizeIdx = FONT_INDEX_DEFAULT;
        bookConfig = DaoFactory.getInstance(getActivity()).getBookConfig();
        // Key 1 holds the current char size and key 19 its slot in FONT_SIZE_INDEX_ARRAY. A
        // negative slot means none was stored, so setFontIndex derives it by matching the size
        // against the table as it stands before the rebuild below.
        nowCharSize = bookConfig.read(1);
        nowCharSizeIdx = bookConfig.read(19);
        if(nowCharSizeIdx < 0) {
            nowCharSizeIdx = this.setFontIndex(nowCharSize, bookConfig);
        }

        // 画面サイズでの文字サイズの設定 start -----------------------------
        float rrc = 33*mDensityFactor;
        // 33×画面密度が127を超える場合は固定の文字サイズを使用する
        if(rrc > 127){
            // The largest density-derived slot is 33 × density, and setCharSizeRedraw casts sizes
            // to byte, whose maximum is 127. Past that limit (density above about 3.85, so 4.0
            // gives 132) a fixed table topping out at 115 is used instead. Each stored size is
            // compared with the old slot value before that slot is overwritten, so a match is
            // remapped to the new value of the same slot.
            if (nowCharSize == FontInfoDef.FONT_SIZE_SMALLEST) {
                bookConfig.insert(1, 42);
            }
            FontInfoDef.FONT_SIZE_SMALLEST = 42;
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[FONT_INDEX_SHM] = 42;

            if (nowCharSize == FontInfoDef.FONT_SIZE_SMALL) {
                bookConfig.insert(1, 52);
            }
            FontInfoDef.FONT_SIZE_SMALL = 52;
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[1] = 52;

            if (nowCharSize == FontInfoDef.FONT_SIZE_NORMAL) {
                bookConfig.insert(1, 63);
            }
            FontInfoDef.FONT_SIZE_NORMAL = 63;
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[2] = 63;

            if (nowCharSize == FontInfoDef.FONT_SIZE_LARGE) {
                bookConfig.insert(1, 73);
            }
            FontInfoDef.FONT_SIZE_LARGE = 73;
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[3] = 73;

            if (nowCharSize == FontInfoDef.FONT_SIZE_LARGER) {
                bookConfig.insert(1, 84);
            }
            FontInfoDef.FONT_SIZE_LARGER = 84;
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[4] = 84;

            if (nowCharSize == FontInfoDef.FONT_SIZE_LARGEST) {
                bookConfig.insert(1, 94);
            }
            FontInfoDef.FONT_SIZE_LARGEST = 94;
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[5] = 94;

            if (nowCharSize == FontInfoDef.FONT_SIZE_XLARGE) {
                bookConfig.insert(1, 105);
            }
            FontInfoDef.FONT_SIZE_XLARGE = 105;
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[6] = 105;

            if (nowCharSize == FontInfoDef.FONT_SIZE_XLARGER) {
                bookConfig.insert(1, 115);
            }
            FontInfoDef.FONT_SIZE_XLARGER = 115;
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[7] = 115;
        }else{
            // Otherwise the eight slots step by 3 from 12 to 33 and are scaled by density. At
            // density 2.0 they run from FloatToInt(24.0) to FloatToInt(66.0), and at 3.0 the
            // normal slot is FloatToInt(54.0).
            FontInfoDef.FONT_SIZE_SMALLEST = FontInfoDef.FloatToInt(12 * mDensityFactor);
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[0] = FontInfoDef.FONT_SIZE_SMALLEST;
            DebugLog.verbose(TAG, "[onCreate]FONT_SIZE_SMALLEST=" + FontInfoDef.FONT_SIZE_SMALLEST);

            FontInfoDef.FONT_SIZE_SMALL = FontInfoDef.FloatToInt(15 * mDensityFactor);
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[1] = FontInfoDef.FONT_SIZE_SMALL;
            DebugLog.verbose(TAG, "[onCreate]FONT_SIZE_SMALL=" + FontInfoDef.FONT_SIZE_SMALL);

            FontInfoDef.FONT_SIZE_NORMAL = FontInfoDef.FloatToInt(18 * mDensityFactor);
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[2] = FontInfoDef.FONT_SIZE_NORMAL;
            DebugLog.verbose(TAG, "[onCreate]FONT_SIZE_NORMAL=" + FontInfoDef.FONT_SIZE_NORMAL);

            FontInfoDef.FONT_SIZE_LARGE = FontInfoDef.FloatToInt(21 * mDensityFactor);
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[3] = FontInfoDef.FONT_SIZE_LARGE;
            DebugLog.verbose(TAG, "[onCreate]FONT_SIZE_LARGE=" + FontInfoDef.FONT_SIZE_LARGE);

            FontInfoDef.FONT_SIZE_LARGER = FontInfoDef.FloatToInt(24 * mDensityFactor);
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[4] = FontInfoDef.FONT_SIZE_LARGER;
            DebugLog.verbose(TAG, "[onCreate]FONT_SIZE_LARGER=" + FontInfoDef.FONT_SIZE_LARGER);

            FontInfoDef.FONT_SIZE_LARGEST = FontInfoDef.FloatToInt(27 * mDensityFactor);
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[5] = FontInfoDef.FONT_SIZE_LARGEST;
            DebugLog.verbose(TAG, "[onCreate]FONT_SIZE_LARGEST=" + FontInfoDef.FONT_SIZE_LARGEST);

            FontInfoDef.FONT_SIZE_XLARGE = FontInfoDef.FloatToInt(30 * mDensityFactor);
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[6] = FontInfoDef.FONT_SIZE_XLARGE;
            DebugLog.verbose(TAG, "[onCreate]FONT_SIZE_XLARGE=" + FontInfoDef.FONT_SIZE_XLARGE);

            FontInfoDef.FONT_SIZE_XLARGER = FontInfoDef.FloatToInt(33 * mDensityFactor);
            FontInfoDef.FONT_SIZE_INDEX_ARRAY[7] = FontInfoDef.FONT_SIZE_XLARGER;
            DebugLog.verbose(TAG, "[onCreate]FONT_SIZE_XLARGER=" + FontInfoDef.FONT_SIZE_XLARGER);
        }

        // In either case key 1 is rewritten from the rebuilt table using the stored slot, so the
        // size follows the current density. At density 2.0, slot 3 stores FloatToInt(42.0). If no
        // slot could be matched, both the size and the slot fall back to slot 2.
        if (nowCharSizeIdx >= 0) {
            bookConfig.insert(1, FontInfoDef.FONT_SIZE_INDEX_ARRAY[nowCharSizeIdx]);
        } else {
            bookConfig.insert(1, FontInfoDef.FONT_SIZE_INDEX_ARRAY[FONT_INDEX_DEFAULT + 1]);
            bookConfig.insert(19, FONT_INDEX_DEFAULT + 1);
        }
        // 画面サイズでの文字サイズの設定 end -------------------------------

        // 各マネージャーの初期化
        XmdfAppManager.initializeAll(getXmdfHeapSize());
        // レイアウトの生成
        mScrollLayout = initializeScrollView();
        // XmdfUIBaseの生成
        mXmdfUiBase = new XmdfUIBase(getActivity(), mScrollLayout, this);
        // The content id is set before initializeApp and the core initialization that follow.
        mXmdfUiBase.setContentId(mContentsId);
        mXmdfUiBase.setOnDownListener(new DownListener(this));

        // 初期化処理
        this.initializeApp();

        // コアの初期化処理
        this.initializeXmdfCore();

        // ステータスバーの高さを設定
        mXmdfUiBase.setStatusBarHeight((int) EbookUtil.getScaledIconSize(getActivity()));

        // 対応する拡張子でない場合は利用不可とする
        if (!checkAvailableFile(mContentsName)) {
            // The extension check can only lower mIsAvailable, never raise it; a null name also
            // fails.
            mIsAvailable = false;
        }

        DebugLog.verbose(TAG, "[SharpXmdfMainFragment#onCreate()] mContentsId=" + mContentsId);
        DebugLog.verbose(TAG, "[SharpXmdfMainFragment#onCreate()] mIsAvailable=" + mIsAvailable);
        DebugLog.verbose(TAG, "[SharpXmdfMainFragment#onCreate()] mContentsName=" + mContentsName);
        DebugLog.verbose(TAG, "[SharpXmdfMainFragment#onCreate()] mFileName=" + mFileName);
        DebugLog.verbose(TAG, "[SharpXmdfMainFragment#onCreate()] initializeContentsFilePath()=" + initializeContentsFilePath());

        //フォント情報が存在しない場合は、デフォルトのフォントを設定する
        if(getFont() < 0) {
            // A negative result from getFont means config key 18 was never written, so font choice
            // 0 is stored.
            setDefaultContentFontInfo();
        }

        //書字方向情報が存在しない場合は、右綴じを設定する
        if (bookConfig.read(2, mContentsId) < 0) {
            // Key 2 is stored per content id. The default of 1 is what changeWritingDirection
            // stores for UI direction 0.
            bookConfig.insert(2, 1, mContentsId);
        }

        final Display display = ((WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The magnify rate is chosen from the shorter screen side: 480×800 gives 100, 720×1280
        // gives 200 and 1080×1920 gives 300. It is written under key 10 on every open, replacing
        // any earlier setComicMagnify choice.
        int tmpMagnifyRate = (display.getHeight() < display.getWidth()) ? display.getHeight() : display.getWidth();
        if (tmpMagnifyRate <= 480) {
            DaoFactory.getInstance(getActivity()).getBookConfig().insert(10, 100);
            DebugLog.verbose(TAG, "[onCreate] magnifyRate NORMAL");
        } else if (tmpMagnifyRate <= 720) {
            DaoFactory.getInstance(getActivity()).getBookConfig().insert(10, 200);
            DebugLog.verbose(TAG, "[onCreate] magnifyRate DOUBLE");
        } else {
            DaoFactory.getInstance(getActivity()).getBookConfig().insert(10, 300);
            DebugLog.verbose(TAG, "[onCreate] magnifyRate TRIPLE");
        }

        // The cache path built from mFileName is the file that gets opened, and it is also the key
        // saveAutoBookmark stores the closing position under.
        mContentPath = getActivity().getCacheDir().getPath() + File.separator + mFileName;

        try {
            setScrollLayoutView(mScrollLayout, mContentPath);
        } catch (FileBrokenException e) {
            // On a broken file the progress dialog is closed, mDownloadAgain is set so the
            // positive button asks for a re-download, and onCreate returns before bookOpen,
            // leaving the book unopened.
            dismissDialog("progress_dialog");

            mDownloadAgain = true;
            finishWithDialog(
                    R.string.error,
                    R.string.page_error_noread_info,
                    R.string.cancel,
                    R.string.dialog_delete_and_download_again
                    );
            return;
        }

        // 最終ページフラグの初期化 mXmdfUiBase.bookOpen()の前に実行する
        LAST_PAGE_FLG = 0;

        // On a fresh create only, the .udt and .cop files are moved with the flag false, pairing
        // with the moves that onPause makes with the flag true.
        if (savedInstanceState == null) {
            EbookUtil.moveFiles(getActivity(), mContentsId, ".udt", false);
            EbookUtil.moveFiles(getActivity(), mContentsId, ".cop", false);
        }

        // bookOpen must come before loadUnreadBookmark, because that method reads the current
        // position and total from the opened book.
        mXmdfUiBase.bookOpen(mContentPath, null, null, 0);
        loadUnreadBookmark();

        // 最終ページフラグを初期化してSharedPreferencesに保存する
        saveSpLastPage(false);
    }

    private void finishWithDialog(
            final int title,
            final int message,
            final int buttonLeft,
            final int buttonRight
    ) {
        // The dialog goes into the child fragment manager with request code 122, tag
        // "confirm_dialog", and this fragment as click and cancel listener under
        // "frag_viewer_main". Nothing is shown if the manager is null.
        FragmentManager fm = this.getChildFragmentManager();

        if (fm != null) {
            CustomDialog newFragment = new CustomDialog();
            newFragment.setOnClickListener(this, "frag_viewer_main");
            newFragment.setOnCancelListener(this, "frag_viewer_main");

            Bundle args = new Bundle();
            args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, title);
            args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, message);
            args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 122);

            if (buttonLeft > 0) {
                args.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, buttonLeft);
            }
            if (buttonLeft > 0) {
                args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, buttonRight);
            }

            newFragment.setArguments(args);
            newFragment.show(fm, "confirm_dialog");
        }
    }

    /**
     * Looks the tag up in the activity's support fragment manager, not the child manager. It does
     * nothing when the fragment is detached, the tag is not found, or the fragment is not a
     * DialogFragment.
     */
    public void dismissDialog(String tag) {

        FragmentActivity activity = getActivity();

        if (activity != null) {

            FragmentManager fm = activity.getSupportFragmentManager();

            if (fm != null) {
                Fragment prevFragment = fm.findFragmentByTag(tag);

                if ((prevFragment != null)
                        && (prevFragment instanceof DialogFragment)) {
                    ((DialogFragment) prevFragment).dismiss();
                }
            }
        }
    }


    public void redraw() {
        // The UI is resized before the redraw so the redraw uses the current view size.
        mXmdfUiBase.adjustUiSize();
        mXmdfUiBase.redraw();
    }

    /**
     * XmdfUIBaseを取得する。
     *
     * @return XmdfUIBase
     */
    public XmdfUIBase getXmdfUIBase() {
        return mXmdfUiBase;
    }

    /**
     * First-run defaults: bold off (key 5), ruby on (key 4), black text (key 12) with its paired
     * background (key 13), vibration and backlight on, and the normal size in slot 2. The size
     * comes from the FontInfoDef table as it stands at this moment; onCreate rewrites key 1 from
     * the rebuilt table later.
     */
    private void setDefaultCommonFontInfo () {
        T_BookConfig bookConfig = DaoFactory.getInstance(getActivity()).getBookConfig();
        bookConfig.insert(5, false);
        bookConfig.insert(4, true);
        bookConfig.insert(3, 2);
        bookConfig.insert(8, 2);
        bookConfig.insert(9, 2);
        bookConfig.insert(12, Color.BLACK);
        bookConfig.insert(13, ViewerData.getBgColor(Color.BLACK));
        bookConfig.insert(16, 100);
        bookConfig.insert(11, true);//バイブ
        bookConfig.insert(15, true);//バックライト
        bookConfig.insert(1, FontInfoDef.FONT_SIZE_NORMAL);
        bookConfig.insert(19, FONT_INDEX_DEFAULT + 1);

        WindowManager window = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay();
    }

    private void setDefaultContentFontInfo () {
        T_BookConfig bookConfig = DaoFactory.getInstance(getActivity()).getBookConfig();
        // Font choice 0, the same value changeFont maps to "SHMFont".
        bookConfig.insert(18, FONT_INDEX_SHM);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A last-page value above 1 is lowered to 1, which stops onXmdfCoreStateChange from
        // calling AfterLastPage until the value is raised again.
        if (LAST_PAGE_FLG > 1) {
            LAST_PAGE_FLG = 1;
        }
        super.onSaveInstanceState(outState);
        // The book state goes into outState, and the flag set next tells onDestroy to keep cache
        // files and to call destroyAll with true.
        mXmdfUiBase.saveBookData(outState);
        mIsSavedInstance = true;
    }

    @Override
    public void onResume() {
        DebugLog.verbose(TAG, "onResume");
        super.onResume();

        isopenNextContent = false;

        // BookViewがnullの場合はViewを再開する。
        if(mXmdfUiBase.getBookView() == null){
            try {
                mXmdfUiBase.resumeBookView();
                mXmdfUiBase.pauseBookView();
                mXmdfUiBase.adjustUiSize();
                mXmdfUiBase.resumeBookView();
                DebugLog.verbose(TAG, "getBookView null");

                // 最終ページフラグの初期化
                LAST_PAGE_FLG = 0;
            }catch (FileBrokenException e) {
                mDownloadAgain = true;
                finishWithDialog(
                        R.string.error,
                        R.string.page_error_noread_info,
                        R.string.cancel,
                        R.string.dialog_delete_and_download_again
                        );
                return;
            }
        }

        // Only an open book updates the activity's page slider and pushes the packed start
        // position onto its history.
        if (mXmdfUiBase.isOpenBook()) {
            ((SharpXmdfActivity) getActivity()).updatePageSlider(getCurrentPage(), getTotalPage());
            ((ViewerCommonActivity) getActivity()).pushFirstPageIndex(getCurrentPageStack());
            int dir;
            dir = DaoFactory.getInstance(getActivity()).getBookConfig().read(2, mContentsId);
            DebugLog.verbose(TAG, "[SharpXmdfMainFragment#onResume()] dir=" + dir);

            // For a comic-only book the direction comes from config key 2: stored 1 gives 0 and
            // anything else gives 1. For any other book all three branches below reduce to bDir ?
            // 0 : 1, so the font direction overrides the stored value.
            int sbDir = 0;
            if (dir == 1) {
                sbDir = 0;
            } else {
                sbDir = 1;
            }
            DebugLog.info(TAG, "[onResume] sbDir=" + sbDir);

            boolean bDir = true;
            if (!mXmdfUiBase.isComicOnly()) {
                bDir = mXmdfUiBase.getFontInfo().getDirection();
                DebugLog.info("SHARP_XMDF", "[getWritingDirection] bDir=" + bDir);

                if (sbDir == 0) {
                    if (bDir == true) {
                        sbDir = 0;
                    } else {
                        sbDir = 1;
                    }
                } else if (sbDir == 1) {
                    if (bDir == false) {
                        sbDir = 1;
                    } else {
                        sbDir = 0;
                    }
                } else {
                    if (bDir == true) {
                        sbDir = 0;
                    } else {
                        sbDir = 1;
                    }
                }
            }

            if(getActivity() != null){
                ((SharpXmdfActivity)getActivity()).updateWritingDirection(sbDir);
            }
        }
        mIsSavedInstance = false;

        // Marks that onResume has finished; AfterLastPage checks this before opening the next
        // content.
        mInitFlg = true;
    }

    protected void adjustViewerForDisplaySize() {
        // The view is paused around the resize so the size change is applied before drawing
        // resumes.
        mXmdfUiBase.pauseBookView();
        mXmdfUiBase.adjustUiSize();
        mXmdfUiBase.resumeBookView();
    }

    public boolean getHardwareVib() {
        return mXmdfUiBase.getFontInfo().getHardwareVibrationFlag();
    }

    public void changeHardwareVib(boolean hardwareVib) {
        // Stores 1 or 0 under key 11, then passes a new FontInfo that carries only the vibration
        // flag.
        int vibration = 1;

        if (hardwareVib) {
            vibration = 1;
        } else {
            vibration = 0;
        }

        DaoFactory.getInstance(getActivity()).getBookConfig().insert(11, vibration);

        FontInfo fi = new FontInfo();
        fi.setHardwareVibrationFlag(hardwareVib);
        mXmdfUiBase.setFontInfo(fi);
    }

    public boolean getBackLightBlinkSetting() {
        return mXmdfUiBase.getFontInfo().getBacklightBlinkFlag();
    }

    public void changeBackLightBlinkSetting(boolean backLightBlink) {
        // Stores 1 or 0 under key 15, then passes a new FontInfo that carries only the blink flag.
        int blink = 1;

        if (backLightBlink) {
            blink = 1;
        } else {
            blink = 0;
        }

        DaoFactory.getInstance(getActivity()).getBookConfig().insert(15, blink);

        FontInfo fi = new FontInfo();
        fi.setBacklightBlinkFlag(backLightBlink);
        mXmdfUiBase.setFontInfo(fi);
    }

    public int getComicMagnify() {
        // Maps the magnify rate to a choice: 100 gives 0, 200 gives 1, and any other rate, such as
        // 300, gives 2.
        int ret = 0;
        int rate = (int)mXmdfUiBase.getFontInfo().getMagnifyRate();

        switch (rate) {
        case 100:
            ret = 0;
            break;
        case 200:
            ret = 1;
            break;
        default:
            ret = 2;
            break;

        }

        return ret;
    }

    public void setComicMagnify(int condition) {
        // Inverse of getComicMagnify. For example, condition 1 stores 200 under key 10 and applies
        // it; any condition other than 0 or 1 gives 300.
        int mag = 0;
        switch (condition) {
        case 0:
            mag = 100;
            break;
        case 1:
            mag = 200;
            break;
        default:
            mag = 300;
            break;
        }

        DaoFactory.getInstance(getActivity()).getBookConfig().insert(10, mag);

        FontInfo fi = new FontInfo();
        fi.setMagnifyRate(mag);
        mXmdfUiBase.setFontInfo(fi);
    }

    public int getFontColor() {
        // Black maps to 0, red to 1 and green to 2; any other foreground color maps to 3.
        int textColor = mXmdfUiBase.getFontInfo().getForegroundColor();
        int color;

        switch(textColor) {
            case Color.BLACK:
                color = 0;
                break;
            case Color.RED:
                color = 1;
                break;
            case Color.GREEN:
                color = 2;
                break;
            default:
                color = 3;
                break;
        }
        return color;
    }

    public void changeFontColor(int colorIndex) {
        T_BookConfig bookConfig = DaoFactory.getInstance(getActivity()).getBookConfig();
        int		textColor = 0;

        // Only choices 0 to 2 are applied. Any other value returns before anything is stored,
        // including the 3 that getFontColor can return.
        switch (colorIndex) {
            default:
                return;
            case 0:
                textColor = Color.BLACK;
                break;
            case 1:
                textColor = Color.RED;
                break;
            case 2:
                textColor = Color.GREEN;
                break;

        }
        bookConfig.insert(12, textColor);
        // The background is always derived from the text color by ViewerData.getBgColor, both in
        // the stored key 13 and in the FontInfo.
        bookConfig.insert(13, ViewerData.getBgColor(textColor));

        FontInfo fi = new FontInfo();
        fi.setForegroundColor(textColor);
        fi.setBackgroundColor(ViewerData.getBgColor(textColor));
        mXmdfUiBase.setFontInfo(fi);
    }

    public int getFont() {
        // Returns the font choice under key 18; onCreate treats a negative value as unset.
        return DaoFactory.getInstance(getActivity()).getBookConfig().read(18);
    }

    public void changeFont(int index) {
        DebugLog.verbose("DW1", "[SharpXmdfMainFragment#changeFont()] fontIndex=" + index);

        // Choice 0 selects "SHMFont" and every other index selects "UserFont".
        String fontname = "SHMFont";
        if (index == FONT_INDEX_SHM) {
            fontname = "SHMFont";
        } else {
            fontname = "UserFont";
        }
        mXmdfUiBase.setFontName(fontname);

        DaoFactory.getInstance(getActivity()).getBookConfig().insert(18, index);
        // Unlike the other setters, this edits the FontInfo from getFontInfo, so its other fields
        // are passed back unchanged before the redraw.
        FontInfo fi = mXmdfUiBase.getFontInfo();
        fi.setFontName(fontname);
        mXmdfUiBase.setSyncDisplayMagnify(true);
        mXmdfUiBase.setFontInfo(fi);

        mXmdfUiBase.redraw();
    }

    private void setCharSizeRedraw(int size) {
        FontInfo fi = new FontInfo();
        // The size is passed through a byte cast, so values above 127 would wrap. For example, 132
        // becomes -124. The density branch in onCreate keeps table sizes at or below 127.
        fi.setCharSizeIndex((byte)size);
        mXmdfUiBase.setFontInfo(fi);
        mXmdfUiBase.redraw();
    }

    private void setScrollLayoutView(ScrollLayout layout, String file){

        // The scroll layout fills a new RelativeLayout and is centered in it. onCreateView returns
        // that RelativeLayout, so this must run in onCreate first.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

        mRelativeLayout = new RelativeLayout(getActivity());
            mRelativeLayout.addView(layout, rlp);

        mXmdfUiBase.setSyncDisplayMagnify(true);
        // The content path is used to set the default screen size.
        mXmdfUiBase.setDefaultScreenSize(file);
    }


    protected byte isSetScrollLayoutView() {
        return SET_SCROLL_LAYOUT_WITH_SIMPLE_BOOK_INFO;
    }


    protected String initializeContentsFilePath(){
        // Returns the path argument; onCreate only logs it.
        return mContentsName;
    }


    /**
     * 拡張子をチェックし、対応するファイルかを判定する。
     *
     * @param filePath ファイルパス
     */
    private static boolean checkAvailableFile(String filePath) {
         boolean ret = false;

         if (filePath != null) {
             // The suffix check is case-sensitive, so "book.ZBF" is rejected while "book.zbf" is
             // accepted.
             if (filePath.endsWith(ZBK_EXTENSION)
                     || filePath.endsWith(ZBF_EXTENSION)
                     || filePath.endsWith(TXT_EXTENSION)
                     || filePath.endsWith(TEXT_EXTENSION)) {
                 ret = true;
             }
         }
         return ret;
    }


    public boolean getBoldSetting() {
        boolean flag	= false;
        // Returns false when the UI base or its FontInfo is null.
        if (mXmdfUiBase != null) {
            FontInfo fInfo = mXmdfUiBase.getFontInfo();
            if (fInfo != null) {
                flag = fInfo.getBoldFlag();
            }
        }
        return flag;
    }

    public void changeBoldSetting(boolean flag) {
        // The bold flag is stored as a boolean under key 5, the same key the first-run defaults
        // use.
        DaoFactory.getInstance(getActivity()).getBookConfig().insert(5, flag);

        FontInfo fi = new FontInfo();
        fi.setBoldFlag(flag);
        mXmdfUiBase.setFontInfo(fi);
    }

    public boolean getRubySetting() {
        return mXmdfUiBase.getFontInfo().getRubyFlag();
    }

    public void changeRubySetting(boolean ruby) {
        // The ruby flag is stored as a boolean under key 4.
        DaoFactory.getInstance(getActivity()).getBookConfig().insert(4, ruby);

        FontInfo fi = new FontInfo();
        fi.setRubyFlag(ruby);
        mXmdfUiBase.setFontInfo(fi);
    }


    public int getWritingDirection() {
        if (mXmdfUiBase != null) {
            boolean bDir = mXmdfUiBase.getFontInfo().getDirection();
            DebugLog.info("SHARP_XMDF", "[getWritingDirection] bDir=" + bDir);
            // A true direction is reported as 0 and false as 1. The method returns 0 when there is
            // no UI base.
            return (bDir) ? 0 : 1;
        }
        return 0;
    }

    public void changeWritingDirection(int writingDir) {
        if (mXmdfUiBase != null) {
            int dir;
            // UI value 0 stores 1 under key 2 for this content and sets direction true; any other
            // value stores 0 and sets direction false. Nothing happens without a UI base.
            if (writingDir == 0) {
                dir = 1;
            } else {
                dir = 0;
            }
            DebugLog.verbose(TAG, "[SharpXmdfMainFragment#changeWritingDirection()]wDir=" + dir + ", dir=" + writingDir);
            DaoFactory.getInstance(getActivity()).getBookConfig().insert(2, dir, mContentsId);

            boolean flag = (writingDir == 0) ? true : false;
            FontInfo fi = new FontInfo();
            fi.setDirection(flag);
            mXmdfUiBase.setFontInfo(fi);
        }
    }

    public void changeFontSize(int orginfoSize, int index) {
        T_BookConfig bookConfig = DaoFactory.getInstance(getActivity()).getBookConfig();
        // The size goes under key 1 and its slot under key 19. Nothing checks that the two agree,
        // so the caller must pass a matching pair.
        bookConfig.insert(1, orginfoSize);
        bookConfig.insert(19, index);
        setCharSizeRedraw(orginfoSize);
    }

    /**
     * コアを初期化する。
     */
    protected void initializeXmdfCore(){
        mXmdfUiBase.initializeXmdfCore();
    }

    /**
     * 文字サイズのインデックスを取得する。未設定の場合は標準のインデックスを返す。
     *
     * @return インデックス
     */
    public int getCharSizeIndex() {
        // Falls back to slot 2, the normal size, when key 19 is unset.
        int nowCharSizeIdx = DaoFactory.getInstance(getActivity()).getBookConfig().read(19);
        if(nowCharSizeIdx < 0) {
            nowCharSizeIdx = FONT_INDEX_DEFAULT + 1;
        }

        return nowCharSizeIdx;
    }

    private void loadExtraData(Bundle extra) {
        if (extra != null) {
            // Missing keys leave strings null, the sample flag false and the book type 0.
            mContentsId = extra.getString(INTENT_KEY_CONTENTS_ID);
            mContentsName = extra.getString(INTENT_KEY_CONTENTS_PATH);
            mSampleFlg = extra.getBoolean(INTENT_KEY_SAMPLE_FLG);
            mBookType = extra.getLong(INTENT_KEY_BOOK_TYPE);
            mFileName = extra.getString(INTENT_KEY_BOOK_FILENAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ブック種別が10の場合は10秒、それ以外は30秒
        autoSaveInterval = (mBookType == 10L) ? 10 * 1000 : 30 * 1000;
        autoSaveHandler.postDelayed(autoSaveTask, autoSaveInterval);

        return mRelativeLayout;
    }

    @Override
    public void onPause() {
        isopenNextContent = true;
        super.onPause();
        // The unread position is saved before saveAutoBookmark, which calls destroyAll(false) to
        // get the closing position.
        saveUnreadBookmark();
        saveAutoBookmark(false);

        try {
            // Any exception from resetting the font and layout info is ignored so that the rest of
            // the pause still runs.
            XmdfFontInfo.init();
            XmdfLayout.init();
        } catch (Exception e) {

        }

        // Sample content skips the file moves that onCreate pairs with.
        if (!mSampleFlg) {
            EbookUtil.moveFiles(getActivity(), mContentsId, ".udt", true);
            EbookUtil.moveFiles(getActivity(), mContentsId, ".cop", true);
        }

        LAST_PAGE_FLG = 0;
        mInitFlg = false;
    }

    @Override
    public void onDestroy() {
        DebugLog.verbose(TAG, "[SharpXmdfMainFragment#onDestroy()] >>>>>>>>>>>>>>>>>>>>>>>>");

        // destroyAll gets the saved-state flag, so a recreation can be handled differently from a
        // real close.
        mXmdfUiBase.destroyAll(mIsSavedInstance);
        XmdfAppManager.destroyAll();

        if (autoSaveHandler != null) {
            autoSaveHandler.removeCallbacks(autoSaveTask);
        }
        // The listeners registered in initializeApp are cleared so the core no longer calls back
        // into this fragment.
        mXmdfUiBase.setOnXmdfCoreStateListenter(null);
        mXmdfUiBase.setOnShowInputDialogListener(null);
        mXmdfUiBase.setOnRequestResourceListener(null);
        mXmdfUiBase.setBackLightListener(null);
        mXmdfUiBase.setOnSizeChangedListener(null);

        if(mXmdfUiBase != null){
            mXmdfUiBase.releaseMemory();
            mXmdfUiBase = null;
        }

        synchronized(this){
            mIsBookOpen = false;
        }

        if (!mIsSavedInstance) {
            // When no state was saved, every cache file listed for this content id is deleted; a
            // file that no longer exists is skipped.
            File[] files = EbookUtil.listCacheFiles(getActivity(), mContentsId);

            int length = files.length;
            for (int i=0; i < length; i++) {
               File file = files[i];

               if (file.exists()) {
                   file.delete();
               }
           }
        }

        super.onDestroy();
    }

    /**
     * 現在読み込まれているブックのブックマークを取得する。
     * @return 現在読み込まれているブックのブックマーク
     */
    public BookMark getBookMark() {
        return mXmdfUiBase.getBookMark();
    }

    public PageController getPageController(){
        return mXmdfUiBase.getPageController();
    }

    /**
     * スクロールレイヤを指定セル番号へ移動する。
     *
     * @param cellNumber セル番号
     */
    public void jumpByCell(int cellNumber) {
        DebugLog.verbose(TAG, "jumpByCell:" + cellNumber);
        this.getPageController().jumpByCell(cellNumber);

        updateUnreadBookmark();
    }

    /**
     * スクロールレイヤを進行率へ移動する。
     *
     * @param rate 進行率
     */
    public void jumpByRate(int rate) {
        DebugLog.verbose(TAG, "jumpByRate:" + rate);
        this.getPageController().jumpByRate(rate);

        updateUnreadBookmark();
    }

    /**
     * 指定ブックマークの位置に移動する。
     * @param bookMark 移動するブックマーク
     * @return なし
     */
    public void jumpToBookMark(BookMark bookMark){
        DebugLog.verbose(TAG, "jumpToBookMark");
        this.getPageController().jumpToBookMark(bookMark);

        updateUnreadBookmark();
    }

    /**
     * ブックマークの情報を更新する。
     *
     * @return なし
     */
    public void refreshBookmark() {
        // Drops the in-memory record and reloads it with the same migration and creation rules as
        // the first load.
        mUnreadBookmark = null;
        loadUnreadBookmark();
    }

    /**
     * 位置情報を読み込む
     */
    private void loadUnreadBookmark() {
        DebugLog.verbose(TAG,"loadUnreadBookmark");
        // The user key is the "UserID" preference decrypted by SessionCrypto; the same key goes
        // into any new record below.
        mUnreadBookmark = BookmarkManager.getSecondBookmark(
                getActivity(),
                SessionCrypto.decryptToken(getActivity(), PreferenceStore.getString("UserID", "")),
                mContentsId
        );

        // データが無い場合はR11以前のデータかどうか調べる
        if (mUnreadBookmark == null) {
            // The older viewer table is looked up by the cache path of the content id plus ".zbf",
            // whatever file name was actually opened.
            final String tempPath = getActivity().getCacheDir() + File.separator + mContentsId + ".zbf";

            // R11以前のデータを読み取る
            T_BookMarkForViewer bookMarkForViewer = DaoFactory.getInstance(getActivity()).getBookMarkForViewer();
            BookMark bookMark = null;
            // Book type 10 reads the kind-ONE bookmark and other types read the unread kind. Each
            // first tries the user-linked record, then the one without a user.
            if (mBookType == 10L) {

                bookMark = bookMarkForViewer.read(tempPath, T_BookMarkForViewer.SIORI_KIND_ONE);

                // ユーザーに紐付かないR11のデータが無いかも見る
                if (bookMark == null) {
                    DebugLog.verbose(TAG,"Read V11 Bookmark");
                    bookMark = bookMarkForViewer.readNoUser(tempPath, T_BookMarkForViewer.SIORI_KIND_ONE);
                }
            // それ以外はunreadブックマークを読む
            } else {
                bookMark = bookMarkForViewer.read(tempPath, T_BookMarkForViewer.SIORI_KIND_UNREAD);

                if (bookMark == null) {
                    bookMark = bookMarkForViewer.readNoUser(tempPath, T_BookMarkForViewer.SIORI_KIND_UNREAD);
                }
            }

            // R11以前のデータも無い場合は新規データ作成
            if (bookMark == null) {
                // With no older record, a new one is built from the opened book's current position
                // with bookmarkType 2. Sample content keeps it in memory only.
                BookMark localBookMark = getBookMark();
                mUnreadBookmark = new Bookmark2();
                mUnreadBookmark.userNo = SessionCrypto.decryptToken(getActivity(), PreferenceStore.getString("UserID", ""));
                mUnreadBookmark.contentId = mContentsId;
                mUnreadBookmark.contentFormat = ((SharpXmdfActivity) getActivity()).getContentFormat();
                mUnreadBookmark.bookmarkType = 2L;
                mUnreadBookmark.bookmarkPage = getCurrentPage();
                mUnreadBookmark.bookmarkAllPages = getTotalPage();
                mUnreadBookmark.charIndex = localBookMark.getFlowID();
                mUnreadBookmark.xmdfOffset = localBookMark.getOffset();
                mUnreadBookmark.bookmarkedDate = Calendar.getInstance().getTime();
                if(!mSampleFlg) {
                    BookmarkManager.insertBookmark(getActivity(), mUnreadBookmark);
                }
            // R11のデータがあれば新データ作成
            } else {
                mUnreadBookmark = new Bookmark2();
                mUnreadBookmark.userNo = SessionCrypto.decryptToken(getActivity(), PreferenceStore.getString("UserID", ""));
                mUnreadBookmark.contentId = mContentsId;
                mUnreadBookmark.contentFormat = ((SharpXmdfActivity) getActivity()).getContentFormat();
                mUnreadBookmark.bookmarkType = 2L;

                // 既存Bookmarkのオフセット-1をページとして設定する
                DebugLog.verbose(TAG, "Read V11 Bookmark > " + "_bookMark.getOffset()-1=" + (bookMark.getOffset()-1));
                // The page is the older offset minus one, clamped at zero. An offset of 5 gives
                // page 4, and an offset of 0 gives page 0.
                if (bookMark.getOffset()-1 >= 0) {
                    mUnreadBookmark.bookmarkPage = bookMark.getOffset()-1;
                } else {
                    mUnreadBookmark.bookmarkPage = 0;
                }
                mUnreadBookmark.bookmarkAllPages = getTotalPage();
                mUnreadBookmark.charIndex = bookMark.getFlowID();
                mUnreadBookmark.xmdfOffset = bookMark.getOffset();
                mUnreadBookmark.bookmarkedDate = Calendar.getInstance().getTime();
                if(!mSampleFlg) {
                    BookmarkManager.insertBookmark(getActivity(), mUnreadBookmark);
                }
            }
        }

    }

    /**
     * ヒープサイズを設定する。
     *
     * @return ヒープサイズ
     */
    protected int getXmdfHeapSize(){
        // Overridable; onCreate passes the result to XmdfAppManager.initializeAll.
        return HEAP_SIZE;
    }

    /**
     * 縦書きレイアウトを初期化する。
     *
     * @return スクロールレイアウト
     */
    protected ScrollLayout initializeScrollView() {
        // Overridable factory; onCreate hands the result to both the UI base and
        // setScrollLayoutView.
        return new ScrollLayout(getActivity());
    }

    /**
     * 初期化処理を行う。
     */
    protected void initializeApp() {
        // The core state listener is registered before initializeApp, and the resource and
        // backlight listeners after it.
        mXmdfUiBase.setOnXmdfCoreStateListenter(mOnXmdfCoreStateListener);
        mXmdfUiBase.initializeApp();
        mXmdfUiBase.setOnRequestResourceListener(setOnRequestListener());
        mXmdfUiBase.setBackLightListener(mRequestBackLightListener);
    }

    /**
     * 合計ページ数を取得する。
     *
     * @return ページ数
     */
    public int getTotalPage() {
        int koma = mXmdfUiBase.getAllCellCount();
        // A comic-only book with 240 cells reports 240. Any other book, or more than MAX_KOMA
        // cells, reports 100, matching the rate that getCurrentPage returns.
        int ret = (mXmdfUiBase.isComicOnly() && (koma <= MAX_KOMA)) ? koma : 100;
        return ret;
    }

    /**
     * 現在のページ数を取得する。
     *
     * @return ページ数
     */
    public int getCurrentPage() {
        // Cell numbers are 1-based and pages 0-based, so cell 1 is page 0. Non-comic books report
        // the current rate instead.
        return mXmdfUiBase.isComicOnly() ? mXmdfUiBase.getCurrentCellNumber() - 1 : mXmdfUiBase
                .getCurrentRate();
    }

    public long getCurrentPageStack() {
        long value = 0;

        if (mXmdfUiBase.isComicOnly()) {
            value = mXmdfUiBase.getCurrentCellNumber()-1;
        } else {
            BookMark bookMark = getBookMark();
            // Packs the flow id into the upper 32 bits and the low 16 bits of the offset into the
            // bottom. Flow 2 and offset 300 give 2 × 2^32 + 300 = 8589934892. A comic-only book
            // stores the 0-based cell instead.
            value = ((bookMark.getFlowID() << 32) | (long)(bookMark.getOffset() & 0xffffL));
        }

        return value;
    }

    /**
     * ページ移動。
     *
     * @param newPage ページダイビングによるページインデックス。コミックページの場合は遷移先のセル番号、テキストページの場合は遷移先の進行率。
     */
    public void moveToPage(long newPage) {
        DebugLog.verbose(TAG, "moveToPage: "+newPage);
        // Negative targets are ignored. Page 0 of a comic jumps to cell 1, and a text page is
        // taken as a rate.
        if (newPage < 0) {
            return;
        }

        if(mXmdfUiBase.getPageController() != null){
            if (mXmdfUiBase.isComicOnly()) {
                DebugLog.verbose(TAG, "it's comic flow");
                mXmdfUiBase.getPageController().jumpByCell((int) newPage + 1);
            } else {
                DebugLog.verbose(TAG, "it's not comic flow");
                mXmdfUiBase.getPageController().jumpByRate((int) newPage);
            }
        }

        // Runs even when there is no page controller.
        updateUnreadBookmark();
    }

    public void moveToPageStack(long newPage) {
        DebugLog.verbose(TAG, "moveToPage: "+newPage);
        if (newPage < 0) {
            return;
        }

        if (mXmdfUiBase.getPageController() != null) {
            if (mXmdfUiBase.isComicOnly()) {
                DebugLog.verbose(TAG, "it's comic flow");
                mXmdfUiBase.getPageController().jumpByCell((int) newPage + 1);
            } else {
                DebugLog.verbose(TAG, "it's not comic flow");
                BookMark bookMark = getBookMark();
                // Unpacks getCurrentPageStack into the current BookMark object: 8589934892 gives
                // flow 2 and offset 300. Only 16 bits of the offset survive the round trip.
                bookMark.setFlowID(newPage >> 32);
                bookMark.setOffset(newPage & 0xffffL);
                mXmdfUiBase.getPageController().jumpToBookMark(bookMark);
            }
        }

        updateUnreadBookmark();
    }

    public void setEnableLinkJump(boolean link) {
        // onXmdfCoreStateChange sets the flag back to true at its end, so false suppresses only
        // the next undo record.
        mLinkJump = link;
    }

    protected void onXmdfCoreStateChange(byte coreState, boolean isHardFormat) {
        DebugLog.verbose(TAG,"onXmdfCoreStateChange");
        // coreState and isHardFormat are not read. An undo record is sent only when link jumps are
        // enabled, a page was recorded at the previous change, and the page has changed since.
        getBookMark();

        if (mLinkJump && (mLinkJumpOld != -1)){
            if (getCurrentPage() != mLinkJumpOld) {
                ((SharpXmdfActivity)getActivity()).moveToUndoPage(getCurrentPageStack(), mLinkJumpLastStack);
            }
        }

        // The current page is remembered only when the focused event kind is 512; otherwise -1
        // disables the comparison at the next change.
        mLinkJumpOld = (mXmdfUiBase.getBookView().getFocusedEventKind() == 512) ? getCurrentPage() : -1;
        mLinkJumpLastStack = getCurrentPageStack();

        mLinkJump = true;
        isopenNextContent = false;

        // Nothing is updated before loadUnreadBookmark has run. For both comic and book views, the
        // unread position is advanced and the activity gets the current packed position.
        if (mUnreadBookmark != null) {
            if (mXmdfUiBase.isShowingComicPage() || mXmdfUiBase.isShowingComicKoma()) {
                updateUnreadBookmark();
                ((ViewerCommonActivity) getActivity()).onUndoActivePageIndex(getCurrentPageStack());
            } else if (mXmdfUiBase.isShowingBook()) {
                //指定ブックマークの位置に移動した位置を元に未読位置を更新させる
                updateUnreadBookmark();
                ((ViewerCommonActivity) getActivity()).onUndoActivePageIndex(getCurrentPageStack());
            }
        }

        if (LAST_PAGE_FLG > 1) {
            this.AfterLastPage();
        }

        mBookmarkMove = false;
    }

    private void AfterLastPage() {
        // Three outcomes. In a book view after onResume, at the last page and not in a bookmark
        // move, the next content opens. At the last page otherwise, the flag drops to 1. Off the
        // last page, it becomes 0. Both last-page cases store true in preferences.
        Boolean bLastPage = mXmdfUiBase.isLastPage();

        if ((mXmdfUiBase.isShowingBook()) && (mInitFlg) && (bLastPage) && !mBookmarkMove) {
            isopenNextContent = true;
            ((SharpXmdfActivity)getActivity()).showNextContent();

            saveSpLastPage(true);
        }
        else if (bLastPage) {
            LAST_PAGE_FLG = 1;
            saveSpLastPage(true);
        }
        else {
            LAST_PAGE_FLG = 0;
        }
    }


    public void enableBookmarkMove() {
        // Blocks AfterLastPage from opening the next content during the next core state change
        // only.
        mBookmarkMove = true;
    }


    /**
     * リソース要求リスナーを生成する。
     *
     * @return リソース要求リスナー
     */
    protected OnRequestResourceListener setOnRequestListener() {
        // Overridable; initializeApp registers its result as the resource listener.
        return new ResourceListener(this);
    }

    public Bookmark2 getUnreadBookmark() {
        return mUnreadBookmark;
    }

    private boolean updateUnreadBookmark() {
        DebugLog.verbose(TAG, "updateUnreadBookmark");
        boolean ret = false;

        // Acts only when the UI base has flagged an update, and clears that flag first, so a
        // second call before the next flag does nothing. It requires mUnreadBookmark to be loaded,
        // changes it only in memory, and returns true only when the fields changed.
        if (mXmdfUiBase.isUpdateUnreadBookmark()) {
            DebugLog.verbose(TAG, "mXmdfUiBase.isUpdateUnreadBookmark is true");
            mXmdfUiBase.setUpdateUnreadBookmark(false);
            int page = getCurrentPage();
            BookMark bookmark = getBookMark();
            boolean update = false;
            if (mXmdfUiBase.isShowingComicKoma() || mXmdfUiBase.isShowingComicPage()) {
            }
            DebugLog.verbose(TAG, "[check] " + page + " > " + mUnreadBookmark.bookmarkPage);
            DebugLog.verbose(TAG, "[check2] " + bookmark.getFlowID() + " > " + mUnreadBookmark.charIndex);
            DebugLog.verbose(TAG, "[check3] " + bookmark.getOffset() + " > " + mUnreadBookmark.xmdfOffset);
            DebugLog.verbose(TAG, "[check4] " + bookmark.getFlowIndex() + " > 0");

            // 既存値よりPageの値が大きいか、flowIndexまたはOffsetの値が大きい場合に値を更新
            if (mXmdfUiBase.isShowingComicPage() || mXmdfUiBase.isShowingComicKoma()) {
                if (page > mUnreadBookmark.bookmarkPage) {
                    update = true;
                }
            } else {
                if (mUnreadBookmark.bookmarkPage < 100) {
                    if (bookmark.getFlowIndex() > 0) {
                        update = true;
                    } else if (bookmark.getFlowIndex() == 0) {
                        if (bookmark.getOffset() > mUnreadBookmark.xmdfOffset) {
                            update = true;
                        }
                    }
                }
            }

            // Page、flowIndexまたはOffsetの値から、未読更新
            if (update) {
                mLastPageIndex = 0;

                mUnreadBookmark.bookmarkedDate = Calendar.getInstance().getTime();
                mUnreadBookmark.bookmarkPage = page;
                mUnreadBookmark.bookmarkAllPages = getTotalPage();
                mUnreadBookmark.charIndex = bookmark.getFlowID();
                mUnreadBookmark.xmdfOffset = bookmark.getOffset();

                ret = true;
                DebugLog.verbose(TAG, "pages=>" + page);
                DebugLog.verbose(TAG, "allPages=>" + getTotalPage());
                DebugLog.verbose(TAG, "charIndex=>" + bookmark.getFlowID());
                DebugLog.verbose(TAG, "xmdfOffset=>" + bookmark.getOffset());
                DebugLog.verbose(TAG, "flowIndex=>" + bookmark.getFlowIndex());
            }
        }
        return ret;
    }

    /**
     * 未読情報を保存する
     */
    final void saveUnreadBookmark() {
        // Only page, date, char index and offset are written; the total pages field is not. Sample
        // content and an unloaded record write nothing.
        if(!mSampleFlg) {
            final String[] cols = {"bookmark_page",
                    "bookmark_date", "char_idx",
                    "xmdf_offset"};

            if (mUnreadBookmark != null) {
                BookmarkManager.updateBookmark(getActivity(), cols, mUnreadBookmark);
            }
        }
    }

    final void saveAutoBookmark(boolean isUndoInsert) {
        if(mXmdfUiBase != null){
            // With false, destroyAll(false) supplies a fresh closing position; with true, the one
            // kept from the last call is reused. Either way it is stored as the auto kind under
            // mContentPath.
            if (!isUndoInsert) {
                mCloseBookMark = mXmdfUiBase.destroyAll(false);
            }

            if (mCloseBookMark != null) {
                    DaoFactory.getInstance(getActivity()).getBookMarkForViewer().insert(mCloseBookMark, mContentPath, T_BookMarkForViewer.SIORI_KIND_AUTO);
            }
        }
    }

    @Override
    public void onXmdfException(Exception e) {

        // The dialog offers only an OK button, and mDownloadAgain is left as it was. No dialog
        // appears after state has been saved.
        if (!mIsSavedInstance) {
            this.finishWithDialog(
                    R.string.error,
                    R.string.msg_sharp_xmdf_error,
                    R.string.ok,
                    0
            );
        }
    }

    /**
     * ブックが開かれているかを取得する。
     *
     * @return ブックが開かれている場合はtrueを返す。
     */
    public boolean isOpenBook() {
        // Returns false once onDestroy has released the UI base.
        return (mXmdfUiBase != null) ? mXmdfUiBase.isOpenBook() : false;
    }

    private int setFontIndex(int fontSize, T_BookConfig bookConfig) {
        // Matches the size against the FontInfoDef table as it stands when called. For example,
        // the normal size gives slot 2, and a size with no match returns -1 and stores nothing.
        int fontIndex = -1;

        if (fontSize == FontInfoDef.FONT_SIZE_SMALLEST) {
            fontIndex = FONT_INDEX_SHM;
        } else if (fontSize == FontInfoDef.FONT_SIZE_SMALL) {
            fontIndex = FONT_INDEX_DEFAULT;
        } else if (fontSize == FontInfoDef.FONT_SIZE_NORMAL) {
            fontIndex = FONT_INDEX_DEFAULT + 1;
        } else if (fontSize == FontInfoDef.FONT_SIZE_LARGE) {
            fontIndex = FONT_INDEX_DEFAULT + 2;
        } else if (fontSize == FontInfoDef.FONT_SIZE_LARGER) {
            fontIndex = FONT_INDEX_DEFAULT + 3;
        } else if (fontSize == FontInfoDef.FONT_SIZE_LARGEST) {
            fontIndex = FONT_INDEX_DEFAULT + 4;
        } else if (fontSize == FontInfoDef.FONT_SIZE_XLARGE) {
            fontIndex = FONT_INDEX_DEFAULT + 5;
        } else if (fontSize == FontInfoDef.FONT_SIZE_XLARGER) {
            fontIndex = FONT_INDEX_DEFAULT + 6;
        }

        if (fontIndex >= 0) {
            bookConfig.insert(19, fontIndex);
        }
        return fontIndex;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog closes it and finishes the hosting activity.
        dialog.dismiss();
        getActivity().finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button sets result 100 only after a broken-file failure. Every button then
        // cancels the dialog.
        if ((which == DialogInterface.BUTTON_POSITIVE) && mDownloadAgain) {
            getActivity().setResult(100);
        }
        dialog.cancel();
    }


    /**
     * 最終ページフラグを保存する
     *
     * @param flag true or false
     */
    public void saveSpLastPage(boolean flag)
    {
        // Written app-wide to the "LastPageFlg" preferences under key "lp"; commit writes
        // synchronously.
        SharedPreferences data = getActivity().getApplicationContext().getSharedPreferences("LastPageFlg", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("lp", flag);
        editor.commit();
    }

    /**
     * 最終ページフラグを読み込む
     *
     * @return true or false
     */
    public boolean loadSpLastPage()
    {
        SharedPreferences data = getActivity().getApplicationContext().getSharedPreferences("LastPageFlg", Context.MODE_PRIVATE);
        // Returns false when the key has never been written.
        return data.getBoolean("lp", false);
    }


}
