/*
 * Shows one downloaded book in a paged reader view inside the viewer activity, and turns that
 * view's callbacks into page turns, bookmark updates and error dialogs. onCreate reads the
 * arguments, opens the decoded cache file through the reader factory and loads two bookmark
 * records: type 1 keeps position, font scale and OMF state, and type 2 keeps the furthest page
 * reached. onCreateView builds the page view only if the reader opened. Layout, binding, fonts and
 * text scale live in one HBBookForm, which is re-applied at mLastCharIndex after each change.
 * onPause writes the bookmarks back through BookmarkManager. Error resource ids are kept in
 * instance state, so a recreated fragment shows the same dialog again.
 */
package jp.co.ixvano.ebook.viewer;

import crash.reporter.core.ExceptionReporter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.sydatra.ebook.core.common.HBPageViewException;
import jp.co.sydatra.ebook.core.common.HBPageViewFactory;
import jp.co.sydatra.ebook.core.common.HBPageViewFrameLayout;
import jp.co.sydatra.ebook.core.common.HBPageViewListener;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.common.data.HBBookIndex;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.common.reader.HBReader.HBReaderException;
import jp.co.sydatra.ebook.data.RawBookProfile;
import jp.co.sydatra.ebook.data.Reading;
import jp.co.sydatra.ebook.reader.OneThirdViewportGenerator;
import jp.co.sydatra.ebook.reader.RawReaderFactory;
import jp.co.ixvano.ebook.BookmarkManager;
import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.ViewerActivity;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.AssetDecryptor;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * This fragment is the listener for the error dialog's clicks and cancels and for the page view,
 * so gestures, reflow progress and render errors all arrive through the overrides below.
 */
public class HyBookMainFragment extends Fragment implements
		DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
		HBPageViewListener {
	/**
	 * Tag used for the verbose reflow logs.
	 */
	static final String TAG = HyBookMainFragment.class.getSimpleName();
	/** ライブラリテンプレート */
	private HBPageViewFrameLayout mPageView = null;
	/** Viewportが出来るか */
	private boolean mHasViewportGenerator = false;
	/** 表示モード */
	private int mViewMode = 0;
	/** HBの最後表示位置 */
	private long mLastCharIndex = 0;
	/** オート：しおり */
	private Bookmark2 mAutoBookmark = null;
	/** 最終・未読ページ */
	private Bookmark2 mUnreadBookmark = null;
	/** OMF表示レイアウト */
	private int mOmfView = 13;
	/** フォントスケール */
	private float mFontScale = 100;
	/** ビューポート表示中のページ位置 */
	private int mViewportPageIndex = -1;
	/** ダウンロードし直す */
	private boolean mDownloadAgain = false;
	/** ダイアログンで持つ情報 */
	private int mTitle, mMessage, mLeftButton, mRightButton;
	/** コンテンツID */
	private String mContentId;
	/** コンテンツの形式 */
	private int mFormat;
	/** OMF */
	boolean omfView = false;
	/* For deciding whether it is handling link selection because of selecting
	 * link in view mode is normal
	 */
	boolean mSelectLink = false;
	/* For checking whether need to update unread bookmark */
	private boolean mNeedToUpdateUnread = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be read first, because the reader factory needs mDecodedFileName, which
		// is built from them.
		Bundle b = getArguments();
		if (b != null) {
			loadExtraData(b);
		}
		// If opening fails, mReader stays null, so onCreateView returns no page view and only the
		// error dialog remains. The error code picks the dialog texts.
		try {
			mReader = RawReaderFactory.createReader(getActivity(), mDecodedFileName);
		} catch (HBReaderException e) {
			Logger.logException(e);
			// Codes that set mRightButton offer delete-and-download-again. The others leave it at
			// zero and offer a single acknowledging button.
			mDownloadAgain = true;
			switch (e.getErrorCode()) {
			case UNKNOWN:
				mTitle = R.string.error;
				mMessage = R.string.msg_hb_unknown;
				mLeftButton = R.string.ok;
				break;
			case FILE_NOT_FOUND:
				mTitle = R.string.error;
				mMessage = R.string.msg_hb_file_not_found;
				mLeftButton = R.string.ok;
				break;
			case FILE_BROKEN_ERROR:
				mTitle = R.string.error;
				mMessage = R.string.msg_hb_file_broken_error;
				mLeftButton = R.string.cancel;
				mRightButton = R.string.dialog_delete_and_download_again;
				break;
			case LICENSE_NETWORK_ERROR:
				mTitle = R.string.error;
				mMessage = R.string.msg_hb_license_network_error;
				mLeftButton = R.string.ok;
				break;
			case LICENSE_NEED_LOGIN_ERROR:
				mTitle = R.string.error;
				mMessage = R.string.msg_hb_license_need_login_error;
				mLeftButton = R.string.ok;
				break;
			case LICENSE_GET_LICENSE_OVER_ERROR:
				mTitle = R.string.error;
				mMessage = R.string.msg_hb_license_get_license_over_error;
				mLeftButton = R.string.cancel;
				mRightButton = R.string.dialog_delete_and_download_again;
				break;
			case LICENSE_GET_LICENSE_FAILED_ERROR:
				mTitle = R.string.error;
				mMessage = R.string.msg_hb_license_get_license_failed_error;
				mLeftButton = R.string.cancel;
				mRightButton = R.string.dialog_delete_and_download_again;
				break;
			case LOAD_CONTENT_FILE_ERROR:
				mTitle = R.string.error;
				mMessage = R.string.msg_hb_load_content_file_error;
				mLeftButton = R.string.ok;				
				break;
			}
			// onClick always ends by cancelling the dialog, and onCancel finishes the activity, so
			// this error ends the viewer.
			finishWithDialog(mTitle, mMessage, mLeftButton, mRightButton);
		}
		// 状態復元のために最後表示しただ保持する
		if (savedInstanceState != null) {
			// On recreation, position and any pending dialog come from the saved bundle. Non-zero
			// dialog ids mean an error was showing before, so it is raised again.
			mLastCharIndex = savedInstanceState
					.getLong(LAST_CHARACTER_INDEX);
			mTitle = savedInstanceState.getInt(EXTRA_TITLE);
			mMessage = savedInstanceState.getInt(EXTRA_MESSAGE);
			mLeftButton = savedInstanceState.getInt(EXTRA_LEFT_BUTTON);
			mRightButton = savedInstanceState
					.getInt(EXTRA_RIGHT_BUTTON);
			// ここで何らかのエラーがあれば終了
			if (mTitle > 0 && mMessage > 0) {
				finishWithDialog(mTitle, mMessage, mLeftButton, mRightButton);
			}
		} else {
			// Runs only on a fresh start with false. onPause makes the matching call with true for
			// non-sample content.
			EbookUtil.moveFiles(getActivity(), mContentId, ".rdi",
					false);
		}
		// しおり情報読み込み
		loadAutoBookmark(savedInstanceState);
		// Both bookmark loaders run before onCreateView, so mPageView is still null. A record
		// created here therefore starts with total pages -1, and a new unread record also gets
		// page 0 and character index -1.
		loadUnreadBookmark();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no reader there is nothing to render, and the fragment ends up with a null view.
		if(mReader != null){
			mPageView = HBPageViewFactory.createPageView(getActivity().getApplicationContext(), mReader, null);
			mPageView.setListener(this);
			// The saved Reading in the book profile decides binding, font and text scale before
			// the page view is sized.
			mBookProfile = new RawBookProfile(mDecodedFileName);
			mPageView.setShadowMode(0);
			mBookForm = getBookFormByReading(mBookProfile.getReadingInfo());
			// 読み込み中表示用のオーバーレイ
			View v = getActivity().getLayoutInflater().inflate(R.layout.viewer_overlay, null);
			getActivity().addContentView(v,
					new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT));
			mFrame = (ViewGroup) getActivity().findViewById(R.id.overlay_frame);
			mProgress = (ProgressBar) getActivity().findViewById(R.id.overlay_progress);
			// The zoom view is a child of the page view and stays hidden until onPageViewZoom
			// shows it.
			mZoomView = (ViewerZoomFragment) inflater.inflate(R.layout.viewer_zoom, null);
			mZoomView.setBookType(mBookType);
			mPageView.addView(mZoomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mZoomView.setVisibility(View.GONE);
		}
		return mPageView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared so error dialogs may be shown again once the fragment is back in the foreground.
		mIsOnSaveInstanceSavedCalled = false;
		if(mPageView != null){
			mPageView.redrawPages();
			mPageView.zoomToDefault();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPageView != null) {
			// A character position is saved, not a page number, because pagination changes with
			// layout and font after a rotation.
			outState.putLong(LAST_CHARACTER_INDEX,
					mPageView.getCharacterIndex());
		}
		outState.putInt(EXTRA_TITLE, mTitle);
		outState.putInt(EXTRA_MESSAGE, mMessage);
		outState.putInt(EXTRA_LEFT_BUTTON, mLeftButton);
		outState.putInt(EXTRA_RIGHT_BUTTON, mRightButton);
		// 画面回転時コンテンツ種類を退避
		outState.putLong(EXTRA_CONTENT_TYPE, ((ViewerActivity) getActivity())
				.getContentFormat());
		outState.putBoolean(EXTRA_SAMPLE_FLAG,
				((ViewerActivity) getActivity()).isSample());
		// Set last. While it is true, onPageViewException shows no dialog and onDestroy keeps the
		// cache files that the recreated fragment will reopen.
		mIsOnSaveInstanceSavedCalled = true;
	}

	private String mFileName, mDecodedFileName;
	private HBBookForm mBookForm;
	private HBReader mReader = null;
	private long mBookType;
	private RawBookProfile mBookProfile;
	private ViewerZoomFragment mZoomView;
	private ViewGroup mFrame;
	private ProgressBar mProgress;
	private boolean mIsOnSaveInstanceSavedCalled = false;
	private long mTitleId;
	/**
	 * Called with the fragment arguments, not with saved instance state.
	 */
	private void loadExtraData(Bundle savedInstanceState) {
		mFileName = savedInstanceState
				.getString(ExtraKeys.CONTENTS_FILE_NAME);
		mTitleId = savedInstanceState.getLong(ExtraKeys.TITLE_ID);
		mContentId = savedInstanceState.getString(ExtraKeys.CONTENTS_ID);
		mFormat = savedInstanceState
				.getInt(ExtraKeys.CONTENT_FORMAT, 99);
		// 形式21はブックタイプ10として扱う
		if(mFormat == 21){
			mBookType = 10L;
		}else{
			mBookType = savedInstanceState.getLong(ExtraKeys.BOOK_TYPE);
		}
		// The decoded book is expected in the app cache directory under the same file name as the
		// download.
		mDecodedFileName = getActivity().getCacheDir().getPath()
				+ File.separator + mFileName;
	}
	
	/**
	 * 全頁数取得
	 */
	public int getTotalPage() {
		// Returns -1 before the page view exists; checkBookmarkData and the zoom flags use that
		// value as it is.
		int total = -1;
		if (mPageView != null) {
			total = mPageView.getTotalPageCount();
		}
		return total;
	}

	/**
	 * 現在表示ページ取得
	 */
	public int getCurrentPage() {
		int page = 0;
		if (mPageView != null) {
			// The first visible index is taken, so a two-page spread [4, 5] reports page 4. It is
			// 0 with no view or no pages.
			int[] pages = mPageView.getPageIndexes();
			if (pages != null && pages.length > 0) {
				page = pages[0];
			}
		}
		return page;
	}
	
	/**
	 * 現在表示する最後のページ取得
	 */
	public int getCurrentLastPage() {
		int page = 0;
		if (mPageView != null) {
			// For a spread [4, 5] this gives 5. For a single page [4] it gives 4.
			int[] pages = mPageView.getPageIndexes();
			if (pages != null && pages.length > 1) {
				page = pages[1];
			}else if(pages != null && pages.length > 0){
				page = pages[0];
			}
		}
		return page;
	}	

	/**
	 * 目次を取得
	 */
	public ArrayList getIndexList() {
		// Returns null, not an empty list, when there is no view or the book has no index. Each
		// entry's character position is converted to a page number at call time, so the pages
		// follow the current pagination.
		ArrayList list = null;
		if (mPageView != null) {
			List bookIndexList = mPageView.getBookIndexList();
			if (bookIndexList != null) {
				int bookIndexListSize = bookIndexList.size();
				if (bookIndexListSize > 0) {
					list = new ArrayList(bookIndexList.size());
					for (int i = 0; i < bookIndexListSize; ++i) {
						HBBookIndex bbi = (HBBookIndex) bookIndexList.get(i);
						int page = convertCharacterIndexToPageIndex(bbi
								.getCharacterIndex());
						list.add(new IndexData(bbi.getTitle(), page));
					}
				}
			}
		}
		return list;
	}

	/**
	 * 指定されたページに移動
	 */
	public void moveToPage(int i) {
		if(mPageView != null){
		    mPageView.navigatePageIndex(i);
		}
	}

	/**
	 * 現在ページの文字位置を取得
	 */
	public long getCharacterIndexForCurrentPage() {
		// Returns -1 when nothing is shown. checkBookmarkData treats -1 as a missing character
		// index.
		if (mPageView != null) {
			int[] pages = mPageView.getPageIndexes();
			if (pages != null && pages.length > 0) {
				return mPageView.getCharacterIndexAtPageIndex(pages[0]);
			}
		}
		return -1;
	}

	/**
	 * フォントサイズ変更
	 */
	public void changeFontSize(float scale) {
		// scale is a percentage: 150 becomes text scale 1.5. The form is re-applied at the page
		// view's current character index, so the same text stays on screen.
		HBBookForm bookform = mPageView.getBookForm();
		if (bookform != null) {
			bookform.setTextScale(scale / 100);
			mPageView.setBookForm(bookform, mPageView.getCharacterIndex(), 0);
			mBookForm = bookform;
			mFontScale = scale;
			// The auto bookmark records the new scale and the page the text lands on after reflow.
			updateAutoBookmark();
		}
	}

	/**
	 * 現在のScale取得
	 */
	public float getFontSize() {
		float size = 100;
		HBBookForm bookform = mPageView.getBookForm();
		if (bookform != null) {
			// Inverse of changeFontSize: a text scale of 1.5 reports 150. Returns 100 when no form
			// is set.
			size = bookform.getTextScale() * 100;
		}
		return size;
	}

	/**
	 * 写植方向を取得
	 */
	public int getWritingDirection() {
		int binding = -1;
		if (mPageView != null) {
			// Bindings 0 and 2 report direction 0, binding 1 reports 1, and any other value or a
			// missing view gives -1.
			switch (mPageView.getBinding()) {
			case 0:
			case 2:
				binding = 0;
				break;
			case 1:
				binding = 1;
				break;
			}
		}
		return binding;
	}

	/**
	 * 写植方向設定
	 */
	public void changeWritingDirection(int direction) {
		if (mPageView != null) {
			mBookForm = mPageView.getBookForm();
			if (mBookForm != null) {
				// Direction 0 sets binding 2 and direction 1 sets binding 1. Any other value
				// re-applies the form unchanged at mLastCharIndex.
				switch (direction) {
				case 0:
					mBookForm.setBinding(2);
					break;
				case 1:
					mBookForm.setBinding(1);
					break;
				}
				mPageView.setBookForm(mBookForm, mLastCharIndex, 0);
			}
		}
	}

	/**
	 * 現在のフォント取得
	 */
	public int getFontSetting() {
		int font = -1;
		if (mPageView != null) {
			HBBookForm bookform = mPageView.getBookForm();
			if (bookform != null) {
				// The main font's family name holds the numeric font id as text, which createFont
				// sets to "0" or "1".
				font = Integer.parseInt(bookform.getMainFont().getFamilyName());
			}
		}
		return font;
	}

	/**
	 * フォント変更
	 */
	public void changeFont(int font) {
		// Does nothing when the requested font is already active.
		if (getFontSetting() != font && mPageView != null) {
			HBFont[] hbfonts = createFont(font);
			if (hbfonts != null) {
				// Font 0 has its own bold face. Font 1 uses its main face as bold too, because
				// createFont builds no second face for it.
				switch (font) {
				case 0:
					mBookForm.setMainFont(hbfonts[0]);
					mBookForm.setBoldFont(hbfonts[1]);
					break;
				case 1:
					mBookForm.setMainFont(hbfonts[0]);
					mBookForm.setBoldFont(hbfonts[0]);
					break;
				}
				// Text scale is set again from mFontScale, so switching fonts keeps the user's
				// size.
				mBookForm.setTextScale(mFontScale / 100);
				mPageView.setBookForm(mBookForm, mLastCharIndex, 0);
			}
		}
	}

	/**
	 * Fonts are cached per id in EbookApplication. Only the first request for an id builds the
	 * HBFont pair and stores it.
	 */
	private HBFont[] createFont(int font) {
		HBFont[] hbfonts = EbookApplication.getFonts(font);
		String path = null;
		if (hbfonts == null) {
			hbfonts = new HBFont[2];
			hbfonts[0] = new HBFont();
			hbfonts[1] = null;
			switch (font) {
			// Font 0's main face is read from the file path that AssetDecryptor returns. Its bold
			// face is an asset path marked as an asset.
			case 0:
				hbfonts[0].setFamilyName(Integer.toString(0));
				hbfonts[0].setAssets(false);
				hbfonts[0].setEncrypted(false);
				path = AssetDecryptor.decryptAssetToFile(getActivity().getApplicationContext());
				hbfonts[0].setPath(path);

				hbfonts[1] = new HBFont();
				hbfonts[1].setFamilyName(Integer.toString(2));
				hbfonts[1].setAssets(true);
				hbfonts[1].setEncrypted(false);
				hbfonts[1].setPath("fonts/IPA_EX_GOTHIC.mp4");
				break;
			case 1:
				String defaultFont = EbookUtil
						.getDefaultFont(getActivity());
				// If no system default font is found, null is returned before caching, so a later
				// call tries again. createBookForm then falls back to font 0.
				if (defaultFont == null) {
					return null;
				} else {
					hbfonts[0].setFamilyName(Integer.toString(1));
					path = "/system/fonts/" + defaultFont;
					hbfonts[0].setAssets(false);
					hbfonts[0].setEncrypted(false);
					hbfonts[0].setPath(path);
				}
				break;
			// Any other id caches a pair whose main font has no path and whose bold entry is null.
			default:
			}
			EbookApplication.setFonts(font, hbfonts);
		}
		return hbfonts;
	}

	@Override
	public void onPageViewChangeSize(int width, int height) {
		if (mPageView != null) {
			OneThirdViewportGenerator vg = null;
			// The bit tests below choose the layout type. Example: landscape, bit 8 clear, format
			// not "OMF" and bit 0x10000 clear gives layout 2 with a one-third viewport generator.
			int supportedFunction = mPageView.getSupportedFunction();
			boolean iLarge = EbookApplication.isLargeScreen();
			boolean isPageViewFuncion = (supportedFunction & 0x10000) != 0;
			if (width > height) {
				if ((supportedFunction & 8) != 0) {
					mBookForm
							.setLayoutType(3);
				} else {
					if ("OMF".equals(
							mPageView.getBookFormat())) {
						if (omfView) {
							mBookForm
									.setLayoutType(2);
						} else {
							mBookForm
									.setLayoutType(4);
						}
					} else {
						mBookForm
								.setLayoutType(2);
						if (!isPageViewFuncion) {
							vg = new OneThirdViewportGenerator();
						}
					}
				}
			} else {
				if ((supportedFunction & 2) != 0) {
					mBookForm
							.setLayoutType(1);
				} else {
					if (omfView) {
						mBookForm
								.setLayoutType(5);
					} else {
						mBookForm
								.setLayoutType(0);
					}
				}
			}

			mPageView.setViewportGenerator(vg);
			// The new layout is applied at mLastCharIndex, so the reader keeps the same text
			// across orientation changes.
			mPageView.setBookForm(mBookForm, mLastCharIndex, 0);
			mHasViewportGenerator = vg != null;
			// Viewport stepping starts only on screens the application does not report as large.
			// The generator is still installed, and mHasViewportGenerator is still set, on large
			// screens.
			if (!iLarge) {
				if (vg != null) {
					mPageView.startViewport();
				}
			}
		}
	}

	/**
	 * Only reports whether the current layout type is 2. It does not consult
	 * EbookApplication.isLargeScreen.
	 */
	public boolean isLargeScreen(){
		if(mPageView != null){
			if(mPageView.getBookForm() != null){
				return mPageView.getBookForm().getLayoutType() == 2;
			}
		}
		return false;
	}
	
	@Override
	public void onPageViewChangeViewMode(int mode) {
		mViewMode = mode;
		// Any mode change hides the zoom overlay.
		if(mZoomView.getVisibility()==View.VISIBLE){
			mZoomView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageViewChangeViewport(int viewportId, int pageIndex) {
		// A viewport change always refreshes the slider, the unread bookmark and the auto
		// bookmark. A page change refreshes the unread bookmark only when mNeedToUpdateUnread is
		// set.
		mLastCharIndex = mPageView.getCharacterIndex();
		mViewportPageIndex = viewportId;
		updatePageSlider();
		updateUnreadBookmark();
		updateAutoBookmark();
	}

	@Override
	public boolean onPageViewDoubleTap(int action, float x, float y) {
		boolean consumed = false;
		// If a menu is open, the double tap only closes it and is consumed.
		if (removeMenu()) {
			return true;
		}
		// Actions 12 and 13 are kept as the OMF view state and saved in the auto bookmark.
		if (action == 12 || action == 13) {
			mOmfView = action;
			updateAutoBookmark();
		}
		if (action == 9) {
			// Action 9 is consumed only when the page view reports function bit 0x20000.
			if ((mPageView.getSupportedFunction() & 0x20000) != 0) {
				consumed = true;
			}
		}
		return consumed;
	}

	/**
	 * ページめくりしり
	 */
	@Override
	public boolean onPageViewDrag(int action, int direction, float x, float y) {
		boolean consumed = false;
		// Action 2 is always swallowed here; see isIgnoreAction.
		if (isIgnoreAction(action)) {
			return true;
		}
		// Action 1 marks a link selection, so the next page change resyncs the undo stack, and the
		// page view is left to handle it.
		if(action == 1){
			mSelectLink = true;
			return consumed;
		}
		if (removeMenu()) {
			return consumed;
		}
		consumed = true;
		// Set before the view-mode check, so even an unconsumed drag lets the next page change
		// advance the unread bookmark.
		this.mNeedToUpdateUnread = true;
		if (mViewMode == 2
				&& mHasViewportGenerator) {
			// Bottom is tested first, so a combined mask such as 8|2 steps to the next viewport. A
			// right drag goes to the next page under binding 2 and to the previous page otherwise;
			// a left drag does the reverse.
			if ((direction & DRAG_DIRECTION_BOTTOM) == DRAG_DIRECTION_BOTTOM) {
				mPageView.nextViewport();
			} else if ((direction & DRAG_DIRECTION_TOP) == DRAG_DIRECTION_TOP) {
				mPageView.prevViewport();
			} else if ((direction & DRAG_DIRECTION_RIGHT) == DRAG_DIRECTION_RIGHT) {
					if (mPageView.getBinding() == 2) {
						mPageView.nextPage();
					} else {
						mPageView.prevPage();
					}
			} else if ((direction & DRAG_DIRECTION_LEFT) == DRAG_DIRECTION_LEFT) {
					if (mPageView.getBinding() == 2) {
						mPageView.prevPage();
					} else {
						mPageView.nextPage();
					}
			}
		} else {
			consumed = false;
		}
		return consumed;
	}

	@Override
	public void onPageViewException(HBPageViewException e) {
		// Every case sets title, message and left button. Only the delete-and-download-again cases
		// set a right button.
		switch (e.getErrorCode()) {
		case CONTENT_BROKEN:
			mTitle = R.string.error;
			mMessage = R.string.page_error_noread_domain;
			mLeftButton = R.string.cancel;
			mRightButton = R.string.dialog_delete_and_download_again;
			break;
		case CONTENT_NOT_SUPPORTED:
			mTitle = R.string.error;
			mMessage = R.string.msg_hb_file_broken_error;
			mLeftButton = R.string.cancel;
			mRightButton = R.string.dialog_delete_and_download_again;
			// Only this error leaves a crash-reporter breadcrumb, which records both the decoded
			// path and the file name.
			ExceptionReporter.leaveBreadcrumb(String.format(Locale.JAPAN, "ERROR 11 decodedPath:%s, fileName:%s", 
					mDecodedFileName, mFileName));
			break;
		case CONTENT_NOT_FOUND:
			mTitle = R.string.error;
			mMessage = R.string.page_error_nofile_info;
			mLeftButton = R.string.ok;
			break;
		case LICENSE_NETWORK:
			mTitle = R.string.error;
			mMessage = R.string.page_error_license_network;
			mLeftButton = R.string.ok;
			break;
		case LICENSE_NEED_LOGIN:
			mTitle = R.string.error;
			mMessage = R.string.page_error_need_login;
			mLeftButton = R.string.ok;
			break;
		case LICENSE_CANT_GET_LICENSE:
			mTitle = R.string.error;
			mMessage = R.string.page_error_license_info;
			mLeftButton = R.string.cancel;
			mRightButton = R.string.dialog_delete_and_download_again;
			break;
		case LICENSE_OVER:
			mTitle = R.string.error;
			mMessage = R.string.page_error_license_over;
			mLeftButton = R.string.ok;
			break;
		case NEED_UPDATE:
			mTitle = R.string.error;
			mMessage = R.string.page_error_need_update;
			mLeftButton = R.string.cancel;
			mRightButton = R.string.dialog_delete_and_download_again;
			break;
		case LOAD_TIMEOUT:
			mTitle = R.string.error;
			mMessage = R.string.page_error_timeout_info;
			mLeftButton = R.string.ok;
			break;
		default:
			mTitle = R.string.error;
			mMessage = R.string.page_error_unknown_info;
			mLeftButton = R.string.ok;
			break;
		}
		// 状態保存後はダイアログを出さない
		if (!mIsOnSaveInstanceSavedCalled) {
			// Fields stay set even when no dialog is shown, but mDownloadAgain becomes true only
			// when the dialog actually appears.
			mDownloadAgain = true;
			finishWithDialog(mTitle, mMessage, mLeftButton, mRightButton);
		}
	}

	@Override
	public void onPageViewForwardOver() {
		// Going past the last page opens the next content, unless the current page is 0.
		int currentPage = getCurrentPage();
		if (currentPage != 0) {
			((ViewerActivity) getActivity()).showNextContent();
		}
	}

	@Override
	public void onPageViewLoadingOver() {
		updatePageSlider();
	}

	@Override
	public boolean onPageViewLongTap(int action, float x, float y) {
		boolean consumed = false;
		// Action 2 is swallowed and action 3 is consumed; any other long tap goes on to the page
		// view.
		if (isIgnoreAction(action)) {
			return true;
		}
		if (action == 3) {
			consumed = true;
		}
		return consumed;
	}

	@Override
	public boolean onPageViewPinch(int action, float x, float y) {
		// Pinch is always left to the page view.
		return false;
	}

	@Override
	public void onPageViewReflowComplete(int pageCount) {
		DebugLog.verbose(TAG, "onPageViewReflowComplete" + pageCount);
		// Pagination is done, so the loading overlay from onCreateView is cleared.
		mFrame.setBackgroundColor(Color.TRANSPARENT);
		mProgress.setVisibility(View.GONE);
		// 横書き・縦書きモード切替のためのViewerActivityに情報を埋め込み
		int writingDirection = 0;
		// Binding 2 reports writing direction 0 to the activity; any other binding reports 1.
		if (mPageView.getBinding() != 2) {
			writingDirection = 1;
		}
		ViewerActivity activity = (ViewerActivity)getActivity(); 
		if(activity != null){
			activity.setWritingDirection(writingDirection);
		}
		// 設定されたしおりがあるか
		if (mAutoBookmark != null && !((ViewerActivity) getActivity()).isSample()) {
			if (mAutoBookmark.charIndex == -1) {
				mAutoBookmark.charIndex = this
						.convertPageIndexToCharacterIndex((int) mAutoBookmark.bookmarkPage);
				moveToBookmark(mAutoBookmark);
			}
		}
		// 未読・最終ページを設定する
		if (mUnreadBookmark != null) {
			// For the unread record the reverse applies: a missing page is rebuilt from the
			// character index.
			if (mUnreadBookmark.bookmarkPage == -1) {
				mUnreadBookmark.bookmarkPage = convertCharacterIndexToPageIndex(mUnreadBookmark.charIndex);
			}
		}
		updatePageSlider();
		// Content type 10 records page numbers in the activity's page history; other types record
		// character positions. moveToBookmark, onPageViewTap and onPageViewChangePage make the
		// same split.
		if(((ViewerMenuDefaultFragment.MenuCallback)getActivity()).getContentType() == 10L){
			((ViewerCommonActivity)getActivity()).pushFirstPageIndex(getCurrentPage());
		}else{
			((ViewerCommonActivity)getActivity()).pushFirstPageIndex(getCharacterIndexForCurrentPage());
		}
	}

	@Override
	public void onPageViewReflowProvisional(int from, int to) {
		DebugLog.verbose(TAG, "onPageViewReflowProvisional" + from +" "+ to);
	}

	@Override
	public void onPageViewReflowStart() {
		DebugLog.verbose(TAG, "onPageViewReflowStart");
	}

	@Override
	public void onPageViewReflowUpdate(float progressbar) {
		DebugLog.verbose(TAG, "onPageViewReflowUpdate " + progressbar);
	}

	@Override
	public void onPageViewRewindOver() {
		DebugLog.verbose(TAG, "onPageViewReflowStart");
	}

	@Override
	public void onPageViewScrollEdge(int pageIndex) {

	}

	@Override
	public void onPageViewSearchResult(boolean result) {

	}

	@Override
	public void onPageViewSelectAnnotation(int id) {

	}

	@Override
	public void onPageViewSelectIndexLink(long characterIndex) {
	    // Index links carry a character position, which is mapped to the page it currently falls
	    // on.
	    mPageView.navigatePageIndex(mPageView.getPageIndexAtCharacterIndex(characterIndex));
	}

	@Override
	public void onPageViewSelectLink(String link) {
	    // Any other link opens in the browser.
	    EbookUtil.openBrowser(getActivity(), Uri.parse(link));
	}

	@Override
	public void onPageViewSelectText(String cb, long start, long end,
			Point whereMenu) {

	}

	@Override
	public boolean onPageViewTap(int action, float x, float y) {
		// Taps are consumed by default. Branches that leave an action to the page view set this to
		// false.
		boolean consumed = true;

		// Action 1 is a link tap. The current position is pushed to the undo history before the
		// page view follows the link, and false lets the view handle it.
		if (action == 1) {
			mSelectLink = true;
			if (((ViewerMenuDefaultFragment.MenuCallback)getActivity()).getContentType() == 10L) {
				((ViewerCommonActivity)getActivity()).onUndoAddLast(getCurrentPage());
			} else {
				((ViewerCommonActivity)getActivity()).onUndoAddLast(getCharacterIndexForCurrentPage());
			}
			consumed = false;
			return consumed;
		}

		// These actions first close an open menu, and the tap ends there.
		if (action == 0 || action == 5
				|| action == 7
				|| action == 4 || action == 6) {
			// MENU閉じる
			if (removeMenu()) {
				return consumed;
			}
		}
		// In mode 2, action 0 steps to the next viewport, action 7 is consumed without effect, and
		// any other action goes to the page view.
		if (mViewMode == 2
				&& mHasViewportGenerator) {
			if (action == 0) {
				mPageView.nextViewport();
			} else if (action == 7) {
			} else {
				consumed = false;
			}
		} else if (mViewMode == 2) {
			if (action == 0) {
				mPageView.nextViewport();
			} else if (action == 7) {
			} else {
				consumed = false;
			}
		} else if (mViewMode == 1) {
			// このモードではタップを消費するだけ
		} else if (action == 0) {
				mPageView.nextPage();
		} else {
			// Edge taps (4 forward, 6 back) are left to the page view, which turns by the binding.
			// Unhandled taps make the next page change advance the unread bookmark.
			consumed = false;
			mNeedToUpdateUnread = true;
		}
		return consumed;
	}

	@Override
	public void onPageViewZoom(float scale) {
		// The zoom view gets the combined scale. Example: text scale 1.5 with a gesture scale of 2
		// gives 3.0.
		float origin = getFontSize() / 100;
		Bundle save = new Bundle();
		save.putLong(ExtraKeys.BOOK_TYPE, mBookType);
		save.putFloat(ExtraKeys.ZOOM_SCALE, origin * scale);
		// Next is allowed unless the last visible page is the final one; with 10 pages, a last
		// page of 9 gives false. Prev is false only on page 0.
		save.putBoolean(ExtraKeys.ZOOM_NEXT, getCurrentLastPage()!= (getTotalPage()-1));
		save.putBoolean(ExtraKeys.ZOOM_PREV, getCurrentLastPage()!= 0);
		// The overlay appears only for formats 20, 21 and 11 while the view mode is 1.
		if((mFormat == 20 || mFormat == 21 || mFormat == 11 ) && mViewMode == 1){
			mZoomView.setVisibility(View.VISIBLE);
			mZoomView.changeState(save);
		}else if((mFormat == 20 || mFormat == 21 || mFormat == 11 ) && mViewMode == 1){
			mZoomView.setVisibility(View.GONE);
		}
	}

	/**
	 * Readingから設定情報を取得する時に利用
	 */
	private HBBookForm getBookFormByReading(Reading reading) {
		HBBookForm bookform = createBookForm(reading);
		if (reading != null) {
			// Saved turning 0 gives binding 0, turning 2 gives binding 1, and 1 or any other value
			// gives binding 2. createReading writes turning 2 for binding 1 and 1 for anything
			// else.
			switch (reading.getLastTurning()) {
			case 0:
				bookform
						.setBinding(0);
				break;
			case 2:
				bookform
						.setBinding(1);
				break;
			case 1:
			default:
				bookform.setBinding(2);
				break;
			}
			// The saved font size is a text scale (for example 1.5), not a percentage, because
			// createReading stores getTextScale.
			bookform.setTextScale((float) reading.getFontSize());
		}
		return bookform;
	}

	/**
	 * 設定されたReadingから設定情報構築する
	 */
	private HBBookForm createBookForm(Reading reading) {
		HBBookForm form = new HBBookForm();
		HBFont[] hbfonts = null;
		if (reading != null) {
			// hbfonts stays null when there is no Reading or when font 1 has no system default.
			// Both cases fall back to font 0.
			hbfonts = createFont(reading.getFontName());
		}
		if (hbfonts != null) {
			form.setMainFont(hbfonts[0]);
			// Font 1 has no bold face, so its main face is used for bold as well.
			if (hbfonts[1] != null) {
				form.setBoldFont(hbfonts[1]);
			} else {
				form.setBoldFont(hbfonts[0]);
			}
		} else {
			// The fallback builds font 0 the same way createFont does, and caches it if it is not
			// cached yet.
			hbfonts = EbookApplication.getFonts(0);
			if (hbfonts == null) {
				String path = null;
				hbfonts = new HBFont[2];
				hbfonts[0] = new HBFont();
				hbfonts[0].setAssets(false);
				hbfonts[0].setEncrypted(false);
				hbfonts[0].setFamilyName(Integer.toString(0));
				path = AssetDecryptor.decryptAssetToFile(getActivity().getApplicationContext());
				hbfonts[0].setPath(path);

				hbfonts[1] = new HBFont();
				hbfonts[1].setFamilyName(Integer.toString(2));
				hbfonts[1].setAssets(true);
				hbfonts[1].setEncrypted(false);
				hbfonts[1].setPath("fonts/IPA_EX_GOTHIC.mp4");
				EbookApplication.setFonts(0, hbfonts);
			}
			form.setMainFont(hbfonts[0]);
			form.setBoldFont(hbfonts[1]);
		}
		return form;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending auto-save runs are removed so none fire after the fragment is gone.
		if(autoSaveHandler != null){
			autoSaveHandler.removeCallbacks(autoSaveTask);
		}
		if(mPageView != null){
			mPageView.dispose();
			mPageView = null;
		}
		// 復元の際にキャッシュ破棄は行わない
		if (!mIsOnSaveInstanceSavedCalled) {
			File[] listFiles = EbookUtil.listCacheFiles(getActivity(),
					mContentId);
			for (File f : listFiles) {
				EbookUtil.deleteRecursive(f);
			}
		}
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both bookmarks are written on every pause. The save methods skip samples themselves.
		saveAutoBookmark();
		saveUnreadBookmark();
		if(mBookProfile != null){
			// Current binding, font and scale are stored so getBookFormByReading can restore them
			// the next time the book opens.
			mBookProfile.setReadingInfo(createReading());
		}
		// サンプルでは復元データは入れない
		if (!((ViewerActivity) getActivity()).isSample()) {
			EbookUtil.moveFiles(getActivity(), mContentId,
					".rdi", true);
		}
	}

	/**
	 * 文字位置からページ位置に変換
	 * 
	 * @param characterIndex
	 * @return pageIndex
	 */
	public int convertCharacterIndexToPageIndex(long characterIndex) {
		int page = -1;
		if (mPageView != null) {
			// Returns -1 when no page view exists.
			page = mPageView.getPageIndexAtCharacterIndex(characterIndex);
		}
		return page;
	}

	/**
	 * ページ位置から文字位置に変換
	 * 
	 * @param pageIndex
	 * @return characterIndex
	 */
	public long convertPageIndexToCharacterIndex(int pageIndex) {
		long result = -1;
		if (mPageView != null) {
			// Any exception from the lookup, for example for a page outside the book, is swallowed
			// and -1 is returned.
			try {
				result = mPageView.getCharacterIndexAtPageIndex(pageIndex);
			} catch (Exception ignore) {
			}
		}
		return result;
	}

	/**
	 * どのaction無視する
	 */
	private boolean isIgnoreAction(int action) {
		// Only action 2 is ignored. Callers still return true for it, so it counts as handled.
		boolean isIgnore = true;
		switch (action) {
		case 2:
			return isIgnore;
		}
		isIgnore = false;
		return isIgnore;
	}

	/**
	 * Readingを作る
	 */
	private Reading createReading() {
		Reading reading = new Reading();
		if (reading != null && mBookForm != null) {
			// The text scale is stored as a fraction, and the font id is parsed back from the main
			// font's family name.
			reading.setFontSize(mBookForm.getTextScale());
			reading.setFontName(Integer.parseInt(mBookForm.getMainFont()
					.getFamilyName()));
			switch (mPageView.getBinding()) {
			case 1:
				reading.setLastTurning(2);
				break;
			default:
				reading.setLastTurning(1);
				break;
			}
		}
		return reading;
	}

	/**
	 * ダイアログ表示
	 */
	private void finishWithDialog(int my, int mn, int mlb, int mrb) {
		// Both listeners are this fragment, so button presses reach onClick and cancellation
		// reaches onCancel.
		FragmentManager manager = getChildFragmentManager();
		if (manager != null) {
			CustomDialog dialog = new CustomDialog();
			dialog.setOnClickListener(this, "frag_viewer_main");
			dialog.setOnCancelListener(this, "frag_viewer_main");
			Bundle args = new Bundle();
			args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, my);
			args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, mn);
			args.putInt(
					ExtraKeys.CUSTOM_DIALOG_REQUESTCODE,
					122);
			if (mlb > 0) {
				args.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, mlb);
			}
			if (mlb > 0) {
				args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, mrb);
			}
			dialog.setArguments(args);
			dialog.show(manager, "confirm_dialog");
		}
	}

	/**
	 * 設定メニュー閉じる
	 */
	private boolean removeMenu() {
		ViewerActivity activity = (ViewerActivity) getActivity();
		if (activity != null) {
			// Returns true only when the activity actually closed a menu. Gesture handlers use
			// that result to consume the gesture.
			return activity.backToMainFromMenu();
		}
		return false;
	}

	/**
	 * オートしおり情報を設定する
	 */
	private void loadAutoBookmark(Bundle savedInstanceState) {
		final boolean restore = savedInstanceState != null;
		// Looks up the type 1 record for the decrypted stored user id and this content. The block
		// below creates one if none exists, so mAutoBookmark is non-null afterwards.
		mAutoBookmark = BookmarkManager.getFirstBookmark(
				getActivity(),
				SessionCrypto.decryptToken(getActivity(),
						PreferenceStore.getString(
								"UserID", null)),
				mContentId, ((ViewerActivity) getActivity()).getContentFormat());
		long intentContentType = -1;
		boolean intentIsSample = false;
		// After recreation, the content type and sample flag saved in onSaveInstanceState take
		// precedence over the activity's values.
		if (restore) {
			intentContentType = savedInstanceState.getLong(
					EXTRA_CONTENT_TYPE, -1);
			intentIsSample = savedInstanceState.getBoolean(EXTRA_SAMPLE_FLAG,
					false);
		}
		// A new record starts at character 0 and page 0 with the current OMF state and font scale.
		// It is inserted unless either the saved flag or the activity marks the content as a
		// sample.
		if (mAutoBookmark == null) {
			mAutoBookmark = new Bookmark2();
			mAutoBookmark.userNo = SessionCrypto.decryptToken(
					getActivity(),
					PreferenceStore.getString(
							"UserID", ""));
			mAutoBookmark.contentId = mContentId;
			if (intentContentType >= 0) {
				mAutoBookmark.contentFormat = intentContentType;
			} else {
				mAutoBookmark.contentFormat = ((ViewerActivity) getActivity())
						.getContentFormat();
			}
			mAutoBookmark.bookmarkType = 1L;
			mAutoBookmark.bookmarkPage = 0;
			mAutoBookmark.bookmarkedDate = java.util.Calendar.getInstance()
					.getTime();
			mAutoBookmark.bookmarkAllPages = getTotalPage();
			mAutoBookmark.charIndex = 0;
			mAutoBookmark.pageState = mOmfView;
			mAutoBookmark.fontScale = mFontScale;
			if (!intentIsSample && !((ViewerActivity) getActivity()).isSample()) {
				BookmarkManager.insertBookmark(getActivity(),
						mAutoBookmark);
			}
		} else {
			// On a fresh start, the stored record restores position, OMF state and font scale. On
			// recreation, mLastCharIndex already came from the saved bundle and is kept.
			if (!restore) {
				mLastCharIndex = mAutoBookmark.charIndex;
				mOmfView = mAutoBookmark.pageState;
				mFontScale = mAutoBookmark.fontScale;
			}
		}
	}

	public void initAutoBookmark(){
		// Resets the auto bookmark to the start of the book in memory only. The next
		// saveAutoBookmark writes it.
		if(mAutoBookmark != null){
			mAutoBookmark.bookmarkPage = 0;
			mAutoBookmark.charIndex = 0;
			mAutoBookmark.pageState = mOmfView;
			mAutoBookmark.fontScale = mFontScale;
		}
	}
	
	/**
	 * オートしおりを状態更新する
	 */
	public void updateAutoBookmark() {
		if (mAutoBookmark != null) {
			// All fields are taken from the live view, so page and character index change
			// together.
			mAutoBookmark.bookmarkPage = getCurrentPage();
			mAutoBookmark.bookmarkAllPages = getTotalPage();
			mAutoBookmark.bookmarkedDate = java.util.Calendar.getInstance()
					.getTime();
			mAutoBookmark.charIndex = getCharacterIndexForCurrentPage();
			mAutoBookmark.pageState = mOmfView;
			mAutoBookmark.fontScale = mFontScale;
		}
	}

	/**
	 * UnreadBookmark更新
	 */
	public boolean updateUnreadBookmark() {
		// The flag is cleared on every call, even when nothing changes. The record only moves
		// forward: stored page 5 and current page 7 updates it, while current page 3 leaves it
		// unchanged and returns false.
		mNeedToUpdateUnread=false;
		boolean updated = false;
		int page = getCurrentPage();
		if (mUnreadBookmark != null) {
			if (page > mUnreadBookmark.bookmarkPage) {
				mUnreadBookmark.bookmarkPage = page;
				mUnreadBookmark.bookmarkedDate = java.util.Calendar.getInstance()
						.getTime();
				mUnreadBookmark.charIndex = getCharacterIndexForCurrentPage();
				updated = true;
			}
		}
		return updated;
	}

	/**
	 * オトしおり保存する
	 */
	final void saveAutoBookmark() {
		if (!((ViewerActivity) getActivity()).isSample()) {
			// Only these columns are written, so user, content and type stay as inserted.
			String[] columns = { "bookmark_page",
					"bookmark_allpages", "bookmark_date",
					"char_idx", "page_state", "font_scale" };
			BookmarkManager.updateBookmark(getActivity(),
					columns, mAutoBookmark);
		}
	}

	/**
	 * UnreadBookmark保存する
	 */
	final void saveUnreadBookmark() {
		if (!((ViewerActivity) getActivity()).isSample()) {
			// Unlike the auto bookmark, the total page count is not written here.
			String[] columns = { "bookmark_page",
					"bookmark_date", "char_idx" };
			BookmarkManager.updateBookmark(getActivity(),
					columns, mUnreadBookmark);
		}
	}

	/**
	 * ページ更新
	 */
	private void updatePageSlider() {
		ViewerActivity activity = (ViewerActivity) getActivity(); 
		if (activity != null) {
			activity.updatePageSlider();
		}
	}

	/**
	 * ボタンから読むページめくり
	 */
	public void moveToNextPage() {
		if (mPageView != null) {
			mPageView.nextPage();
		}
	}

	/**
	 * ボタンから読むページめくり
	 */
	public void moveToPrevPage() {
		if (mPageView != null) {
			mPageView.prevPage();
		}
	}

	/**
	 * ページ表示形式変更する
	 */
	public void changePageView() {
		if (mPageView != null) {
			mPageView.zoomToDefault();
		}
		mZoomView.setVisibility(View.GONE);
	}

	/**
	 * しおりに移動
	 * 
	 * @param bookmark
	 */
	public int moveToBookmark(Bookmark2 bookmark) {
		// The bookmark is normalised first, so both its page and its character index are filled
		// before one of them is chosen.
		checkBookmarkData(bookmark);
		int page;
		if(((ViewerMenuDefaultFragment.MenuCallback)getActivity()).getContentType() == 10L){
			page = (int) bookmark.bookmarkPage;
		}else{
			page = convertCharacterIndexToPageIndex(bookmark.charIndex);
		}
		if (mPageView != null) {
			moveToPage(page);
		}
		return page;
	}

	/**
	 * UnreadBookmark設定
	 */
	private void loadUnreadBookmark() {
		// Loads the type 2 record for this user and content. If none exists, one is created from
		// the current view state and inserted unless the content is a sample.
		mUnreadBookmark = BookmarkManager.getSecondBookmark(getActivity(),
				SessionCrypto.decryptToken(getActivity(), PreferenceStore
						.getString("UserID", "")),
				mContentId);
		if (mUnreadBookmark == null) {
			mUnreadBookmark = new Bookmark2();
			mUnreadBookmark.userNo = SessionCrypto.decryptToken(
					getActivity(), PreferenceStore.getString(
							"UserID", ""));
			mUnreadBookmark.contentId = mContentId;
			mUnreadBookmark.contentFormat = ((ViewerActivity) getActivity())
					.getContentFormat();
			mUnreadBookmark.bookmarkType = 2L;
			mUnreadBookmark.bookmarkPage = getCurrentPage();
			mUnreadBookmark.bookmarkAllPages = getTotalPage();
			mUnreadBookmark.charIndex = getCharacterIndexForCurrentPage();
			mUnreadBookmark.bookmarkedDate = java.util.Calendar.getInstance()
					.getTime();
			if (!((ViewerActivity) getActivity()).isSample()) {
				BookmarkManager.insertBookmark(getActivity(),
						mUnreadBookmark);
			}
		}
	}

	/**
	 * 一番最後ページのしおり
	 */
	public Bookmark2 getUnreadBookmark() {
		return mUnreadBookmark;
	}

	/**
	 * しおりデータ整う
	 * 
	 * @param data
	 */
	public void checkBookmarkData(Bookmark2 data) {
		boolean needUpdate = false;
		int totalPage = getTotalPage();
		String[] columns = { "bookmark_page",
				"char_idx", "bookmark_allpages" };
		// Only one missing side is filled per call. A charIndex of -1 is rebuilt from the page;
		// otherwise a page of -1 is rebuilt from the character index.
		if (data.charIndex == -1) {
			data.charIndex = this.convertPageIndexToCharacterIndex((int) data.bookmarkPage);
			needUpdate = true;
		} else if (data.bookmarkPage == -1) {
			data.bookmarkPage = convertCharacterIndexToPageIndex(data.charIndex);
			needUpdate = true;
		}
		// The stored total follows the current pagination. Before the page view exists, that total
		// is -1.
		if (data.bookmarkAllPages != totalPage) {
			data.bookmarkAllPages = totalPage;
			needUpdate = true;
		}
		// The row is written only when a value changed and the content is not a sample.
		if (!((ViewerActivity) getActivity()).isSample() && needUpdate) {
			BookmarkManager.updateBookmark(getActivity(),
					columns, data);
		}
	}

	/**
	 * 終了する
	 */
	public void finish() {
		if (mPageView != null) {
			// The listener is cleared before dispose, so later page-view events are not delivered
			// to this fragment.
			mPageView.setListener(null);
			mPageView.dispose();
		}
	}

	/**
	 * しおり自動保存
	 */
	final Handler autoSaveHandler = new Handler();
	int autoSaveInterval = 0;
	/**
	 * Built with this fragment; onDestroy removes any of its pending runs from autoSaveHandler.
	 */
	private final Runnable autoSaveTask = new AutoSaveBookmarkTask(this);

	public int getViewMode() {
		return mViewMode;
	}

	/**
	 * Keys for the instance-state bundle. The four dialog keys let a pending error dialog survive
	 * recreation.
	 */
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_MESSAGE = "message";
	private static final String EXTRA_LEFT_BUTTON = "left_button";
	private static final String EXTRA_RIGHT_BUTTON = "right_button";
	private static final String EXTRA_CONTENT_TYPE = "content_type";
	private static final String EXTRA_SAMPLE_FLAG = "is_sample";

	private static final String LAST_CHARACTER_INDEX = "last_character_index";
	// ビューポートDRAG位置
	private static final int DRAG_DIRECTION_BOTTOM = 8;
	/**
	 * Drag directions are bit flags, tested with masks in onPageViewDrag.
	 */
	private static final int DRAG_DIRECTION_TOP = 4;
	private static final int DRAG_DIRECTION_RIGHT = 2;
	private static final int DRAG_DIRECTION_LEFT = 1;

	@Override
	public void onCancel(DialogInterface dialog) {
		// Any cancellation, including the one at the end of onClick, closes the viewer.
		dialog.dismiss();
		getActivity().finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Deletion runs only for the positive button after an error dialog. The file path is the
		// content's download directory plus its id and the app's file extension.
		if (which == DialogInterface.BUTTON_POSITIVE && mDownloadAgain) {
			try {
				Activity activity = getActivity();
				EbookApplication ebookApplication = (EbookApplication) activity
						.getApplicationContext();
				ContentItem contentItem = ebookApplication.getCache()
						.findContentById(mTitleId, mContentId);

				String base = EbookUtil.getDownloadDir(activity,
						contentItem.downloadedPosition);
				String filepath = base + File.separator + mContentId
						+ AppConstants.FILE_EXTENSION;
				EbookUtil.deleteDownloadedContent(getActivity(), contentItem,
						filepath);
			} catch (Exception ignored) {
				// もうファイルないかもしれないので、ここで落ちても
			}
			// Result code 100 is passed back to the activity that started the viewer, after a
			// delete attempt.
			getActivity().setResult(100);
		}
		// Every click ends by cancelling the dialog, which leads to onCancel.
		dialog.cancel();
	}

	public boolean isPageSupportedBinding() {
		// Reports function bit 0x40000 of the page view; false when there is no view.
		return mPageView != null && (mPageView.getSupportedFunction() & 0x40000) != 0;
	}

	@Override
	public void onPageViewChangePage(int[] ids, int mode) {
		//最後の表示位置を保存する
		if(mPageView != null){
			// Each page change moves the anchor and the auto bookmark. The unread bookmark moves
			// only after a drag or an unhandled tap has set mNeedToUpdateUnread.
			mLastCharIndex = mPageView.getCharacterIndex();	
		}
		//オートしおりを更新する
		updateAutoBookmark();
		//未読ページを更新する
		if(mNeedToUpdateUnread){
			updateUnreadBookmark();
		}
		//リンクをクリック時にのみスタックをPageNoに合わせる　他のときは次のページをめくるときに動作する
		ViewerMenuDefaultFragment.MenuCallback menu = (ViewerMenuDefaultFragment.MenuCallback) getActivity();
		// After a link tap, the activity's history is forced to the new position and the flag is
		// cleared. Other page changes only mark the active entry. Content type 10 uses page
		// numbers, and other types use the character index.
		if(mSelectLink){
			if(menu.getContentType() == 10L){
				((ViewerCommonActivity)getActivity()).moveToPageForce(getCurrentPage());
			}else{
				((ViewerCommonActivity)getActivity()).moveToPageForce(mLastCharIndex);
			}
			mSelectLink = false;
			updatePageSlider();
		}else{
			if(menu.getContentType() == 10L){
				((ViewerCommonActivity)getActivity()).onUndoActivePageIndex(getCurrentPage());
			}else{
				((ViewerCommonActivity)getActivity()).onUndoActivePageIndex(mLastCharIndex);
			}
		}
	}

}
