/*
 * Drives the viewer's main menu overlay: a page slider with current/total labels, a bookmark
 * toggle, an undo toggle and buttons for moving, the next volume, settings and help. The hosting
 * activity must implement both MenuCallback and MenuActionListener, since the fragment casts to
 * each without checking in several places. Slider drags go to MenuActionListener.gotoPage, and
 * bookmark state is read back through MenuCallback.containPage after every page change. Content
 * type 10 shows one-based page numbers; every other type shows a percentage. The next-volume
 * action either returns a result intent to the caller or opens a browser page, then finishes the
 * activity.
 */
package jp.co.ixvano.ebook.viewer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Date;

import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.widget.InverseSeekBar;

/**
 * ビュワーメニューの初期表示に関するフラグメント
 */
public class ViewerMenuDefaultFragment extends Fragment implements
		DialogInterface.OnCancelListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "ViewerMenuDefaultFragment";

	/**
	 * Static, so it is shared by every instance; set when showNextContent finishes the activity
	 * with a result, which makes onProgressChanged ignore further slider input, and reset by
	 * initView.
	 */
	private static boolean check_activity_finish = false;

	/**
	 * Bundle key under which onSaveInstanceState keeps the slider direction, so it survives
	 * re-creation and overrides the argument value.
	 */
	private static final String SEEKBAR_INVERSE = "seekbar_inverse";

	ViewerMenuType mMenuType = null;

	// CAUTION: Zero based
	int mCurPage;
	/**
	 * Total page count, not an index; the slider maximum is this minus one, so progress runs
	 * 0..mMaxPage-1.
	 */
	int mMaxPage;

	String mContentId;
	long mTitleId;
	private long mBookType;
	boolean mIsSample;
	private int mFormat;
	private boolean mInverseSeekbar;

	Point mTempSize = new Point();
	ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new LayoutSizeListener(this);

	// --------------------------------------------------
	// Views

	// 画面上に表示されたメニュー
	View mLayout;

	FragmentManager mFragmentManager;

	ToggleButton mBookmark;

	ToggleButton mUndo;

	private TextView mCurPageView;

	private TextView mMaxPageView;

	/**
	 * Item the next-volume action works on, resolved in onCreate; null when the title or content
	 * id is unknown.
	 */
	private ContentItem mNextContent;

	/** ページスライダー */
	InverseSeekBar mSeekBar;

	private ViewGroup mSlideToast;

	private TextView mSlideToastCurrent;

	private TextView mSlideToastTotal;

	MenuCallback mActivity;

	// --------------------------------------------------

	public ViewerMenuDefaultFragment() {
	}

	/**
	 * When the system re-creates the fragment it uses the no-argument constructor, so these two
	 * values stay zero until setCurrentPage and setMaxPage are called.
	 */
	public ViewerMenuDefaultFragment(int curPage, int maxPage) {
		mCurPage = curPage;
		mMaxPage = maxPage;
	}

	/**
	 * onClickのイベント設定
	 */
	private View.OnClickListener mOnClickListener = new MenuClickListener(this);

	final void addBookmark() {
		MenuCallback activity = (MenuCallback) this.getActivity();
		// Reads the page from the slider, not mCurPage; it is -1 if the view is not built yet.
		int curPage = this.getCurrentPage();
		Resources resources = this.getResources();
		activity.addBookmark();
		this.mBookmark.setChecked(true);

		String displayStr;
		// For type 10 the toast names the one-based page, e.g. progress 4 gives "5 page"; other
		// types reuse the percentage already shown in the bar label.
		if (activity.getContentType() == 10L) {
			curPage++;
			displayStr = Long.toString(curPage) + " "
					+ resources.getString(R.string.page) + "\n"
					+ resources.getString(R.string.bookmark_added);
		} else {
			displayStr = this.mCurPageView.getText()+ "  % \n"
					+ resources.getString(R.string.bookmark_added);
		}
		activity.displayToast(displayStr);
	}

	final void removeBookmark(int index) {
		MenuCallback activity = (MenuCallback) this.getActivity();
		String displayStr = "";
		if (activity.getContentType() == 10L) {
			// The message is built before activity.removeBookmark runs, so it uses the page as it
			// was when the user pressed the button.
			displayStr = Long.toString(this.getCurrentPage() + 1)
					+ " "
					+ this.getString(R.string.page)
					+ "\n"
					+ this.getString(R.string.bookmark_removed);
		} else {
			displayStr = this.mCurPageView.getText() + "  % \n"
					+ this.getString(R.string.bookmark_removed);
		}
		activity.removeBookmark(index);
		activity.displayToast(displayStr);
		mBookmark.setChecked(false);
	}

	/*
	 *  (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EbookModel model = ((EbookApplication) this.getActivity().getApplication()).getCache();
		// Clears the shared model's busy flag each time the menu is created.
		model.setBusy(false);

		mFragmentManager = getChildFragmentManager();
		mMenuType = ViewerMenuType.MAIN;
		mActivity = (MenuCallback) this.getActivity();

		EbookApplication app = (EbookApplication) this.getActivity()
				.getApplicationContext();
		Bundle args = this.getArguments();
		if (args != null) {
			mIsSample = args.getBoolean(ExtraKeys.IS_SAMPLE);
			mTitleId = args.getLong("title_id");
			mContentId = args.getString(ExtraKeys.CONTENT_ID);
			mFormat = args.getInt(ExtraKeys.FORMAT, -1);
			// The argument is an int flag; only 1 turns the slider inversion on.
			mInverseSeekbar = args.getInt(ExtraKeys.INVERSE_SEEKBAR, 0) == 1 ? true : false;
			TitleInfo title = app.getCache().findTitleById(mTitleId);
			mBookType = args.getLong(ExtraKeys.BOOK_TYPE);

			// In sample mode the target is the current item itself; otherwise it is the item whose
			// id follows the current one, as computed by EbookUtil.incrementItemId.
			if (title != null && mContentId != null) {
				if (mIsSample) {
					mNextContent = title.findActiveItem(mContentId);
				} else {
					mNextContent = title.findActiveItem(EbookUtil
							.incrementItemId(mContentId));
				}
			}
		}

		if (savedInstanceState != null) {
			mInverseSeekbar = savedInstanceState.getBoolean(SEEKBAR_INVERSE, false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflateView(inflater);

		return mLayout;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initView(view);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SEEKBAR_INVERSE, mInverseSeekbar);
	}

	/**
	 * 画面のレイアウトとconfiguration設定
	 * @param inflater
	 */
	private void inflateView(LayoutInflater inflater) {
		// Inflated without a parent; onCreateView returns it and the framework attaches it, while
		// onConfigurationChanged attaches it by hand.
		mLayout = (ViewGroup) inflater.inflate(R.layout.viewer_menu_main, null);

		// 試し読み
		if (mIsSample) {
			View nextBtn = mLayout.findViewById(R.id.menu_btn_next);
			// The next button is either a plain Button or a FrameLayout whose first child is the
			// label, so both shapes are handled when relabelling it to "buy".
			if (nextBtn.getClass().equals(Button.class)) {
				// 「次巻へ」→「購入」
				((Button) nextBtn).setText(R.string.buy);
			} else {
				// 「次巻へ」→「購入」
				TextView label = (TextView) ((FrameLayout) nextBtn).getChildAt(0);
				label.setText(R.string.buy);
			}
		}
	}

	/**
	 * 画面の初期設定
	 * @param view
	 */
	private void initView(View view) {

		// Re-arms slider navigation for this menu after an earlier instance may have set the
		// shared flag while finishing.
		check_activity_finish = false;

		mBookmark = (ToggleButton) view.findViewById(R.id.menu_bookmark);
		mUndo = (ToggleButton) view.findViewById(R.id.menu_undo);

		// 現在のページ と 全部のページの表示
		mCurPageView = (TextView) view.findViewById(R.id.menu_bar_current_page);
		mMaxPageView = (TextView) view.findViewById(R.id.menu_bar_total_page);

		mSeekBar = (InverseSeekBar) view.findViewById(R.id.menu_move_seekbar);
		mSeekBar.setInverse(mInverseSeekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		// The slider maximum is set before the progress, so the starting page is not limited by an
		// earlier maximum.
		mSeekBar.setMax(mMaxPage - 1);
		mSeekBar.setProgress(mCurPage);

		mSlideToast = (ViewGroup) view.findViewById(R.id.menu_page_toast);
		mSlideToastCurrent = (TextView) view.findViewById(R.id.menu_page_toast_current);
		mSlideToastTotal = (TextView) view.findViewById(R.id.menu_page_toast_total);

		// Type 10 with no pages disables the slider and hides both labels, because there is
		// nothing to navigate.
		if (mBookType == 10L) {
			if (mMaxPage < 1) {
				mSeekBar.setEnabled(false);
				mMaxPageView.setVisibility(View.INVISIBLE);
				mCurPageView.setVisibility(View.INVISIBLE);
			} else {
				mSeekBar.setEnabled(true);

				mMaxPageView.setVisibility(View.VISIBLE);
				mMaxPageView.setText(" / " + Integer.toString(mMaxPage));
				mCurPageView.setVisibility(View.VISIBLE);
				mCurPageView.setText(Integer.toString(mCurPage + 1));
			}
		} else {
			mMaxPageView.setVisibility(View.VISIBLE);
			mMaxPageView.setText(" % ");

			Integer curPercent;
			if (mFormat == 30) {
				// Format 30 treats the slider progress itself as the percentage; other formats
				// scale it, e.g. page 49 of 100 gives 49*100/99 = 49, the last page 99 gives 100,
				// a single page gives 100 and zero pages give 0.
				curPercent = mMaxPage == 0 ? 0 : mCurPage;
			} else {
				curPercent = mMaxPage == 0 ? 0 : mMaxPage < 2 ? 100
						: (mCurPage * 100 / (mMaxPage - 1));
			}

			mCurPageView.setVisibility(View.VISIBLE);
			mCurPageView.setText(Integer.toString(curPercent));
		}

		/**
		 *  ボタンが押された後のリスナー
		 */
		View moveBtn = view.findViewById(R.id.menu_btn_move);
		View nextBtn = view.findViewById(R.id.menu_btn_next);
		View settingBtn = view.findViewById(R.id.menu_btn_setting);
		View helpBtn = view.findViewById(R.id.menu_btn_help);

		// Syncs the bookmark toggle with the current page before click listeners are attached.
		updateBookmarkButtonForCurrentPage();

		moveBtn.setOnClickListener(mOnClickListener);
		nextBtn.setOnClickListener(mOnClickListener);
		settingBtn.setOnClickListener(mOnClickListener);
		helpBtn.setOnClickListener(mOnClickListener);
		mBookmark.setOnClickListener(mOnClickListener);
		mUndo.setOnClickListener(mOnClickListener);

		MenuActionListener listener = (MenuActionListener) this.getActivity();
		// The undo toggle's enabled state comes from the activity for the starting page;
		// changeUndo updates it later.
		mUndo.setEnabled(listener.onUndoEnable(mCurPage));
	}

	/**
	 * このbook のcurrent page
	 * @param curPage
	 */
	public void setCurrentPage(int curPage) {
		// Safe to call before the view exists: only mCurPage is stored, and initView applies it
		// later.
		if (mSeekBar != null) {
			mSeekBar.setProgress(curPage);
			mSeekBar.invalidate();
		}
		this.mCurPage = curPage;

		if (mCurPageView != null) {
			if (mBookType == 10L) {
				mCurPageView.setText(String.valueOf(mCurPage + 1));
			} else {
				int percent;
				if (mFormat == 30) {
					percent = mMaxPage == 0 ? 0 : mCurPage;
				} else {
					percent = mMaxPage == 0 ? 0 : mMaxPage < 2 ? 100
							: (mCurPage * 100 / (mMaxPage - 1));
				}
				mCurPageView.setText(Integer.toString(percent));
			}
		}

		updateBookmarkButtonForCurrentPage();
	}

	/**
	 * このbook のmax page
	 * @param maxPage
	 */
	public void setMaxPage(int maxPage) {
		// The page count is stored even without a view, so a later initView uses it; the slider is
		// disabled when there are no pages.
		mMaxPage = maxPage;
		if (mSeekBar != null) {
			mSeekBar.setEnabled(maxPage > 0);
			mSeekBar.setMax(maxPage - 1);
			mSeekBar.invalidate();
		}
		if (mMaxPageView != null && mCurPageView != null) {
			if (maxPage > 0) {
				if (mBookType == 10L) {
					mMaxPageView.setVisibility(View.VISIBLE);
					mMaxPageView.setText(" / " + String.valueOf(maxPage));
					mCurPageView.setVisibility(View.VISIBLE);
					mCurPageView.setText(Integer.toString(mCurPage + 1));
				} else {
					mMaxPageView.setVisibility(View.VISIBLE);
					mMaxPageView.setText(" % ");
					mCurPageView.setVisibility(View.VISIBLE);
					int percent;
					if (mFormat == 30) {
						percent = mMaxPage == 0 ? 0 : mCurPage;
					} else {
						// The same percentage formula as in initView, evaluated with the newly
						// stored page count.
						percent = mMaxPage == 0 ? 0 : mMaxPage < 2 ? 100
								: (mCurPage * 100 / (mMaxPage - 1));
					}
					mCurPageView.setText(Integer.toString(percent));
				}

			} else {
				mMaxPageView.setVisibility(View.INVISIBLE);
				mCurPageView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns -1 before the view is built.
	 */
	public int getCurrentPage() {
		return (mSeekBar != null) ? mSeekBar.getProgress() : -1;
	}

	public int getTotalPage() {
		// This is the slider maximum, i.e. page count minus one, or -1 before the view exists.
		return (mSeekBar != null) ? mSeekBar.getMax() : -1;
	}

	public void setPageSliderInverse(boolean inverse) {
		// The slider is only touched when the direction actually changes; before the view exists
		// the value is kept for initView.
		if (mInverseSeekbar != inverse) {
			mInverseSeekbar = inverse;
			if (mSeekBar != null) {
				mSeekBar.setInverse(mInverseSeekbar);
			}
		}
	}

	public void changeUndo(boolean nextEnable) {
		if (mUndo != null) {
			mUndo.setEnabled(nextEnable);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Ignores programmatic changes, such as setCurrentPage, so only user drags navigate, and
		// ignores all changes once the activity is finishing with a next-volume result.
		if (fromUser && !check_activity_finish) {
			final FragmentActivity activity = this.getActivity();
			if (activity instanceof MenuActionListener) {
				MenuActionListener listener = (MenuActionListener) activity;
				// The second argument 0 is passed as the origin of the jump.
				listener.gotoPage(progress, 0);

				if (mBookType == 10L) {
					mSlideToastCurrent.setText(Integer.toString(progress + 1));
				} else {
					int percent;
					if (mFormat == 30) {
						percent = mMaxPage == 0 ? 0 : progress;
					} else {
						// The drag toast shows the percentage with a "%" sign, while the bar label
						// below shows the number alone.
						percent = mMaxPage == 0 ? 0 : mMaxPage < 2 ? 100 : (progress * 100 / (mMaxPage - 1));
					}
					mSlideToastCurrent.setText(Integer.toString(percent) + "%");
				}
			}
			// Updated even when the activity is not a MenuActionListener, so the labels and
			// bookmark toggle still track the thumb.
			mCurPage = progress;

			if (mBookType == 10L) {
				mCurPageView.setText(String.valueOf(mCurPage + 1));
			} else {
				Integer curPercent;
				if (mFormat == 30) {
					curPercent = (mMaxPage == 0) ? 0 : mCurPage;
				} else {
					curPercent = mMaxPage == 0 ? 0 : mMaxPage < 2 ? 100 : (mCurPage * 100 / (mMaxPage - 1));
				}
				mCurPageView.setText(Integer.toString(curPercent));
			}

			updateBookmarkButtonForCurrentPage();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		final FragmentActivity activity = this.getActivity();
		if (activity instanceof MenuActionListener) {
			MenuActionListener listener = (MenuActionListener) activity;
			listener.startTouch();

			// Type 10 shows "current/total" in the drag toast; other types hide the total and show
			// only a percentage.
			if (mBookType == 10L) {
				mSlideToastCurrent.setText(Integer.toString(mCurPage + 1));
				mSlideToastTotal.setText(new String("/" + mMaxPage));
			}
			else {
				int percent;
				if (mFormat == 30) {
					percent = mMaxPage == 0 ? 0 : mCurPage;
				} else {
					percent = mMaxPage == 0 ? 0 : mMaxPage < 2 ? 100 : (mCurPage * 100 / (mMaxPage - 1));
				}
				mSlideToastCurrent.setText(Integer.toString(percent) + "%");
				mSlideToastTotal.setVisibility(View.GONE);
			}

			// The toast stays visible until onStopTrackingTouch hides it.
			mSlideToast.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		final FragmentActivity activity = this.getActivity();
		if (activity instanceof MenuActionListener) {
			mSlideToast.setVisibility(View.GONE);
			MenuActionListener listener = (MenuActionListener) activity;
			listener.stopTouch();
		}
	}

	public boolean isMainMenu() {
		return mMenuType == ViewerMenuType.MAIN;
	}

	public void showNextContent() {
		final Activity activity = this.getActivity();
		final EbookModel model = ((EbookApplication) activity.getApplication()).getCache();
		TitleInfo title = null;
		if (mNextContent != null) {
			title = model.findTitleById(mNextContent.titleId);
		}
		if (mIsSample) {
			ViewerCommonActivity ac = (ViewerCommonActivity) activity;
			String nextContentId = ac.getNextContentId();
			// コンテンツIDが無く、1巻目が購入済みの場合
			boolean isFirst = false;

			// With no current content id, the first volume counts as bought only when the activity
			// reports purchase status "1".
			if ((mContentId == null || "".equals(mContentId))) {
				String status = ac.getFirstItemPurchaseStatus();
				if (status != null && "1".equals(status)) {
					isFirst = true;
				}
			}

			// No content id and the first volume not bought: the title detail page is opened
			// instead of any content.
			if ((mContentId == null || "".equals(mContentId)) && !isFirst) {
				Uri uri = EbookUtil.getTitleDetailUri(activity, mTitleId);

				if (uri != null) {
					// The activity finishes only when the browser was actually opened, so with no
					// connection the user stays in the viewer.
					boolean ret = EbookUtil.openBrowserIfConnected(activity, uri);
					if (activity != null && ret) {
						activity.finish();
					}
				}
			} else {
				if (nextContentId == null || "".equals(nextContentId)) {
					Uri uri = EbookUtil.getTitleDetailUri(activity, mTitleId);
					if (uri != null) {
						boolean ret = EbookUtil.openBrowserIfConnected(activity, uri);
						if (activity != null && ret) {
							activity.finish();
						}
					}
				} else {
					ContentItem item = model.findContentById(mTitleId,
							nextContentId);
					// A next sample that exists, is not deleted and has contents type 1 is played
					// in place; otherwise a download page for a deleted item, or else a purchase
					// page, is opened for the current content id.
					if (item != null && !item.deleted && item.contentsType == 1) {
						if (activity != null && activity instanceof MenuCallback) {
							MenuCallback menuCallback = (MenuCallback) activity;
							menuCallback.playSampleContent();
						}
					} else {
						Uri uri;
						if (item != null && item.deleted) {
							uri = EbookUtil.getDownloadContentsUri(activity,
									mTitleId, mContentId);
						} else {
							uri = EbookUtil.getPurchaseUri(activity,
									mTitleId, mContentId);
						}

						if (uri != null) {
							boolean ret = EbookUtil.openBrowserIfConnected(activity,
									uri);
							if (activity != null && ret) {
								activity.finish();
							}
						}
					}
				}
			}

		} else {
			if (mNextContent != null && title != null) {
				// A next volume still pending in the title is handed back to the caller: format 40
				// parks the intent in the shared model, other formats set it as the activity
				// result.
				if (title.getPendingItems().contains(mNextContent)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt(ExtraKeys.RETURN_VALUE, 0);
					bundle.putString(ExtraKeys.TARGET_ITEM_ID, mNextContent.contentId);
					bundle.putLong("title_id", mTitleId);
					intent.putExtras(bundle);

					if (mFormat == 40) {
						model.setPendingIntent(intent);
					} else {
						activity.setResult(Activity.RESULT_OK, intent);
					}

					// Set before finish so that slider events arriving during shutdown do not
					// trigger more page jumps.
					ViewerMenuDefaultFragment.check_activity_finish = true;

					activity.finish();
				} else {
					Uri uri = null;
					/*
					 * ダウンロード期限と購入期限の確認
					 *
					 * (Item 1) ダウンロードしてない場合 （ダウンロードの指示待ち、仮ダウンロード、ダウンロード済み、ダウンロード中、
					 *  ダウンロード中断、 リカバリ） (Item 1.1)購入期限が切れる場合は再購入選択する。 (Item
					 *  1.2)購入期限が切れてない場合はダウンロードする。 (Item 2)ダウンロードしてる状態（ダウンロード中止状態）
					 *  (Item 2.1) ダウンロード期限が切れる場合（再ダウンロードも）は、再購入選択する。 (Item 2.2) 再ダウンロードして読む。
					 */
					long now = (new Date()).getTime();
					// The next volume's download expiry decides the route: past it, a purchase
					// page opens; not yet past it but deleted, a download page opens.
					long expire = mNextContent.downloadExpireDate.getTime();
					// (Item 1.1)購入期限が切れる場合は再購入選択する。
					if (now > expire) {
						uri = EbookUtil.getPurchaseUri(activity,
								mTitleId, mNextContent.contentId);
					} else if (mNextContent.deleted) {
						if (now > expire) {
							// （Item 2.1）ダウンロード期限が切れる場合（再ダウンロードも）は、再購入選択する。
							uri = EbookUtil.getPurchaseUri(activity, mTitleId,
									mNextContent.contentId);
						} else {
							// ダウンロード中止状態
							uri = EbookUtil.getDownloadContentsUri(activity, mTitleId,
									mNextContent.contentId);
						}
					}

					// uri stays null when the item is neither expired nor deleted, so nothing
					// opens and the viewer stays.
					if (uri != null) {
						boolean ret = EbookUtil.openBrowserIfConnected(activity, uri);
						if (activity != null && ret) {
							activity.finish();
						}
					}
				}
			} else {
				// Without a resolved next item or title, the purchase page for the id reported by
				// the activity is opened.
				Uri uri = EbookUtil.getPurchaseUri(activity,
						mTitleId, ((ViewerCommonActivity) mActivity)
								.getNextContentId());
				if (uri != null) {
					boolean ret = EbookUtil.openBrowserIfConnected(activity, uri);
					if (activity != null && ret) {
						activity.finish();
					}
				}
			}
		}
	}

	public void showNextContentDialog() {
		FragmentActivity activity = this.getActivity();
		boolean nextFlag = false;
		// 現在コンテンツの次があるかどうかの判断
		if (activity != null && activity instanceof ViewerCommonActivity) {
			// Whether a next volume exists is decided by the activity, not by mNextContent.
			nextFlag = ((ViewerCommonActivity) activity).isNextContentExist();
		}

		Bundle args = new Bundle();
		args.putLong("title_id", mTitleId);
		args.putBoolean(ExtraKeys.IS_SAMPLE, mIsSample);
		args.putInt(ExtraKeys.FORMAT, mFormat);
		args.putBoolean(ExtraKeys.FROM_LAST_PAGE, false);
		// The helper may return null, in which case nothing is shown.
		NextContentFragment dlg = NextContentFragment.getNextContentDialog((MenuCallback) activity,
				mFragmentManager, mNextContent, args, nextFlag);

		if (dlg != null) {
			// An instance already attached is dismissed first so that show does not add the same
			// fragment twice.
			if (dlg.isAdded()) {
				dlg.dismiss();
			}
			dlg.show(mFragmentManager, "frag_viewer_next");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only positive request codes with an OK result are handled; everything else goes straight
		// to the superclass.
		if (resultCode == Activity.RESULT_OK && requestCode > 0) {
			final Activity activity = this.getActivity();
			Bundle bundle = data.getExtras();
			boolean isNegative = bundle.getBoolean(ExtraKeys.IS_NEGATIVE, false);
			switch (requestCode) {
			case 118:
				// For request 118, only the first inner button of the dialog ends the viewer,
				// returning value 2 with the target taken from the "item_id" extra.
				if (bundle.getInt(ExtraKeys.CLICKED_BUTTON_ID) == R.id.custom_dialog_inner_button1) {
					// ビュワーを終了させる
					if (bundle != null) {
						bundle.putInt(ExtraKeys.RETURN_VALUE, 2);
						bundle.putString(ExtraKeys.TARGET_ITEM_ID, bundle.getString("item_id"));
						data.putExtras(bundle);
						// As in showNextContent, format 40 stores the intent in the model rather
						// than setting it as the activity result.
						if (mFormat == 40) {
							EbookModel model = ((EbookApplication) activity.getApplication()).getCache();
							model.setPendingIntent(data);
						} else {
							activity.setResult(Activity.RESULT_OK, data);
						}
						activity.finish();
					}
				}
				break;
			default:
				// A negative answer from any other dialog switches to the move screen, with the
				// preference set so that tab 1 is selected there; either way the bookmark toggle
				// is unchecked.
				if (isNegative) {
					if (activity instanceof MenuCallback) {
						MenuCallback ac = (MenuCallback) activity;
						Bundle b = new Bundle();
						// 遷移後のタブを選択状態にする
						PreferenceStore.putInt("viewer_move_current_tab", 1);
						ac.changeViewerState("VIEWER_MOVE", b);
						mBookmark.setChecked(false);
					}
				} else {
					mBookmark.setChecked(false);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * bookmarkのアイコン
	 */
	public void updateBookmarkButtonForCurrentPage() {
		MenuCallback activity = (MenuCallback) this.getActivity();
		if (activity != null && this.mBookmark != null) {
			// containPage returns a bookmark index, or -1 when the page has none.
			boolean found = activity.containPage(mCurPage) > -1;
			mBookmark.setChecked(found);
		}
	}

	/**
	 * メニューのレイアウトを作り直す
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mLayout != null) {
			// The size of the old layout is recorded before it is replaced, for use by
			// mLayoutListener once the new layout is laid out.
			mTempSize.x = mLayout.getMeasuredWidth();
			mTempSize.y = mLayout.getMeasuredHeight();

			ViewGroup parent = (ViewGroup) mLayout.getParent();
			// The old menu is removed and the new one is added to the same parent, so the menu is
			// rebuilt for the new configuration without recreating the fragment.
			parent.removeView(mLayout);
			LayoutInflater inflater = this.getActivity().getLayoutInflater();
			inflateView(inflater);
			parent.addView(mLayout);

			// initView runs again on the new views, reattaching listeners and restoring page,
			// slider and bookmark state from the fields.
			initView(mLayout);

			// The listener is registered on the new layout's observer, so it fires after the next
			// layout pass.
			mLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
		}
	}

	/**
	 * キャンセル時にブックマークボタンのチェックを外す
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Unchecks the bookmark toggle when a dialog is cancelled.
		mBookmark.setChecked(false);
	}

	// --------------------------------------------------
	// Inner Interfaces

	/**
	 * Viewer Menuに必要なもののインターフェース
	 */
	public static interface MenuCallback {

		void addBookmark();

		int getContentFormat();

		int getCurrentStep();

		int getCurrentPage();

		void moveToBookmark(Bookmark2 bookmark);

		void changeViewerState(String state, Bundle args);

		void popViewerToState(String state);

		void showNoNextContentDialog();

		// 次の未読ブックマークへ移動
		void moveToUnreadBookmark();

		/**
		 * Returns a bookmark index for the page, or a negative value when it has none.
		 */
		int containPage(int curPage);

		ArrayList getBookmarkData();

		/**
		 * Receives the index passed to the fragment's removeBookmark.
		 */
		void removeBookmark(int page);

		long getContentType();

		ArrayList getIndexData();

		public void displayToast(String message);

		public void playSampleContent();

	}

	/**
	 * MenuActionListener
	 */
	public static interface MenuActionListener {
		/**
		 * Called for each user drag of the slider with the zero-based page and origin 0.
		 */
		void gotoPage(int page, int from);

		void gotoNext();

		void startTouch();

		void stopTouch();

		void onUndo(int page);

		/**
		 * Queried once per initView with the starting page.
		 */
		boolean onUndoEnable(int page);

		void onMenuPressed(int period);

	}

}
