package jp.co.telteno.android.bsreader.rscrl;

import java.util.concurrent.TimeUnit;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreaderfors.BSCanvas;
import jp.co.ixvano.ebook.util.DebugLog;

public class BSRScrl implements BSDef {

	// ========================================
	// Attributes ============================
	// ========================================
	private AbstractBSCanvas	m_canvas;
	private AbstractBSViewer	m_parent;
	private BSError		m_error;
	private BSFace		m_face;
	private BSComposite	m_master;
	private AbstractBSDL		m_dl;
	private AbstractBSAsync		m_async;
	private BSCanvasImage m_BSImage;
	private BSTouch m_Touch;
	private BSBookmark m_bmk;
	private BSMedia		m_media;
	private RscrlExtentionData m_rscrlExtensionData;
	private ExtentionPage m_rscrlExtentionPage;

	public BSRScrlZoom		m_rscrlZoom;
	public BSRScrlImageCash	m_rscrlImgCash;

	private int					m_nPageNo;				// ページNO
	protected int m_nFrameMax;

	/**
	 * Current double-buffer bank, always 0 or 1; the other bank is 1 - m_nRScrlBank, and a flip
	 * toggles it with XOR 1.
	 */
	private int m_nRScrlBank;
	private int[] m_rcRealDisp;
	private int[] m_rcScrDisp;
	private int[] m_rcDisp;
	private int[] m_rcZoomDisp;

	private byte[] m_pbPage;

	private int m_nBlkSize;

	public boolean[] m_fEnableOffscr;			// オフスクリーン有効・無効フラグ

	private int[][] m_ptPageOff;				// ページオフセット
	private int[][] m_ptDispOff;				// 表示位置
	private int[] m_nFrameNo;
	private int[] m_rcFrameAll;

	private byte[] m_bRenderPri;
	private byte[] m_bRenderFlg;

	private int m_nBlkOff;							// 開始ブロック番号

	// バルーン関連
	private byte[] m_bBalloonList;				//  m_bBalloonList(BSBalloon詳細)
	private byte[] m_bBalloonAtr;					//  m_bBalloonList(BSBalloon属性)
	private byte[] m_bBalloonParam;					//  m_bBalloonList(BSBalloonパラメータ)

	private byte[] m_pbMaterialbuf;
	private byte[] m_bInsideFlg;

	// イベント関連
	public int[] m_ptScrlBegin;					//    スクロール開始位置
	private int[] m_ptScrlEnd;						//    スクロール終了位置
	private int[] m_ptScrlBeginDisp;			//    スクロール開始位置(余白部分除去後)
	private int[] m_ptScrlEndDisp;				//    スクロール終了位置(余白部分除去後)
	private int[] m_ptScrlDisp;					//    スクロール現在位置

	private int[] m_nPlaneAdr;
	public int[][] m_rcPlaneRect;				// 平面矩形の最大・最小
	private int[][] m_szPlaneBlk;				// 平面分割数
	private int[] m_nPlaneAtr;					// 平面属性

	public boolean m_fUseRSImgcash;					// コマイメージ作成フラグ

	private int[] m_ptPageOffBkup;

	private short[] m_nSeqscrlIconId;				// 次コマ移動アイコン

	private int[] m_ptRScrlResumePageOff;			// リジューム用一時退避ページオフセット(tPoint2)
	private boolean m_fRScrlResumeBookmark;			// リジュームしブックマークを反映したか

	private int m_nScale;
	private int m_nScaleFit;
	private int m_nZoomPage;
	private int m_nZoomImageScale;					// 拡大縮小時ページ画像率

	private int[] m_rcZoomPlaneRect;				// 平面矩形の最大・最小
	private int[] m_nZoomPlaneAdr;					// 平面アドレス
	private int[] m_szZoomBlock;					// ブロックサイズ
	private byte[] m_pbZoomPage;

	private int[] m_nPlaneRenderCount;		// プレーン描画カウント
	private int[] m_nPlaneRenderOff;		// プレーン描画オフセット(0/256/500)
	private int m_nPlaneRenderStep;


	// イベント関連
	private boolean m_fEventReady;
	private boolean m_fScrollBack;
	private boolean m_fRScrlSeqScrl;					//  連続画面コントロール・オン時の連続スクロール可能判定
	private boolean m_fRScrlConstSeqScrl;				// 連続画面で全検索テーブルが構築可能か
	private boolean m_fRScrlSecScrlBeginMes;			// 連続スクロールメッセージの初回メッセージ表示制御

	private long m_lnRScrlSeqScrlIconTime;		//   連続コマ移動アイコン表示時間


	// ========================================
	// Operations ============================
	// ========================================
	private boolean createRScrlGraphics() {
		// Builds the offscreen and back buffers at display size. The old display (or the title) is
		// drawn into the back buffer before the display image is replaced, so the screen content
		// survives the reallocation. Any exception yields false.
		boolean fResult = false;

		try {
			System.gc();
			m_BSImage.m_imgOff = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graOff = m_BSImage.m_imgOff.getGraphics();

			m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();

			if (m_master!=null&&m_master.getStatus() != 0) {
				BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgBf, m_BSImage.m_imgDisp, m_rcDisp, null, 100F,true, false);
			} else {
				m_canvas.drawTitle(m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
			}

			// Drop the old display image before allocating its replacement so both are not held at
			// once.
			m_BSImage.m_imgDisp = null;
			m_BSImage.m_graDisp = null;
			System.gc();
			m_BSImage.m_imgDisp = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();

			BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);

			fResult = true;
		} catch (Exception e) {
		}
		return fResult;
	}

	private boolean setupRScrlview() {
		m_canvas.setRotationWaitProcess(true);
		int modeScr = m_BSImage.getOrientation();
		m_parent.setScrOrientation(modeScr);	// 画面回転用歪対応

		boolean isTryable = true;
		try {
			// Acquire then release at once: this only waits, up to 3 seconds, for a holder of the
			// permit to finish a forced configuration change. A timeout or interrupt does not stop
			// setup, and the permit is released only when it was taken, so the count never grows.
			isTryable = m_parent.m_ForceConfigChangeSemaphore.tryAcquire(3000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			DebugLog.debug(getClass().getSimpleName(), "tryAcquire intterupted : " + (e.getMessage()!=null? e.getMessage() : "Message is null!"));
			isTryable = false;
		}
		if (isTryable) {
			m_parent.m_ForceConfigChangeSemaphore.release();
		}

		if (!initRScrlview()) {
			return false;				// 初期化のみ実行して抜ける
		}

		// 0 means the file must still be awaited, 1 means it is already available; any other value
		// is an error code.
		int iRet = m_async.asyncGetFile(m_nPageNo, false);
		if (iRet != 0 && iRet != 1) {
			m_error.procError(new BSException(iRet));
			return false;
		}

		if (iRet == 0) {
			if (!m_async.asyncWait(m_nPageNo, true, false)) {
				m_canvas.showProgressBar(false);
				return false;
			}
		}

		// プログレス表示／クリア
		m_canvas.showProgressBar(false);

		// ページデータ取得

		if (!setupRScrlPage(m_nPageNo)) {
			m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
			return false;
		}else{
			m_canvas.setRotationWaitProcess(false);

			// On resume without the bookmark scroll flag, the saved offset and frame are restored.
			// With it, the view starts at frame 0 and the saved offset is applied only if
			// continuous scroll can be set up.
			if (m_fRScrlResumeBookmark) {	// リジューム実行時
				if (!m_bmk.isBkmkScrlFlag()) {
					setPageOffset(m_ptPageOff[0], m_nRScrlBank);
					setupRScrlFrame(m_nRScrlBank, m_nFrameNo[0], 0);
				}else{
					BSLib.copyPOINT(m_ptRScrlResumePageOff, m_ptPageOff[0]);
					setupRScrlFrame(m_nRScrlBank, 0, 1);
					m_fRScrlSeqScrl = false;
					if (setupRScrlSeqScrl()) {
						m_fRScrlSeqScrl = true;
						setPageOffset(m_ptRScrlResumePageOff, m_nRScrlBank);
					}
				}
			}else{	// 通常
				if (m_master!=null&&m_master.isLastStep()) {	// あとへ

					setupRScrlFrame(m_nRScrlBank, m_nFrameMax - 1, 1);
				}else{											// まえへ
					setupRScrlFrame(m_nRScrlBank, 0, 1);
				}
			}

			setRScrlConstSeqScrl();				// 全検索テーブルの構築確認

			m_bmk.enableSaveBkmk(true);
			((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
			saveBookmark(0, false);

			// Enabled before clearing and rendering so the first render draws into this bank
			// immediately.
			m_fEnableOffscr[m_nRScrlBank] = true;			// オフスクリーンイメージ有効(すぐに描画できるようにする)
			clearImageDisp();

			renderRScrl(true);							// リードと描画を一度に実施
			nextRScrlFrame();
			setupRScrlInsideEvent();						// バルーン効果時間設定
			setupRScrlSndEndAutoStep();
			setupRScrlWaitTimeAutoStep(false);

			if (m_fRScrlSeqScrl) {
				//  連続スクロールメッセージの初回メッセージ表示
				m_fRScrlSecScrlBeginMes = true;
			}
			setUpdate(true);
			return true;
		}
	}

	private boolean rscrlPagejump(int pageno,int step,int[] off){
		return rscrlPagejump(pageno,step,off,false);
	}

	// 終了
	private void exitRScrlview() {

		// After this method the working arrays are null, so the page methods cannot run until they
		// are allocated again.
		m_face.clearViewMode();

		if (m_media != null) {
			m_media.stopSound();
		}

		// Polls every 40 ms until the download finishes; an interrupt ends the wait and exit
		// continues anyway.
		while (m_dl.isDLFlag()) {
			try {
				Thread.sleep( 40 );
			} catch (Exception e) {
				break;
			}
		
		}
		m_dl.exitDL();
		setOptionMenuVisible(false);
		m_Touch.setTouchDragEnable(true);
		m_Touch.setTouchEventEnable( false );
		m_bmk.enableSaveBkmk(false);

		m_BSImage.recycleImages();

		m_rcRealDisp	= null;
		m_rcScrDisp		= null;
		m_rcDisp		= null;
		m_rcZoomDisp	= null;

		// イメージ破棄
		m_pbPage		= null;

		m_fEnableOffscr	= null;		// オフスクリーン有効・無効フラグ
		m_ptPageOff		= null;		// ページオフセット
		m_ptDispOff		= null;		// 表示位置
		m_nFrameNo		= null;		// 描画コマNO

		m_rcFrameAll	= null;
		m_bRenderPri	= null;
		m_bRenderFlg	= null;
		m_bBalloonList	= null;			//  m_bBalloonList(BSBalloon詳細)
		m_bBalloonAtr	= null;			//  m_bBalloonList(BSBalloon属性)
		m_bBalloonParam	= null;			//  m_bBalloonList(BSBalloonパラメータ)
		m_pbMaterialbuf	= null;
		m_bInsideFlg	= null;

		// イベント関連
		m_ptScrlBegin	= null;			//  スクロール開始位置
		m_ptScrlEnd		= null;			//  スクロール終了位置
		m_ptScrlBeginDisp	= null;		//  スクロール開始位置(余白部分除去後)
		m_ptScrlEndDisp	= null;			//  スクロール終了位置(余白部分除去後)
		m_ptScrlDisp	= null;			//  スクロール現在位置

		m_nPlaneAdr		= null;
		m_rcPlaneRect	= null;
		m_szPlaneBlk	= null;
		m_nPlaneAtr		= null;

		m_nPlaneRenderCount	= null;		// プレーン描画カウント
		m_nPlaneRenderOff	= null;		// プレーン描画オフセット(0/256/500)

		m_ptPageOffBkup	= null;

		 // 次コマ移動アイコン

		m_nSeqscrlIconId = null;
		m_ptRScrlResumePageOff	= null;		// リジューム用一時退避ページオフセット(tPoint2)

		m_rcZoomPlaneRect	= null;	// 平面矩形の最大・最小
		m_nZoomPlaneAdr		= null;	// 平面アドレス
		m_szZoomBlock		= null;	// ブロックサイズ
		m_pbZoomPage		= null;

		m_rscrlZoom			= null;
		m_rscrlImgCash 		= null;
		m_rscrlExtensionData= null;
		
		System.gc();
	}

	private boolean rscrlPagejump(int iPageNo, int iStep, int[] off, boolean flag) {
		m_canvas.setRotationWaitProcess(true);

		m_Touch.setTouchEventEnable(false);
		setOptionMenuVisible(false);
		// Captured before loading, because the setup below may reset the continuous-scroll flag;
		// the message after the jump depends on the state before it.
		boolean fRSSeqScroll = m_fRScrlSeqScrl;

		boolean fRet = true;
		int iRet = m_async.asyncGetFile(iPageNo, false);				// 次ページ用ファイル読込み

		if (iRet != 0&&iRet != 1) {
			m_error.procError( new BSException(iRet) );
			fRet = false;
			return fRet;
		}

		// The finally block hides the progress bar on every path, including the early return.
		try {
			if (iRet == 0) {
				m_canvas.showProgressBar(true);
				if (!m_async.asyncWait(iPageNo, true)) {
					fRet = false;
					m_Touch.setTouchEventEnable(true);
					return fRet;
				}
			}
		} finally {
			m_canvas.showProgressBar(false);
		}

    	if (!setupRScrlPage(iPageNo)) {
			m_error.procError( new BSException(ErrorCode.ERRCODE_DL) );
			fRet = false;
		} else {
			if (null != off) {
				if (!flag) {
					// 指定オフセットへジャンプ
					BSLib.copyPOINT(m_ptPageOff[m_nRScrlBank], off);
					setupRScrlFrame(m_nRScrlBank, iStep, 0);
				}else{
					if (!m_bmk.isBkmkScrlFlag()) {
						// 向きロック時のブックマーク
						setupRScrlFrame(m_nRScrlBank, iStep, 1);
					}else{
						// 向きロック時のリジューム位置
						int rc[] = new int[4];
						int offset[] = new int[2];

						// Orientation-locked resume: convert the offset to the current zoom, clamp
						// it to the page edges, then apply any overscroll.
						getRScrlOrientationOffset(iStep, off, offset);
						BSRScrlZoom.getRScrlZoomOffset(offset, m_rcDisp, m_nScaleFit, m_nScale);
						BSLib.copyRECT(rc, m_rcZoomDisp);
						rscrlGetPageEdgePos(m_rcPlaneRect[0], rc, offset, offset);
						rscrlGetPageOverOffset(offset, rc);

						BSLib.copyPOINT(m_ptRScrlResumePageOff, m_ptPageOff[0]);
						setupRScrlFrame(m_nRScrlBank, 0, 1);
						m_fRScrlSeqScrl = false;
						if (setupRScrlSeqScrl()) {
							m_fRScrlSeqScrl = true;
							setPageOffset(offset, m_nRScrlBank);
						}
					}
				}
			} else {
				setupRScrlFrame(m_nRScrlBank, iStep, 1);
			}

			// When flag is set, the full search table check is skipped.
			if (!flag) {
				setRScrlConstSeqScrl();
			}

			((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
			saveBookmark(0, false);

			m_fEnableOffscr[m_nRScrlBank] = true;
			clearImageDisp();

			renderRScrl(true);
			nextRScrlFrame();
			setupRScrlInsideEvent();
			setupRScrlSndEndAutoStep();
			setupRScrlWaitTimeAutoStep(false);
			if (!m_bmk.isBkmkScrlFlag()) {
				if ((m_fRScrlSeqScrl) && (!setupRScrlSeqScrl()))	m_fRScrlSeqScrl = false;
			}
			// ジャンプ前の連続スクロール状態でメッセージ表示を制御
			setRScrlSecScrlMesable(fRSSeqScroll);
			setUpdate(true);
			m_Touch.setTouchEventEnable(true);
			m_canvas.setRotationWaitProcess(false);

		}
		return fRet;
	}
	//-- plane

	private int getRScrlPlaneBlkimgOff(int plane, int blk) {
		// Block entries start 2 + 16 bytes into the plane record and are 4 bytes each; block 3 of
		// a plane at address 1000 reads the int at 1000 + 12 + 18 = 1030.
		int adr = m_nPlaneAdr[plane] + (blk * 4 + 2 + (8*2));
		return BSLib.getInt(m_pbPage, adr);
	}

	private int getRScrlPlaneBlkimgOff(byte[] p ,int plane, int blk) {
		// Same layout as above, but read from the given buffer using the zoom page's plane
		// addresses.
		int adr = m_nZoomPlaneAdr[plane] + (blk * 4 + 2 + (8*2));
		return BSLib.getInt(p, adr);
	}

	// ダブルバッファ切り替え
	private void flipRScrlOffscr() {
		//  |※ダブルバッファ表、裏切替のポインタおよび変数のメンテを行う
		m_nRScrlBank ^= 1;
	}

	// ページデータ取得
	protected boolean setupRScrlPage(int iPageNo) {

		// Cleared here and rebuilt per page, because zoom decisions read it.
		m_rscrlExtentionPage = null;

		// スケールを標準値に戻して描画
		m_nZoomImageScale = 100;

		// ページデータ取得
		if (!loadRScrlPageFile(iPageNo)) {
			return false;
		}

		m_fRScrlConstSeqScrl = chkRScrlConstSeqScrl();

		setRScrlPlaneFitScale();		// 表示画面によるスケール設定

		// A new page always starts on bank 0 with both banks invalid, so no image of the previous
		// page is shown.
		m_nRScrlBank = 0;
		m_fEnableOffscr[0] = m_fEnableOffscr[1] = false;		// オフスクリーン無効化

		// Requires m_bInsideFlg to hold at least 108 bytes.
		BSLib.zeroByte(m_bInsideFlg, 0, 108);
		setScroll(false);
		m_fEventReady = false;
		m_nPageNo = iPageNo;

		m_fUseRSImgcash = false;							// コマ切り替え表示イメージを使用するか
		m_nPlaneRenderCount[0] = m_nPlaneRenderCount[1] = 0;
		m_nPlaneRenderStep = 0;

		// ロケーション/バルーン初期化
		m_nBlkOff = m_nBlkSize = 0;

		// A failure to build the frame-switch image is reported, but the page is still treated as
		// loaded.
		if( !createRScrlImagePage() )	// コマ切り替え表示イメージ作成
		{
			m_error.procError( new BSException(ErrorCode.ERRCODE_CREATEIMAGE) );
		}

		m_lnRScrlSeqScrlIconTime = 0;

		if (m_rscrlExtensionData!=null) {
			judgmentRscrlCondition();
		}
		return true;
	}

	//-- 傾き制御
	// R-SCRLページ設定
	public boolean resetRScrlPage(int offset[], int scale) {
		m_nScale = scale;
		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);
		clearImageDisp();
		setScroll(false);
		m_fEventReady = false;

		// Both banks are invalidated, then only the current bank is re-enabled after the offset
		// (written back into the caller's array) is clamped.
		m_fEnableOffscr[m_nRScrlBank] = m_fEnableOffscr[1 - m_nRScrlBank] = false;		// オフスクリーン無効化
		reviseBlankZone(m_rcPlaneRect[0], m_rcZoomDisp, offset, offset);
		setPageOffset(offset, m_nRScrlBank);
		setEnableOffscr(m_nRScrlBank, true);

		renderRScrl(true);

		return true;
	}

	// R-SCRL余白除去
	private void reviseBlankZone(int sc[], int dest[], int src[], int rc[]) {
		// Positive width or height means the display is larger than the plane on that axis, so the
		// plane is centred; otherwise the offset is clamped to 0..(plane - display). src and rc
		// may be the same array, since each branch reads src before writing rc.
		int width = dest[2] - sc[2];
		int height = dest[3] - sc[3];

		rc[0] = src[0];
		rc[1] = src[1];
		if (width > 0) {
			// Example: display 800 wide, plane 600, so width is 200 and the offset is -100. With
			// plane 1000 and src 250 the range is 0..200, so the offset becomes 200.
			rc[0] = -width / 2;
		} else if (src[0] < 0) {
			rc[0] = 0;
		} else if (src[0] > -width) {
			rc[0] = -width;
		}
		if (height > 0) {
			rc[1] = -height / 2;
		} else if (src[1] < 0) {
			rc[1] = 0;
		} else if (src[1] > -height) {
			rc[1] = -height;
		}
	}

	// R-SCRL拡大終了
	public void exitRScrlZoom() {
		int iStep;
		int rc[] = new int[4];
		int offset[] = new int[2];

		// 描画領域設定
		BSLib.copyRECT(rc, m_rcZoomDisp);

		// 拡大状態を折りたたんで連続スクロールへ
		if (rscrlGetPageEdgePos(m_rcPlaneRect[0], rc, m_ptPageOff[m_nRScrlBank], offset)) {
			// Past an edge: fold the zoom back into continuous scroll, starting a scroll event of
			// type 3.
			rscrlGetPageOverOffset(offset, rc);
			iStep = getPeriStepRScrlSeqScrl();
			nextRScrlFrame2(offset, iStep);
			if (setupRScrlScroll(3)) {								// スクロール系イベントの設定
					setScroll(true);
					m_fScrollBack = false;
			}
		}else{
			nextRScrlFrame();
			renderRScrl(true);
		}
		// The zoom page is recomputed only when the scale change did not come from a prev/next
		// touch.
		if (!m_Touch.m_fTouchPrev&&!m_Touch.m_fTouchNext)	m_nZoomPage = chkZoomPage(m_nScale);	// タッチによる拡大率の変更ではない

	}

	private int getRScrlScalingPageScaleIndex(int nScale) {
		int nZoomPageIndex = -1;
		if ((m_face.checkFileVersionOver(5, 3) && m_face.isSmartphone()) && m_rscrlExtentionPage!=null) {
			// ↑ファイルバージョンが5.3以上かつ、端末がスマートフォン
			int nZoomPageCount = m_rscrlExtentionPage.getZoomPageCount();
			if (nZoomPageCount <= 0) {
				return nZoomPageIndex;
			}
			int nMin = 100;
			int[] nPageScale = new int[nZoomPageCount];

			m_rscrlExtentionPage.getZoomPageScale(nPageScale);
			// The search starts from the distance to 100%, so a zoom page wins only when it is
			// strictly closer than 100% and within the canvas scale limits. Scale 140 with pages
			// {150, 200} picks index 0. Returns -1 when 100% is nearest or there are no zoom
			// pages.
			int nABS = Math.abs(nMin - nScale);
			for (int zpc = 0; zpc < nZoomPageCount; zpc++)
			if ((nPageScale[zpc] > m_canvas.getScaleMAX() || nPageScale[zpc] < m_canvas.getScaleMIN()) ? false : Math.abs(nPageScale[zpc] - nScale) < nABS) {
				nABS = Math.abs(nPageScale[zpc] - nScale);
				nZoomPageIndex = zpc;
			}
		}
		return nZoomPageIndex;
	}

	// ブックマークに拡大スケールの保存/拡大ページが必要か判定
	private int chkZoomPage(int nScale) {
		if (!((m_face.checkFileVersionOver(5, 3) && m_face.isSmartphone()) && m_rscrlExtentionPage!=null && !ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage))) {
			// ファイルバージョンが5.3以上かつ、端末がスマートフォンで、拡大ページ情報がある場合のみ判定
			return -1;
		}
		int nZoomPageIndex = getRScrlScalingPageScaleIndex(nScale);
		// nZoomPageIndex = -1 のときはスケールが100%ページ
		// nZoomPageIndex!=-1 のときはスケールが100%ではない拡大ページ
		int nThisScale= 100;
		if(nZoomPageIndex != -1){
			//拡大ページの場合はスケール値の修正が必要
			nThisScale = m_rscrlExtentionPage.getZoomPageScale(nZoomPageIndex);
		}
		// Shift so 0 means the 100% page and n means zoom page n - 1; createZoomPage undoes this
		// with scr - 1. The result is -1 when the image already shown has the chosen scale, e.g.
		// index 1 at 200% returns 2 unless 200% is current.
		++nZoomPageIndex;
		return (m_nZoomImageScale == nThisScale) ? -1 : nZoomPageIndex;
	}

	// 拡大ページ作成
	private boolean createZoomPage(int scr) {
		boolean result = false;
		m_canvas.setRotationWaitProcess(true);

		if ((m_face.checkFileVersionOver(5, 3) && m_face.isSmartphone()) && m_rscrlExtentionPage!=null) {
			// ↑ファイルバージョンが5.3以上かつ、端末がスマートフォン
			m_Touch.setTouchEventEnable(false);
			int nZoomPageScale;
			if (scr != 0) {					// 100%ではない
				// インデックスは+1されている
				nZoomPageScale = m_rscrlExtentionPage.getZoomPageScale(scr - 1);
			}else{
				nZoomPageScale = 100;
			}
			int nZoomPageNo = m_rscrlExtentionPage.getZoomPageNo(m_nPageNo, scr);

			boolean flg = nZoomPageScale == 100;				// 100%ページか

			if (!createRScrlScalingPage(nZoomPageNo, flg)) {
				m_Touch.setTouchEventEnable( true );
				m_canvas.setRotationWaitProcess(false);
				return result;
			}

			createRSImgPage();					// コマ切り替え表示イメージ再作成
			clearImageDisp();	// オフスクリーンＯＦＦ
			if (!flg) {
				loadRScrlPageFile(m_nPageNo);	// 通常ページロード
			}
			m_nZoomImageScale = nZoomPageScale;

			renderRScrl(true);

			m_Touch.setTouchEventEnable( true );
			m_canvas.setRotationWaitProcess(false);
			result = true;
		}else{
			m_canvas.setRotationWaitProcess(false);
		}
		return result;
	}

	// 端点のチェック
	public boolean rscrlGetPageEdgePos( int[] sc,int[] dest,int[] src,int[] rc){
		boolean fEdge = false;

		BSLib.copyPOINT(rc, src);

		if( src[0] < 0 ){
			rc[0] = 0;
			fEdge = true;
		}
		if( src[1] < 0 ){
			rc[1] = 0;
			fEdge = true;
		}
		if( ((src[0] > 0 && (src[0] > (sc[2] - dest[2]))))){
			rc[0]= (sc[2] - dest[2]);
			fEdge = true;
		}
		if( ((src[1] > 0 && (src[1] > (sc[3] - dest[3]))))){
			rc[1] = (sc[3] - dest[3]);
			fEdge = true;
		}
		return fEdge;
	}

}
