/*
 * Keeps the page cache and the current reading position for a page-and-frame reader, and moves
 * between pages and frames. getAt builds pages lazily from page data fetched through the shared
 * bean, keeps them in a map keyed by page number and mirrors the raw data in PageDataStore. The
 * navigation methods update PageNo's current page, call the activity's bookmark updates and record
 * unread bookmarks. setBSBean and setContext must be called before changeContents, which loads the
 * face data, picks the view mode, jumps to the saved bookmark and sets the PageNo bounds. A
 * "total" index is a slot in the face data's total page table, and a page number is the value
 * stored there, with negative values marking empty slots.
 */
package jp.co.telteno.android.bsreader.mode3.common;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import jp.co.telteno.android.bsreader.custom.BSActivity;
import jp.co.telteno.android.bsreader.custom.BSView;
import jp.co.telteno.android.bsreader.custom.constant.ControlSettings;
import jp.co.telteno.android.bsreader.mode3.dao.BSReaderBookmarkDao;
import jp.co.telteno.android.bsreader.mode3.data.BSReaderBookmark;
import jp.co.telteno.android.bsreader.mode3.data.Const;
import jp.co.telteno.android.bsreader.mode3.data.IBSBean;
import jp.co.telteno.android.bsreader.mode3.data.IFaceData;
import jp.co.telteno.android.bsreader.mode3.data.IFrame;
import jp.co.telteno.android.bsreader.mode3.data.page.AbstractPage;
import jp.co.telteno.android.bsreader.mode3.data.page.IPage;
import jp.co.telteno.android.bsreader.mode3.data.page.IPageData;
import jp.co.telteno.android.bsreader.mode3.data.page.OrientationLandscapeAtDoublePageModePage;
import jp.co.telteno.android.bsreader.mode3.data.page.PageNo;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.exception.BSPageNotFoundException;
import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;
import jp.co.ixvano.ebook.BookmarkManager;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * One shared object is reached through getInstance, and as a ConfObserver its update rebuilds the
 * cached pages when the configuration changes.
 */
public class PageManager implements ConfObserver {

	/**
	 * This field and the four below are static, so they are shared state; clearInstance resets
	 * only this one, and the next getInstance builds a new pageMap.
	 */
	private static PageManager instance;
	private static Context context = null;
	private static IBSBean bsBean = null;
	private static BSView.OnPageMoveListener mOnPageMoveListener;
	/**
	 * Maps a page number to its built page; insertion order is kept, and entries are removed by
	 * clear, clearUnnecessaryCache and doublePageCacheClear.
	 */
	private static LinkedHashMap<Integer, IPage> pageMap;
	/** マンガコンテンツ名 */
	private String currentContentsName;
	/**
	 * 最新のFaceData
	 */
	private IFaceData currentFaceData = null;

	/**
	 * Set to true by goAt(int, ShowDoublePagePart) when it picks a half of a double page; nothing
	 * in this class sets it back to false.
	 */
	private boolean changeDoublePage = false;

	/**
	 * Read by getCurrentTotalNo, which moves the total index by two slots when this is FRONT or
	 * BACK.
	 */
	private ShowBlankDirection showingBlankPage = ShowBlankDirection.NONE;

	public boolean isChangeDoublePage() {
		return changeDoublePage;
	}

	public void setChangeDoublePage(boolean changeDoublePage) {
		this.changeDoublePage = changeDoublePage;
	}

	private PageManager() {
		pageMap = new LinkedHashMap<>();
	}

	public static void setBSBean(IBSBean bsBean) {
		PageManager.bsBean = bsBean;
	}

	public static boolean isValid() {
		return bsBean != null;
	}

	/**
	 * Creates the instance on the first call and returns that same object until clearInstance
	 * drops it.
	 */
	public static PageManager getInstance() {
		if (instance == null) {
			instance = new PageManager();
		}
		return instance;
	}

	public synchronized IPage getCurrent() {
				// Returns null when the current page's data can't be loaded, so callers that chain
				// calls on the result need a loaded page.
				return getAt(PageNo.getCurrent());
	}

	public synchronized IPage getNext() {
			// Drops the entry two pages back before loading the next one, so the cache stays near
			// the current position; existsNextPage and reachedLast go through here and evict too.
			clear(PageNo.prevTwo());
			return getAt(PageNo.getNext());
	}

	public synchronized IPage getPrev() {
			// Mirror of getNext: the entry two pages ahead is dropped before the previous page is
			// loaded.
			clear(PageNo.nextTwo());
			return getAt(PageNo.getPrev());
	}

	/**
	 * A cache hit returns at once; on a miss it fetches the page data, stores it in PageDataStore
	 * before PageFactory.create (which gets null as the previous page) and caches the result. It
	 * returns null when the data or the built page is null, or when a BSException is logged and
	 * swallowed.
	 */
	public synchronized IPage getAt(int no) {

			IPage page = null;
			if (pageMap.containsKey(no)) {
				return pageMap.get(no);
			} else {
				try {
					IPageData pageData = bsBean.getPageData(
							currentContentsName, no);


					if( pageData != null ){
						PageDataStore.put(no, pageData);


						page = PageFactory.create(context, Conf.getInstance(), no,
								bsBean.getMaxPage(currentContentsName), currentFaceData, null);
						if (page == null) {
							return null;
						}

						page.setOnPageMoveListener(mOnPageMoveListener);
						// The entry is stored and read back under page.getNo(), which can differ
						// from the requested number, so a later lookup by the requested number can
						// miss.
						pageMap.put(page.getNo(), page);

						return pageMap.get(page.getNo());

					}
				} catch (BSException e) {
					DebugLog.debug("BSRM3",
							"PageData取得処理中に例外が発生しました。 contentsName : "
									+ currentContentsName + ", no" + String.valueOf(no) + e);
				}

			}
			return page;
	}

	/**
	 * @param pageNo
	 *            ページNoを直接指定
	 * @param frameIndex
	 *            0から始める
	 * @throws BSPageNotFoundException
	 */
	public IFrame goAt(int pageNo, int frameIndex)
			throws BSPageNotFoundException {

			IFrame frame = null;
			// getAt is called several times in this method, but after the first call the page is
			// served from the cache.
			if (getAt(pageNo) == null) {
				throw new BSPageNotFoundException(ErrorCode.ERRCODE_PAGE_NOT_FOUND);
			}

			// Any index outside the frame list falls back to page mode; for example, with three
			// frames an index of 3 takes this branch, just as -1 does.
			if (frameIndex == -1
					|| !getAt(pageNo).hasFrame()
					|| frameIndex >= getAt(pageNo).getFrameList().size()
					|| frameIndex < 0) {
				// コマがない場合はページモードにする
				Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
				goAt(pageNo, null);
				ConfNotifier.getInstance().notify(Conf.getInstance());

			} else {
				// コマがある場合はコマモードにする
				Conf.getInstance().setViewMode(Conf.ViewMode.FRAME);
				goAt(pageNo, null);
				getCurrent().setCurrentFrameAt(frameIndex);
				// On a double page, a frame whose x lies left of the image's horizontal midpoint
				// shows the second half, and any other frame shows the first half.
				if (getCurrent().isDoublePage()) {
					if (getCurrent().getCurrentFrame().getX() < getCurrent()
							.getImageWidth() / 2f) {
						getCurrent().showSecondHalf();
					} else {
						getCurrent().showFirstHalf();
					}
				}

				// Notifies observers only after the frame and half are chosen, so they see the
				// final state.
				ConfNotifier.getInstance().notify(Conf.getInstance());
				frame = getCurrent().getCurrentFrame();
			}
			return frame;
	}

	/**
	 * 指定ページのコマ位置へページモードで移動する
	 * @param pageNo ページNo
	 * @param frameIndex コマ番号
	 * @return
	 * @throws BSPageNotFoundException
	 */
	public IFrame goAtFramePage(int pageNo, int frameIndex)
			throws BSPageNotFoundException {

			// Works like goAt(int, int), but after picking the frame and half it puts the view
			// back into page mode.
			IFrame frame = null;
			if (getAt(pageNo) == null) {
				throw new BSPageNotFoundException(ErrorCode.ERRCODE_PAGE_NOT_FOUND);
			}

			if (frameIndex == -1
					|| !getAt(pageNo).hasFrame()
					|| frameIndex >= getAt(pageNo).getFrameList().size()
					|| frameIndex < 0) {
				Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
				goAt(pageNo, null);
				ConfNotifier.getInstance().notify(Conf.getInstance());

			} else {
				goAt(pageNo, null);
				getCurrent().setCurrentFrameAt(frameIndex);
			if (getCurrent().isDoublePage()) {
					if (getCurrent().getCurrentFrame().getX() < getCurrent()
							.getImageWidth() / 2f) {
						getCurrent().showSecondHalf();
					} else {
						getCurrent().showFirstHalf();
					}
				}
				// Page mode is set after the frame is chosen, so the current frame stays recorded
				// while the page view is shown.
				Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
				ConfNotifier.getInstance().notify(Conf.getInstance());
				frame = getCurrent().getCurrentFrame();

			}
			return frame;
	}

	/**
	 * @param pageNo
	 *            ページNoを直接指定
	 * @param doublePagePart
	 *            見開きならどっちのページを表示するか
	 * @return
	 * @throws BSPageNotFoundException
	 */
	public synchronized IPage goAt(int pageNo,
								   AbstractPage.ShowDoublePagePart doublePagePart)
			throws BSPageNotFoundException {

			// Turns the page number into a total index; a negative result means the page is not in
			// the table and falls through to the exception.
			int totalPageNo = currentFaceData.getTotalPageNo(pageNo);
			if (totalPageNo >= 0) {

				// getPageNo maps the total index back to a page number, which in landscape
				// double-page mode can be the other page of the pair.
				IPage page = getAt(getPageNo(totalPageNo));

				// 取得したPageが見開きで、表示する側が指定されていたら合わせる
				if (page != null) {
					// The context must be a BSActivity, because the bookmark updates cast it.
					PageNo.setCurrent(page.getNo());

					((BSActivity) context).updateUnreadBookmark();
					((BSActivity) context).updateAutoBookmark();

					// The requested half is applied only to double pages; on a single page a
					// non-null part is ignored.
					if (doublePagePart != null && page.isDoublePage()) {
						setChangeDoublePage(true);

						if (doublePagePart == AbstractPage.ShowDoublePagePart.FIRST_HALF) {
							page.showFirstHalf();
						} else {
							page.showSecondHalf();
						}
					}
					return page;
				}

			}

				throw new BSPageNotFoundException(ErrorCode.ERRCODE_PAGE_NOT_FOUND);


	}

	/**
	 * @return
	 * @throws BSException
	 */
	public synchronized IPage goNext() throws BSException {

			// getNext is called again for each check and use below; after the first call each one
			// hits the cache, and each also evicts the entry two pages back.
			IPage page = null;

			if (getNext() != null) {
				// 右開きで次が見開きの場合は前半から表示する
				if (isBoundedRight() && getNext().isDoublePage()) {
					// In right-bound books, a double page is entered at its first half.
					getNext().showFirstHalf();
				}

				PageNo.setCurrent(PageNo.getNext());

				((BSActivity) context).updateUnreadBookmark();
				((BSActivity) context).updateAutoBookmark();

				// Public flag that this class sets on every successful move and never clears.
				changedPage = true;

				// Unread bookmarks are saved here only for right-bound books; goPrev saves them
				// for left-bound ones.
				if (isBoundedRight()) {
					// 未読ページを更新
					this.saveNotreadPage(PageNo.getCurrent());
				}

				page = pageMap.get(PageNo.getCurrent());

			}
			return page;
	}

	/**
	 * @return
	 * @throws BSException
	 */
	public synchronized IPage goPrev() throws BSException {
			// Mirror of goNext: left-bound books enter a previous double page at its second half.
			IPage page = null;
			if (getPrev() != null) {
				if (isBoundedLeft() && getPrev().isDoublePage()) {
					getPrev().showSecondHalf();
				}
				PageNo.setCurrent(PageNo.getPrev());

				((BSActivity) context).updateUnreadBookmark();
				((BSActivity) context).updateAutoBookmark();

				changedPage = true;

				if (isBoundedLeft()) {
					// 未読ページを更新
					this.saveNotreadPage(PageNo.getCurrent());
				}

				page = pageMap.get(PageNo.getCurrent());
			}
			return page;
	}

	/**
	 * 未読ブックマークを設定
	 * @param pageNo
	 * @throws BSException
	 */
	public void saveNotreadPage(int pageNo)
			throws BSException {

		// In test mode nothing is recorded.
		if( !BSActivity.TEST_MODE ){
			if (Conf.getInstance().getViewMode() == Conf.ViewMode.PAGE
					&& Conf.getInstance().isOrientationLandscape()
					&& ControlSettings.isPageModeLandscapeDouble()) {

				// In landscape double-page mode the later page of a pair is stored: page 4 paired
				// with 5 saves 5, while page 5 paired with 4 stays 5, and a pair of -1 changes
				// nothing.
				int firstPageNo = getDoublePagePairPage(pageNo);
				if (firstPageNo > 0 && pageNo < firstPageNo) {
					pageNo = firstPageNo;
				}
			}

			BSReaderBookmarkDao bsrbD = new BSReaderBookmarkDao(context);
			// The contents id comes from BSView's face data, not from currentFaceData.
			bsrbD.registerNotreadBookmark(BSView.getInstance(context).getCurrentFaceData().getContentsId(), pageNo);
		}

	}

	public boolean reachedLast() {
		// Stays false while the current double page still has its other half to show in the
		// reading direction.
		boolean result = false;

		// Right-bound books end when there is no next page and left-bound books when there is no
		// previous page; the checks call getNext or getPrev, which evict cache entries.
		if (getBoundDirection() == Const.BoundDirection.RIGHT) {
			if (getCurrent().isDoublePage()
					&& getCurrent().showingFirstHalf()) {

			} else {
				// 右開きの場合、次ページが存在しないかどうか
				if (!existsNextPage()) {
					result = true;
				}
			}

		} else {
			if (getCurrent().isDoublePage()
					&& getCurrent().showingSecondHalf()) {
			} else {
				// 左開きの場合、前ページが存在しないかどうか
				if (!existsPrevPage()) {
					result = true;
				}
			}
		}
		return result;
	}

	public void resume(Conf conf) throws BSPageNotFoundException {

		// Clearing every cached page makes the next getAt calls rebuild pages with the current
		// configuration.
		pageMap.clear(); // 全キャッシュをクリア
		if (getAt(0) == null) {
			throw new BSPageNotFoundException(ErrorCode.ERRCODE_PAGE_NOT_FOUND);
		}



		if (Conf.getInstance().isFrameMode()
				&& getAt(0).hasFrame()) {
			// Frame mode is kept only when page 0 has frames; otherwise page mode opens page 0 at
			// the half that matches the binding.
			goAt(0, 0);
		} else {
			Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
			// 開始ページの見開き時の処理
			goAt(
					0,
					getAt(0).isDoublePage() ? (isBoundedRight() ? AbstractPage.ShowDoublePagePart.FIRST_HALF
							: AbstractPage.ShowDoublePagePart.SECOND_HALF) : null);
			// 0 is passed as a total index, so the blank state is worked out for the first slot.
			setShowBlankDirection(0);
		}

		ConfNotifier.getInstance().notify(Conf.getInstance());
	}

	/**
	 * 右開き/左開き のどちらの場合でも、次ページが存在するかどうかを判定する。
	 *
	 * @return true:存在する false:存在しない
	 */
	private boolean existsNextPage() {

		return getNext() != null;
	}

	/**
	 * 右開き/左開き のどちらの場合でも、前ページが存在するかどうかを判定する。
	 *
	 * @return true:存在する false:存在しない
	 */
	private boolean existsPrevPage() {

		return getPrev() != null;
	}

	/**
	 * @return the currentContentsName
	 */
	public String getCurrentContentsName() {
		return currentContentsName;
	}

	public int getMaxPageNo() {

		// Holds the value that changeContents sets from the face data's page max.
		return PageNo.max;
	}
	/**
	 * @return the currentFaceData
	 */
	public IFaceData getCurrentFaceData() {
		return currentFaceData;
	}

	/**
	 * @param context
	 *            the context to set
	 */
	public static void setContext(Context context) {
		PageManager.context = context;
	}

	/**
	 * @param onPageMoveListener
	 */
	public static void setOnPageMoveListener(
			BSView.OnPageMoveListener onPageMoveListener) {
		PageManager.mOnPageMoveListener = onPageMoveListener;
	}

	/**
	 * @param currentContentsName
	 */
	public void changeContents(String currentContentsName, String bookshelfId)
			throws BSException {

		DebugLog.info("BSRM3", "CALL changeContents" + currentContentsName);

		this.currentContentsName = currentContentsName;

		// The old content's pages are dropped before the new face data is loaded, so no page from
		// the previous content stays cached.
		pageMap.clear();

		try {
			currentFaceData = bsBean.getFaceData(currentContentsName);

			PageNo.setCurrent(0);
			// totalMax must be set before the checks below, because the range checks on the total
			// table read it.
			PageNo.totalMax = currentFaceData.getTotalPageTable().size();

			// set first view mode
			if ( ControlSettings.isStartViewModeForceFrame ){
				if (currentFaceData.isEnableStep()) {
					if( currentFaceData.isEnableStep(0) ) {

						Conf.getInstance().setViewMode(Conf.ViewMode.FRAME);
						getCurrent().setCurrentFrameAt(0);
						if( this.isLastFrameAtPage() ) {
							// save notread page
							this.saveNotreadPage(PageNo.getCurrent());
						}

					} else {
						Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
						// save notread page
						this.saveNotreadPage(PageNo.getCurrent());

					}

				} else {
					Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
					// save notread page
					this.saveNotreadPage(PageNo.getCurrent());
				}

			} else {
				Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
				// save notread page
				this.saveNotreadPage(PageNo.getCurrent());
			}

			BSReaderBookmarkDao bsReaderBookmarkDao = new BSReaderBookmarkDao(
					context);

            // The contents id is the key for all bookmark reads and writes below.
            String bookName = getInstance().getCurrentFaceData().getContentsId();
            List<BSReaderBookmark> manualBookmarkList = bsReaderBookmarkDao
                    .getManualBookmarkList(bookName);

            // ブックマークのレコードが存在しない場合は初期レコードを登録
            if (manualBookmarkList.size() == 0) {
                bsReaderBookmarkDao.registerManualBookmarkInitial(bookName, -1, -1);
                bsReaderBookmarkDao.registerManualBookmarkInitial(bookName, -1, -1);
            }



			BSReaderBookmark abm = bsReaderBookmarkDao
					.getAutoBookmark(bookName);


            // Decrypts the stored "UserID" preference and asks BookmarkManager for a first
            // bookmark for this user and bookshelf, passing a fixed numeric argument.
            String userId = SessionCrypto.decryptToken(context.getApplicationContext(), PreferenceStore
                    .getString("UserID", ""));
            Bookmark2 firstBookmark = BookmarkManager.getFirstBookmark(context.getApplicationContext(),
                    userId, bookshelfId, 41L);
			// When a first bookmark is returned, its page and frame replace the values on the auto
			// bookmark object before the jump.
			if (firstBookmark != null) {
				abm.setPageNo((int) firstBookmark.bsHybPageNo);
				abm.setFrameNo((int) firstBookmark.bsHybKomaNo);
			}





			// 自動ブックマークのページ位置にジャンプ
			if (ControlSettings.isAutoBookmarkForceFrame) {
				// フレーム強制
				if (abm.getPageNo() != null) {
					// A page with steps always opens in frame mode; a negative frame number
					// becomes 0, and goAt(int, int) itself drops to page mode if the index is past
					// the frame list.
					if( getInstance().getCurrentFaceData().isEnableStep((int) abm.getPageNo()) ) {
						// コマ情報があるページは問答無用でコマモードと同じ位置に飛ぶ
						Conf.getInstance().setViewMode(Conf.ViewMode.FRAME);
						int fi = 0;
						if( abm.getFrameNo() >= 0 ) {
							fi = (int)abm.getFrameNo();
						}

						getInstance().goAt((int) abm.getPageNo(), fi);

					} else if (getInstance().getCurrentFaceData()
							.getDoublePageNoList().indexOf(abm.getPageNo()) >= 0) {
						// コマ情報が無く見開きページの場合は見開きページ表示させる
						// ページモードへ
						Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
						// 左開きの場合後半へ移動させる
						if (getInstance().isBoundedRight()) {
							// A double page without frames opens at the first half in right-bound
							// books and at the second half in left-bound ones.
							getInstance().goAt((int) abm.getPageNo(),
									AbstractPage.ShowDoublePagePart.FIRST_HALF);
						} else {
							getInstance().goAt((int) abm.getPageNo(),
									AbstractPage.ShowDoublePagePart.SECOND_HALF);
						}

					} else {
						// 単ページの場合はページモードへ変更し該当ページへ飛ぶ
						Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
						getInstance().goAt((int) abm.getPageNo(), null);
					}
				}

			} else {
				// 指定しない場合はページモードで該当ページへ飛ぶ
				if (abm.getPageNo() != null) {
					// Without forced frame mode, the jump is always in page mode and only the
					// double-page check decides the half.
					if (getInstance().getCurrentFaceData()
							.getDoublePageNoList().indexOf(abm.getPageNo()) >= 0) {
						// 見開きページの場合は見開きページ表示させる
						// ページモードへ
						Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
						// 左開きの場合後半へ移動させる
						if (getInstance().isBoundedRight()) {
							getInstance().goAt((int) abm.getPageNo(),
									AbstractPage.ShowDoublePagePart.FIRST_HALF);
						} else {
							getInstance().goAt((int) abm.getPageNo(),
									AbstractPage.ShowDoublePagePart.SECOND_HALF);
						}

					} else {
						// 単ページの場合はページモードへ変更し該当ページへ飛ぶ
						Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
						getInstance().goAt((int) abm.getPageNo(), null);
					}
				}
			}

			// Clears any blank offset, so getCurrentTotalNo starts from the bookmark position.
			getInstance().setShowBlankNone();

			// PageNo's bound direction and max are assigned only after the jump above, so the
			// navigation in this method runs with the values held before this call.
			PageNo.boundDirection = currentFaceData.getBoundDirection();

			// set page-max
			PageNo.max = currentFaceData.getPageMax();

		} catch (BSException e) {
			DebugLog.debug("BSRM3",
					"FaceData取得処理中に例外が発生しました。 contentsName : "
							+ currentContentsName + e);

			// Rethrown after logging, so the final notify runs only after a successful load.
			throw e;
		}

		ConfNotifier.getInstance().notify(Conf.getInstance());
	}

	public synchronized boolean isLastFrameAtPage() {
		// True when the current frame sits at the last index of the frame list; with four frames,
		// index 3 gives true.
		return getCurrent().getFrameList().indexOf(getCurrent().getCurrentFrame()) == getCurrent().getFrameList().size() - 1;
	}

	/**
	 * 後にフレームがあるページがあるかどうか返す
	 * @return
	 */
	public int hasFramePageNoAfterCurrentPage() {
		return PageNo.hasFramePageNoAfterCurrent();
	}

	/**
	 * 前にフレームがあるページがあるかどうか返す
	 *
	 * @return
	 */
	public int hasFramePageNoBeforeCurrentPage() {
		return PageNo.hasFramePageNoBeforeCurrent();
	}

	/**
	 * 左開きかどうかを返す
	 * @return true:左開き
	 */
	public boolean isBoundedLeft() {
		return currentFaceData.getBoundDirection() == Const.BoundDirection.LEFT;
	}

	/**
	 * 右開きかどうかを返す
	 * @return true:右開き
	 */
	public boolean isBoundedRight() {
		return currentFaceData.getBoundDirection() == Const.BoundDirection.RIGHT;
	}

	/**
	 * スタートページが左かどうかを返す
	 * @return true:スタートページが左
	 */
	public boolean isStartPageLeft() {
		return currentFaceData.getStartPagePosition() == Const.StartPagePosition.LEFT;
	}

	/**
	 * スタートページが右かどうかを返す
	 * @return true:スタートページが右
	 */
	public boolean isStartPageRight() {
		return currentFaceData.getStartPagePosition() == Const.StartPagePosition.RIGHT;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void update(Conf conf) {


		DebugLog.info("BSRM3", "CURRENT PAGENO " + PageNo.getCurrent());

		// Calling put on a key that already exists doesn't change this insertion-ordered map's
		// structure, so replacing values while iterating the keys goes on without error.
		for (Integer i : pageMap.keySet()) {
			// The old page is passed to the factory; a null result leaves that entry unchanged.
			IPage targetPage = PageFactory.create(context, conf, i,
					bsBean.getMaxPage(currentContentsName), currentFaceData,
					pageMap.get(i));
			if (targetPage == null) {
				continue;
			}
			targetPage.setOnPageMoveListener(mOnPageMoveListener);
			pageMap.put(i, targetPage);
		}

	}

	public Const.BoundDirection getBoundDirection() {
		return currentFaceData.getBoundDirection();
	}

	/*
	 * 指定keyの内容をPageMapとPageDataStoreから削除
	 */
	public void clear(int key) {
		// Removes the entry from both caches, so the page and its data are fetched again on the
		// next getAt.
		pageMap.remove(key);

		PageDataStore.clear(key);
	}

	/**
	 * Keeps only the listed page numbers: matching pages and data are set aside, both caches are
	 * emptied, and the saved entries are put back. The arrays share indexes with necessaryKeys,
	 * negative keys are skipped, and a null array empties both caches.
	 */
	public void clearUnnecessaryCache( int[] necessaryKeys ){
		IPageData[] bef_p = null;
		IPage[] bef_pd = null;

		if (necessaryKeys != null) {
			bef_pd = new IPage[necessaryKeys.length];
			bef_p = new IPageData[necessaryKeys.length];
			for (int i = 0; i < necessaryKeys.length; i++) {

				if( necessaryKeys[i] < 0 ) continue;

				// 必要なキャッシュを退避
				if (pageMap.containsKey(necessaryKeys[i])) {
					bef_pd[i] = pageMap.get(necessaryKeys[i]);
				}

				if (PageDataStore.isStore(necessaryKeys[i])) {
					bef_p[i] = PageDataStore.get(necessaryKeys[i]);
				}

			}
		}

		pageMap.clear();
		PageDataStore.clear();

		if (bef_pd != null && bef_p != null) {
			// 退避したキャッシュを戻す
			for (int i = 0; i < bef_pd.length; i++) {

				int key = necessaryKeys[i];
				if (key < 0) {
					continue;
				}
				if (bef_pd[i] != null) {
					pageMap.put(key, bef_pd[i]);
				}
				if (bef_p[i] != null) {
					PageDataStore.put(key, bef_p[i]);
				}
			}
		}
	}

	/*
	 * 必要となるキーを取得する 現在のキーから三つ先、二つ手前までを取得する
	 */
	private int[] getNecessaryKeys() {
		// currentも入れて６つ

		// current page
		int current = getCurrentTotalNo();
		// For the current total index 10 in a table of size 12, the indexes 10, 11, 12, 13, 9 and
		// 8 are looked up; 12 and 13 become -1. A negative table entry also comes through
		// negative, and clearUnnecessaryCache skips it.
		int[] results = { current, current + 1,
				current + 2, current + 3,
				current - 1, current - 2 };
		List<Integer> keyList = currentFaceData.getTotalPageTable();
		for (int i = 0; i < results.length; i++) {
			if (results[i] >= 0 && results[i] < keyList.size()) {
				results[i] = keyList.get(results[i]);
			} else {
				results[i] = -1;
			}
		}
		return results;
	}

	public void clearUnnecessaryCache() {
		clearUnnecessaryCache(getNecessaryKeys());
	}

	/**
	 * Clears the pages at total offsets -4 and -3 and at +4 and +5 from the current index; at
	 * index 6 these are slots 2, 3, 10 and 11. Negative results are skipped, and a second page
	 * equal to the first is not cleared twice.
	 */
	public void doublePageCacheClear(){
		// 見開き前ページ
		int smapage1 = getDoublePagePrevFirst();
		int smapage2 = getDoublePagePrevSecond();
		// 前一枚目のキャッシュをクリア
		if( smapage1 >= 0 ){
			clear(smapage1);
		}
		// 前二枚目のキャッシュをクリア
		if( smapage2 >= 0 && smapage1 != smapage2 ){
			clear(smapage2);
		}
		// 見開き後ページ
		int lmapage1 = getDoublePageNextFirst();
		int lmapage2 = getDoublePageNextSecond();
		// 後一枚目のキャッシュをクリア
		if( lmapage1 >= 0 ){
			clear(lmapage1);
		}
		// 後二枚目のキャッシュをクリア
		if( lmapage2 >= 0 && lmapage2 != lmapage1 ){
			clear(lmapage2);
		}

	}

	private int getDoublePagePrevFirst(){
		// 前一枚目ページ ページインデックス
		int prepgind = (getCurrentTotalNo() - 4);
		List keyList = getCurrentFaceData().getTotalPageTable();
		int smapage1 = -1;
		// 範囲チェック
		if( prepgind >= 0 ){
			// Only the lower bound is checked here; the next-page helpers check the upper bound
			// against totalMax - 1, which changeContents sets to the table size.
			smapage1 = (Integer)keyList.get(prepgind);
		}
		return smapage1;
	}
	private int getDoublePagePrevSecond(){
		// 前二枚目ページ ページインデックス
		int prepgind = (getCurrentTotalNo() - 3);
		List keyList = getCurrentFaceData().getTotalPageTable();
		int smapage2 = -1;
		// 範囲チェック
		if( prepgind >= 0 ){
			smapage2 = (Integer)keyList.get(prepgind);
		}
		return smapage2;
	}
	private int getDoublePageNextFirst(){
		// 後一枚目ページ ページインデックス
		int laspgind = (getCurrentTotalNo() + 4);
		List keyList = getCurrentFaceData().getTotalPageTable();
		int lmapage1 = -1;
		// 範囲チェック
		if( laspgind <= (PageNo.totalMax - 1)){
			lmapage1 = (Integer)keyList.get(laspgind);
		}
		return lmapage1;
	}
	private int getDoublePageNextSecond(){
		// 後二枚目ページ ページインデックス
		int laspgind = (getCurrentTotalNo() + 5);
		List keyList = getCurrentFaceData().getTotalPageTable();
		int lmapage2 = -1;
		// 範囲チェック
		if( laspgind <= (PageNo.totalMax - 1)){
			lmapage2 = (Integer)keyList.get(laspgind);
		}
		return lmapage2;
	}

	public void clearInstance(){
		instance = null;
	}

	/**
	 * Searches forward from the given index for the first non-negative table entry, then backward
	 * from index - 1 if none is found. For the table [0, -1, 2] and input 1 it returns 2; if every
	 * entry is negative, the input index itself is returned.
	 */
	public int getTotal2PageNo( int totalPageNo ){
		int totalPageNo2 = totalPageNo;
		int index = totalPageNo;

		for( ;index<currentFaceData.getTotalPageTable().size();index++){
			if( (Integer)currentFaceData.getTotalPageTable().get(index) >= 0){
				totalPageNo2 = (Integer)currentFaceData.getTotalPageTable().get(index);
				break;
			}
		}
		if( index >= currentFaceData.getTotalPageTable().size() ){
			// 後ろが存在しない場合
			// 前を探す
			for( int i=totalPageNo-1;i >= 0;i--){
				if( (Integer)currentFaceData.getTotalPageTable().get(i) >= 0){
					totalPageNo2 = (Integer)currentFaceData.getTotalPageTable().get(i);
					break;
				}
			}
		}

		return totalPageNo2;
	}

	// トータルページナンバーから実際のページナンバーに変換したものを返す
	public int getPageNo( int totalPageNo ){

		// In landscape double-page mode the index first moves back to the first slot of its pair
		// (total 5 as a second slot becomes 4) and then goes to the nearest valid entry. The other
		// branch reads the table directly and may return a negative entry.
		if( Conf.getInstance().isOrientationLandscape() && ControlSettings.isPageModeLandscapeDouble() ){
			if( totalPageNo > 0 && !isTotalPageFirst(totalPageNo) ){
				totalPageNo = totalPageNo - 1;
			}
			totalPageNo =  this.getTotal2PageNo(totalPageNo);
		}else{
			totalPageNo =  (Integer)currentFaceData.getTotalPageTable().get(totalPageNo);
		}
		return totalPageNo;
	}

	// トータルの現在のページ位置を取得する
	public int getCurrentTotalNo(){
		// Starts from the current page's total index and moves it to the first slot of its pair;
		// for example 7 as a second slot becomes 6.
		int certn = getCurrent().getTotalPageNo();

		if( certn > 0 && !isTotalPageFirst(certn) ){
			certn = certn - 1;
		}

		// BACK adds two slots and FRONT takes two away, so 6 with FRONT gives 4, and a negative
		// result is clamped to 0.
		if( showBlankNone() ) {
			// nothing
		}else {
			if( showBlankBack() ){
				certn = certn + 2;
			} else {
				certn = certn - 2;
			}
		}

		if( certn < 0 ){
			certn = 0;
		}
		return certn;
	}

	public boolean isTotalPageFirst( int totalNo ){
		boolean ret = true;
		// Only when the current page object is exactly the landscape double-page class can the
		// result be false; for every other page class each index counts as first.
		if( getCurrent().getClass() == OrientationLandscapeAtDoublePageModePage.class ){
			// 横モードの場合
			if ( ( isBoundedLeft()&& isStartPageLeft() ) || ( isBoundedRight() && isStartPageRight() )) {
				if( totalNo % 2  == 0 ){
				} else {
					ret = false;
				}
			}else{
				// その他の場合
				if( totalNo % 2  == 1 ){
				} else {
					ret = false;
				}
			}
		}
		return ret;
	}

	public int getDoublePagePairPage( int pageNo ){

		// A page that is not in the table (negative total index) is returned unchanged. The
		// returned neighbour entry can itself be negative, and -1 means no slot exists on that
		// side.
		int totalPageNo = currentFaceData.getTotalPageNo(pageNo);
		if( totalPageNo >= 0 ){
			// 現在ページが最初のページの場合
			if( isTotalPageFirst(totalPageNo) ){
				if( totalPageNo < PageNo.totalMax - 1) {
					List keyList = currentFaceData.getTotalPageTable();
					pageNo = (Integer)keyList.get(totalPageNo + 1);
				} else {
					pageNo = -1;
				}
			}else {
				// 現在ページが二番目の場合
				if(totalPageNo > 0 ){
					List keyList = currentFaceData.getTotalPageTable();
					pageNo = (Integer)keyList.get(totalPageNo - 1);
				}else{
					pageNo = -1;
				}
			}
		}

		return pageNo;
	}
	// ブランクページの表示方向を返す
	public ShowBlankDirection getShowBlankDirection( int pageNo ) {

		List keyList = currentFaceData.getTotalPageTable();

		// The pageNo parameter is used as a total index here, and a slot holding a page never
		// needs a blank offset.
		if( (Integer)keyList.get(pageNo) >= 0 ){
			return ShowBlankDirection.NONE;
		}

		if( isTotalPageFirst(pageNo) ) {
			// 現在ページが最初のページの場合
			if( pageNo >= PageNo.totalMax - 1 ) {
				// 現在ページが最終ページの場合
				return ShowBlankDirection.BACK;
			}

			// When the second slot of the pair holds a page, no offset is needed; when both slots
			// are empty, the last pair gets BACK and any other gets FRONT.
			if( (Integer)keyList.get(pageNo + 1) >= 0 ){
				return ShowBlankDirection.NONE;
			}

			if( (pageNo + 1)>= PageNo.totalMax - 1) {
				// 次ページが最終ページの場合
				return ShowBlankDirection.BACK;
			}
			return ShowBlankDirection.FRONT;

		} else {
			// 現在ページが二番目の場合
			if( pageNo == 0 ) {
				// 現在ページが最初のページの場合
				return ShowBlankDirection.FRONT;
			}

			// A second slot at index 0 has no partner and gets FRONT; otherwise an occupied first
			// slot gives NONE, and an empty one gives BACK at the end or FRONT elsewhere.
			if( (Integer)keyList.get(pageNo - 1) >= 0 ){
				return ShowBlankDirection.NONE;
			}

			if( pageNo >= PageNo.totalMax - 1) {
				// 現在ページが最終ページの場合
				return ShowBlankDirection.BACK;
			}

			return ShowBlankDirection.FRONT;

		}

	}

	// ブランクページの表示方向をセットする
	public void setShowBlankDirection( int pageNo ) {
		this.showingBlankPage = this.getShowBlankDirection(pageNo);
	}

	// ブランクページの表示方向を取得・設定する
	public boolean showBlankNone(){
		return this.showingBlankPage == ShowBlankDirection.NONE;
	}
	public void setShowBlankNone(){
		this.showingBlankPage = ShowBlankDirection.NONE;
	}
	public boolean showBlankFront(){
		return this.showingBlankPage == ShowBlankDirection.FRONT;
	}
	public void setShowBlankFront(){
		this.showingBlankPage = ShowBlankDirection.FRONT;
	}
	public boolean showBlankBack(){
		return this.showingBlankPage == ShowBlankDirection.BACK;
	}
	public void setShowBlankBack(){
		this.showingBlankPage = ShowBlankDirection.BACK;
	}

	public float getBaseImageScale(IPage page, float viewWidth, float viewHeigth) {

		float scale = 1f;

		if( page == null ) return scale;

		// Fits the bitmap inside the view by taking the smaller ratio; a 500-pixel width in a
		// 1000-pixel view gives 2, but a 600-pixel height in an 800-pixel view gives 1.333, so
		// 1.333 is used.
		scale = viewWidth / page.getBitmapWidth();
		if (scale > viewHeigth / page.getBitmapHeight()) {
			scale = viewHeigth / page.getBitmapHeight();
		}
		return scale;
	}

	/**
	 * Public flag that goNext and goPrev set to true; resetting it is left to its readers.
	 */
	public boolean changedPage = false;

	/**
	 * 見開き時のページ横幅を返す
	 * @param pageNo
	 * @param viewWidth
	 * @param viewHeigth
	 * @return
	 */
	public float getDoublePageWidth(int pageNo, float viewWidth,
									float viewHeigth) {
		return getDoublePageSize(pageNo, viewWidth, viewHeigth, true);
	}

	/**
	 * 見開き時のページ高さを返す
	 * @param pageNo
	 * @param viewWidth
	 * @param viewHeigth
	 * @return
	 */
	public float getDoublePageHeight(int pageNo, float viewWidth,
									 float viewHeigth) {
		return getDoublePageSize(pageNo, viewWidth, viewHeigth, false);
	}

	/**
	 * 見開き時のページサイズを返す
	 * @param pageNo
	 * @param viewWidth
	 * @param viewHeigth
	 * @param isWidth
	 * @return
	 */
	private float getDoublePageSize(int pageNo, float viewWidth,
									float viewHeigth, boolean isWidth) {

		float doublePageSize = 0f;
		IPage page1 = this.getAt(pageNo);

		// 見開き計算
		if (page1 != null && page1.getBitmap() != null ) {
			// 横幅計算
			float scale1 = 1f;
			float page1Width = 0f;
			float page1Heigth = 0f;
			// A double page is fitted to the whole view width, and a single page to half of it,
			// since it shares the spread with its pair.
			int baseWidth = page1.isDoublePage() ? 1 : 2;

			scale1 = getBaseImageScale(page1, viewWidth / baseWidth, viewHeigth);
			page1Width = page1.getBitmapWidth() * scale1;
			page1Heigth = page1.getBitmapHeight() * scale1;

			float totalWidth = page1Width;
			float page1Bottom = page1Heigth;

			if( page1.isDoublePage() ){
				doublePageSize = isWidth ? totalWidth : page1Bottom;
			}else{
				// 余白を埋めるためセンタリング
				totalWidth += ( ( viewWidth / baseWidth ) - page1Width ) / 2;
				int startPgPos = this.getDoublePagePairPage(pageNo);

				// With no pair page (-1) the width doubles and the height is page 1's alone.
				if ( startPgPos < 0 ) {
					if( isWidth ){
						doublePageSize = totalWidth * 2;
					}else{
						doublePageSize = page1Bottom;
					}

				} else {
					IPage page2 = this.getAt(startPgPos);
					if ( page2 != null && page2.getBitmap() != null ) {

						float scale2 = 1f;
						float page2Width = 0f;
						float page2Heigth = 0f;

						baseWidth = page2.isDoublePage() ? 1 : 2;
						scale2 = getBaseImageScale( page2, viewWidth / baseWidth, viewHeigth);
						page2Width = page2.getBitmapWidth() * scale2;
						page2Heigth = page2.getBitmapHeight() * scale2;

						// With a 400-pixel pair the width becomes 450 + 400 + 50 = 900, and the
						// height is the taller of the two pages.
						totalWidth += page2Width;
						if( page1Bottom < page2Heigth ) {
							page1Bottom = page2Heigth;
						}

						// 余白を埋めるためセンタリング
						totalWidth += ( viewWidth / baseWidth - page2Width ) / 2;

						if( isWidth ){
							doublePageSize = totalWidth;
						}else{
							doublePageSize = page1Bottom;
						}

					} else {
						if( isWidth ){
							// ペアページが取得できない場合
							totalWidth += totalWidth;
							doublePageSize = totalWidth;
						}else{
							doublePageSize = page1Bottom;
						}
					}
				}
			}

		}

		return doublePageSize;
	}

	/**
	 * Tells getCurrentTotalNo whether to move the total index two slots back (FRONT) or two
	 * forward (BACK) around empty table slots.
	 */
	public enum ShowBlankDirection {
		NONE, FRONT, BACK
	}
}
