/*
 * Runs the page viewer for one book of image pages. It loads each page file, parses its binary
 * layout, composes the page from character tiles and embedded images into off-screen buffers, and
 * handles keys, menus, taps, page-turn effects, sound and bookmarks. procBunkoview runs
 * setupBunkoview, then a 40 ms polling loop on the canvas's process stack, then exitBunkoview.
 * Every page change follows the same sequence: request the file asynchronously, wait behind a
 * progress bar, decrypt and parse it in setupBunkoKoma, start page sound and the auto-step timer,
 * then either start a transition or draw at once and arm the page event. Parallel 4.2 and 4.3
 * loaders and drawers handle the two file layouts, selected once through m_fVT from the face's
 * file version.
 */
package jp.co.telteno.android.bsreader.bunko;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.jpeg.BSKomaTrans;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.touch.Coordinate;
import jp.co.ixvano.ebook.util.DebugLog;

public class BSBunko implements BSDef {

	/**
	 * Offsets inside the face data's table. The BUNKO_OFFTBL values are added to the table base
	 * read in the chartbl loaders. The info offset found there is added to that base again before
	 * this constant is applied.
	 */
	private static final int BUNKO_INFO_ILLUSTCNT = 4;
	private static final int BUNKO_OFFTBL_INFO = 0;
	private static final int BUNKO_OFFTBL_CTBL = 4;
	private static final int BUNKO_OFFTBL40_BGM = 8;
	/**
	 * Colour of the gauge line drawn next to the page-position marker.
	 */
	private static final int BK_GAUGE_COL = 0x004C4C4C;

	private AbstractBSCanvas m_canvas = null;
	private AbstractBSViewer m_parent = null;
	private BSError m_error = null;
	private BSFace m_face = null;
	private BSComposite m_master = null;
	private AbstractBSDL m_dl = null;
	private AbstractBSAsync m_async = null;
	private BSCanvasImage m_BSImage = null;
	private BSTouch m_Touch = null;
	private BSMenu m_menu = null;
	private BSBookmark m_bmk = null;
	protected BSMedia m_media = null;

	/**
	 * Helpers for transitions, sound, events and frame scrolling. setupBunkoview creates them and
	 * exitBunkoview drops them, so they are null outside a running viewer.
	 */
	private BSKomaTrans m_bunkoTrans = null;
	protected BSBunkoSnd m_bunkoSnd = null;
	public BSBunkoEvent m_bunkoEvt = null;
	private BSbunkoRScrl m_bunkoRScrl = null;
	/**
	 * Value procBunkoview returns. Segment changes and the end-viewer dialog choice set it to
	 * true. Exiting through the main menu sets it to false.
	 */
	private boolean m_fBunkoViewerResult = false;

	/**
	 * Rectangles stored as {x, y, w, h} and filled together by getAllDispSize during setup.
	 * m_rcDisp is the page area drawn into and m_rcScrDisp is where that area lands on screen. The
	 * centre of m_rcRealDisp is the pivot for the wide-mode rotation.
	 */
	private int[] m_rcRealDisp = new int[4];
	private int[] m_rcScrDisp = new int[4];
	private int[] m_rcDisp = new int[4];

	/**
	 * Display scale in percent, taken from getScale. createBunkoGraphics uses its inverse for the
	 * title copy: 200 gives 50.
	 */
	private int m_nScale = 100;
	/**
	 * Decrypted copy of the current page file. Every address field below is a byte offset into it
	 * and becomes invalid once the file is replaced.
	 */
	private byte[] m_pbBunkobin = null;
	private int m_nBunkoNo;
	/**
	 * Shared character tile table loaded from the face data. For each character number it holds
	 * the source x (which also selects the tile image), y, width and height.
	 */
	private int[] m_chX = null;
	private int[] m_chY = null;
	private int[] m_chW = null;
	private int[] m_chH = null;

	/**
	 * Selected hyperlink. -1 means no link is selected; any other value is an index into
	 * m_nBunkoLinkAdr.
	 */
	private int m_nBunkoLinkIndex;
	private int m_nBunkoLinkCount;
	/**
	 * Offsets of link records in m_pbBunkobin. On file 0, entry 0 is a sentinel with offset 0, so
	 * its real links start at index 1. A one-byte link count plus that sentinel never exceeds 256
	 * slots.
	 */
	private int[] m_nBunkoLinkAdr = new int[256];
	private int m_nBunkoStrCount;
	/**
	 * Offsets of the length-prefixed string records. Their count is a single byte, so 256 slots
	 * are enough.
	 */
	private int[] m_nBunkoStrAdr = new int[256];
	private int m_nBunkoIllustCount;

	/**
	 * True for the 4.3 layout. It selects the loaders and drawers, and the byte readers used for
	 * link boxes, link codes and strings.
	 */
	private boolean m_fVT = false;
	private int[] m_nBunkoKomajumpList = null;
	private int m_nBunkoKomajumpListCount;

	/**
	 * Current frame within the page's frame list. The scroll helper reads and sets it through the
	 * accessors below.
	 */
	private int	m_nBunkoRScrlFrameNo;

	/**
	 * Header fields of the current page, overwritten by every loadBunkoKoma call. m_bk_swapXY
	 * equal to 2 marks a scrolling page. For other pages, 0 versus any other value selects the
	 * drawing direction and the gauge direction.
	 */
	private int m_bk_swapXY;
	private int m_bk_rgbBack;
	private int m_bk_effectNo;
	private int m_bk_effectTime;
	private int m_bk_bgmNo;
	private int m_bk_soundNo;
	private int m_bk_waitTime;
	private int m_bk_eventNo;
	private int m_bk_eventParam;
	private int m_bk_frameListCnt;
	private int m_bk_frameListOff;
	/**
	 * Offset and count of the page's sound table, passed to the sound helper for page and event
	 * sound effects.
	 */
	private int m_bk_sndtblAdr;
	private int m_bk_sndtblCount;
	private int m_nBunkoBgmCount;
	/**
	 * m_fBunkoTrs records whether the last setup started a transition. m_nBunkoTransEndHyplink
	 * holds the link step applied once that transition ends.
	 */
	private boolean m_fBunkoTrs;
	private int m_nBunkoTransEndHyplink;
	/**
	 * Binding side, taken once from the first non-scrolling page and inverted in wide mode. It
	 * stays null until then. keyCheckBunkoview reads it only on non-scrolling pages, after a
	 * loader has set it.
	 */
	private Integer isLeftBinding = null;

	/**
	 * Takes the shared collaborators from the canvas. It calls allocBunkoBookMark on the shared
	 * bookmark object before any page is viewed.
	 */
	public BSBunko(AbstractBSCanvas canvas) {
		this.m_canvas = canvas;
		this.m_parent = (AbstractBSViewer) m_canvas.getContext();
		this.m_face = this.m_canvas.m_face;
		this.m_master = (BSComposite) this.m_canvas.m_master;
		this.m_error = this.m_canvas.m_error;
		this.m_dl = this.m_canvas.m_dl;
		this.m_async = this.m_canvas.m_async;
		this.m_BSImage = this.m_canvas.m_BSImage;
		this.m_Touch = this.m_canvas.m_Touch;
		this.m_bmk = this.m_canvas.m_bmk;
		this.m_bmk.allocBunkoBookMark();
		this.m_menu = this.m_canvas.m_menu;
		this.m_media = this.m_canvas.m_media;
	}

	/**
	 * Pushes process 22, so the loop below controls slot getProcSP()-1. It then sets the viewer up
	 * and polls every 40 ms until that slot is cleared or the thread is interrupted. A setup
	 * failure is reported, but the loop still runs unless the app is finishing. Teardown and the
	 * pop always follow.
	 */
	public boolean procBunkoview() {
		m_canvas.pushProc(22);

		if (!setupBunkoview()) {
			m_error.procError(new BSException(ErrorCode.ERRCODE_SETUPVIEW));
		}

		if (!m_canvas.isAppFinish()) {
			setUpdate(true);
			repaint();

			try {
				setProcLoop(getProcSP() - 1, true);
				//オプションメニューボタンを表示する
				m_canvas.setOptionMenuVisible(true);
				//タッチイベントを有効にする
				m_Touch.setTouchEventEnable(true);

				// Handlers run in priority order, and only while no repaint is pending: running
				// transition, page event, frame scroll, background file load, dialog result,
				// auto-step timer. The first handler that reports work ends the chain for this
				// tick. BGM resume, keys and the option menu are therefore read only on an
				// otherwise idle tick.
				while (isProcLoop(getProcSP() - 1)) {
					if (!m_canvas.isSuspending()) {
						if(!isUpdate()) {
							if (!bunkoTransition()) {
								if(!m_bunkoEvt.bunkoPageEvent()) {
									if (!m_bunkoRScrl.bunkoRScrlScrl()) {
										m_async.fileLD(m_nBunkoNo);
										if (!bunkoDialogSelectedIndex()) {
											if (!m_bunkoEvt.bunkoWaitTimeAutoStep()) {
												m_bunkoSnd.resumeBunkoBgm(m_nBunkoBgmCount);
												keyCheckBunkoview();
												optionMenuBunkoview();
											}
										}
									}
								}
							}
							// Clears the pending repaint once the loop has been stopped, so no
							// frame is requested after exit.
							if (!isProcLoop(getProcSP() - 1)) {
								setUpdate(false);
							}
							if (isUpdate()) {
								repaint();
							}
						}
					}
					else {
						// While the canvas is suspended, waitRun is called instead of any handler;
						// the 40 ms sleep still follows.
						m_canvas.waitRun();
					}
					Thread.sleep(40L);
				}

			}
			catch (InterruptedException e) {
			}
		}

		exitBunkoview();
		m_canvas.popProc();

		return m_fBunkoViewerResult;
	}

	/**
	 * Returns true when it consumed the tick. That happens when a dialog is showing (pending menu
	 * and key codes are discarded so they cannot act behind it) or when a selection was acted on.
	 * Dialog 3 with choice 1 jumps to page 0; any other choice falls through and closes the viewer
	 * like dialog 13. Dialog 9 uses the choice itself as the page number. The selection and dialog
	 * index are then reset, so each choice is handled once.
	 */
	private boolean bunkoDialogSelectedIndex(){
		boolean keychk = true;

		if(m_canvas.m_dialog.isShowing()){
			//ダイアログを表示中はタッチイベントを発生させない
			m_canvas.resetActionOptionMenuCode();
			resetKeyCode();
		}
		else {
			int nselect = m_menu.setDialogSelectedIndex();
			if (nselect != -1) {
				switch (m_canvas.getDialogIndex()) {
				case 3:			//TOPページへ
					if (nselect == 1) {
						bunkoPageJump(0);
						break;
					}
					//それ以外の選択ではビューアを終了させる
				case 13:			//ビューアを終了
					setProcLoop(getProcSP() - 1, false);
					m_fBunkoViewerResult = true;
					break;
				case 5:			//ブックマークを保存して終了
					saveBookmark(0, true);
					m_canvas.exit();
					break;
				case 9:			//ページにジャンプ
					bunkoPageJump(nselect);
					break;
				default:
					break;
				}
				setUpdate(true);
				BSDialog.resetSelectedIndex();
				m_canvas.setDialogIndex(0);
			}
			else {
				keychk = false;
			}
		}

		return keychk;
	}

	/**
	 * In wide mode the whole paint is turned 180 degrees about the centre of m_rcRealDisp and
	 * restored at the end. A page event may paint in place of the page image, but the gauge is
	 * drawn either way.
	 */
	public void paintBunkoview(Graphics g, int kind) {
		if (m_face.isWideMode()) {
			g.drawCanvasTurn(180.0f, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		if (!m_bunkoEvt.paintBunkoEvent(g, true)) {
			boolean bOptimize = renderBunkoOption(m_nScale);
			BSLib.copyWide(g, m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp, m_nScale, bOptimize);
		}
		drawBunkoGauge(g, true);
		if (m_face.isWideMode()) {
			g.drawCanvasRestore();
		}
	}

	/**
	 * Computes the optimize flag for copyWide. It is true when the zoom is integral without
	 * gradation, when the zoom kind is not 2, or when anything is moving (transition, page event,
	 * scroll or drag). Only the first test uses the nScale argument; the second reads m_nScale.
	 */
	private boolean renderBunkoOption(int nScale) {
		return ((BSLib.isZoomIntegral(nScale) && !BSLib.isGradia())
				|| BSLib.isZoom(m_nScale) != 2
				|| m_bunkoTrans.isKomaTrs()
				|| m_bunkoEvt.isKomaEvent()
				|| m_canvas.isScroll()
				|| m_Touch.m_syncRScrlProc.getTouchDrag());
	}

	/**
	 * Reads the pending key code and always clears it. On scrolling pages, codes 101 and 102 first
	 * try a one-frame scroll and turn the page only when setupBunkoRSScrl returns false. On other
	 * pages, 101/102 turn whole pages, 103/104 step the link selection (turning the page once it
	 * runs past either end), and 105 fires the selected link's code. Codes not consumed there are
	 * checked against the two menu codes.
	 */
	private boolean keyCheckBunkoview() {
		boolean keychk = true;
		int keycode;

		keycode = m_canvas.getKeyCode();
		if (m_bk_swapXY == 2) {
			switch (keycode) {
			case 101:
				if(!m_bunkoRScrl.setupBunkoRSScrl(m_bk_frameListCnt, true)) {
					bunkoPrevstep(true);
				}
				break;
			case 102:
				if(!m_bunkoRScrl.setupBunkoRSScrl(m_bk_frameListCnt, false)) {
					bunkoNextstep(true);
				}
				break;
			default:
				keychk = false;
				break;
			}
		}
		else {
			// With left binding, 103 is handled as 104 and 104 as 103, so the link-step direction
			// reverses; the other codes are unchanged.
			int keyBinding = keycode;

			//左綴じの場合は送り方向を入れ替える
			if(isLeftBinding.intValue() == 1) {
				switch(keycode) {
				case 103:
					keyBinding = 104;
					break;
				case 104:
					keyBinding = 103;
					break;
				default:
					break;
				}

			}
			switch (keyBinding) {
			case 102:
				bunkoNextstep(true);
				break;
			case 101:
				bunkoPrevstep(true);
				break;
			case 103:
				bunkoNextstep(false);
				break;
			case 104:
				bunkoPrevstep(false);
				break;
			case 105:
				// getBunkoLinkcode returns 0 for index -1 and for the sentinel, so no event fires
				// unless a real link is selected.
				int nLinkcode = getBunkoLinkcode(m_nBunkoLinkIndex);
				if (nLinkcode > 0) {
					m_bunkoEvt.execBunkoEvent(nLinkcode, m_nBunkoNo);
				}
				break;
			default:
				keychk = false;
				break;
			}
		}

		if (!keychk) {
			BookmarkDetail bmkDetail = null;

			switch (keycode) {
			case 203:			//オプションメニュー
				keychk = true;
				bmkDetail = createBunkoSaveBookmarkDetail();
				switch (m_menu.procMainmenu(bmkDetail)) {
				case 1:	//連動ページへジャンプ
					// With a master, the jump table's page and koma values are converted by
					// getIndexPageNo in the current viewer mode. Without one, the table page is
					// used as the page number directly.
					int jumpPage = m_menu.getJumpTablePage();

					if(m_master != null) {
						jumpPage = m_master.getIndexPageNo(m_face.getViewerMode(), m_menu.getJumpTablePage(), m_menu.getJumpTableKoma());
					}
					bunkoPageJump(jumpPage);
					break;
				case 3:	//ブックマークへ移動
					bunkoUseBookmarkJump(null);
					break;
				case 4:	//アプリ終了へ
					m_fBunkoViewerResult = false;
					setProcLoop(getProcSP() - 1, false);
					m_canvas.exit();
					break;
				default:
					break;
				}
				setUpdate(true);
				break;
			case 204:
				keychk = true;
				// Code 204 counts as handled even when the move menu is disabled. A repaint is
				// requested only when procMovemenu returns true.
				if (!m_face.isDisenableMoveMenu() && m_menu.procMovemenu(m_nBunkoNo)) {
					setUpdate(true);
				}
				break;
			default:
				keychk = false;
				break;
			}
		}

		resetKeyCode();

		return  keychk;
	}

	/**
	 * With a master, converts a page in the current segment into an index page using getSegmentNo,
	 * then jumps. The option-menu path goes through here, while the key path passes the jump
	 * table's koma instead of the segment number.
	 */
	private void moveIndex(int pageNo) {
		int jumpPage;
		int segmentNo;

		if(m_master != null) {
			segmentNo = m_master.getSegmentNo();
			jumpPage = m_master.getIndexPageNo(m_face.getViewerMode(), segmentNo, pageNo);
		}
		else {
			jumpPage = pageNo;
		}
		bunkoPageJump(jumpPage);
	}

	/**
	 * Acts on a pending option-menu code, read as an ordinal of ResOptionMenu. The main-menu
	 * results match key 203, except that jumps go through moveIndex. The code is reset afterwards,
	 * so one tap acts once.
	 */
	public void optionMenuBunkoview() {
		int actionCode = m_canvas.getActionOptionMenuCode();
		if (actionCode >= 0) {

			BookmarkDetail bmkDetail = null;

			ResOptionMenu[] menus = ResOptionMenu.values();

			switch (menus[actionCode]) {
			case MENU:
				bmkDetail = createBunkoSaveBookmarkDetail();
				switch (m_menu.procMainmenu(bmkDetail)) {
				case 1:	//連動ページへジャンプ
					moveIndex(m_menu.getJumpTablePage());
					break;
				case 3:	//ブックマークへ移動
					bunkoUseBookmarkJump(null);
					break;
				case 4:	//アプリ終了へ
					m_fBunkoViewerResult = false;
					setProcLoop(getProcSP() - 1, false);
					m_canvas.exit();
					break;
				default:
					break;
				}
				setUpdate(true);
				break;
			case MOVE:
				if (!m_face.isDisenableMoveMenu() && m_menu.procMovemenu(m_nBunkoNo)) {
					setUpdate(true);
				}
				break;
			default:
				break;
			}

			m_canvas.resetActionOptionMenuCode();
		}
	}

	/**
	 * With a master, the bookmark is written first and the master then decides. chengeSegment(3)
	 * runs only when checkSegmentJump returns 0. A non-zero check, or a failed change, keeps this
	 * segment and takes the page from getSegmentPageNo. A successful change disables bookmark
	 * saving and ends the viewer with result true. The file is reloaded only when the target
	 * differs from the current one.
	 */
	private void bunkoPageJump(int pageNo) {
		if (m_master != null) {
			saveBookmark(0, true);
			if ((m_master.checkSegmentJump(m_nBunkoNo, pageNo) != 0) || (!m_master.chengeSegment(3))) {
				pageNo = m_master.getSegmentPageNo();
			}
			else {
				//セグメント移動があった場合ブックマークを無効。
				m_bmk.enableSaveBkmk(false);
				setProcLoop(getProcSP() - 1, false);
				m_fBunkoViewerResult = true;
				return;
			}
		}
		if (pageNo != m_nBunkoNo) {
			bunkoKomajump(pageNo);
		}
	}

	/**
	 * Writes the current bookmark when a master exists, then resolves the target. Without an
	 * argument, the value from setUseBookmarkInfo decides; a given detail that setUseBookmarkInfo
	 * rejects is treated as 1. Value 1 asks the master for a segment change and, on success, ends
	 * the viewer like a segment jump. Value 0 loads the bookmarked file. Returns true only when a
	 * move happened.
	 */
	public boolean bunkoUseBookmarkJump(BookmarkDetail br) {
		if (m_master != null) {
			saveBookmark(0, true);
		}
		int nJumpTbl = 0;
		if(br == null) {
			nJumpTbl = m_bmk.setUseBookmarkInfo();
		}
		else if(!m_bmk.setUseBookmarkInfo(br)) {
			nJumpTbl = 1;
		}

		if (nJumpTbl == 1) {
			if (m_master.chengeSegment(4)) {
				//セグメント移動があった場合ブックマークを無効。
				m_bmk.enableSaveBkmk(false);
				m_fBunkoViewerResult = true;
				setProcLoop(getProcSP() - 1, false);
				return true;
			}
		}
		else if (nJumpTbl == 0){
			//ブックマークのページへ移動
			if (bunkoKomajump(m_bmk.getBkmkFileNo()) == true) {
				return true;
			}
		}

		return false;
	}

	/**
	 * With pagestep false, it first advances the link selection within the page (index -1 becomes
	 * 0 when links exist) and turns the page only past the last link. A page turn is blocked by
	 * wait-time 254 or 251. Wait-time 253 or 250 skips the next file and moves to the next
	 * segment, or, when there is none, resets the timer and signals content end. Touch is off
	 * while the file loads.
	 */
	protected void bunkoNextstep(boolean pagestep) {
		if ((m_nBunkoLinkIndex + 1 < m_nBunkoLinkCount) && !pagestep) {
			m_nBunkoLinkIndex++;
			drawBunko(m_BSImage.m_graDisp, false);
			setUpdate(true);
		}
		else {
			//ファイルを読み込むまでタッチしない
			m_Touch.setTouchEventEnable(false);
			if (m_bk_waitTime != 254 && m_bk_waitTime != 251) {
				if ((m_nBunkoNo + 1 < m_face.getFileMax()) && (m_bk_waitTime != 253) && (m_bk_waitTime != 250)) {
					int nnewFile = m_nBunkoNo + 1;
					//先にファイル読み込み処理を行う
					int nResult = m_async.asyncGetFile(nnewFile, false);
					if (nResult != 0 && nResult != 1) {
						m_error.procError(new BSException(nResult));
						return;
					}
					// The finally block hides the progress bar on every path, including the return
					// after a failed wait.
					try {
						if (nResult == 0) {
							//プログレスバーを見せる
							m_canvas.showProgressBar(true);
							if (!m_async.asyncWait(nnewFile, true)) {
								//ファイル読込に失敗
								m_Touch.setTouchEventEnable(true);

								return;
							}
						}
					}
					finally {
						//プログレスバーを隠す
						m_canvas.showProgressBar(false);
					}

					// After the new file is parsed, page BGM starts only when setupBunkoPageSE
					// returns false, and the auto-step timer restarts. Then either a transition
					// starts or the page is drawn and its event armed now. nStep 0 selects the
					// first link after the turn. nStep 2 leaves no selection unless the page
					// starts with the sentinel.
					if (setupBunkoKoma(nnewFile, false)) {
						if (!setupBunkoPageSE()) {
							m_bunkoSnd.setupBunkoPageBgm(m_bk_bgmNo, m_nBunkoBgmCount);
						}
						m_bunkoEvt.setupBunkoWaitTimeAutoStep(m_bk_waitTime, false);
						int nStep;
						if (!pagestep){
							nStep = 0;
						}
						else{
							nStep = 2;
						}
						if (!setupBunkoTurnover(false, nStep)) {
							setBunkoHyplinkIndex(nStep);
							drawBunko(m_BSImage.m_graDisp, false);
							m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
						}
						// Page turns pass false here, while segment changes and jumps call
						// saveBookmark with true before leaving.
						saveBookmark(0, false);
						setUpdate(true);
					}
				}
				else if (m_master != null && (m_master.getSegmentNo() + 1) < m_master.getSegmentCount()) {
					//次のセグメントへ移動
					saveBookmark(0, true);
					if (m_master.chengeSegment(1)) {
						//セグメント移動があった場合ブックマークを無効。
						m_bmk.enableSaveBkmk(false);
						setProcLoop(getProcSP() - 1, false);
						m_fBunkoViewerResult = true;
					}
				}
				else { //ビューアの終りとして処理させる
					m_bunkoEvt.resetBunkoWaitTimeAutoStep();
					if(m_parent != null) {
						m_parent.onContentFinish();
					}
				}
			}
			m_Touch.setTouchEventEnable(true);
		}
	}

	/**
	 * Backward counterpart of bunkoNextstep. The link selection steps back first. At index 0 or
	 * below, or with pagestep, the previous file is loaded with disposal set, so the loader starts
	 * on the last frame and no turn effect plays. Wait-time 252, 251 or 250 blocks backward turns.
	 * On file 0, it moves to the previous segment when the master has one. nStep 1 selects the
	 * last link of the previous page.
	 */
	private void bunkoPrevstep(boolean pagestep) {
		if (m_nBunkoLinkIndex > 0 && !pagestep) {
			--m_nBunkoLinkIndex;
			drawBunko(m_BSImage.m_graDisp, false);
			setUpdate(true);
		}
		else {
			//ファイルを読み込むまでタッチしない
			m_Touch.setTouchEventEnable(false);
			int newFile;

			if ((m_bk_waitTime != 252) && (m_bk_waitTime != 251) && (m_bk_waitTime != 250)) {
				if (m_nBunkoNo > 0) {
					newFile = m_nBunkoNo - 1;

					//先にファイル読み込みを行う
					int nResult = m_async.asyncGetFile(newFile, true);
					if (nResult != 0 && nResult != 1) {
						m_error.procError(new BSException(nResult));
						return;
					}

					try {
						if (nResult == 0) {
							//プログレスバーを見せる
							m_canvas.showProgressBar(true);
							if (!m_async.asyncWait(newFile, true)) {
								//ファイル読込に失敗
								m_Touch.setTouchEventEnable(true);
								return;
							}
						}
					}
					finally {
						//プログレスバーを隠す
						m_canvas.showProgressBar(false);
					}

					if (setupBunkoKoma(newFile, true)) {
						if (!setupBunkoPageSE()) {
							m_bunkoSnd.setupBunkoPageBgm(m_bk_bgmNo, m_nBunkoBgmCount);
						}
						m_bunkoEvt.setupBunkoWaitTimeAutoStep(m_bk_waitTime, true);
						int nStep;
						if (!pagestep){
							nStep = 1;
						}
						else{
							nStep = 2;
						}
						if (!setupBunkoTurnover(true, nStep)) {
							setBunkoHyplinkIndex(nStep);
							drawBunko(m_BSImage.m_graDisp, false);
							m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
						}
						saveBookmark(0, false);
						setUpdate(true);
					}
				}
				else if(m_master != null && m_master.getSegmentNo() > 0) {
					//前のセグメントへ移動
					saveBookmark(0, true);
					if (m_master.chengeSegment(2)) {
						//セグメント移動があった場合ブックマークを無効。
						m_bmk.enableSaveBkmk(false);
						setProcLoop(getProcSP() - 1, false);
						m_fBunkoViewerResult = true;
					}
				}
			}
			m_Touch.setTouchEventEnable(true);
		}
	}

	/**
	 * The order of steps matters. Display sizes must be known before createBunkoGraphics. The
	 * sound and scroll helpers must exist before the table and page loaders call into them.
	 * m_nBunkoNo must be chosen before the first load. Returns false when graphics, the start
	 * position, the character table or the first page fails.
	 */
	private boolean setupBunkoview() {
		boolean bOk = false;

		//画面の向きを設定
		m_parent.setScrOrientation(m_BSImage.getOrientation());

		// Waits up to three seconds for the configuration-change semaphore and releases it at
		// once, so setup does not start while another holder keeps it. After a timeout or an
		// interrupt it proceeds anyway.
		boolean acquired = false;

		try {
			acquired = m_parent.m_ForceConfigChangeSemaphore.tryAcquire(3000L, TimeUnit.MILLISECONDS);
		}
		catch(InterruptedException ie) {
			DebugLog.debug(getClass().getSimpleName(), "tryAcquire intterupted : " + (ie.getMessage() != null ? ie.getMessage() : "Message is null!"));
			acquired = false;
		}
		if (acquired) {
			m_parent.m_ForceConfigChangeSemaphore.release();
		}

		//画面描画サイズを取得
		m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, m_rcRealDisp);
		m_nScale = m_BSImage.getScale();

		if (createBunkoGraphics()) {
			//コマクラスを生成
			m_bunkoTrans = new BSKomaTrans(m_canvas);
			//サウンドクラス生成
			m_bunkoSnd = new BSBunkoSnd(this);
			//イベントクラス生成
			m_bunkoEvt = new BSBunkoEvent(m_canvas, this);
			//デジブック用
			m_bunkoRScrl = new BSbunkoRScrl(m_canvas, this);
			// Without a master, the start file is the bookmarked one. With a master,
			// setupStartPosition picks it, and a null result aborts setup.
			if (m_master == null) {
				m_nBunkoNo = m_bmk.getBkmkFileNo();
			}
			else {
				int position[] = m_master.setupStartPosition(m_face.getFileMax(), m_bmk);
				if(position == null) {
					return bOk;
				}
				m_nBunkoNo = position[0];
			}

			m_fVT = false;
			// When checkFileVersionLarge(4, 2) holds, the 4.3 loaders, drawers and readers are
			// used for this whole session.
			if (m_face.checkFileVersionLarge(4, 2)) {
				m_fVT = true;
			}

			if (m_fVT ? loadBunkoChartbl43() : loadBunkoChartbl42()) {
				//タイマークリア
				m_bunkoEvt.resetBunkoWaitTimeAutoStep();

				//先にファイル読み込み処理を行う
				int nJobID = m_async.asyncGetFile(m_nBunkoNo, false);
				if (nJobID != 0 && nJobID != 1) {
					m_error.procError(new BSException(nJobID));
				}
				else {
					if (nJobID == 0) {
						m_async.asyncWait(m_nBunkoNo, true);
					}
					//プログレスバーを隠す
					m_canvas.showProgressBar(false);

					//コマ処理の準備
					if (setupBunkoKoma(m_nBunkoNo, false)) {
						if (!setupBunkoPageSE()) {
							m_bunkoSnd.setupBunkoPageBgm(m_bk_bgmNo, m_nBunkoBgmCount);
						}
						m_bunkoEvt.setupBunkoWaitTimeAutoStep(m_bk_waitTime, false);
						if (!setupBunkoTurnover(false, 2)) {
							setBunkoHyplinkIndex(2);
							drawBunko(m_BSImage.m_graDisp, false);
							m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
						}
						// Bookmark saving is switched on only once the first page is ready.
						// Segment changes and exit switch it off again.
						m_bmk.enableSaveBkmk(true);
						saveBookmark(0, false);
						bOk = true;
					}
				}
			}
		}

		return bOk;
	}

	/**
	 * Builds m_imgBf as a snapshot at page size, then a new m_imgDisp of the same size that starts
	 * as a copy of it. With a master whose status is non-zero, the old display is copied at scale
	 * 100. Otherwise the title is drawn, through a temporary screen-sized image scaled by the
	 * inverse zoom (m_nScale 200 gives 50) when the old display's size differs. Any Exception
	 * returns false.
	 */
	private boolean createBunkoGraphics() {
		boolean bOk = false;

		try {
			System.gc();
			m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();

			if (m_master != null && m_master.getStatus() != 0) {
				BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgBf, m_BSImage.m_imgDisp, m_rcDisp, null, 100, true, false);
			}
			else {
				if (m_BSImage.m_imgDisp.getWidth() != m_rcDisp[2] || m_BSImage.m_imgDisp.getHeight() != m_rcDisp[3]) {
					Image imgDisp = Image.createImage(m_rcScrDisp[2], m_rcScrDisp[3]);
					Graphics graDisp = imgDisp.getGraphics();
					m_canvas.drawTitle(graDisp, m_rcScrDisp, m_rcScrDisp, false);

					float nScale = 100.0f / m_nScale * 100.0f;
					BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgBf, imgDisp, m_rcDisp, null, nScale, false, false);
					imgDisp.recycle();
				}
				else {
					m_canvas.drawTitle(m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
				}
			}

			m_BSImage.m_imgDisp = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();
			BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);

			bOk = true;
		}
		catch (Exception e) {
		}

		return bOk;
	}

	protected boolean isVT() {
		return m_fVT;
	}

	/**
	 * Stops sound, then polls every 40 ms until the downloader's flag clears before calling
	 * exitDL; an exception from the sleep ends the wait early. It then resets the menu and touch
	 * settings, disables bookmark saving, releases images, and drops the parsed arrays and
	 * helpers.
	 */
	private void exitBunkoview() {
		if (m_media != null) {
			m_media.stopSound();
		}

		while (m_dl.isDLFlag()) {
			try {
				Thread.sleep(40L);
			} catch (Exception e) {
				break;
			}
		}

		m_dl.exitDL();
		//オプションメニューボタンを表示させない
		m_canvas.setOptionMenuVisible(false);
		//タッチドラッグを検出させる
		m_Touch.setTouchDragEnable(true);
		//タッチイベントを無効にする
		m_Touch.setTouchEventEnable(false);
		//ブックマーク機能を無効化させる
		m_bmk.enableSaveBkmk(false);
		//イメージを解放
		m_BSImage.recycleImages();
		m_pbBunkobin = null;
		m_nBunkoLinkAdr = null;
		m_nBunkoStrAdr = null;
		m_chX = null;
		m_chY = null;
		m_chW = null;
		m_chH = null;
		m_nBunkoKomajumpList = null;
		m_nBunkoBgmCount = 0;
		m_bunkoTrans = null;
		//サウンド解放
		m_bunkoSnd = null;
		//イベントクラス解放
		m_bunkoEvt = null;
		//デジブック用
		m_bunkoRScrl = null;
		System.gc();
	}

	/**
	 * Loads and shows a given file as a fresh page, using step 2 for the link selection and the
	 * page's turn effect if one is set. Touch is off during the load. An error code goes to
	 * procError, and a failed wait returns false. Returns true only when the file was parsed.
	 */
	protected boolean bunkoKomajump(int newFile) {
		boolean bOk = false;

		//ファイルを読み込むまでタッチしない
		m_Touch.setTouchEventEnable(false);

		//先にファイル読み込み処理を行う
		int nJobID = m_async.asyncGetFile(newFile, false);
		if (nJobID != 0 && nJobID != 1) {
			m_error.procError(new BSException(nJobID));
		}
		else {
			try {
				if (nJobID == 0) {
					//プログレスバーを見せる
					m_canvas.showProgressBar(true);
					if (!m_async.asyncWait(newFile, true)) {
						//ファイル読込に失敗
						m_Touch.setTouchEventEnable(true);

						return bOk;
					}
				}
			}
			finally {
				//プログレスバーを隠す
				m_canvas.showProgressBar(false);
			}

			//コマ処理の準備
			if (setupBunkoKoma(newFile, false)) {
				if (!setupBunkoPageSE()) {
					m_bunkoSnd.setupBunkoPageBgm(m_bk_bgmNo, m_nBunkoBgmCount);
				}
				m_bunkoEvt.setupBunkoWaitTimeAutoStep(m_bk_waitTime, false);
				if (!setupBunkoTurnover(false, 2)) {
					setBunkoHyplinkIndex(2);
					drawBunko(m_BSImage.m_graDisp, false);
					m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
				}
				saveBookmark(0, false);
				bOk = true;
			}
			//タッチ処理を有効にする
			m_Touch.setTouchEventEnable(true);
		}

		return bOk;
	}

	/**
	 * Skips the box-count byte and 8 bytes per box to reach the 2-byte link code. For example, a
	 * record at offset 100 with 2 boxes has its code at 117. Returns 0 for an out-of-range index
	 * or for the sentinel.
	 */
	private int getBunkoLinkcode(int nIndex) {
		int nAdr = 0;
		int nDataSize = 0;

		if (nIndex >= 0 && nIndex < m_nBunkoLinkCount) {
			nAdr = m_nBunkoLinkAdr[nIndex];
			if(nAdr != 0) {
				//リンク先アドレスまで進める.
				// + 1はリンク範囲数の分
				nAdr += (BSLib.getByte(m_pbBunkobin, nAdr) * 8) + 1;

				if (m_fVT) {
					nDataSize = BSLib.getUShort(m_pbBunkobin, nAdr);
				} else {
					nDataSize = BSLib.getUShortR(m_pbBunkobin, nAdr);
				}
			}
		}

		return nDataSize;
	}

	/**
	 * Reads a 2-byte length followed by that many bytes, decoded with the platform default
	 * charset. Returns null for an index at or past m_nBunkoStrCount, or when the String
	 * constructor throws. The index must not be negative.
	 */
	protected String getBunkoString(int nIndex) {
		String buf = null;

		if (nIndex < m_nBunkoStrCount) {
			int nAdr = m_nBunkoStrAdr[nIndex];
			int nSize = 0;
			if (m_fVT) {
				nSize = BSLib.getUShort(m_pbBunkobin, nAdr);
			}
			else {
				nSize = BSLib.getUShortR(m_pbBunkobin, nAdr);
			}
			try {
				buf = new String(m_pbBunkobin, nAdr + 2, nSize);
			}
			catch (Exception e) {
			}
		}

		return buf;
	}

	/**
	 * Uses the same wide-mode rotation as paintBunkoview around the event helper's illustration
	 * paint.
	 */
	public void paintBunkoIllust(Graphics g, int nIndex) {
		if (m_face.isWideMode()) {
			g.drawCanvasTurn(180.0f, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		m_bunkoEvt.paintBunkoIllust(g, nIndex, renderBunkoOption(m_nScale));
		if (m_face.isWideMode()) {
			g.drawCanvasRestore();
		}
	}

	/**
	 * Accepts only file numbers from 0 to getFileMax()-1. The downloader's bytes are copied before
	 * fileDecryption, so the in-place decode changes only this copy. Clearing m_pbBunkobin first
	 * means a missing file leaves no page bytes, and the drawers then draw nothing. m_nBunkoNo is
	 * set before parsing because the loaders add the sentinel for file 0. After a successful
	 * parse, the selection is -1 until setBunkoHyplinkIndex picks one.
	 */
	private boolean setupBunkoKoma(int nFile, boolean disposal) {
		boolean bOk = false;
		byte[] newBin;

		if (nFile >= 0 && nFile < m_face.getFileMax()) {
			m_pbBunkobin = null;
			newBin = m_dl.getFileDB(nFile);
			if (newBin != null) {
				//コピーする
				m_pbBunkobin = new byte[newBin.length];
				System.arraycopy(newBin, 0, m_pbBunkobin, 0, newBin.length);
				BSObfuscate.fileDecryption(m_face, m_pbBunkobin, 0, 0, 3);
				m_nBunkoNo = nFile;
				if (m_fVT ? loadBunkoKoma43(disposal) : loadBunkoKoma42(disposal)) {
					m_nBunkoLinkIndex = -1;
					bOk = true;
				}
			}
		}

		return  bOk;
	}

	protected byte[] getBunkobin() {
		return m_pbBunkobin;
	}

	/* マンガ 4.2フォーマット・ファイル読み込み
	 ********************************************************************/
	private boolean loadBunkoKoma42(boolean disposal) {
		// Parses the 4.2 page, walking its sections in order. It records offsets for links,
		// strings and sounds, and decodes embedded images into the cache for scrolling pages. Byte
		// 1 is the layout and bytes 2-4 are the background colour, low byte first. From version
		// 4.0, eight one-byte fields start at offset 7, followed by 4 bytes per frame. Any
		// exception, such as a read past the end, returns false.
		boolean bOk = false;
		int nAdr = 0;
		int i = 0;
		int j = 0;
		int nRSize;

		try {
			releaseRSImgcash();   /* RSimage cash relese */

			/* ﾍｯﾀﾞ情報の取得
			 ****************************************************************************************************/
			m_bk_swapXY = BSLib.getByte(m_pbBunkobin, 1);
			if(isLeftBinding == null && m_bk_swapXY != 2) {
				isLeftBinding = m_bk_swapXY;
				if(m_face.isWideMode()) {
					isLeftBinding ^= 1;
				}
				turnImageTextGauge();
			}
			// Bytes 0x10, 0x20 and 0x30 at offsets 2 to 4 give the colour 0x302010.
			m_bk_rgbBack = BSLib.getByte(m_pbBunkobin, 2);
			m_bk_rgbBack |= BSLib.getByte(m_pbBunkobin, 3) << 8;
			m_bk_rgbBack |= BSLib.getByte(m_pbBunkobin, 4) << 16;

			//バージョン4.0未満では設定されないのでクリアさせる
			m_bk_effectNo = 0;
			m_bk_effectTime = 0;
			m_bk_bgmNo = 0;
			m_bk_soundNo = 0;
			m_bk_waitTime = 0;
			m_bk_eventNo = 0;
			m_bk_eventParam = 0;
			m_bk_frameListCnt = 0;
			m_bk_frameListOff = 0;

			if (m_face.checkFileVersionOver(4, 0)) {

				////マンガファイルバージョン 4.x
				/* ページ切り替え効果・BGM・SE・自動めくり・イベント・デジブック枠リスト(4byte*N) */
				nAdr = 7;
				m_bk_effectNo = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_effectTime = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_bgmNo = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_soundNo = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_waitTime = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_eventNo = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_eventParam = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_frameListCnt = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_frameListOff = nAdr;
				nAdr += (m_bk_frameListCnt * 4);
			}
			else {
				nAdr = 7;
			}

			/* 構成リソース部のスキップ
			 ****************************************************************************************************/
			nRSize = BSLib.getUShortR(m_pbBunkobin, nAdr);
			nAdr += 2;
			if (0 < nRSize) {
				nAdr += nRSize;
				nAdr += BSLib.getUShortR(m_pbBunkobin, nAdr) + 2;
			}

			/* イメージ数(RAW RGB)を取得
			 ****************************************************************************************************/
			int nRscCnt = BSLib.getByte(m_pbBunkobin, nAdr++);

			/* RSimage cash initialize
			 ****************************************************************************************************/
			if (m_bk_swapXY == 2) {
				// Only scrolling pages keep decoded images. For other pages the cache stays null,
				// and drawBunko42 decodes every image on each draw.
				releaseRSImgcash();
				m_BSImage.m_imgRSImgcash = new Image[nRscCnt];
			}

			/* ＲＳイメージの取得＆展開
			 ****************************************************************************************************/
			for (i = 0; i < nRscCnt; i++) {
				// Each image record has 2 position bytes, a 2-byte size and the image data.
				nAdr += 2;

				nRSize = BSLib.getUShortR(m_pbBunkobin, nAdr);
				nAdr += 2;

				if (m_BSImage.m_imgRSImgcash != null) {
					/* RAW RGB expand of a rsrc */
					System.gc();
					m_BSImage.m_imgRSImgcash[i] = Image.createImage(m_pbBunkobin, nAdr, nRSize);
				}
				nAdr += nRSize;
			}

			/* LCD表示窓定義テーブルをスキップ
			 ****************************************************************************************************/
			int nWinCnt = BSLib.getByte(m_pbBunkobin, nAdr++);
			// Skipped to reach the links. Each record has 2 position bytes, a count, then 2-byte
			// commands, with 2 extra bytes when both 3-bit offset fields are 7. These are the same
			// line records drawBunko42 renders.
			for (i = 0; i < nWinCnt; i++) {
				nAdr += 2;   /* 予約 */
				int nPltCnt = BSLib.getByte(m_pbBunkobin, nAdr++);

				for (j = 0; j < nPltCnt; j++) {

					int nCmd = BSLib.getUShortR(m_pbBunkobin, nAdr);
					nAdr += 2;
					if (((nCmd >> 3) & 0x07) == 7 && (nCmd & 0x07) == 7) {
						nAdr += 2;   /* EXテーブルラベルをスキップ */
					}

				}
			}

			/* ﾘﾝｸ情報の取得
			 ********************************************************************/
			m_nBunkoLinkCount = 0;
			int nLinkCnt = BSLib.getByte(m_pbBunkobin, nAdr++);
			if (nLinkCnt > 0) {
				// File 0 gets a leading sentinel with offset 0, so its first selectable link is at
				// index 1.
				if (m_nBunkoNo == 0) {
					m_nBunkoLinkAdr[m_nBunkoLinkCount++] = 0;
				}
				for (i = 0; i < nLinkCnt; i++) {
					m_nBunkoLinkAdr[m_nBunkoLinkCount++] = nAdr;
					int nBoxCnt = BSLib.getByte(m_pbBunkobin, nAdr++);
					// Each record is a box-count byte, 8 bytes per box, then a 2-byte code; for
					// example, 3 boxes make a 27-byte record.
					nAdr += (nBoxCnt * 8) + 2;   /* データサイズ分スキップ */
				}
			}

			/* ﾕｰｻﾞｰ補助情報の取得
			 ********************************************************************/
			m_nBunkoStrCount = BSLib.getByte(m_pbBunkobin, nAdr++);
			for (i = 0; i < m_nBunkoStrCount; i++) {
				m_nBunkoStrAdr[i] = nAdr;
				nAdr += BSLib.getUShortR(m_pbBunkobin, nAdr) + 2;
			}

			/* サウンドテーブル部の現在位置と数を確認
			 ********************************************************************/
			m_bk_sndtblCount = 0;
			m_bk_sndtblAdr = 0;
			// For 4.2 files, only the start and count of the sound table are recorded; nothing
			// after it is parsed.
			if (m_face.checkFileVersionOver(4, 0)) {
				m_bk_sndtblCount = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_sndtblAdr = nAdr;
			}

			/* デジブックのページングを実行
			 ****************************************************************************************************/
			m_bunkoRScrl.resetFcimgoff();
			// Moving backwards starts on the last frame, clamped to 0 when there are no frames;
			// for example, 5 frames start at frame 4.
			m_nBunkoRScrlFrameNo = 0;
			if (disposal) {
				m_nBunkoRScrlFrameNo = m_bk_frameListCnt - 1;
				if (m_nBunkoRScrlFrameNo < 0) {
					m_nBunkoRScrlFrameNo = 0;
				}
			}
			m_bunkoRScrl.bunkoRScrlFramePos(m_bk_frameListCnt, m_nBunkoRScrlFrameNo);

			/* ﾌｧｲﾙﾛｰﾄﾞの成功
			 ********************************************************************/
			bOk = true;
		}
		catch (Exception e) {
			bOk = false;
		}

		return bOk;
	}

	protected int getBunkoRScrlFrameNo() {
		return m_nBunkoRScrlFrameNo;
	}

	protected void setBunkoRScrlFrameNo(int nIndex) {
		m_nBunkoRScrlFrameNo = nIndex;
	}

	/**
	 * Loads the shared character tiles from the face data. The int at offset 0 plus 36 locates the
	 * table base, and a zero base returns false. The tile section is read through a stream bounded
	 * to its recorded size. It holds a count byte, each image as a 2-byte size and data, then a
	 * size-prefixed table of 4-byte entries, then a jump list for version 3.4 and above. An image
	 * that fails to decode returns false.
	 */
	private boolean loadBunkoChartbl42() {
		boolean bOk =false;
		byte[] chartblBin = m_face.getFaceBin();
		InputStream pis = null;

		if (chartblBin != null) {
			try {
				int tbloffset = BSLib.getInt(chartblBin, 0) + 4 + 32;
				tbloffset = BSLib.getInt(chartblBin, tbloffset);
				if(tbloffset == 0) {
					return bOk;
				}

				int nInfo = BSLib.getInt(chartblBin, tbloffset + BUNKO_OFFTBL_INFO);
				m_nBunkoIllustCount = BSLib.getInt(chartblBin, nInfo + tbloffset + BUNKO_INFO_ILLUSTCNT);
				int nfbunkoOffset = BSLib.getInt(chartblBin, tbloffset + BUNKO_OFFTBL_CTBL);
				int ncoffset = nfbunkoOffset + tbloffset;
				int vygSize = BSLib.getInt(chartblBin, ncoffset);
				ncoffset += 4;
				// The stream is limited to the section's recorded size, so reads past it return -1
				// instead of touching the BGM data that follows.
				pis = new ByteArrayInputStream(chartblBin, ncoffset, vygSize);
				int count  = pis.read() & 0xff;
				m_BSImage.m_chImg = new Image[count];

				byte[] tmpBin;
				for (int i = 0; i < count; i++) {
					vygSize = vyg_read_int(pis);
					tmpBin = new byte[vygSize];
					vyg_read_bytes(pis, tmpBin, vygSize);
					try {
						m_BSImage.m_chImg[i] = Image.createImage(tmpBin, 0, vygSize);
					}
					catch (Exception e) {
						return bOk;
					}
				}

				vygSize = vyg_read_int(pis);
				int nDataCnt = vygSize / 4;
				m_chX = new int[nDataCnt];
				m_chY = new int[nDataCnt];
				m_chW = new int[nDataCnt];
				m_chH = new int[nDataCnt];

				for(int i = 0; i < nDataCnt; ++i) {
					m_chX[i] = pis.read() & 0xff;
					m_chY[i] = pis.read() & 0xff;
					m_chW[i] = pis.read() & 0xff;
					m_chH[i] = pis.read() & 0xff;

					// Extra x bits are packed into the high bits of width and height. w≥128 adds
					// 0x100, h≥128 adds 0x200, and a remaining h≥64 adds 0x400. For example, x
					// 0x10, w 0x90, h 0xC5 give x 0x710, w 0x10, h 5.
					if(m_chW[i] >= 128) {
						m_chX[i] |= 0x100;
						m_chW[i] -= 128;
					}
					if(m_chH[i] >= 128) {
						m_chX[i] |= 0x200;
						m_chH[i] -= 128;
					}
					if(m_chH[i] >= 64) {
						m_chX[i] |= 0x400;
						m_chH[i] -= 64;
					}
				}

				m_nBunkoKomajumpList = null;
				m_nBunkoKomajumpListCount = 0;
				if(m_face.checkFileVersionOver(3, 4)) {
					// Each jump-list entry is read as two big-endian bytes.
					m_nBunkoKomajumpListCount = pis.read() & 0xff;
					if (m_nBunkoKomajumpListCount > 0) {
						m_nBunkoKomajumpList = new int[m_nBunkoKomajumpListCount];
						for (int i = 0;  i < m_nBunkoKomajumpListCount; ++i) {
							m_nBunkoKomajumpList[i] = vyg_read_int(pis);
						}
					}
				}

				pis.close();
				pis = null;
				m_nBunkoBgmCount = 0;
				// The BGM section is an int count followed by records of an int size and data.
				// Everything after the count is copied and passed to the sound helper. For
				// example, tracks of 100 and 50 bytes copy 104 + 54 = 158 bytes.
				if(m_face.checkFileVersionOver(4, 0)) {
					//bgm取得を行う
					int noff = BSLib.getInt(chartblBin, tbloffset + BUNKO_OFFTBL40_BGM);
					if(noff != 0) {
						noff += tbloffset;
						m_nBunkoBgmCount = BSLib.getInt(chartblBin, noff);
						if(m_nBunkoBgmCount != 0) {
							int bgmoff = noff + 4; //cntをスキップ
							int bgmend = bgmoff;
							for(int i = 0; i < m_nBunkoBgmCount; ++i) {
								bgmend += BSLib.getInt(chartblBin, bgmend);
								bgmend += 4;
							}
							tmpBin = new byte[bgmend - bgmoff];
							System.arraycopy(chartblBin, bgmoff, tmpBin, 0, tmpBin.length);
							m_bunkoSnd.setBunkoBgm(tmpBin);
						}
					}
				}

				bOk = true;
				System.gc(); /* image decodeが終わったのでこの辺でGC */
			}
			catch (Exception e) {
				bOk = false;
			}
			finally {
				if (pis != null) {
					try {
						pis.close();
					}
					catch (Exception e) {
					}
				}
			}
		}

		return bOk;
	}

	/**
	 * Reads two bytes big-endian: 0x01 0x2C gives 300. At end of stream each read returns -1,
	 * which the mask turns into 255, so no exception is thrown.
	 */
	private int vyg_read_int(InputStream pis) throws IOException {
		int i = 0;

		i = (pis.read() & 0xff) * 256; /* big endianで取得 */
		i += (pis.read() & 0xff);

		return i;
	}

	/**
	 * Loops because one read may return fewer bytes than requested. Reaching end of stream before
	 * dSize bytes throws IOException.
	 */
	private void vyg_read_bytes(InputStream is, byte[] pdata, int dSize) throws IOException {
		int i = 0;

		int rSize;
		while (dSize > 0) {
			rSize = is.read(pdata, i, dSize);

			if (rSize < 0) {
				throw new IOException("read_bytes error");
			}
			dSize -= rSize;
			i += rSize;
		}
	}

	// step: 1=最後のリンクを選択, 2=先頭が送り領域ならリンク未選択
	void setBunkoHyplinkIndex(int step) {
		// Any other step, 0 included, selects index 0, which on file 0 is the sentinel. With no
		// links, the index is 0 but out of range, so nothing is highlighted.
		m_nBunkoLinkIndex = 0;
		if(m_nBunkoLinkCount > 0) {
			if(step == 1) {
				m_nBunkoLinkIndex = m_nBunkoLinkCount - 1;
			}
			else if(step == 2) {
				if(m_nBunkoLinkAdr[0] != 0) {
					m_nBunkoLinkIndex = -1;
				}
			}
		}
	}
	/* マンガ 4.3フォーマット・ファイル読み込み
	 ********************************************************************/
	private boolean loadBunkoKoma43(boolean disposal) {
		// Same walk as loadBunkoKoma42, for the 4.3 layout, which begins with an internal version
		// byte. From version 6, sizes widen from 2 to 4 bytes and composite tile entries from 4 to
		// 6 bytes. The sound table is skipped record by record. Exceptions return false.
		boolean bOk = false;
		int nAdr = 0;
		int i = 0;
		int nRSize;

		try {
			releaseRSImgcash();   /* RSimage cash relese */

			/* ﾍｯﾀﾞ情報の取得
			 ****************************************************************************************************/
			int nver = BSLib.getByte(m_pbBunkobin, nAdr++);   /* マンガ内部圧縮バージョン */
			m_bk_swapXY = BSLib.getByte(m_pbBunkobin, nAdr++);
			if(isLeftBinding == null && m_bk_swapXY != 2) {
				isLeftBinding = m_bk_swapXY;
				if(m_face.isWideMode()) {
					isLeftBinding ^= 1;
				}
				turnImageTextGauge();
			}
			m_bk_rgbBack = BSLib.getByte(m_pbBunkobin, nAdr++);   /* 背景色 */
			m_bk_rgbBack |= BSLib.getByte(m_pbBunkobin, nAdr++) << 8;
			m_bk_rgbBack |= BSLib.getByte(m_pbBunkobin, nAdr++) << 16;

			//バージョン4.0未満では設定されないのでクリアさせる
			m_bk_effectNo = 0;
			m_bk_effectTime = 0;
			m_bk_bgmNo = 0;
			m_bk_soundNo = 0;
			m_bk_waitTime = 0;
			m_bk_eventNo = 0;
			m_bk_eventParam = 0;
			m_bk_frameListCnt = 0;
			m_bk_frameListOff = 0;

			if (m_face.checkFileVersionOver(4, 0)) {

				////マンガファイルバージョン 4.x
				/* ページ切り替え効果・BGM・SE・自動めくり・イベント・デジブック枠リスト(4byte*N) */
				nAdr = 7;
				m_bk_effectNo = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_effectTime = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_bgmNo = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_soundNo = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_waitTime = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_eventNo = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_eventParam = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_frameListCnt = BSLib.getByte(m_pbBunkobin, nAdr++);
				m_bk_frameListOff = nAdr;
				nAdr += (m_bk_frameListCnt * 4);
			}
			else {
				nAdr = 7;
			}

			/* 構成リソース部のスキップ
			 ****************************************************************************************************/
			if (nver < 6) {
				nRSize = BSLib.getUShort(m_pbBunkobin, nAdr);
				nAdr += 2;
			}
			else {
				nRSize = BSLib.getInt(m_pbBunkobin, nAdr);
				nAdr += 4;
			}

			if (0 < nRSize) {
				nAdr += nRSize;
				// The composite tile table has a 2-byte entry count. For example, 10 entries span
				// 40 bytes before version 6 and 60 bytes from version 6.
				int nDataCnt = BSLib.getUShort(m_pbBunkobin, nAdr);
				nAdr += 2;
				if (nver < 6) {
					nAdr += (nDataCnt * 4);
				}
				else {
					nAdr += (nDataCnt * 6);
				}
			}

			/* イメージ数(RAW RGB)を取得
			 ****************************************************************************************************/
			int nRscCnt = BSLib.getByte(m_pbBunkobin, nAdr++);

			/* RSimage cash initialize
			 ****************************************************************************************************/
			if (m_bk_swapXY == 2) {
				releaseRSImgcash();
				m_BSImage.m_imgRSImgcash = new Image[nRscCnt];
			}

			/* ＲＳイメージの取得＆展開
			 ****************************************************************************************************/
			for (i = 0; i < nRscCnt; i++) {
				// Image records here start with 4 position bytes, two signed 2-byte values read by
				// drawBunko43, before the size.
				nAdr += 4;
				if (nver < 6) {
					nRSize = BSLib.getUShort(m_pbBunkobin, nAdr);
					nAdr += 2;
				}
				else {
					nRSize = BSLib.getInt(m_pbBunkobin, nAdr);
					nAdr += 4;
				}

				if (m_BSImage.m_imgRSImgcash != null) {
					/* RAW RGB expand of a rsrc */
					m_BSImage.m_imgRSImgcash[i] = Image.createImage(m_pbBunkobin, nAdr, nRSize);
				}
				nAdr += nRSize;
			}

			/* ﾘﾝｸ情報の取得
			 ********************************************************************/
			m_nBunkoLinkCount = 0;
			int nLinkCnt = BSLib.getByte(m_pbBunkobin, nAdr++);
			if (nLinkCnt > 0) {
				if (m_nBunkoNo == 0) {
					m_nBunkoLinkAdr[m_nBunkoLinkCount++] = 0;
				}
				for (i = 0; i < nLinkCnt; i++) {
					m_nBunkoLinkAdr[m_nBunkoLinkCount++] = nAdr;
					int nBoxCnt = BSLib.getByte(m_pbBunkobin, nAdr++);
					nAdr += (nBoxCnt * 8) + 2;   /* データサイズ分スキップ */
				}
			}

			/* ﾕｰｻﾞｰ補助情報の取得
			 ********************************************************************/
			m_nBunkoStrCount = BSLib.getByte(m_pbBunkobin, nAdr++);
			for (i = 0; i < m_nBunkoStrCount; i++) {
				m_nBunkoStrAdr[i] = nAdr;
				nAdr += BSLib.getUShort(m_pbBunkobin, nAdr) + 2;
			}

			/* サウンドテーブル部の現在位置と数を確認
			 ********************************************************************/
			m_bk_sndtblCount = 0;
			m_bk_sndtblAdr = 0;
			// Each sound record is an int size followed by the data.
			m_bk_sndtblCount = BSLib.getByte(m_pbBunkobin, nAdr++);
			m_bk_sndtblAdr = nAdr;
			for (i = 0; i < m_bk_sndtblCount; i++) {
				nRSize = BSLib.getInt(m_pbBunkobin, nAdr);
				nAdr += 4;
				nAdr += nRSize;
			}

			/* デジブックのページングを実行
			 ****************************************************************************************************/
			m_bunkoRScrl.resetFcimgoff();
			m_nBunkoRScrlFrameNo = 0;
			if (disposal) {
				m_nBunkoRScrlFrameNo = m_bk_frameListCnt - 1;
				if (m_nBunkoRScrlFrameNo < 0) {
					m_nBunkoRScrlFrameNo = 0;
				}
			}
			m_bunkoRScrl.bunkoRScrlFramePos(m_bk_frameListCnt, m_nBunkoRScrlFrameNo);

			/* ﾌｧｲﾙﾛｰﾄﾞの成功
			 ********************************************************************/
			bOk = true;
		}
		catch (Exception e) {
			bOk = false;
		}

		return bOk;
	}

	/**
	 * 4.3 counterpart of loadBunkoChartbl42. It reads the face data by direct offset, skipping the
	 * section's 4-byte size. On smartphone faces, image sizes are 4 bytes and tile entries 6 bytes
	 * with a 1-byte x. Otherwise, sizes are 2 bytes and entries 5 bytes with a 2-byte x. The jump
	 * list and BGM are read with no version check.
	 */
	private boolean loadBunkoChartbl43() {
		boolean bOk = false;

		try {
			byte[] chartblBin =	m_face.getFaceBin();
			if(chartblBin == null) {
				return bOk;
			}

			int ncoffset = BSLib.getInt(chartblBin, 0);
			int tbloffset = ncoffset + 4 + 32;
			tbloffset = BSLib.getInt(chartblBin, tbloffset);
			if(tbloffset == 0) {
				return bOk;
			}

			int nInfo = BSLib.getInt(chartblBin, tbloffset + BUNKO_OFFTBL_INFO);
			m_nBunkoIllustCount = BSLib.getInt(chartblBin, nInfo + tbloffset + BUNKO_INFO_ILLUSTCNT);
			int nfbunkoOffset = BSLib.getInt(chartblBin, tbloffset + BUNKO_OFFTBL_CTBL);
			ncoffset = nfbunkoOffset + tbloffset + 4;    // +4 = サイズ部分をずらす

			int nColCnt= BSLib.getByte(chartblBin, ncoffset++);
			m_BSImage.m_chImg = new Image[nColCnt];

			int nSize = 0;
			byte[] tmpBin;
			for (int i = 0; i < nColCnt; i++) {
				if(m_face.isSmartphone()) {
					nSize = BSLib.getInt(chartblBin, ncoffset);
					ncoffset += 4;
				}
				else
				{
					nSize = BSLib.getUShort(chartblBin, ncoffset);
					ncoffset += 2;
				}
				try {
					m_BSImage.m_chImg[i] = Image.createImage(chartblBin, ncoffset, nSize);
				}
				catch(Exception e) {
					return bOk;
				}
				ncoffset += nSize;
			}

			int nDataCnt = BSLib.getUShort(chartblBin, ncoffset);
			ncoffset += 2;
			m_chX = new int[nDataCnt];
			m_chY = new int[nDataCnt];
			m_chW = new int[nDataCnt];
			m_chH = new int[nDataCnt];

			for(int i = 0; i < nDataCnt; ++i) {
				if(m_face.isSmartphone()) {
					m_chX[i] = BSLib.getByte(chartblBin, ncoffset++);
				}
				else {
					m_chX[i] = BSLib.getUShort(chartblBin, ncoffset);
					ncoffset += 2;
				}
				m_chY[i] = BSLib.getByte(chartblBin, ncoffset++);
				m_chW[i] = BSLib.getByte(chartblBin, ncoffset++);
				m_chH[i] = BSLib.getByte(chartblBin, ncoffset++);

				if(m_face.isSmartphone()) {
					//上位ビットを付加
					int wh = BSLib.getByte(chartblBin, ncoffset++);
					int hh = BSLib.getByte(chartblBin, ncoffset++);
					// The high nibble of wh becomes bits 8-11 of x and its low nibble bits 8-11 of
					// y; hh does the same for w and h. For example, wh 0x12 adds 0x100 to x and
					// 0x200 to y.
					m_chX[i] += ((short)(wh & 0xf0)) << 4;
					m_chY[i] += ((short)(wh & 0x0f)) << 8;
					m_chW[i] += ((short)(hh & 0xf0)) << 4;
					m_chH[i] += ((short)(hh & 0x0f)) << 8;
				}

			}

			m_nBunkoKomajumpList = null;
			m_nBunkoKomajumpListCount = 0;

			m_nBunkoKomajumpListCount = BSLib.getByte(chartblBin, ncoffset++);
			if (m_nBunkoKomajumpListCount > 0) {
				m_nBunkoKomajumpList = new int[m_nBunkoKomajumpListCount];
				for (int i = 0;  i < m_nBunkoKomajumpListCount; ++i) {
					m_nBunkoKomajumpList[i] = BSLib.getUShort(chartblBin, ncoffset);
					ncoffset += 2;
				}
			}

			//bgm取得を行う
			int noff = BSLib.getInt(chartblBin, tbloffset + BUNKO_OFFTBL40_BGM);
			m_nBunkoBgmCount = 0;
			if(noff != 0) {
				noff += tbloffset;
				m_nBunkoBgmCount = BSLib.getInt(chartblBin, noff);

				if(m_nBunkoBgmCount != 0) {
					int bgmoff = noff + 4; //cntをスキップ
					int bgmend = bgmoff;
					for(int i = 0; i < m_nBunkoBgmCount; ++i) {
						bgmend += BSLib.getInt(chartblBin, bgmend);
						bgmend += 4;
					}
					tmpBin = new byte[bgmend - bgmoff];
					System.arraycopy(chartblBin, bgmoff, tmpBin, 0, tmpBin.length);
					m_bunkoSnd.setBunkoBgm(tmpBin);
				}
			}

			/* image decodeが終わったのでこの辺でGC
			 ****************************************************************************************************/
			System.gc();

			/* chartbl読み込みの成功
			 ********************************************************************/
			bOk = true;
		}
		catch(Exception e) {
			bOk = false;
		}

		return bOk;
	}

	protected int getBunkoIllustCount() {
		return m_nBunkoIllustCount;
	}

	/**
	 * Sets the field to null after releasing, so the drawers decode images from the page bytes
	 * instead of the cache.
	 */
	private void releaseRSImgcash() {
		BSLib.releaseRSImgcash(m_BSImage.m_imgRSImgcash);
		m_BSImage.m_imgRSImgcash = null;
	}

	/**
	 * When this returns true, callers skip starting the page BGM.
	 */
	private boolean setupBunkoPageSE() {
		return m_bunkoSnd.setupBunkoPageSE(m_bk_sndtblAdr, m_bk_sndtblCount, m_pbBunkobin, m_bk_soundNo);
	}

	/**
	 * Used by the event helper with the current page's sound table.
	 */
	protected boolean setupBunkoSE(int no , int loop, boolean exfirst) {
		return m_bunkoSnd.setupBunkoSE(m_bk_sndtblAdr, m_bk_sndtblCount, no, loop, exfirst);
	}

	private void drawBunko(Graphics g, boolean bScroll) {
		if (m_fVT) {
			drawBunko43(g, bScroll);
		}
		else {
			drawBunko42(g, bScroll);
		}
	}

	/**
	 * Lets the helpers redraw the current page into the display buffer.
	 */
	protected void drawBunko() {
		drawBunko(m_BSImage.m_graDisp, false);
	}

	/* マンガ 4.2フォーマット・描画
	 ********************************************************************/
	private void drawBunko42(Graphics g, boolean bScroll) {
		// Redraws a 4.2 page into g. It fills the background, decodes the page's composite image
		// and tile table, places the embedded images, renders the character lines, and frames the
		// links. An exception ends drawing quietly, keeping whatever was already drawn.
		try {
			if (m_pbBunkobin != null) {
				/* bg初期色塗り
				 *****************************************************************************/
				BSLib.fillOffscr(null, g, m_bk_rgbBack, m_rcDisp, m_rcScrDisp, bScroll);

				/* タブフレームデータ部をスキップ
				 ****************************************************************************************************/
				int nAdr = 7;
				if (m_face.checkFileVersionOver(4, 0)) {
					// From version 4.0, the composite section follows the frame list whose count
					// is at byte 14; for example, 3 frames put it at 15 + 12 = 27.
					nAdr = BSLib.getByte(m_pbBunkobin, 14) * 4 + 15;
				}

				/* 構成リソースのロード
				 *****************************************************************************/
				int nRSize = (m_pbBunkobin[nAdr] & 0xff) * 256 + (m_pbBunkobin[nAdr + 1] & 0xff);   /* big endianで取得 */
				nAdr += 2;
				Image imgRS = null;
				int[] nX = null;
				int[] nY = null;
				int[] nW = null;
				int[] nH = null;
				if (0 < nRSize) {
					try {
						imgRS = Image.createImage(m_pbBunkobin, nAdr, nRSize);
					}
					catch (Exception e) {
						return;
					}
					nAdr += nRSize;
					// The 2-byte field is the table length in bytes, 4 bytes per entry. The
					// packing matches the shared tiles but has no 0x400 bit.
					int nTroff = ((m_pbBunkobin[nAdr] & 0xff) * 256 + (m_pbBunkobin[nAdr + 1] & 0xff)) / 4;   /* chartbl関連情報の取得 */
					nAdr += 2;
					nX = new int[nTroff];
					nY = new int[nTroff];
					nW = new int[nTroff];
					nH = new int[nTroff];

					for (int i = 0; i < nTroff; ++i) {
						nX[i] = m_pbBunkobin[nAdr++] & 0xff;
						nY[i] = m_pbBunkobin[nAdr++] & 0xff;
						nW[i] = m_pbBunkobin[nAdr++] & 0xff;
						nH[i] = m_pbBunkobin[nAdr++] & 0xff;

						if (nW[i] >= 128) {
							nX[i] |= 0x100;
							nW[i] -= 128;
						}
						if (nH[i] >= 128) {
							nX[i] |= 0x200;
							nH[i] -= 128;
						}
					}
				}
				/* 前景合成：本体に頭からキャラ配置
				 *****************************************************************************/
				BSLib.clipOffscr(g, 0, 0, m_rcDisp[2], m_rcDisp[3], m_rcDisp, m_rcScrDisp, m_rcRealDisp, bScroll);

				int[] rcSrc = new int[4];
				int[] rcDst = new int[4];
				int[] rcJoin = new int[4];
				BSLib.setRECT(rcSrc, 0, 0, m_rcDisp[2], m_rcDisp[3]);

				int nRscCnt = m_pbBunkobin[nAdr++] & 0xff;
				for (int k = 0; k < nRscCnt; k++) {
					int nx = m_pbBunkobin[nAdr++] & 0xff;
					int ny = m_pbBunkobin[nAdr++] & 0xff;

					// From version 4.0, scrolling pages store image positions in units of 8
					// pixels.
					if (m_face.checkFileVersionOver(4, 0) && m_bk_swapXY == 2) {   /* RS */
						nx *= 8;
						ny *= 8;
					}

					nRSize = (m_pbBunkobin[nAdr] & 0xff) * 256 + (m_pbBunkobin[nAdr + 1] & 0xff);   /* big endianで取得 */
					nAdr += 2;

					int[] fcimgoff = new int[2];
					m_bunkoRScrl.getFcimgoff(fcimgoff); /* デジブック用 */

					// Positions are shifted by the scroll helper's current offset, so a scrolling
					// page shows the current frame's region.
					nx = nx - fcimgoff[0];
					ny = ny - fcimgoff[1];
					if (m_BSImage.m_imgRSImgcash == null) {
						Image imgCh;
						try {
							imgCh = Image.createImage(m_pbBunkobin, nAdr, nRSize);
						}
						catch (Exception e) {
							System.gc();
							return;
						}

						nAdr = nAdr + nRSize;
						BSLib.setRECT(rcDst, nx, ny, imgCh.getWidth(), imgCh.getHeight());
						// Only the overlap with the page rectangle is drawn. rcJoin minus rcDst
						// gives the source position inside the image.
						if (BSLib.intersectRect(rcJoin, rcSrc, rcDst)) {
							g.drawRegion(imgCh, rcJoin[0] - rcDst[0], rcJoin[1] - rcDst[1], rcJoin[2], rcJoin[3], 0, rcJoin[0], rcJoin[1], Graphics.TOP | Graphics.LEFT);
						}
						imgCh.recycle();
					}
					else {
						nAdr = nAdr + nRSize;
						BSLib.setRECT(rcDst, nx, ny, m_BSImage.m_imgRSImgcash[k].getWidth(), m_BSImage.m_imgRSImgcash[k].getHeight());
						if (BSLib.intersectRect(rcJoin, rcSrc, rcDst)) {
							g.drawRegion(m_BSImage.m_imgRSImgcash[k], rcJoin[0] - rcDst[0], rcJoin[1] - rcDst[1], rcJoin[2], rcJoin[3], 0, rcJoin[0], rcJoin[1], Graphics.TOP | Graphics.LEFT);
						}
					}
				}
				/* 前景実描画：本体に頭からキャラ配置
				 *****************************************************************************/
				int nLineCnt = m_pbBunkobin[nAdr++] & 0xff;
				for (int k = 0; k < nLineCnt; k++) {
					int nStepPos = m_pbBunkobin[nAdr++] & 0xff;
					int nBasePos = m_pbBunkobin[nAdr++] & 0xff;
					int nChCnt = m_pbBunkobin[nAdr++] & 0xff;

					for (int j = 0; j < nChCnt; j++) {
						// The top 10 bits are the character number, followed by 3-bit x and y
						// offsets. When both offsets are 7, two bytes follow: bit 7 of the first
						// adds 1024 and its low 7 bits give x, and the second gives y. For
						// example, 0x0052 is character 1 with offsets 2 and 2.
						int nCmd = ((m_pbBunkobin[nAdr] & 0xff) * 256) + (m_pbBunkobin[nAdr + 1] & 0xff);
						nAdr += 2;
						int nchno = nCmd >> 6;
						int noffX = (nCmd >> 3) & 0x07;
						int noffY = nCmd & 0x07;

						if (noffX == 7 && noffY == 7) {
							//拡張データ
							int nex = m_pbBunkobin[nAdr++] & 0xff;
							noffY = m_pbBunkobin[nAdr++] & 0xff;
							if (nex >= 128) {
								nchno += 1024;
							}
							noffX = nex % 128;
						}

						/* 出力すべき座標の算出 */
						int nkoutY = noffY - 2;
						int srcX;
						int srcY;
						int w;
						int h;
						Image imgCh;

						// Numbers below the shared table's size use the face tiles. Their x also
						// picks the tile image in 240-pixel columns: x 272 gives image 1 at x 32.
						// Higher numbers index the page's own table into its composite image.
						if (nchno < m_chX.length) {
							/* キャラOFFSET,情報,表示サイズ */
							srcX = m_chX[nchno];
							srcY = m_chY[nchno];
							w = m_chW[nchno];
							h = m_chH[nchno];

							imgCh = m_BSImage.m_chImg[srcX / 240];
							srcX = srcX % 240;
						}
						else {
							int idx = nchno - m_chX.length;
							srcX = nX[idx];
							srcY = nY[idx];
							w = nW[idx];
							h = nH[idx];
							imgCh = imgRS;
						}

						/* 描画前にクリップ画面を再設定する */
						/* 本体画像を描画する */
						if (m_bk_swapXY == 0) {
							BSLib.clipOffscr(g, nBasePos + noffX, nStepPos + nkoutY, w, h, m_rcDisp, m_rcScrDisp, m_rcRealDisp, bScroll);
							g.drawImage(imgCh, nBasePos + noffX - srcX, nStepPos + nkoutY - srcY, Graphics.LEFT | Graphics.TOP);
						}
						else {
							BSLib.clipOffscr(g, nStepPos + nkoutY, nBasePos + noffX, h, w, m_rcDisp, m_rcScrDisp, m_rcRealDisp, bScroll);
							g.drawImage(imgCh, nStepPos + nkoutY - srcX, nBasePos + noffX - srcY, Graphics.LEFT | Graphics.TOP);
						}

						nStepPos = nStepPos + nkoutY + h;
					}
				}/* 前景合成ループの終了 */
				/* 本体パーツクリア */
				BSLib.clipOffscr(g, null, m_rcDisp, m_rcScrDisp, m_rcRealDisp, bScroll);

				// ﾘｿｰｽ解放
				if (imgRS != null) {
					try {
						imgRS.getBitmap().recycle();
					}
					catch (Exception e) {
					}
				}

				/* ﾊｲﾊﾟｰﾘﾝｸ枠描画
				 ********************************************************************/
				drawBunkoHyperlinkBox(g, bScroll);
			}
		}
		catch (Exception e) {
		}
	}

	/* マンガ 4.3フォーマット・描画
	 ********************************************************************/
	private void drawBunko43(Graphics g, boolean bScroll) {
		// Renders a 4.3 page into the reusable off-screen m_imgOff, then copies it to g, zoomed
		// when the zoom kind is 3. Characters come from a command stream that follows the link,
		// string and sound sections, which are skipped here to reach it. An exception ends drawing
		// quietly.
		try {
			if (m_pbBunkobin != null) {
				int[] zoomRc = new int[4];

				if (BSLib.isZoom(m_nScale) == 3) {
					BSLib.zoomScrtoDisp(zoomRc, m_rcDisp, m_nScale, 3);
				}
				else {
					BSLib.copyRECT(zoomRc, m_rcDisp); //ズーム開始前の状態
				}

				/* 可変サイズのオフスクのセットアップ
				 *****************************************************************************/
				if (m_BSImage.m_imgOff == null || m_BSImage.m_graOff == null) {
					// Created only when missing, so its size comes from the zoom state at the
					// moment it was created.
					m_BSImage.m_imgOff = Image.createImage(zoomRc[2], zoomRc[3]);
					m_BSImage.m_graOff = m_BSImage.m_imgOff.getGraphics();
				}

				/* bg初期色塗り
				 *****************************************************************************/
				BSLib.fillOffscr(null, g, m_bk_rgbBack, m_rcDisp, m_rcScrDisp, bScroll);
				BSLib.fillOffscr(null, m_BSImage.m_graOff, m_bk_rgbBack, zoomRc, zoomRc, bScroll);

				/* ﾍｯﾀﾞ情報の取得
				 *****************************************************************************/
				int nver = BSLib.getByte(m_pbBunkobin, 0);
				int position = BSLib.getByte(m_pbBunkobin, 14) * 4 + 15;

				/* 構成リソースのロード
				 *****************************************************************************/
				int nRSize;
				if (nver < 6) {
					nRSize = BSLib.getUShort(m_pbBunkobin, position);
					position += 2;
				}
				else {
					nRSize = BSLib.getInt(m_pbBunkobin, position);
					position += 4;
				}

				Image imgRS = null;
				int[] nX = null;
				int[] nY = null;
				int[] nW = null;
				int[] nH = null;
				if (0 < nRSize) {
					try {
						imgRS = Image.createImage(m_pbBunkobin, position, nRSize);
					}
					catch (Exception e) {
						return;
					}

					position += nRSize;

					int nDataCnt = BSLib.getUShort(m_pbBunkobin, position);
					position += 2;

					nX = new int[nDataCnt];
					nY = new int[nDataCnt];
					nW = new int[nDataCnt];
					nH = new int[nDataCnt];

					for (int i = 0; i < nDataCnt; ++i) {
						nX[i] = BSLib.getByte(m_pbBunkobin, position++);
						nY[i] = BSLib.getByte(m_pbBunkobin, position++);
						nW[i] = BSLib.getByte(m_pbBunkobin, position++);
						nH[i] = BSLib.getByte(m_pbBunkobin, position++);
						if (nver >= 6) {
							//上位ビットを付加
							int wh = BSLib.getByte(m_pbBunkobin, position++);
							int hh = BSLib.getByte(m_pbBunkobin, position++);
							nX[i] += ((short)(wh & 0xf0)) << 4;
							nY[i] += ((short)(wh & 0x0f)) << 8;
							nW[i] += ((short)(hh & 0xf0)) << 4;
							nH[i] += ((short)(hh & 0x0f)) << 8;
						}
					}
				}
				/* 前景合成：本体に頭からキャラ配置
				 *****************************************************************************/
				int[] rcSrc = new int[4];
				int[] rcDst = new int[4];
				int[] rcJoin = new int[4];
				BSLib.setRECT(rcSrc, 0, 0, zoomRc[2], zoomRc[3]);
				BSLib.clipOffscr(m_BSImage.m_graOff, rcSrc, zoomRc, m_rcScrDisp, m_rcRealDisp, bScroll);

				int nRscCnt = BSLib.getByte(m_pbBunkobin, position);
				int[] fcimgoff = new int[2];
				position++;
				for (int k = 0; k < nRscCnt; k++) {
					// Image positions are signed 16-bit values, so an image may start left of or
					// above the page.
					int x = BSLib.getShort(m_pbBunkobin, position);
					position += 2;
					int y = BSLib.getShort(m_pbBunkobin, position);
					position += 2;

					int drawSize;
					if (nver < 6) {
						drawSize = BSLib.getUShort(m_pbBunkobin, position);
						position += 2;
					}
					else {
						drawSize = BSLib.getInt(m_pbBunkobin, position);
						position += 4;
					}

					m_bunkoRScrl.getFcimgoff(fcimgoff); /* デジブック用 */

					int nx = x + 0 - fcimgoff[0];
					int ny = y + 0 - fcimgoff[1];
					if (m_BSImage.m_imgRSImgcash == null) {
						Image imgCh;
						try {
							imgCh = Image.createImage(m_pbBunkobin, position, drawSize);
						}
						catch (Exception e) {
							return;
						}

						position += drawSize;
						BSLib.setRECT(rcDst, nx, ny, imgCh.getWidth(), imgCh.getHeight());
						if (BSLib.intersectRect(rcJoin, rcSrc, rcDst)) {
							m_BSImage.m_graOff.drawRegion(imgCh, rcJoin[0] - rcDst[0], rcJoin[1] - rcDst[1], rcJoin[2], rcJoin[3], 0, rcJoin[0], rcJoin[1], Graphics.TOP | Graphics.LEFT);
						}
						imgCh.recycle();
					}
					else {
						position += drawSize;
						BSLib.setRECT(rcDst, nx, ny, m_BSImage.m_imgRSImgcash[k].getWidth(), m_BSImage.m_imgRSImgcash[k].getHeight());
						if (BSLib.intersectRect(rcJoin, rcSrc, rcDst)) {
							m_BSImage.m_graOff.drawRegion(m_BSImage.m_imgRSImgcash[k], rcJoin[0] - rcDst[0], rcJoin[1] - rcDst[1], rcJoin[2], rcJoin[3], 0, rcJoin[0], rcJoin[1], Graphics.TOP | Graphics.LEFT);
						}
					}
				}

				/* ﾘﾝｸ情報のスキップ
				 ********************************************************************/
				int nLinkCnt = BSLib.getByte(m_pbBunkobin, position++);
				if (nLinkCnt > 0) {
					for (int i = 0; i < nLinkCnt; i++) {
						int nBoxCnt = BSLib.getByte(m_pbBunkobin, position++);
						position += (nBoxCnt * 8) + 2;   /* データサイズ分スキップ */
					}
				}

				/* ﾕｰｻﾞｰ補助情報のスキップ
				 ********************************************************************/
				int nStrCnt = BSLib.getByte(m_pbBunkobin, position++);
				for (int i = 0; i < nStrCnt; i++) {
					position += BSLib.getUShort(m_pbBunkobin, position) + 2;
				}

				/* サウンドテーブル部のスキップ
				 ********************************************************************/
				int nSndCnt = BSLib.getByte(m_pbBunkobin, position++);
				for (int i = 0; i < nSndCnt; i++) {
					int nSndSize = BSLib.getInt(m_pbBunkobin, position);
					position += 4;
					position += nSndSize;
				}

				/* 前景実描画：本体に頭からキャラ配置
				 *****************************************************************************/
				int nDrawX;
				int nDrawY;
				// Start of the pen. In normal mode, layout 0 starts at the tile-frame width; in
				// wide mode, it starts at the tile-frame height. Other layouts start at the
				// origin.
				if (m_face.isWideMode()) {
					if (m_bk_swapXY == 0) {
						nDrawX = 0;
						nDrawY = m_face.getClipFrameH();
					}
					else {
						nDrawX = 0;
						nDrawY = 0;
					}
				}
				else {
					if (m_bk_swapXY == 0) {
						nDrawX = m_face.getClipFrameW();
						nDrawY = 0;
					}
					else {
						nDrawX = 0;
						nDrawY = 0;
					}
				}

				while (true) {
					int nCmd = BSLib.getUShort(m_pbBunkobin, position);
					position += 2;

					// 0xffff ends the stream. It is tested before the switch because its top bits
					// also match 0xc000.
					if (nCmd == 0xffff) {
						break;
					}
					// The top two bits select the command. 0x0000 moves absolutely and 0x4000
					// moves relatively, neither drawing. 0x8000 moves by the following byte and
					// draws. 0xc000 draws at the pen. For a draw, the low 14 bits name the
					// resource.
					switch (nCmd & 0xc000) {
					case 0x0000:
						//絶対位置への移動
						nDrawX = nCmd & 0x7ff;
						nDrawY = ((nCmd & 0x3800) >> 3) | BSLib.getByte(m_pbBunkobin, position);
						position++;
						continue;
					case 0x4000:
						{
							//相対位置への移動
							int dx = (nCmd & 0x3f80) >> 7;
							if ((dx & 0x40) != 0) {
								dx -= 0x80;
							}
							nDrawX += dx;

							int dy = nCmd & 0x007f;
							if ((dy & 0x40) != 0) {
								dy -= 0x80;
							}
							nDrawY += dy;
							continue;
						}
					case 0x8000:
						{
							//相対位置へ移動して描画
							int nOff = BSLib.getByte(m_pbBunkobin, position);
							position++;

							// Two signed 4-bit deltas from one byte, x in the high nibble; for
							// example, 0xF2 moves -1 in x and 2 in y.
							int dx = (nOff & 0xf0) >> 4;
							if ((dx & 0x08) != 0) {
								dx -= 0x10;
							}
							nDrawX += dx;

							int dy = nOff & 0x0f;
							if ((dy & 0x08) != 0) {
								dy -= 0x10;
							}
							nDrawY += dy;
							break;
						}
					case 0xc000:
						break;
					default:
						continue;
					}
					int rsrcId = nCmd & 0x3fff;
					int srcX;
					int srcY;
					int w;
					int h;
					Image imgCh;

					// Resources below the shared table's size use the face tiles, split into
					// images of tile-frame width. The rest index the page's table into imgRS.
					if (rsrcId < m_chX.length) {
						/* キャラOFFSET,情報,表示サイズ */
						srcX = m_chX[rsrcId];
						srcY = m_chY[rsrcId];
						w = m_chW[rsrcId];
						h = m_chH[rsrcId];

						imgCh = m_BSImage.m_chImg[srcX / m_face.getClipFrameW()];
						srcX = srcX % m_face.getClipFrameW();
					}
					else {
						int idx = rsrcId - m_chX.length;
						srcX = nX[idx];
						srcY = nY[idx];
						w = nW[idx];
						h = nH[idx];

						imgCh = imgRS;
					}

					/* 描画前にクリップ画面を再設定する */
					/* 本体画像を描画する */
					BSLib.clipOffscr(m_BSImage.m_graOff, nDrawX, nDrawY, w, h, zoomRc, m_rcScrDisp, m_rcRealDisp, bScroll);
					m_BSImage.m_graOff.drawImage(imgCh, nDrawX - srcX + 0, nDrawY - srcY + 0, Graphics.LEFT | Graphics.TOP);

					// Moves the pen past the drawn tile. In layout 0 it moves by the tile's
					// height, down in normal mode and up in wide mode. Other layouts move right by
					// the width.
					if (m_face.isWideMode()) {
						if (m_bk_swapXY == 0) {
							nDrawY -= h;
						}
						else {
							nDrawX += w;
						}
					}
					else {
						if (m_bk_swapXY == 0) {
							nDrawY += h;
						}
						else {
							nDrawX += w;
						}
					}
				}/* 前景合成ループの終了 */
				/* 本体パーツクリア */
				BSLib.clipOffscr(m_BSImage.m_graOff, null, zoomRc, m_rcScrDisp, m_rcRealDisp, bScroll);

				// ﾘｿｰｽ解放
				if (imgRS != null) {
					imgRS.recycle();
				}

				// Zoom kind 3 scales the zoomed region into the page area. Otherwise the buffer is
				// copied unscaled to the screen area.
				if (BSLib.isZoom(m_nScale) == 3) {   /* 部分表示拡大 */
					boolean sc = m_canvas.isScroll();
					BSLib.copyWide(g, m_BSImage.m_imgOff, null, zoomRc, m_rcDisp, m_nScale, sc);
				}
				else {   /* 通常 */
					BSLib.copyOffscr(null, m_BSImage.m_imgOff, null, g, zoomRc, m_rcScrDisp, bScroll);
				}

				/* ﾊｲﾊﾟｰﾘﾝｸ枠描画
				 ********************************************************************/
				drawBunkoHyperlinkBox(g, bScroll);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Frames the selected link's boxes. When that entry is a real link rather than the sentinel,
	 * it also fills the boxes of every link. With no valid selection, nothing is drawn.
	 */
	private void drawBunkoHyperlinkBox(Graphics g, boolean bScroll) {
		int i;

		try {
			if (m_nBunkoLinkIndex >= 0 && m_nBunkoLinkIndex < m_nBunkoLinkCount) {

				if (drawBunkoHyperlinkRect(g, bScroll)) {
					for (i = 0; i < m_nBunkoLinkCount; ++i) {
						drawBunkoHyperlinkFill(i, g, bScroll);
					}
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Returns false for the sentinel, so no fills follow. Boxes with zero or negative width or
	 * height are skipped.
	 */
	private boolean drawBunkoHyperlinkRect(Graphics g, boolean bScroll) {
		int nAdr = 0;
		int nstep = 0;
		int i = 0;
		boolean bOk = true;
		int[] rc;
		nAdr = m_nBunkoLinkAdr[m_nBunkoLinkIndex];

		if (nAdr == 0) {
			bOk = false;
		}
		else {
			rc = new int[4];
			nstep = BSLib.getByte(m_pbBunkobin, nAdr);
			nAdr++;

			for (i = 0; i < nstep; i++) {
				getBunkoHyperlinkBox(rc, nAdr);
				if (rc[2] > 0 && rc[3] > 0) {
					BSLib.frameOffscr(rc, g, 255, m_rcDisp, m_rcScrDisp, bScroll);
				}
				nAdr = nAdr + 8;
			}
		}

		return bOk;
	}

	/**
	 * Fills every box of one link record in the fixed fill colour; the sentinel is skipped.
	 */
	private void drawBunkoHyperlinkFill(int index, Graphics g, boolean bScroll) {
		int nAdr = 0;
		int nstep = 0;
		int i = 0;
		int j = 0;
		final int fillColor = 0x330000ff;
		int[] rc;

		nAdr = m_nBunkoLinkAdr[index];

		if (nAdr != 0) {
			rc = new int[4];
			nstep = BSLib.getByte(m_pbBunkobin, nAdr);

			for (i = 0, j = nAdr + 1; i < nstep; i++) {
				getBunkoHyperlinkBox(rc, j);
				if (rc[2] > 0 && rc[3] > 0) {
					BSLib.fillOffscr(rc, g, fillColor, m_rcDisp, m_rcScrDisp, bScroll);
				}
				j = j + 8;
			}
		}
	}

	/**
	 * Reads four signed 2-byte values (x, y, w, h) with the reader that matches the file layout,
	 * then converts them in place to zoomed coordinates. Errors are only logged and may leave rc
	 * partly filled.
	 */
	private void getBunkoHyperlinkBox(int[] rc, int nOff) {
		try {
			if (m_fVT) {
				rc[0] = BSLib.getShort(m_pbBunkobin, nOff);
				rc[1] = BSLib.getShort(m_pbBunkobin, nOff + 2);
				rc[2] = BSLib.getShort(m_pbBunkobin, nOff + 4);
				rc[3] = BSLib.getShort(m_pbBunkobin, nOff + 6);
			}
			else {
				rc[0] = BSLib.getShortR(m_pbBunkobin, nOff);
				rc[1] = BSLib.getShortR(m_pbBunkobin, nOff + 2);
				rc[2] = BSLib.getShortR(m_pbBunkobin, nOff + 4);
				rc[3] = BSLib.getShortR(m_pbBunkobin, nOff + 6);
			}

			/* ﾊｲﾊﾟｰﾘﾝｸを部分拡大サイズに変換 */
			BSLib.zoomRECT(rc, rc, m_nScale, 3);
		}
		catch (Exception e) {
			DebugLog.debug("getBunkoHyperlinkBox", "m_pbBunkobin=" + ((m_pbBunkobin != null) ? true : false) + ", nOff=" + nOff);
		}
	}

	/**
	 * Draws a position marker and a line along the bottom edge, or along the right edge in wide
	 * mode; scrolling pages get neither. The marker moves in proportion to m_nBunkoNo over
	 * getFileMax()-1 and runs from the far end in layout 0. For example, with 11 files and width
	 * 480, file 2 gives pos 96, so x 384 in layout 0 and 96 otherwise.
	 */
	private void drawBunkoGauge(Graphics g, boolean bScroll) {
		// スクロール可能なものには何も表示しない
		if (m_bk_swapXY != 2) {
			int nPageNo = m_nBunkoNo;
			int nPageMax = m_face.getFileMax() - 1;
			// A single file would make the divisor zero, so it is set to 1; the marker then stays
			// at file 0's position.
			if ((nPageMax) == 0) {
				nPageMax = 1;
			}
			int nScale = m_nScale;
			int[] rect = new int[4];
			int[] rcAtchedSrc = new int[4];
			int gaugeX;
			int gaugeY;
			int anchor;
			int lineX1;
			int lineY1;
			int lineX2;
			int lineY2;

			BSLib.zoomRECT(rect, m_rcDisp, nScale, 2);
			BSLib.copyRECT(rcAtchedSrc, m_rcScrDisp);

			if (!m_face.isWideMode()) {
				int pos = (nPageNo * rect[2]) / nPageMax;
				if (m_bk_swapXY == 0) {
					gaugeX = rect[2] - pos;   /* 逆送り */
				}
				else {
					gaugeX = pos;
				}
				gaugeY = rect[3];
				lineX1 = 0;
				lineY1 = rcAtchedSrc[3];
				lineX2 = rcAtchedSrc[2];
				lineY2 = rcAtchedSrc[3];
				anchor = 33;
			}
			else {
				int pos = (nPageNo * rect[3]) / nPageMax;
				if (m_bk_swapXY == 0) {
					gaugeY = rect[3] - pos;   /* 逆送り */
				}
				else {
					gaugeY = pos;
				}
				gaugeX = rect[2];
				lineX1 = rcAtchedSrc[2];
				lineY1 = 0;
				lineX2 = rcAtchedSrc[2];
				lineY2 = rcAtchedSrc[3];
				anchor = 18;
			}
			int resNo = ResImage.TXT_GAUGE.ordinal();
			int resSet = 0;
			// In wide mode, uses the rotated image in slot 1 once turnImageTextGauge has created
			// it.
			if(m_face.isWideMode() && m_BSImage.m_resImg[1][resNo] != null) {
				resSet = 1;
			}
			BSLib.putResImage(g, m_BSImage.m_resImg[resSet][resNo], gaugeX, gaugeY, anchor, rcAtchedSrc[0], rcAtchedSrc[1], bScroll);
			BSLib.lineOffscr(lineX1, lineY1, lineX2, lineY2, g, BK_GAUGE_COL, rcAtchedSrc[0], rcAtchedSrc[1], bScroll);
		}
	}

	/**
	 * Starts a turn effect only on non-scrolling pages, when moving forward with a non-zero effect
	 * number and a positive time. Otherwise effect 0 is passed and nothing starts. A true result
	 * means the caller must neither draw nor arm events, because bunkoTransition does both when
	 * the effect ends.
	 */
	private boolean setupBunkoTurnover(boolean disposal, int step) {
		boolean bOk = false;
		int nEffectNo = 0;
		int nTime = 0;

		if(m_bk_swapXY != 2) {/* RS以外は処理 */
			if (!disposal && m_bk_effectNo != 0 && m_bk_effectTime > 0) {
				nEffectNo = m_bk_effectNo;
				nTime = m_bk_effectTime;
			}
			/* マンガ戻り時は効果なし */
			if (setupBunkoTransition(m_BSImage.m_graDisp, nEffectNo, nTime, step) == true) {
				bOk = true;
			}
		}
		return bOk;
	}

	/**
	 * Copies the current display into the back buffer and draws the new page into the fore buffer
	 * before setupKomaTrans runs between them. The step is stored for the link selection applied
	 * at the end.
	 */
	private boolean setupBunkoTransition(Graphics g, int nEffectNo, int nTime, int step) {
		m_fBunkoTrs = false;

		if (nEffectNo != 0) {
			/* 背景画像の処理  */
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBack, m_rcDisp, m_rcScrDisp, false);
			/* 前景画像の描画 */
			drawBunko(m_BSImage.m_graFore, false);
			m_fBunkoTrs = m_bunkoTrans.setupKomaTrans(g, 0, nEffectNo, nTime, 0, this.m_bk_rgbBack);
		}

		if (m_fBunkoTrs) {   /* めくり効果アニメーション開始時 */
			m_nBunkoTransEndHyplink = step;
		}

		return m_fBunkoTrs;
	}

	/**
	 * Advances a running effect by one frame and returns true while komaTrans reports work. On the
	 * frame where isKomaTrs becomes false, it applies the stored link step, draws the final page
	 * and arms the page event, with touch off in between.
	 */
	private boolean bunkoTransition() {
		boolean isProc = true;

		//コマの切り替えを実施する
		if(m_bunkoTrans.komaTrans(m_BSImage.m_graDisp)) {
			if(!m_bunkoTrans.isKomaTrs()) {
				//描画中はタッチを無効化する
				m_Touch.setTouchEventEnable(false);
				/* コマのめくり効果終了 */
				setBunkoHyplinkIndex(m_nBunkoTransEndHyplink);
				drawBunko(m_BSImage.m_graDisp, false);
				m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
				m_Touch.setTouchEventEnable(true);
			}
			setUpdate(true);
		}
		else {
			isProc = false;
		}

		return isProc;
	}

	public void saveBookmark(int nCmtNo, boolean bWrite) {
		m_bmk.saveBunkoBookmark(m_nBunkoNo, nCmtNo, bWrite);
	}

	public BookmarkDetail createBunkoSaveBookmarkDetail() {
		return m_bmk.createSaveBunkoBookmarkDetail(m_nBunkoNo);
	}

	/**
	 * Returns 0 while a page event is active, and 20 during a transition or on a page without
	 * links. With no selection, or the sentinel selected, any tap advances and returns 0.
	 * Otherwise each link's boxes are clipped to the page, zoomed, and hit-tested in order. The
	 * first hit selects that link, redraws and returns 23; a miss returns 20.
	 */
	public int touchReleasedBunkoTap(Coordinate tc) {
		int vkeycode = 0;
		int[] spRc;
		int[] rcScrn;

		if (!m_bunkoEvt.isEvent()) {
			if (m_bunkoTrans.isKomaTrs()) {
				vkeycode = 20;
			}
			else {
				if (m_nBunkoLinkCount > 0) {
					if (m_nBunkoLinkIndex < 0) {
						//弾く領域がないのでいつでも飛べる
						bunkoNextstep(false);
						repaint();
						return vkeycode;
					}
					if (m_nBunkoLinkIndex >= 0 && m_nBunkoLinkIndex < m_nBunkoLinkCount) {
						if (m_nBunkoLinkAdr[m_nBunkoLinkIndex] == 0) {
							//次へ飛ばないエリアがない
							bunkoNextstep(false);
							repaint();
							return vkeycode;
						}
						spRc = new int[4];
						int waku = 0;
						BSLib.setRECT(spRc, 0, 0, m_rcDisp[2], m_rcDisp[3]);
						//リンクをタッチしたかどうか
						for (waku = 0; waku < m_nBunkoLinkCount; waku++) {
							int nadr = m_nBunkoLinkAdr[waku];
							if (nadr != 0) {
								rcScrn = new int[4];
								int alen = BSLib.getByte(m_pbBunkobin, nadr);
								nadr++;

								for (int i = 0; i < alen; ++i) {
									getBunkoHyperlinkBox(rcScrn, nadr);
									if (rcScrn[2] > 0 && rcScrn[3] > 0) {
										if (BSLib.intersectRect(rcScrn, spRc, rcScrn)) {
											BSLib.zoomRECT(rcScrn, rcScrn, m_nScale, 2);
											if (tc.isInsideRect(rcScrn, m_rcScrDisp)) {
												//タッチ範囲にリンクを発見
												m_nBunkoLinkIndex = waku - 1;
												bunkoNextstep(false);
												repaint();
												return 23;
											}
										}
									}
									nadr = nadr + 8;
								}
							}
						}
					}
				}
				vkeycode = 20;
			}
		}
		return vkeycode;
	}

	/**
	 * Has no effect outside a running viewer, because the scroll helper exists only between setup
	 * and exit.
	 */
	public void setRScrlScrollMillis(long milli){
		if (m_bunkoRScrl!=null){//マンガ起動中のみ
			m_bunkoRScrl.setRScrlScrollMillis(milli);
		}
	}

	private void repaint() {
		m_canvas.repaint();
	}

	private boolean isProcLoop(int index) {
		return m_canvas.isProcLoop(index);
	}

	private void setProcLoop(int index, boolean on) {
		m_canvas.setProcLoop(index, on);
	}

	private int getProcSP() {
		return m_canvas.getProcSP();
	}

	private void setUpdate(boolean update) {
		m_canvas.setUpdate(update);
	}

	private boolean isUpdate() {
		return m_canvas.isUpdate();
	}

	private void resetKeyCode() {
		m_canvas.resetKeyCode();
	}

	/**
	 * Returns the first jump-list entry as a page. It returns 0 when there is no list, or when the
	 * entry is 65535, not above 0, or not below getFileMax().
	 */
	public int getBunkoJumpPage() {
		int jumppage = 0;

		if (m_nBunkoKomajumpList != null) {
			jumppage = m_nBunkoKomajumpList[0];
			if (jumppage == 65535 || jumppage >= m_face.getFileMax() || jumppage <= 0) {
				jumppage = 0;
			}
		}

		return jumppage;
	}

	/**
	 * In wide mode, creates the gauge image rotated by 270 degrees into slot 1 once and reuses it
	 * afterwards. Nothing happens when the master's chkFormFirstEnd(4) holds.
	 */
	private void turnImageTextGauge() {
		if((m_master != null) && (m_master.chkFormFirstEnd(4) == true)) {
			return;
		}

		if(m_face.isWideMode()) {
			// テキストゲージ画像を回転させて用意する
			int resNo = ResImage.TXT_GAUGE.ordinal();
			if(m_BSImage.m_resImg[1][resNo] == null) {
				Image img = Image.createImage(m_BSImage.m_resImg[0][resNo], 270f);
				m_BSImage.m_resImg[1][resNo] = img;
			}
		}
	}

	public int getBunkoNo(){
		return m_nBunkoNo;
	}
	protected int getSwapXY(){
		return m_bk_swapXY;
	}

	/**
	 * Returns false until a non-scrolling page has set the binding.
	 */
	public boolean isLeftBinding() {
		return isLeftBinding != null && isLeftBinding.intValue() != 0;
	}

	protected int getFrameListOff() {
		return m_bk_frameListOff;
	}
}
