/*
 * Wraps a BookView reader core and ties it to a ScrollLayout. It builds the drawing,
 * image-decoding, timer, media and vibration helpers, opens books with stored font settings, and
 * sends key, touch, fling, gesture and size events to helper listener objects that each hold this
 * instance. A BookData record (mRestoreBookData) keeps the path, password, bookmark, open type and
 * screen status, so destroyAll, saveBookData, restoreBookOpen and resumeBookView can reopen the
 * same book on the same screen. The expected order is initializeApp, setOnRequestResourceListener,
 * initializeXmdfCore, then bookOpen. The view size is the book's display size scaled by a
 * percentage magnify rate and clipped to the display.
 */
package jp.co.welrirel.android.xmdf.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputFilter;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import jp.co.ixvano.ebook.SharpXmdfActivity;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.util.LayoutHelper;
import jp.co.ixvano.ebook.viewer.SharpXmdfMainFragment;
import jp.co.welrirel.android.xmdf.BookConfig;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.ComicController;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.KeyControlListener;
import jp.co.welrirel.android.xmdf.KeyController;
import jp.co.welrirel.android.xmdf.LtxCharPitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxFontSizeDataInfo;
import jp.co.welrirel.android.xmdf.LtxFontSizeInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchSizeInfo;
import jp.co.welrirel.android.xmdf.LtxMarginDataInfo;
import jp.co.welrirel.android.xmdf.LtxMarginSizeInfo;
import jp.co.welrirel.android.xmdf.PageController;
import jp.co.welrirel.android.xmdf.PointerController;
import jp.co.welrirel.android.xmdf.ScrollBarInfo;
import jp.co.welrirel.android.xmdf.ScrollUpdateListener;
import jp.co.welrirel.android.xmdf.SimpleBookInfo;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welrirel.android.xmdf.app.view.ImeEditText;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.app.view.ScrollSurface;
import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;
import jp.co.welrirel.android.xmdf.depend.MediaListenerImpl;
import jp.co.welrirel.android.xmdf.depend.VibrationListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfFontInfo;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;

public class XmdfUIBase {

	public static String TAG = XmdfUIBase.class.getSimpleName();

	public static final int ADJUST_SCROLL_DISTANCE = 1000;
	/**
	 * Applied through an InputFilter.LengthFilter in getSearchEditText, so typed or pasted text
	 * beyond 255 characters is cut off instead of reaching the search.
	 */
	public static final int MAX_SEARCH_LENGTH = 255;
	/**
	 * Paths with this exact, case-sensitive suffix skip the SimpleBookInfo lookup, so their view
	 * size stays the centered full-area layout from LayoutHelper.
	 */
	public static final String ZBK_EXTENSION = ".zbk";

	/**
	 * Never null after construction. When destroyAll runs in full-screen mode it is cast to
	 * SharpXmdfActivity, so it must then be that activity.
	 */
	Context mContext = null;

	ScrollLayout mScrollLayout;
	OnDownListener mOnDownListener;

	public void setOnDownListener(OnDownListener mOnDownListener) {
		this.mOnDownListener = mOnDownListener;
	}

	private static final int SCROLL_DURATION = 300;

	private static final int TEXT_SCROLL_AMOUNT = 32;
	private static final int COMIC_SCROLL_AMOUNT = 96;
	/**
	 * Used by pressKey as the scroll force while the comic page screen (status 13) is shown; every
	 * other screen passes 0.
	 */
	private static final int PAGE_MOVE_AMOUNT = 16;
	/**
	 * Treated as a percentage (size * rate / 100). It replaces a rate of 0 in updateScreenSize and
	 * a negative rate in getScrollViewLayoutParams.
	 */
	private static final int DEFAULT_MAGNIFY = 100;

	/**
	 * Null before initializeXmdfCore and again after destroyAll. The public getters then return
	 * -1, 0 or null instead of calling into it.
	 */
	BookView mBookView = null;
	/**
	 * Holds the bookmark returned by close() in destroyAll, so a second destroyAll with no
	 * BookView can still return it.
	 */
	private BookMark mBookMark = null;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds this object. The draw view, image decoder and timer all share it.
	 */
	Handler mHandler = new Handler();

	private XmdfImageDecoder mXmdfImageDecoder = null;
	/**
	 * destroyAll drops only the draw view and the image decoder. The timer, vibrator and media
	 * listener survive it and are reused by the next initializeXmdfCore because each is created
	 * only when null.
	 */
	private XmdfTimer mXmdfTimer = null;
	private VibrationListenerImpl mVibrator = null;
	private MediaListenerImpl mMediaListenerImp = null;

	XmdfDraw mXmdfSurfaceView = null;

	/**
	 * May be null. It is passed to every helper built in initializeXmdfCore, so set it through a
	 * constructor before that call.
	 */
	OnXmdfExceptionListener mOnXmdfExceptionListener = null;

	/**
	 * Key for BookConfig.read in bookOpen and getContentBind, so it must be set before a book is
	 * opened.
	 */
	private String mContentId;

	// 検索関連
	ImeEditText mSearchEditText = null;
	Dialog mInputDialog = null;
	Dialog mNotSearchResultDialog = null;

	/**
	 * Must be set before the first initializeXmdfCore, because that method reads resource IDs from
	 * it without a null check when it builds the media listener. getSearchEditText does check it.
	 */
	OnRequestResourceListener mOnRequestResourceListener = null;
	private OnRequestBackLightListener mBackLightListener = null;

	private ScrollSurface.OnSizeChangedListener mOnSizeChangedListener = null;

	OnShowDialogListener mOnShowInputDialogListener = null;

	/**
	 * Written by bookOpen and restoreBookOpen and updated with bookmark and status by destroyAll.
	 * setFontInfo (with sync on) and reloadScreenSize read its contents path, so they need an open
	 * book.
	 */
	private BookData mRestoreBookData;

	/**
	 * Both listeners are set together by setOnGestureListener. The double-tap one is non-null only
	 * when the gesture listener also implements OnDoubleTapListener.
	 */
	GestureDetector.OnGestureListener mOnGestrueListener = null;
	GestureDetector.OnDoubleTapListener mOnDoubleTapListener = null;
	private boolean mUpdateUnreadBookmark;

	public void setUpdateUnreadBookmark( boolean isUpdated ){
		mUpdateUnreadBookmark = isUpdated;
	}
	public boolean isUpdateUnreadBookmark() {
		return mUpdateUnreadBookmark;
	}
	////////////////////////////////////////////////////////////////////////////
	// XMDFコアからの通知を受け取るリスナー
	////////////////////////////////////////////////////////////////////////////
	private OnXmdfCoreStateListener mOnXmdfCoreListener = null;

	//******************************************************************************
	boolean mIsScroll = false;

	// フリック有効設定
	boolean mIsEnableFling = true;

	// フォントサイズの変更可否設定
	private boolean mIsEnableFontSizeChange = true;

	private static final int DISABLE_TAP_SCROLL = 0;
	private static final int ENABLE_TAP_SCROLL_DEPEND = 1;
	private static final int ENABLE_TAP_SCROLL_PORTRAIT = 2;


    /**
     * Passed to LayoutHelper.createCenteredLayoutParams each time a size is computed, so a change
     * takes effect at the next size computation.
     */
    private int mStatusBarHeight = 0;
	public void setStatusBarHeight(int statusBarHeight) {
        mStatusBarHeight = statusBarHeight;
    }



	/**コンストラクター
	 * @param context	アプリケーションコンテキスト
	 * @param scrollLayout	スクロールレイアウト
	 * @param listener 例外リスナ
	 */
	public XmdfUIBase(Context context, ScrollLayout scrollLayout,
					  OnXmdfExceptionListener listener){
		super();

		// Only context and scrollLayout are required; the exception listener may be null.
		if(context == null || scrollLayout == null) {
			throw new NullPointerException();
		}
		this.mContext = context;
		this.mScrollLayout = scrollLayout;
		mOnXmdfExceptionListener = listener;

	}
	/**コンストラクター
	 * @param context	アプリケーションコンテキスト
	 * @param scrollLayout	スクロールレイアウト
	 */
	public XmdfUIBase(Context context, ScrollLayout scrollLayout){
		this(context, scrollLayout, null);
		// The two-argument form passes no listener, then uses the context as the listener if it
		// implements OnXmdfExceptionListener; otherwise errors go nowhere.
		if( context instanceof OnXmdfExceptionListener ) {
			mOnXmdfExceptionListener = (OnXmdfExceptionListener)context;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	// 表示の準備をする
	// /////////////////////////////////////////////////////////////////////////////
	public void initializeApp() {
		// ScrollViewの初期化
		mScrollLayout.setScrollable(false);
		// The handlers were built when the fields were initialized, each holding this instance.
		// Here they are attached so the layout forwards its events to them. Scrolling starts
		// disabled.
		mScrollLayout.setOnKeyListener(mOnKeyListener);
		mScrollLayout.setOnTouchListener(mOnTouchListener);
		mScrollLayout.setOnFlingListener(mOnFlingListener);
		mScrollLayout.setXmdfExceptionListener(mOnXmdfExceptionListener);
		mScrollLayout.setOnSizeChangedListener(mOnScrollLayoutSizeChangedListener);
		mScrollLayout.setOnGestureListener(mXmdfUiBaseGestureDetector);
	}

	public void setContentId(String contentsId){
    	mContentId=contentsId;
    }

    public String getContentId(){
    	return mContentId;
    }

	// /////////////////////////////////////////////////////////////////////////////
	// BookViewを初期化する
	// /////////////////////////////////////////////////////////////////////////////
	public void initializeXmdfCore() {
		// XMDFBookViewの作成
		mBookView = new BookView();

		// After destroyAll this is null, so a fresh XmdfDraw is built around the new BookView.
		// Otherwise the existing instance is kept.
		if (mXmdfSurfaceView == null) {
			// 描画クラスの設定
			mXmdfSurfaceView = new XmdfDraw(mContext, mBookView, mScrollLayout, mHandler,
					mOnXmdfExceptionListener);
		}
		if (mXmdfImageDecoder == null) {
			// 画像デコードクラスの設定
			mXmdfImageDecoder = new XmdfImageDecoder(mHandler, mOnXmdfExceptionListener);
		}
		if (mXmdfTimer == null) {
			// タイマークラスの設定
			mXmdfTimer = new XmdfTimer(mHandler, mOnXmdfExceptionListener);
		}
		// The draw view serves as both the drawing class and the image-update listener, so decoded
		// images reach the same canvas the core draws on.
		mBookView.setDrawClass(mXmdfSurfaceView);
		mBookView.setXmdfImageDecoder(mXmdfImageDecoder);
		mBookView.setXmdfTimer(mXmdfTimer);
		mBookView.setImageUpdateListener(mXmdfSurfaceView);
		// getUpdateScrollListener builds a new ScrollUpdateHandler on each call, so each new
		// BookView gets its own handler.
		mBookView.setScrollUpdateListener(getUpdateScrollListener());
		// Built once and kept for the life of this object. Its dialog and soft-key resource IDs
		// are read from mOnRequestResourceListener only at this point.
		if (mMediaListenerImp == null) {

			mMediaListenerImp = new MediaListenerImpl(mContext);
			mMediaListenerImp.setExceptionDialogResourceID(mOnRequestResourceListener
					.getExceptionDialogButtonResource(), mOnRequestResourceListener
					.getExceptionDialogMessageResource());
			mMediaListenerImp.setSoftGuideKeyResourceID(mOnRequestResourceListener
					.getMovieStopResource(), mOnRequestResourceListener
					.getMovieRestartResource(), mOnRequestResourceListener.getMovieStopIcon(),
					mOnRequestResourceListener.getMovieRestartIcon());

		}
		mBookView.setMediaControlCommandListener(mMediaListenerImp);

		mBookView.setKeyControlListener(mKeyControlListener);

		if (mVibrator == null) {
			mVibrator = new VibrationListenerImpl((Vibrator) mContext
					.getSystemService(Context.VIBRATOR_SERVICE));
		}
		mBookView.setVibrationRequestListener(mVibrator);

		// Optional. If the listener is set after this call, the current BookView never receives a
		// backlight listener.
		if (mBackLightListener != null) {
			mBookView.setBackLightRequestListener(mBackLightListener
					.getBackLightListener());
		}
		// The core is given the app's private files directory path.
		mBookView.setActiveObject(mContext.getFilesDir().getPath());

	}

	// /////////////////////////////////////////////////////////////////////////////
	// フォントサイズ変更の可不可を設定する
	// /////////////////////////////////////////////////////////////////////////////
	public void setEnableFontSizeChange(boolean enabled) {
		// Read only by isFontSizeChangable, where false makes it return false on every screen.
		mIsEnableFontSizeChange = enabled;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// OnGestureListenerを設定する
	// /////////////////////////////////////////////////////////////////////////////
	public void setOnGestureListener(GestureDetector.OnGestureListener onGestureListener) {
		mOnGestrueListener = onGestureListener;
		// Reset first, so a double-tap listener left from an earlier call is not kept when the new
		// listener lacks that interface.
		mOnDoubleTapListener = null;
		if (onGestureListener instanceof GestureDetector.OnDoubleTapListener) {
			mOnDoubleTapListener = (GestureDetector.OnDoubleTapListener) onGestureListener;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	// コアからの状態通知を受け取るリスナーを設定する
	// /////////////////////////////////////////////////////////////////////////////
	public void setOnXmdfCoreStateListenter(OnXmdfCoreStateListener listener) {
		mOnXmdfCoreListener = listener;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// リソース指定を受けるためのリスナーを設定する
	// /////////////////////////////////////////////////////////////////////////////
	public void setOnRequestResourceListener(OnRequestResourceListener listener) {
		mOnRequestResourceListener = listener;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// BackLightListenerを設定する
	// /////////////////////////////////////////////////////////////////////////////
	public void setBackLightListener(OnRequestBackLightListener listener) {
		mBackLightListener = listener;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// サイズ変更イベントを受け取るためのリスナーを設定する
	// /////////////////////////////////////////////////////////////////////////////
	public void setOnSizeChangedListener(ScrollSurface.OnSizeChangedListener listener) {
		mOnSizeChangedListener = listener;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// 入力ダイアログ表示を受け取るためのリスナーを設定する
	// /////////////////////////////////////////////////////////////////////////////
	public void setOnShowInputDialogListener(OnShowDialogListener listener) {
		mOnShowInputDialogListener = listener;
	}

	// コンテンツ名
	private String mContentsName = null;

	public void setContentsName(String contentsName) {
		mContentsName = contentsName;
	}

	public Dialog getInputDialog() {
		return mInputDialog;
	}

	/**
	 * 入力ダイアログの表示フラグ取得
	 *
	 * @return true 表示<br>
	 *         false 非表示
	 */
	public boolean isInputDialogShowing() {
		// A dialog that was never created counts as not showing.
		boolean isShowing = false;
		if (mInputDialog != null && mInputDialog.isShowing()) {
			isShowing = true;
		}
		return isShowing;
	}

	public Dialog getNotSearchResultDialog() {
		return mNotSearchResultDialog;
	}

	public BookView getBookView() {
		return mBookView;
	}

	/**
	 * 検索結果なしダイアログの表示フラグ取得
	 *
	 * @return true 表示<br>
	 *         false 非表示
	 */
	public boolean isNotSearchResultDialogShowing() {
		boolean isShowing = false;
		if (mNotSearchResultDialog != null && mNotSearchResultDialog.isShowing()) {
			isShowing = true;
		}
		return isShowing;
	}

	/**
	 * If destroyAll has dropped the BookView, the core is rebuilt and the saved book reopened. If
	 * there is no saved data this only rebuilds. Otherwise playback resumes only when the core is
	 * paused, and the media volume is reloaded before the media restarts.
	 */
	public void resumeBookView() {
		if (mBookView == null) {
			initializeXmdfCore();
			bookOpenFromRestoreData( mRestoreBookData );
		} else {
			if (mBookView.pauseCheck()) {
				mBookView.resume();
				mMediaListenerImp.getMediaManager().reloadVolume();
				mMediaListenerImp.getMediaManager().restart();
			}
		}
	}

	/**
	 * Valid only after initializeXmdfCore has created the media listener.
	 */
	public MediaManager getMediaManager(){
		return mMediaListenerImp.getMediaManager();
	}

	public void pauseBookView() {
		// The pauseCheck guard stops a second pause call on both the core and the media manager.
		if (mBookView != null && !mBookView.pauseCheck()) {
			mBookView.pause();
			mMediaListenerImp.getMediaManager().pause();
		}
	}

	/**
	 * Closes an open book and records its bookmark and the prior status in mRestoreBookData for a
	 * later reopen. It then destroys the BookView and frees the canvas bitmap and the image
	 * decoder. The returned bookmark is null if no book was ever closed.
	 */
	public BookMark destroyAll(  boolean justPauseContent) {
		DebugLog.verbose( getClass().getName(), "call destroyAll" );
		if (mBookView == null) {
			DebugLog.verbose( getClass().getName(), "BookView is null" );
			return mBookMark;
		} else {
			// Both values are read before close(), so the recorded status is the screen in use
			// while the book was still open.
			boolean isFullScreen = SharpXmdfMainFragment.LAST_PAGE_FLG > 1;
			int status = getBookViewStatus();
			if (isOpenBook()) {
				DebugLog.verbose( getClass().getName(), "openning book" );
				mBookMark = mBookView.close();
				// When the full-screen flag is above 1 and this is not just a pause, the hosting
				// activity is asked to show the next content. setFontInfo and redraw clear that
				// flag.
				if (isFullScreen && !justPauseContent) {
					((SharpXmdfActivity) mContext).showNextContent();
				}
				// bookOpen always creates mRestoreBookData before the status becomes non-zero, so
				// it is present on this branch unless a later bookOpen failed partway.
				mRestoreBookData.setBookMark(mBookMark);
				mRestoreBookData.setStatus(status);
			}
			DebugLog.verbose( getClass().getName(), "destroy" );
			mBookView.destroy();
			mBookView = null;

			DebugLog.verbose( getClass().getName(), "release bitmap" );
			// CanvasとBitmapの解放
			mXmdfSurfaceView.releaseBitmap();
			mXmdfSurfaceView = null;

			DebugLog.verbose( getClass().getName(), "destroy imagedecorder" );
			// 画像デコードクラスの破棄
			mXmdfImageDecoder.destroy();
			mXmdfImageDecoder = null;

			// Only a hint to the runtime after the large bitmap and decoder buffers are released.
			System.gc();
			return mBookMark;
		}
	}

	/**
	 * Returns false when no book has been opened, so nothing is written to the bundle.
	 */
	public boolean saveBookData(Bundle out) {
		boolean result = false;
		if( mRestoreBookData != null )
			result = BookData.save( out, mRestoreBookData );
		return result;
	}

	/**
	 * The result only tells whether restored data existed and no exception occurred. The reopen
	 * itself does nothing unless initializeXmdfCore has created a BookView.
	 */
	public boolean restoreBookOpen(Bundle savedInstanceState){
		mRestoreBookData = BookData.restore( savedInstanceState );
		return bookOpenFromRestoreData( mRestoreBookData );
	}

	public void setSyncDisplayMagnify(boolean useMagnify) {
		mIsSyncDisplayMagnify = useMagnify;
	}

	/**
	 * When true, setFontInfo resizes the layout, the canvas and the core's window rect to match
	 * the new magnify rate.
	 */
	private boolean mIsSyncDisplayMagnify = false;

	/**
	 * Lays out the view area before the first page opens. The int stored under config key 10 is
	 * used as the magnify rate, and 0 becomes 100.
	 */
	public void setDefaultScreenSize( String openFile ){
		/*
		 * コンテンツの最初のページ開く前に、設定済みの初期倍率で表示領域を確保する
		 */
		updateScreenSize(openFile, DaoFactory.getInstance( mContext ).getBookConfig().read( 10 ));
	}


	/**
	 * Throws NullPointerException for a null path. "book.ZBK" is not matched because the
	 * comparison is case-sensitive.
	 */
	public static boolean checkZBKFile( String contentsPath ){
		boolean isZBK = false;
		if( contentsPath.endsWith( ZBK_EXTENSION ) ){
			isZBK = true;
		}
		return isZBK;
	}


	/** オプションメニューが押された後のPauseチェック
	 *
	 */
	public boolean onPrepareOptionsMenu() {
		boolean result = false;
		if (mBookView != null && mBookView.getActiveStatus() == 0) {
			if (!mBookView.pauseCheck()) {
				mBookView.pause();
				mMediaListenerImp.getMediaManager().pause();
			}
			result = true;
		}
		return result;
	}

	/** オプションメニューが閉じられた後のPauseチェック
	 *
	 */
	public void onOptionsMenuClosed() {
		if (mBookView != null) {
			int status = getBookViewStatus();
			if (mBookView.pauseCheck()) {
				if(status != 3 && status != 4){
					mBookView.resume();
					mMediaListenerImp.getMediaManager().restart();
					mBookView.redraw();
				}
			}
		}
	}

	/** 検索の入力ダイアログにフォーカスを設定する
	 *
	 */
	public void setInputDialogTextFocus() {
		if (mSearchEditText != null) {
			mSearchEditText.requestFocus();
		}
	}

	/**
	 * Like getCurrentCellNumber and getCurrentRate, this returns -1 when no BookView exists, so
	 * callers can tell "no book" apart from a real value.
	 */
	public int getAllCellCount() {
		if (mBookView == null) {
			return -1;
		}
		return mBookView.getAllCellCount();
	}

	public int getCurrentCellNumber() {
		if (mBookView == null) {
			return -1;
		}
		return mBookView.getCurrentCellNumber();
	}

	public int getCurrentRate() {
		if (mBookView == null) {
			return -1;
		}
		return mBookView.getCurrentRate();
	}

	public BookConfig getBookConfig() {
		if (mBookView == null) {
			return null;
		}
		return mBookView.getBookConfig();
	}

	public BookMark getBookMark() {
		if (mBookView == null) {
			return null;
		}
		return mBookView.getBookMark();
	}

	public FontInfo getFontInfo() {
		if (mBookView == null) {
			return null;
		}
		return mBookView.getFontInfo();
	}

	/**
	 * Last non-zero magnify rate from bookOpen or setFontInfo, null until then. adjustUiForComic
	 * and adjustUiForNovel prefer it over the rate in the current font info.
	 */
	private Long mMagnifyRate = null;

	public void setFontInfo( FontInfo fontInfo) {
		if (mBookView == null) {
			return;
		}
		// Clearing the page flag here means a later destroyAll will not treat the view as full
		// screen and will not request the next content.
		if (SharpXmdfMainFragment.LAST_PAGE_FLG > 0) {
			SharpXmdfMainFragment.LAST_PAGE_FLG = 0;
		}
		mBookView.setFontInfo(fontInfo);
		// A rate of 0 is treated as "not given" and leaves the remembered rate unchanged.
		if( fontInfo.getMagnifyRate() != 0L ){
			mMagnifyRate = fontInfo.getMagnifyRate();
		}

		if (mIsSyncDisplayMagnify) {
			// 表示倍率を変更する前に表示サイズを再取得する
			reloadScreenSize();
			if (SharpXmdfMainFragment.LAST_PAGE_FLG > 0) {
				SharpXmdfMainFragment.LAST_PAGE_FLG = 0;
			}
			FontInfo currentFontInfo = getFontInfo();
			// The size is taken from the font info read back from the core, not from the argument,
			// so the canvas and window rect follow the rate the core accepted.
			if (currentFontInfo != null && fontInfo.isSetMagnifyRate()) {
				DebugLog.verbose(TAG, "描画領域更新");
				String contentsPath = mRestoreBookData.getContentsPath();
				RelativeLayout.LayoutParams scrollViewLayoutParams = getScrollViewLayoutParams(
						contentsPath, currentFontInfo.getMagnifyRate());
					mXmdfSurfaceView.reloadCanvasSizeBySize(
							scrollViewLayoutParams.width, scrollViewLayoutParams.height);
					mBookView.setWindowRect(
							new Rect(0, 0, scrollViewLayoutParams.width,
									scrollViewLayoutParams.height ));
			}
		}
	}

	/**
	 * Sets the font on the shared XmdfFontInfo instance. If that instance is null the call is
	 * ignored.
	 */
	public void setFontName( String fontPath ){
		XmdfFontInfo fontInfo = XmdfFontInfo.getInstace();
		if( fontInfo != null ){
			fontInfo.setmFontName( fontPath );
		}
	}

	/**
	 * Acts only on the body screen (status 1). The status is captured first, so
	 * checkCoreStateChange can notify the state listener when the comic page opens.
	 */
	public void openPageView() {
		if (mBookView == null) {
			return;
		}
		if (isShowingBook()) {
			// 現在の状態を取得して保存する
			int status = getBookViewStatus();
			getComicController().openPageView();
			checkCoreStateChange(status);
		}
	}

	/**
	 * This getter and the controller and scroll-bar getters below return null when no BookView
	 * exists.
	 */
	public ComicController getComicController() {
		return mBookView == null ? null : mBookView.getComicController();
	}

	public PageController getPageController() {
		return mBookView == null ? null : mBookView.getPageController();
	}

	public ScrollBarInfo getScrollBarInfo() {
		return mBookView == null ? null : mBookView.getScrollBarInfo();
	}

	public KeyController getKeyController() {
		return mBookView == null ? null : mBookView.getKeyController();
	}

	public PointerController getPointerController() {
		return mBookView == null ? null : mBookView.getPoinerController();
	}

	/**
	 * Clamps the caller's Point in place before passing it on, so the caller sees the change. For
	 * example (-5, 12) becomes (0, 12).
	 */
	public void releasePointer(Point point) {
		if (mBookView == null) {
			return;
		}
		if (point.x < 0) {
			point.x = 0;
		}
		if (point.y < 0) {
			point.y = 0;
		}
		mBookView.getPoinerController().releasePointer(point);
	}

	/**
	 * Returns null for .zbk paths as well as when no BookView exists, and
	 * getScrollViewLayoutParams then keeps its default size.
	 */
	public SimpleBookInfo getSimpleBookInfo(String bookPath) {
		return (mBookView == null || checkZBKFile( bookPath )) ? null : mBookView.getSimpleBookInfo(bookPath);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// 画面を再描画する
	// /////////////////////////////////////////////////////////////////////////////
	public void redraw() {
		if (mBookView == null) {
			return;
		}
		// Clears the last-page flag before redrawing, so the full-screen check in destroyAll no
		// longer applies.
		if (SharpXmdfMainFragment.LAST_PAGE_FLG > 0) {
			SharpXmdfMainFragment.LAST_PAGE_FLG = 0;
		}
		mBookView.redraw();
	}

	public void openTableOfContents() {
		if (mBookView == null) {
			return;
		}
		if (isShowingBook()) {
			// 現在の状態を取得して保存する
			int status = getBookViewStatus();
			// The contents screen is given a rect as large as the current forward canvas.
			Canvas canvas = mXmdfSurfaceView.getForwardCanvas(0, 0, false);
			mBookView.openTableOfContents(new Rect(0, 0, canvas.getWidth(), canvas
					.getHeight()));
			checkCoreStateChange(status);
		}
	}

	/**
	 * Acts only on the body screen (status 1) when content-info bit 0x01 or 0x20 is set. Scrolling
	 * is turned off during selection, and the parameters are saved so a restore can restart the
	 * same selection.
	 */
	public void startSelectMode(int maxLength, int selectMode) {
		if (mBookView == null) {
			return;
		}
		if (isShowingBook() && isDisplayFlowBodyOrWord()) {
			// 現在の状態を取得して保存する
			int status = getBookViewStatus();
			mScrollLayout.setScrollable(false);
			mBookView.startSelectMode(maxLength, selectMode);
			if( mRestoreBookData != null ){
				mRestoreBookData.setSelectMaxLength(maxLength);
				mRestoreBookData.setSelectMode(selectMode);
			}
			checkCoreStateChange(status);
		}
	}

	/**
	 * Same pattern as openTableOfContents: act only on status 1, size the rect to the canvas, then
	 * report any status change.
	 */
	public void openBookInfo() {
		if (mBookView == null) {
			return;
		}
		if (isShowingBook()) {
			// 現在の状態を取得して保存する
			int status = getBookViewStatus();
			Canvas canvas = mXmdfSurfaceView.getForwardCanvas(0, 0, false);
			mBookView.openBookInfo(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
			checkCoreStateChange(status);
		}
	}

	/**
	 * Does nothing until initializeXmdfCore has created a BookView. It loads the saved font
	 * settings for mContentId, attaches the fixed size, pitch, margin and line tables, sizes the
	 * canvas from the scaled book size, opens the book, and records what a later restore needs.
	 */
	public void bookOpen(String contentsPath, String password, BookMark bookMark, int openType ) {
		if (mBookView != null) {
			// ブックを開く
			mRestoreBookData = null;

			// Expects the config to return a non-null FontInfo for the content id, so setContentId
			// must come first.
			FontInfo fontInfo = DaoFactory.getInstance( mContext ).getBookConfig().read( mContentId );
			fontInfo.setLtxFontSizeDataInfo(getFontSizeList());
			fontInfo.setLtxCharPitchDataInfo(getCharPitchList());
			fontInfo.setLtxMarginDataInfo(getMarginList());
			fontInfo.setLtxLinePitchDataInfo(getLinePitchList());
			fontInfo.setFitFlag(true);

			fontInfo.setFontName("0");
			String fontPath;
			// When config key 18 reads 0 the font path is SHMFont; any other value gives UserFont.
			if (DaoFactory.getInstance( mContext ).getBookConfig().read(18)==0){
				fontPath ="SHMFont";
			}else{
				fontPath ="UserFont";
			}
			setFontName( fontPath );

			// The size is computed before open(). The SimpleBookInfo lookup inside works because
			// mBookView is non-null on this branch.
			RelativeLayout.LayoutParams scrollViewLayoutParams = getScrollViewLayoutParams( contentsPath, fontInfo.getMagnifyRate() );
			int width=scrollViewLayoutParams.width;
			int height=scrollViewLayoutParams.height;

			Canvas canvas = mXmdfSurfaceView.getForwardCanvas(width, height, true );
			mBookView.open(contentsPath, password, bookMark, fontInfo, canvas, new Rect(0,
							0, canvas.getWidth(), canvas.getHeight()), openType);
			// Status and selection fields stay at BookData defaults until destroyAll or
			// startSelectMode fills them.
			mRestoreBookData = new BookData();
			mRestoreBookData.setBookMark(bookMark);
			mRestoreBookData.setContentsPath(contentsPath);
			mRestoreBookData.setPassword(password);
			mRestoreBookData.setOpenType(openType);

			// Replaced with the full contents path, which adjustUiForComic and adjustUiForNovel
			// then use as the file to size.
			mContentsName = contentsPath;
			mMagnifyRate = fontInfo.getMagnifyRate();

			DebugLog.verbose("SHARP_XMDF", "[XmdfUiBase#bookOpen()]_fontInfo.writingDir="+fontInfo.getDirection());

		}
	}

	/**
	 * Returns 0 with no BookView, and isOpenBook treats 0 as "no book open".
	 */
	public int getBookViewStatus() {
		return mBookView == null ? 0 : mBookView.getStatus();
	}

	/**
	 * Returns 0 with no BookView. The bits of the result are tested by the isDisplayFlow methods
	 * and isComicOnly.
	 */
	public int getActiveContentsInfo(){
		if (mBookView == null) {
			return 0;
		}
		getBookViewStatus();
		return mBookView.getActiveContentsInfo();
	}

	public boolean isOpenBook() {
		return getBookViewStatus() != 0;
	}

	/**
	 * Status 1 is the screen that callCoreStateChangeListener reports as STATE_OPENED.
	 */
	public boolean isShowingBook() {
		return getBookViewStatus() == 1;
	}

	/**
	 * Status 13 is reported as STATE_COMIC_PAGE.
	 */
	public boolean isShowingComicPage() {
		return getBookViewStatus() == 13;
	}

	/**
	 * True only with content-info bit 0x04 and status 1.
	 */
	public boolean isShowingComicKoma() {
		return isDisplayFlowComic() && isShowingBook();
	}

	public boolean isDisplayFlowBodyOrWord(){
		return isDisplayFlowBodyOrWord( getActiveContentsInfo() );
	}

	public boolean isDisplayFlowBodyOrWord(int contentsInfo){
		// True if either bit is set: 0x21 gives true, 0x04 gives false.
		return ((contentsInfo & 0x01) == 0x01) || ((contentsInfo & 0x20) == 0x20);
	}

	public boolean isDisplayFlowComic(){
		return isDisplayFlowComic( getActiveContentsInfo() );
	}

	public boolean isDisplayFlowComic(int contentsInfo){
		return ((contentsInfo & 0x04) == 0x04);
	}

	public boolean isDisplayFlowSearch(){
		return isDisplayFlowSearch( getActiveContentsInfo() );
	}

	public boolean isDisplayFlowSearch(int contentsInfo){
		return ((contentsInfo & 0x02) == 0x02);
	}

    public boolean isComicOnly() {
        return ((getActiveContentsInfo() & 0x08) == 0x08);
    }

	/**
	 * On the body screen with text bits set, the answer comes from the config's top/end flags.
	 * With the comic bit alone it is true on any status.
	 */
	public boolean isEnablePageJump() {
		if ( isShowingBook() && isDisplayFlowBodyOrWord()  ) {
			BookConfig bookConfig = getBookConfig();
			return (bookConfig.topOfBookAvailable || bookConfig.endOfBookAvailable);
		} else if (isDisplayFlowComic()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFontSizeChangable() {
		if (mBookView == null) {
			return false;
		}
		// Parsed as (enabled && showing && status != 2) ? fontSizeAvailable : false, because the
		// ternary binds loosest. The config is read only when the BookView exists and status is 1.
		return mIsEnableFontSizeChange && isShowingBook()
				&& getBookViewStatus() != 2 ? getBookConfig().fontSizeAvailable
				: false;
	}

	/**
	 * True on statuses 2, 3 and 4, or on the body screen when content-info bit 0x02 is set.
	 */
	final boolean isPressKeyScrollable() {
		int status = getBookViewStatus();
		return status == 4
				|| status == 3
				|| status == 2
				|| (isShowingBook() && isDisplayFlowSearch());
	}

	/**
	 * Status 6 with select status 2, the pair reported as STATE_AREA_COPY_END.
	 * isCharSelectingStart checks select status 1, reported as STATE_AREA_COPY_START.
	 */
	public boolean isCharSelectingEnd() {
		return mBookView != null && getBookViewStatus() == 6
				&& mBookView.getSelectStatus() == 2;
	}

	public boolean isCharSelectingStart() {
		return mBookView != null && getBookViewStatus() == 6
				&& mBookView.getSelectStatus() == 1;
	}

	// 距離を記録・更新する
	float mDistanceX = 0;
	/**
	 * Running totals of movement per axis. A total keeps growing while moves keep the same sign
	 * and restarts when the sign flips.
	 */
	float mDistanceY = 0;

	/**
	 * For each axis the new delta is added when it has the same sign as the total; otherwise it
	 * replaces the total. Example: Y at 10, y = 5 gives 15, then y = -3 gives -3. A zero total is
	 * also replaced, which gives the same result as adding.
	 */
	final void updateDistance(float x, float y, int status) {
		if (checkAddDistance(mDistanceY, y)) {
			mDistanceY += y;
		} else {
			mDistanceY = y;
		}
		if (checkAddDistance(mDistanceX, x)) {
			mDistanceX += x;
		} else {
			mDistanceX = x;
		}
	}

	private void updateVerticalDistance(float x, float y, int status) {
		if (Math.abs(x) <= Math.abs(status * y)) {
			mDistanceX = 0;
			if (checkAddDistance(mDistanceY, y)) {
				mDistanceY += y;
			} else {
				mDistanceY = y;
			}
		} else {
			mDistanceY = 0;
			if (checkAddDistance(mDistanceX, x)) {
				mDistanceX += x;
			} else {
				mDistanceX = x;
			}
		}
	}

	// 移動方向と現在の距離が加算可能かをチェック
	private boolean checkAddDistance(float current, float move) {
		boolean isAdd = true;
		if (current < 0) {
			if (move < 0) {
				isAdd = true;
			} else {
				isAdd = false;
			}
		} else if (current > 0) {
			if (move > 0) {
				isAdd = true;
			} else {
				isAdd = false;
			}
		} else {
			isAdd = false;
		}
		return isAdd;
	}

	// //////////////////////////////////////////////////////////////////
	// ステータス取得系
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 基点属性と保存済みのフォント設定から綴じ方向を判定する
	 *
	 * @return 基点属性が1、または基点属性が2以外で保存済みのフォント設定の方向がtrueならtrue
	 */
	public boolean getContentBind() {

		// Needs a BookView. Attribute 1 means bound, 2 means not bound, and any other value defers
		// to the direction flag in the saved font config, where a missing config gives false.
		int len = mBookView.getBaseLineAttribute(); // コンテンツの基点属性を読み込み
		BookView bookView = mBookView;
		boolean iBind = false;

		if (len != 2) {
			if (len == 1) {
				iBind = true;
			} else {
				FontInfo fontInfo = DaoFactory.getInstance( mContext ).getBookConfig().read( mContentId );
				if (fontInfo != null && fontInfo.getDirection()) {
					iBind = true;
				}
			}

		}

		return iBind;
	}

	/**
	 * Reopens the book, then re-enters the saved screen; status 1 and unknown statuses stay on the
	 * body. Any exception is passed to the exception listener, if one is set, and reported as false.
	 */
	private boolean bookOpenFromRestoreData(BookData bookData) {
		try {
			if (bookData != null) {
				// Each re-entry method below first checks for the body screen, so the saved screen
				// is restored only if bookOpen left the core on status 1.
				bookOpen( bookData.getContentsPath(), bookData.getPassword(), bookData.getBookMark(), bookData.getOpenType());
				switch (bookData.getStatus()) {
					case 13:
						openPageView();
						break;
					case 3:
						openTableOfContents();
						break;
					case 4:
						openBookInfo();
						break;
					case 6:
						startSelectMode(bookData.getSelectMaxLength(), bookData.getSelectMode());
						break;
					default:
						break;
				}
				return true;
			}
		} catch(Exception e) {
			if (mOnXmdfExceptionListener != null) {
				mOnXmdfExceptionListener.onXmdfException(e);
			}
		}
		return false;
	}


	// /////////////////////////////////////////////////////////////////////////////
	// タッチ位置へポインタを移動する
	// /////////////////////////////////////////////////////////////////////////////
	final void startScroll(MotionEvent e) {
		if (e.getY() < 0 || e.getX() < 0) {
			return;
		}
		Point point = new Point((int) e.getX(), (int) e.getY());
		if (isShowingComicPage() || getBookViewStatus() == 6) {
			mBookView.getPoinerController().movePointer(point);
		}
	}

	/** キーの処理を行う
	 *
	 * @param keyCode	キーコード
	 * @param isDown	キーの押下有無
	 */
	final void pressKey(int keyCode, boolean isDown) {
		if (mBookView == null) {
			return;
		}
		// コミック表示中は「16」単位のスクロール、それ以外は「0」単位のスクロールにする
		int scrollForce = isShowingComicPage() ? PAGE_MOVE_AMOUNT : 0;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER: {
				int status = getBookViewStatus();
				// The status is captured first so checkCoreStateChange can detect a screen change
				// caused by Enter. A core left paused afterwards is resumed.
				mBookView.getKeyController().pressEnterKey();
				checkCoreStateChange(status);

				if (mBookView.pauseCheck()) {
					mBookView.resume();
				}

			}
			break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				if(this.isDisplayFlowComic()){
					mBookView.getKeyController().pressUpKey(isDown, true, scrollForce);
				}
				else {
					// 本文表示中は、アニメーション方向を変える
					if (isShowingBook() && getFontInfo().getDirection() == false) {
						boolean horizontaBind = getContentBind();
						mScrollLayout.setHorizontal(horizontaBind);
						mXmdfSurfaceView.setAnimation((byte) 3);
					}
					mBookView.getKeyController().pressRightKey(isDown, true, scrollForce);
				}
			}
			break;
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				if(this.isDisplayFlowComic()){
					mBookView.getKeyController().pressDownKey(isDown, true, scrollForce);
				}
				else{
					// 本文表示中は、アニメーション方向を変える
					if (isShowingBook() && getFontInfo().getDirection() == false) {
						boolean horizontaBind = getContentBind();
						mScrollLayout.setHorizontal(horizontaBind);
						mXmdfSurfaceView.setAnimation((byte) 2);
					}
					mBookView.getKeyController().pressLeftKey(isDown, true, scrollForce);
				}
			}
			break;
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				// 本文表示中は、アニメーション方向を変える
				if (isShowingBook() && getFontInfo().getDirection() == true) {
					boolean horizontaBind = getContentBind();
					mScrollLayout.setHorizontal(horizontaBind);
					mXmdfSurfaceView.setAnimation((byte) 1);
				}
				mBookView.getKeyController().pressDownKey(isDown, true, scrollForce);
			}
			break;
			case KeyEvent.KEYCODE_DPAD_UP: {
				// 本文表示中は、アニメーション方向を変える
				if (isShowingBook() && getFontInfo().getDirection() == true) {
					boolean horizontaBind = getContentBind();
					mScrollLayout.setHorizontal(horizontaBind);
					mXmdfSurfaceView.setAnimation((byte) 0);
				}
				mBookView.getKeyController().pressUpKey(isDown, true, scrollForce);
			}
			break;
		}
		// Every call, including keys that match no case, ends by setting animation 4, so the
		// directional animation applies only to the key press just handled.
		mXmdfSurfaceView.setAnimation((byte) 4);
	}

	final boolean isKeyRepeat(KeyEvent event) {
		// Any repeat count other than 0 counts as a repeat.
		return event.getRepeatCount() == 0 ? false : true;
	}

	/**
	 * The field is created once and cached. The hint, layout params, single-line mode and length
	 * filter are set only then, so the context argument matters only on the first call. Text and
	 * input type are replaced on every call.
	 */
	final ImeEditText getSearchEditText(Context context, String text, int inputType){
		if( mSearchEditText == null ){
			mSearchEditText = new ImeEditText( context );
			if(mOnRequestResourceListener != null){
				mSearchEditText.setHint( mOnRequestResourceListener.getSearhHintResource() );
			}
			mSearchEditText.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
			mSearchEditText.setSingleLine();
			mSearchEditText.setFilters( new InputFilter[]{ new InputFilter.LengthFilter( MAX_SEARCH_LENGTH ) } );
		}

		mSearchEditText.setText(text);
		mSearchEditText.setInputType(inputType);
		return mSearchEditText;
	}

	private ScrollUpdateListener getUpdateScrollListener() {
		return new ScrollUpdateHandler(this);
	}

	/**
	 * Callers capture the status before an action and pass it here. The listener fires only if the
	 * status changed.
	 */
	final void checkCoreStateChange(int oldStatus) {
		if (oldStatus != getBookViewStatus()) {
			callCoreStateChangeListener();
		}
	}

	/**
	 * Statuses not listed, such as 0, give no callback. Status 6 reports only when the select
	 * status is 1 or 2. Status 1 tells whether the core has a focused event (kind not 0).
	 */
	final void callCoreStateChangeListener() {
		if (mOnXmdfCoreListener == null) {
			return;
		}
		switch (getBookViewStatus()) {
			case 13:
				mOnXmdfCoreListener.onChange(
						OnXmdfCoreStateListener.STATE_COMIC_PAGE, false);
				break;
			case 2:
				mOnXmdfCoreListener.onChange(OnXmdfCoreStateListener.STATE_SEARCH_RESULT,
						false);
				break;
			case 3:
				mOnXmdfCoreListener.onChange(OnXmdfCoreStateListener.STATE_INDEX,
						false);
				break;
			case 4:
				mOnXmdfCoreListener.onChange(OnXmdfCoreStateListener.STATE_BOOKINFO,
						false);
				break;
			case 6: {
				int selectStatus = mBookView.getSelectStatus();
				if (selectStatus == 1) {
					mOnXmdfCoreListener.onChange(OnXmdfCoreStateListener.STATE_AREA_COPY_START,
							false);
				} else if (selectStatus == 2) {
					mOnXmdfCoreListener.onChange(OnXmdfCoreStateListener.STATE_AREA_COPY_END,
							false);
				}
			}
			break;
			case 1: {
				boolean hasFocusedPoint = mBookView.getFocusedEventKind() != 0;
				mOnXmdfCoreListener.onChange(OnXmdfCoreStateListener.STATE_OPENED,
						hasFocusedPoint);
			}
			break;
		}
	}

	/**
	 * 進む後戻るを押したかどうかを示すフラグ
	 */
	boolean mGoBack = false;
	boolean mGoNext = false;
	/**
	 * スクロールが無効なら真
	 */
	boolean mDisableMove = false;

	// /////////////////////////////////////////////////////////////////////////////
	// リスナーの定義
	// /////////////////////////////////////////////////////////////////////////////
	private View.OnTouchListener mOnTouchListener = new XmdfTouchListener(this);

	/**
	 * Built while the fields initialize, each with a reference to this instance. They read the
	 * shared key, touch and distance fields, and are attached to the ScrollLayout only in
	 * initializeApp.
	 */
	private GestureDetector.SimpleOnGestureListener mXmdfUiBaseGestureDetector = new GestureHandler(this);

	public ScrollLayout.OnFlingListener mOnFlingListener = new FlingHandler(this);

	DialogInterface.OnClickListener mSearchEditTextOnClickListener = new SearchDialogClickListener(this);

	private KeyControlListener mKeyControlListener = new EventExecListener(this);

	/**
	 * 現在操作中のキーコード
	 */
	int mKeyCode = -1;
	/**
	 * 長押しでキーリピートしている状態なら真
	 */
	boolean mIsKeyRepeat = false;
	boolean mIsLongToutch = false;
	boolean mIsTouchDown = false;

	final Runnable mKeyRunnable = new KeyRepeatRunnable(this);

	private View.OnKeyListener mOnKeyListener = new XmdfKeyListener(this);

	/**
	 * Five entries, the last two converted with FontInfoDef.FloatToInt. The same array is passed
	 * for both constructor arguments, so both tables share identical entries.
	 */
	public static  LtxFontSizeDataInfo getFontSizeList() {
		LtxFontSizeInfo[] vertical = new LtxFontSizeInfo[] {
				new LtxFontSizeInfo(FontInfoDef.FONT_SIZE_SMALLEST, FontInfoDef.FONT_SIZE_SMALLEST),
				new LtxFontSizeInfo(FontInfoDef.FONT_SIZE_SMALL, FontInfoDef.FONT_SIZE_SMALL),
				new LtxFontSizeInfo(FontInfoDef.FONT_SIZE_NORMAL, FontInfoDef.FONT_SIZE_NORMAL),
				new LtxFontSizeInfo(FontInfoDef.FloatToInt( FontInfoDef.FONT_SIZE_LARGEST ), FontInfoDef.FloatToInt( FontInfoDef.FONT_SIZE_LARGEST )),
				new LtxFontSizeInfo(FontInfoDef.FloatToInt( FontInfoDef.FONT_SIZE_XLARGER ), FontInfoDef.FloatToInt( FontInfoDef.FONT_SIZE_XLARGER )) };

		return new LtxFontSizeDataInfo(vertical, vertical);

	}

	/**
	 * A single pitch of 0; bookOpen attaches this and the margin and line-pitch tables below to
	 * every FontInfo it opens with.
	 */
	public static LtxCharPitchDataInfo getCharPitchList() {
		int[] charPitch = new int[] { 0 };
		return new LtxCharPitchDataInfo(charPitch);

	}

	/**
	 * A single margin entry built from (10, 10, 20, 20).
	 */
	public static LtxMarginDataInfo getMarginList() {
		LtxMarginSizeInfo[] margin = new LtxMarginSizeInfo[] { new LtxMarginSizeInfo(10, 10, 20, 20) };
		return new LtxMarginDataInfo(margin);

	}

	/**
	 * A single line-pitch entry built from (1, 1).
	 */
	public static LtxLinePitchDataInfo getLinePitchList() {
		LtxLinePitchSizeInfo[] linePitch = new LtxLinePitchSizeInfo[] { new LtxLinePitchSizeInfo(1, 1) };
		return new LtxLinePitchDataInfo(linePitch);

	}

	/** 確定タイプの値からinputType用の定数に変換する。
	 *
	 * @param inputType 変換対象
	 *
	 * @return 変換後の値
	 */
	public static int getInputType(short inputType) {
		int type = android.text.InputType.TYPE_NULL;
		if (((inputType & 8) == 8)
				|| ((inputType & 1) == 1)) {
			type = android.text.InputType.TYPE_CLASS_TEXT
					| android.text.InputType.TYPE_TEXT_VARIATION_PHONETIC;
		} else if ((inputType & 2) == 2) {
			type = android.text.InputType.TYPE_CLASS_TEXT
					| android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		} else if ((inputType & 4) == 4) {
			type = android.text.InputType.TYPE_CLASS_NUMBER;
		}
		return type;
	}

	/** 例外発生時処理。例外リスナーが設定されていない場合はRuntimeExceptionを発生させてラップする
	 *
	 * @param e	例外
	 * @param listener 例外リスナー
	 */
	public static void onXmdfException(Exception e, OnXmdfExceptionListener listener) {
		// With no listener the error is rethrown as a RuntimeException with no message, carrying
		// the original as its cause.
		if (listener == null) {
			RuntimeException ex = new RuntimeException();
			ex.initCause(e);
			throw ex;
		} else {
			listener.onXmdfException(e);
		}
	}

	/**
	 * Does nothing without font info. When font info exists it also needs mRestoreBookData, which
	 * supplies the contents path.
	 */
	final void reloadScreenSize() {
		FontInfo fontInfo = getFontInfo();
		if (fontInfo != null) {
			updateScreenSize(mRestoreBookData.getContentsPath(),
					fontInfo.getMagnifyRate());
		}
	}

	/**
	 * The layout params always cover the full centered area. When the scaled book size is smaller,
	 * half the gap on each axis becomes padding so the content stays centered. Example: area
	 * 1080x1776, book 900x1200 gives padding 90 left and right and 288 top and bottom. Negative
	 * gaps are clamped to 0.
	 */
	private void updateScreenSize( String openFile, long magnifyRate ){
		if( magnifyRate == 0 ) magnifyRate = DEFAULT_MAGNIFY;
		RelativeLayout.LayoutParams scrollViewLayoutParams = getScrollViewLayoutParams(
				openFile, magnifyRate);
		RelativeLayout.LayoutParams layoutParams = LayoutHelper.createCenteredLayoutParams( mContext, mStatusBarHeight );
		if( layoutParams.width == scrollViewLayoutParams.width
				&& layoutParams.height == scrollViewLayoutParams.height ){
			mScrollLayout.setPadding( 0, 0, 0, 0 );
			mScrollLayout.setLayoutParams( layoutParams );
			mScrollLayout.invalidate();
			mScrollLayout.requestLayout();

		}else{
			int marginHeight = (layoutParams.height - scrollViewLayoutParams.height) / 2 ;
			int marginWidth = (layoutParams.width -scrollViewLayoutParams.width) / 2;
			marginHeight = marginHeight < 0 ? 0 : marginHeight;
			marginWidth = marginWidth < 0 ? 0 : marginWidth;
			mScrollLayout.setPadding( marginWidth, marginHeight, marginWidth, marginHeight);
			mScrollLayout.setLayoutParams( layoutParams );
			mScrollLayout.invalidate();
			mScrollLayout.requestLayout();
		}
	}


	// /////////////////////////////////////////////////////////////////////////////
	// サイズ変更時のリスナー
	// /////////////////////////////////////////////////////////////////////////////
	private ScrollSurface.OnSizeChangedListener mOnScrollLayoutSizeChangedListener = new XmdfSizeChangedListener(this);

	/**
	 * Starts from the full centered area and, for non-.zbk books with SimpleBookInfo, scales the
	 * book's display size by rate/100 using long arithmetic. A negative rate becomes 100. A rate
	 * of 0 gives 0x0, so the defaults are kept. Each axis is clipped to the display on its own:
	 * 600x800 at 150 gives 900x1200, which becomes 720x1200 on a 720x1280 display.
	 */
	private RelativeLayout.LayoutParams getScrollViewLayoutParams(String openFile,long magnifyRate) {
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		RelativeLayout.LayoutParams scrollViewLayoutParams = LayoutHelper.createCenteredLayoutParams( mContext, mStatusBarHeight );

		if (!checkZBKFile( openFile ) ) {
			SimpleBookInfo simpleBookInfo = getSimpleBookInfo(openFile);
			if( simpleBookInfo != null ){
				if( magnifyRate < 0 ){
					magnifyRate = DEFAULT_MAGNIFY;
				}
				int defaultWidth = simpleBookInfo.getDisplaySizeX();
				int defaultHeight = simpleBookInfo.getDisplaySizeY();
				int width = (int) (defaultWidth*magnifyRate/100);
				int height = (int) (defaultHeight*magnifyRate/100);

				if( width != 0 && height != 0 ){
					// 画面サイズを超える場合は画面サイズに収める
					if( width <= display.getWidth() ){
						scrollViewLayoutParams.width = width;
					}else{
						scrollViewLayoutParams.width = display.getWidth();
					}
					if( height <= display.getHeight() ){
						scrollViewLayoutParams.height = height;
					}else{
						scrollViewLayoutParams.height = display.getHeight();
					}
				}
			}
		}
		return scrollViewLayoutParams;
	}
	/**
	 * Each part is null-checked, so this is callable before initializeXmdfCore and after
	 * destroyAll. The media manager is released as well.
	 */
	public void releaseMemory(){
		if(mXmdfImageDecoder != null ){
			mXmdfImageDecoder.releaseMemory();
		}
		if( mXmdfSurfaceView != null ){
			mXmdfSurfaceView.releaseMemory();
		}
		if( mMediaListenerImp != null ){
			mMediaListenerImp.getMediaManager().release();
		}
	}

	public boolean isLastPage() {
		// Needs a BookView for the page controller. The Boolean result is unboxed on return.
		Boolean isLastPage = getPageController().isLastPage();
		DebugLog.verbose( TAG, "最後か:" + Boolean.toString(isLastPage) );
		return isLastPage ;
	}

	/**
	 * The controller's entries are numbered from 1, and they are copied into a 0-based array: a
	 * count of 3 reads entries 1 to 3 into slots 0 to 2. A count of 0 or less gives an empty
	 * array.
	 */
	public Object[] getMokujiList() {
		PageController controller = getPageController();
		int mokujiCount = controller.getBookMokujiCount();

		Object[] result;
		if( mokujiCount > 0 ){
			result = new Object[mokujiCount];
			for( int i = 1; i <= mokujiCount; i++ ){
				Object object = controller.getBookMokuji(i);
				result[i-1] = object;
			}
		}else{
			result = new Object[0];
		}
		return result;
	}
	/**
	 * Runs only when a contents path is known and either font info or a remembered rate exists.
	 * Content-info bit 0x08 selects the comic path; otherwise the novel path is used.
	 */
	public void adjustUiSize() {
		if( mContentsName != null || mRestoreBookData != null ){
			boolean hasFontInfo = getFontInfo() != null || mMagnifyRate != null;
			if( hasFontInfo ){
				if( isComicOnly() ){
					adjustUiForComic();
				}else{
					adjustUiForNovel();
				}
			}
		}
	}

	/**
	 * The path prefers mContentsName and the rate prefers mMagnifyRate. The layout is first set to
	 * the scaled size and a canvas resize is posted for 500 ms later. reloadComicRenderSize then
	 * replaces the layout params with the full area plus centering padding.
	 */
	private void adjustUiForComic() {
		String openFile = mContentsName != null ? mContentsName : mRestoreBookData.getContentsPath();
		long magnifyRate = mMagnifyRate != null ? mMagnifyRate : getFontInfo().getMagnifyRate();
		RelativeLayout.LayoutParams scrollViewLayoutParams = getScrollViewLayoutParams(openFile,magnifyRate);

		// ScrollLayoutの高さ幅を設定
		ViewGroup.LayoutParams layoutParams = mScrollLayout.getLayoutParams();
		layoutParams.height = scrollViewLayoutParams.height;
		layoutParams.width = scrollViewLayoutParams.width;
		mScrollLayout.setLayoutParams( layoutParams );

		// 遅延させてキャンバスサイズを再設定する
		Handler handler = new Handler();
		// The Handler is bound to the calling thread's looper, so CanvasResizeTask runs there at
		// least 500 ms after this method returns.
		Runnable resizeRunnable = new CanvasResizeTask(this, scrollViewLayoutParams);
		handler.postDelayed( resizeRunnable , 500);

		reloadComicRenderSize(openFile,magnifyRate);
	}

	/**
	 * Like updateScreenSize, but the padding is half the difference on each side with no lower
	 * bound.
	 */
	private void reloadComicRenderSize(String openFile, long magnifyRate) {
		RelativeLayout.LayoutParams scrollViewLayoutParams = getScrollViewLayoutParams( openFile, magnifyRate );
		// スクロールビューサイズ指定
		RelativeLayout.LayoutParams layoutParams = LayoutHelper.createCenteredLayoutParams(
				mContext, mStatusBarHeight );
		if( layoutParams.width == scrollViewLayoutParams.width
				&& layoutParams.height == scrollViewLayoutParams.height ){
			mScrollLayout.setPadding( 0, 0, 0, 0 );
		}else{
			mScrollLayout.setPadding(
				( layoutParams.width - scrollViewLayoutParams.width) / 2,
				( layoutParams.height - scrollViewLayoutParams.height) / 2,
				( layoutParams.width - scrollViewLayoutParams.width) / 2,
				( layoutParams.height - scrollViewLayoutParams.height) / 2
			);
		}
		mScrollLayout.setLayoutParams( layoutParams );
		mScrollLayout.invalidate();
		mScrollLayout.requestLayout();
	}


	/**
	 * Same size choice as the comic path, but a ScrollResizeTask is posted after 500 ms and no
	 * padding pass follows.
	 */
	private void adjustUiForNovel() {
		String openFile = mContentsName != null ? mContentsName : mRestoreBookData.getContentsPath();
		long magnifyRate = mMagnifyRate != null ? mMagnifyRate : getFontInfo().getMagnifyRate();
		RelativeLayout.LayoutParams scrollViewLayoutParams = getScrollViewLayoutParams( openFile, magnifyRate );

		// ScrollLayoutの高さ幅を設定
		ViewGroup.LayoutParams layoutParams = mScrollLayout.getLayoutParams();
		layoutParams.height = scrollViewLayoutParams.height;
		layoutParams.width = scrollViewLayoutParams.width;
		mScrollLayout.setLayoutParams( layoutParams );

		Handler handler = new Handler();
		Runnable resizeRunnable = new ScrollResizeTask(this, scrollViewLayoutParams);
		handler.postDelayed( resizeRunnable , 500);
	}

/**
 * Callback type stored through setOnDownListener.
 */
public interface OnDownListener {
    boolean onDown();
}

/**
 * アプリ独自のバックライトリスナーを取得するためのインターフェースクラスです。
 */

public interface OnRequestBackLightListener {

	/**
	 * Supplies the implementation handed to the BookView in initializeXmdfCore. The listener must
	 * be registered before that call to take effect.
	 */
	BackLightListenerImpl getBackLightListener();
}

/**
 * Supplies resource IDs to this class. The movie and exception-dialog IDs are read once, when
 * initializeXmdfCore first builds the media listener, and the search hint is read when the search
 * field is first created.
 */
public interface OnRequestResourceListener {

    /**
     * Libraryからリソース指定が必要な文字列を取得した際に呼び出される
     *
     * @return リソースID
     */
    int getTextCopyResource();

    /**
     * Libraryからリソース指定が必要な文字列を取得した際に呼び出される
     *
     * @return リソースID
     */
    int getNotSearchResultListener();

    /**
     * Libraryから検索が選択された時にリソース指定が必要な文字列を取得した際に呼び出される
     *
     * @return リソースID
     */
    int getSearhHintResource();

    /**
     * Audio, VideoのとめるリソースID
     *
     * @return リソースID
     */
    int getMovieStopResource();

    /**
     * Audio, VideoのはじめるリソースID
     *
     * @return リソースID
     */
    int getMovieRestartResource();

    /**
     * Audio, VideoのとめるIcon
     *
     * @return リソースID(R.drawable)
     */
    int getMovieStopIcon();

    /**
     * Audio, VideoのはじめるIcon
     *
     * @return リソースID(R.drawable)
     */
    int getMovieRestartIcon();

    /**
     * This and the message ID below are passed to MediaListenerImpl for its exception dialog.
     */
    int getExceptionDialogButtonResource();

    int getExceptionDialogMessageResource();
}

public interface OnShowDialogListener {

    /**
     * 入力ダイアログ表示時に呼び出される
     *
     * @param dialog
     *            表示するダイアログが指定される
     */
    void showInputDialogListener(Dialog dialog);

    /**
     * 検索結果なしダイアログ表示時に呼び出される
     *
     * @param dialog
     *            表示するダイアログが指定される
     */
    void showNotSearchResultDialogListener(Dialog dialog);
}

/**
 * callCoreStateChangeListener maps core statuses to these values: 1 to OPENED, 6 with select
 * status 1 or 2 to AREA_COPY_START or AREA_COPY_END, 2 to SEARCH_RESULT, 13 to COMIC_PAGE, 3 to
 * INDEX, 4 to BOOKINFO.
 */
public interface OnXmdfCoreStateListener {

    byte STATE_OPENED = 0;
    byte STATE_AREA_COPY_START = 1;
    byte STATE_AREA_COPY_END = 2;
    byte STATE_SEARCH_RESULT = 3;
    byte STATE_COMIC_PAGE = 4;
    byte STATE_INDEX = 5;
    byte STATE_BOOKINFO = 6;

    /**
     * 状態を通知するためのコールバック
     *
     * @param state
     *            現在の状態。このインターフェースにDefineがあります
     * @param enableSelect
     *            フォーカス中のイベントの有無
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_OPENED
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_AREA_COPY_START
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_AREA_COPY_END
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_SEARCH_RESULT
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_COMIC_PAGE
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_INDEX
     * @link XmdfUIBase$OnXmdfCoreStateListener#STATE_BOOKINFO
     */
    void onChange(byte state, boolean enableSelect);
}

/**
 * Errors caught inside the viewer are handed to this listener (see onXmdfException).
 */
public interface OnXmdfExceptionListener {
    /**
     * Called by bookOpenFromRestoreData when a reopen throws, and by the static onXmdfException
     * helper when a listener is supplied.
     */
    void onXmdfException(Exception e);
}

}
