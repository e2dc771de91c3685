package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef{

	private BSCanvasImage 				m_BSImage;					/* ビットマップデータ 		*/
	public BSRScrlImageCash				m_rscrlImgCash;				/* キャッシュイメージ 		*/

	private AbstractBSCanvas			m_canvas;
	private BSFace						m_face;
	private ExtentionPage				m_rscrlExtentionPage;		/* 拡張ページリスト			*/
	
	private RscrlExtentionData			m_rscrlExtensionData;		/* 拡張データチェック濾過用 */
	private BSMedia						m_media;
	private BSTouch						m_Touch;
	
	private int	m_nPageNo;				/* 現在のページ番号						*/
	private int	m_nZoomImageScale;		/* 現在表示しているイメージの倍率			*/
	private int	m_nScale;				/* 現在のページ倍率							*/
	private int	m_nPlaneRenderStep;		/* 描画ステップ								*/
	public	int	m_nBalloonIndex;		/* 描画中のフキダシindex					*/
	private int	m_nRScrlBank;					/* リモートスクロールBank情報			*/
	private int	m_nRScrlWaitTimeAutoStep;		/* リモートスクロール時間経過待ち		*/
	private int	m_nEventNo;							/* イベントNo			*/
	private int m_nEventcodeId;						/* イベント識別ID		*/
	private int m_nEventcodeParam;					/* イベントのパラメータ */
	private int	m_nPlaneCnt;							/* プレーン数			*/
	private int m_nEventHead;							/* データヘッダ			*/
	
	public	int[][]			m_rcPlaneRect;		//--各プレーンの座標、サイズ
	private byte[]			m_bRenderPri;		//--レンダリングRail順変更 
	private byte[]			m_bRenderFlg;		//--レンダリングフラグ
	private byte[]			m_bBalloonParam;	//--フキダシレンダリング制御パラメータ
	private int[] 			m_nPlaneAtr;		//--各プレーンのアトリビュート情報
	private int[]			m_nPlaneAdr;		//--各プレーンデータアドレス情報
	private int[][]			m_szPlaneBlk;		//--各プレーンのブロック情報
	private int[]			m_nPlaneRenderCount;	//--描画済みブロック数 X,Y
	private int[]	 		m_nPlaneRenderOff;	//--１ブロック描画時のX,Y位置

	private int[] m_nFrameNo;							/* 現在のフレームNo 						*/
	private boolean m_fRScrlSeqScrl;					/* 時系列ｽｸﾛｰﾙ定数　RScrlﾌﾗｸﾞで変わる想定 	*/
	private boolean m_fRScrlConstSeqScrl;				/* 時系列ｽｸﾛｰﾙ定数　RScrlﾌﾗｸﾞで変化しない	*/ 
	private boolean m_fScrollBack;						/* 戻りスクロール							*/
	private int m_rgbPageBack;							/* ページ背景色								*/
	
	private	int[][]		m_ptPageOff;				/* スクロール座標 							*/	
	private int[] m_rcRealDisp;								/* 実画面サイズ								*/
	private int[] m_rcScrDisp;							/* ｽｸﾛｰﾙ画面サイズ							*/
	private int[] m_rcDisp;								/* 画像の座標、サイズ						*/
	private int[] m_rcZoomDisp;							/* ズーム後の画像の座標、サイズ 			*/
	private int[] m_rcZoomPlaneRect;					/* 描画中イメージのサイズ 			 		*/
	private int[] m_nZoomPlaneAdr;						/* 描画中の各プレーンデータアドレス情報		*/
	private int[] m_szZoomBlock;						/* 描画中の各プレーンのブロック情報 		*/
	private byte[] m_pbZoomPage;						/* 描画中のページデータ						*/
	private byte[] m_pbPage;							/* ページデータ 	*/
	
	private boolean	m_fEvent;						/* イベント有無 */
	private boolean	m_fSmallpage;					/* スモールページ判定  */
	private boolean	m_fRScrlImageCashAble;			/* RscrlImageCash処理対象 */

	public  boolean	m_fUseRSImgcash;					/* イメージキャッシュ状態 */
	private int		m_nBlockW;						/* 描画ブロック数 横 */
    private int		m_nBlockH;						/* 描画ブロック数 縦 */
    private int		m_nTblOff;						/* 共通tableデータ先頭アドレス */
    private int		m_nTblSize;						/* 共通tableサイズ */
    private int		m_nBlkOff;						/* ブロックデータ先頭アドレス */
    private int		m_nBlkSize;						/* ブロック描画サイズ */
	
	private boolean	m_fRScrlSndEndAutoStep;			/* 効果音完了時に自動遷移   */

	/**
	 * 条件判定付きrscrl用　判定を行う
	 */
	private void judgmentRscrlCondition ()
	{
		if (m_rscrlExtensionData != null) {
			if (m_rscrlExtensionData.isJudgmentCondition ())
			{
				PointerInt nEventcodeId = new PointerInt(m_nEventcodeId);
				PointerInt	nEventcodeParam = new PointerInt(m_nEventcodeParam);
				// The event id and parameter are replaced only when the condition holds; otherwise
				// they keep their values.
				if (m_rscrlExtensionData.judgmentCondition (nEventcodeId, nEventcodeParam, m_pbPage, m_nEventHead))
				{
					m_nEventcodeId = nEventcodeId.get();
					m_nEventcodeParam = nEventcodeParam.get();
				}
			}
		}
	}
	
	/**
	 * シーケンシャルスクロール定数ﾌﾗｸﾞの設定
	 */
	private void setRScrlConstSeqScrl() {
		if (m_fRScrlSeqScrl == false) {
			if (m_fRScrlConstSeqScrl) {
				if (setupRScrlSeqScrl()) {
					m_fRScrlSeqScrl = true;
				}
			}
		} else {
			// When free scroll is off, a successful setup puts the flag back to the constant
			// value.
			if (m_face.isNoFreeScroll()) {
				if (setupRScrlSeqScrl()) {
					m_fRScrlSeqScrl = false;
					if (m_fRScrlConstSeqScrl) {
						m_fRScrlSeqScrl = true;
					}
				}
			}
		}
	}

	/**
	 * 効果音完了時自動処理のセット
	 */
	private void setupRScrlSndEndAutoStep() {
		m_fRScrlSndEndAutoStep = false;
		if ( m_canvas.isSuspending()==false ) {					/* SUSPEND CHECK */
			if (m_fRScrlSeqScrl == false) {
				// Only events 5 and 13 with bit 0 of the frame flag arm the sound-end step, and
				// only while not suspended and not in sequential scroll.
				if ((m_nEventNo == 5) || (m_nEventNo == 13)) {
					if ((getRScrlFrameFlg(m_nFrameNo[m_nRScrlBank])&1) != 0) {
						m_fRScrlSndEndAutoStep = true;
					}
				}
			}
		}
	}
	
	/**
	 * 効果音完了時自動処理実行
	 * @return true:自動遷移を実行した
	 */
	private boolean rscrlSndEndAutoStep() {
		boolean ret = false;
		if ((m_fRScrlSndEndAutoStep) 
				&& (m_fRScrlSeqScrl == false) 
				&& ((m_media.getPlayloop() <= 0) 
						|| m_media.isReleasePlayer())
				&& m_media.isPlayerNull()) {			/* 未設定の時は定常と判断 */
			// Cleared first so the step runs only once per arming.
			m_fRScrlSndEndAutoStep = false;
			// Scrolls within the page when a scroll can be set up, and otherwise moves to the next
			// page.
			if (setupRScrlScroll(0)) {
				setScroll(true);
				m_fScrollBack = false;
			}
			else {
				nextRScrlPage();
			}
			ret = true;
		}
		return ret;
	}
	

	/**
	 * 時間経過自動処理のセット
	 */
	private void setupRScrlWaitTimeAutoStep(boolean fExtend) {
		m_nRScrlWaitTimeAutoStep = 0;
		
		if (fExtend)				/* 引き伸ばし非対象  */
		{
			return;
		}
		if (m_fRScrlSeqScrl == false) {
			int w = getRScrlFrameWaitTime(m_nFrameNo[m_nRScrlBank]);
			if (w != 0) {
				// The frame wait is in units of 100 ms and is counted down by 50 per poll; a value
				// of 3 gives 300 ms, or 6 polls.
				m_nRScrlWaitTimeAutoStep = w*100;
			}
		}
	}

	/**
	 * リモートスクロールポーリング内での時間経過処理（50ミリ秒毎の呼び出し想定）
	 * @return true:自動遷移を実行した
	 */
	private boolean rscrlWaitTimeAutoStep() {
		boolean ret = false;
		// 時系列スクロール中は時間経過待ちを解除する
		if (m_fRScrlSeqScrl) {
			m_nRScrlWaitTimeAutoStep = 0;
		}
		// Any value at or below 0 after the step fires, and it fires once because the counter is
		// then cleared.
		if (m_nRScrlWaitTimeAutoStep != 0) {
			m_nRScrlWaitTimeAutoStep = m_nRScrlWaitTimeAutoStep - 50;
			if (m_nRScrlWaitTimeAutoStep <= 0) {
				m_nRScrlWaitTimeAutoStep = 0;
				if (setupRScrlScroll(0)) {
					ret = true;
					setScroll(true);
					m_fScrollBack = false;
				} else {
					ret = true;
					nextRScrlPage();
				}    
			}
		}
		return ret;
	}
	
	/**
	 * レールレンダリング ORDER設定
	 */
	private void initRScrlRenderPri() {
		for (int i=0; i<m_nPlaneCnt; i++) {
			m_bRenderPri[i] = (byte)i;
		}
	}
	
	/**
	 *  レールレンダリング FLG設定
	 */
	protected void initRScrlRenderFlg() {
		for (int i=0; i<m_nPlaneCnt; i++) {
			m_bRenderFlg[i] = 1;
			// Planes with attribute bit 0 set are left out of rendering.
			if ((m_nPlaneAtr[i]&1)!=0) {
				m_bRenderFlg[i] = 0;
			}
		}
	}
	
	/**
	 * リモートスクロール用のビットマップ描画
	 * @param flag - true:表示ビットマップを再描画 false:表示ビットマップを再描画しない
	 * @return 常にtrue
	 */
	public boolean renderRScrl(boolean flag) {
		int bank = m_nRScrlBank;
		int x = m_ptPageOff[bank][0];
		int y = m_ptPageOff[bank][1];

		int point[] = new int[2];
		BSLib.copyPOINT(point, m_ptPageOff[bank]);
		int rect[] = new int[4];
		BSLib.copyRECT(rect, m_rcZoomDisp); 
		int rect2[] = new int[4];
		BSLib.copyRECT(rect2, m_rcPlaneRect[0]); 
		
		// point is both input and output, so the page offset is adjusted in place before drawing.
		boolean edgePos = rscrlGetPageEdgePos(rect2, rect, point, point);
		renderRScrlOffscr(m_BSImage.m_imgRSPage,
				m_BSImage.m_graDisp,
				m_BSImage.m_imgDisp,
				point,
				false);
		
		if (edgePos) {
			
			// Saves the drawn display before clearing it to the page background, so it can be
			// copied back with the shift.
			BSLib.copyOffscr(null,m_BSImage.m_imgDisp,null,m_BSImage.m_graOff,
					m_rcDisp,m_rcScrDisp,false);
			BSLib.fillOffscr(null,m_BSImage.m_graDisp,m_rgbPageBack,
					m_rcDisp, m_rcScrDisp,false);
			
			BSLib.setPOINT(point,0,0);
			// A negative x, or a page narrower than the display, shifts by -x; otherwise only the
			// part past the right edge is shifted. Plane width 1000, display 320, x 700 gives 680
			// - 700 = -20.
			if ((x >= 0) 
					&& (rect2[2] >= rect[2])) {
				if (x > (rect2[2] - rect[2])) {
					point[0] = (rect2[2] - rect[2]) - x;
				}
			} else {
				point[0] = -x;
			}
			if ((y >= 0) 
					&& (rect2[3] >= rect[3])) {
				if (y > (rect2[3] - rect[3])) {
					point[1] = (rect2[3] - rect[3]) - y;
				}
			} else {
				point[1] = -y;
			}
			// The shift is in page units and must be zoomed to screen pixels before copying the
			// saved image back.
			BSLib.zoomPOINT(point, point, m_nScale, 0);
			
			BSLib.copyOffscr(null,m_BSImage.m_imgOff,point,m_BSImage.m_graDisp,
					m_rcDisp,m_rcScrDisp,false);
		}
		if (flag) {
			BSLib.copyOffscr(null,m_BSImage.m_imgDisp,null,m_BSImage.m_graOff,
					m_rcDisp,m_rcScrDisp,false);
		}
		setUpdate(true);
		return true;
	}

	// リモートスクロール描画オプション
	private boolean renderRScrlOption(int nScale) {
		boolean ret = false;
		// Smooth drawing is chosen for whole-number zoom without gradation, before the cache is
		// ready, and while an event, scroll, drag or multi-touch is active.
		if (BSLib.isZoomIntegral(nScale)){
			if (BSLib.isGradia() == false) {
				ret = true;
			}
		}
		if (m_fUseRSImgcash == false) {
			ret = true;
		}
		if (m_fEvent
				|| m_canvas.isScroll()
				|| m_Touch.m_syncRScrlProc.getTouchDrag()
				|| m_Touch.isMultiTouch()) {
			ret = true;
		}
		return ret;
	}
	
	// リモートスクロール用のオフスクリーン描画
	private boolean renderRScrlOffscr(
			Image imgSrc,
			Graphics imgDst,
			Image imgWork,
			int offset[],
			boolean flag) {
		
		boolean ret = false;
		// Ratio of page zoom to the zoom the source image was built at, in percent; m_nScale 200
		// on an image built at 200 gives 100, so the image is drawn unscaled.
		int nScale = (int) (((float)(m_nScale * 100)) / m_nZoomImageScale);		// 現在の画像の倍率
		boolean fVerySmooth = renderRScrlOption(nScale);
		
		int rectOrgPageDisp[] = new int[4];		// ページ座標の表示範囲(drawImageされる)
		int rectScrZoomDisp[] = new int[4];		// 画像の表示範囲(drawImageされる)
		int rectScrDisp[] = new int[4];	
		int rectOrgPageImg[] = new int[4];		// ページ座標のイメージの範囲
		
		BSLib.setRECT (rectOrgPageDisp, offset[0], offset[1], 
				m_rcZoomDisp[2], m_rcZoomDisp[3]);
		BSLib.setRECT(rectOrgPageImg, 0, 0,
				m_rcPlaneRect[0][2], 
				m_rcPlaneRect[0][3]);
		
		if (BSLib.intersectRect (rectOrgPageDisp, 
				rectOrgPageDisp, rectOrgPageImg)) {
			
			BSLib.zoomRECT (rectScrZoomDisp, rectOrgPageDisp, 
					m_nScale, 0);
			// The source rectangle is in image pixels, which hold the page at m_nZoomImageScale,
			// so it is zoomed by that scale and not by m_nScale.
			BSLib.zoomRECT (rectOrgPageDisp, rectOrgPageDisp, 
					m_nZoomImageScale, 0);
			
			// Only the size is kept; the origin is reset so the clip against the scroll area
			// starts at its top left.
			BSLib.setRECT (rectScrZoomDisp, 0, 0, 
					rectScrZoomDisp[2], 
					rectScrZoomDisp[3]);

			BSLib.setRECT(rectScrDisp, 0, 0,
					m_rcScrDisp[2],
					m_rcScrDisp[3]);
			
			if (BSLib.intersectRect(rectScrDisp, 
					rectScrDisp, rectScrZoomDisp)) {
				
				BSLib.setRECT(rectScrDisp,
						m_rcScrDisp[0],
						m_rcScrDisp[1],
						rectScrDisp[2],rectScrDisp[3]);
				
				float fScaleW = (float)nScale;
				float fScaleH = (float)nScale;

				// キャッシュからの描画時は、イメージのサイズを考慮する
				if (m_nZoomImageScale != 100) {
					BSLib.setRECT(rectOrgPageImg, 0, 0, 
							imgSrc.getWidth(),
							imgSrc.getHeight());
					
					if (BSLib.intersectRect(rectOrgPageDisp, 
							rectOrgPageDisp, 
							rectOrgPageImg) == false) {	// イメージ内の描画範囲が不正
						return false;
					}
					// Recomputed from the clipped rectangles so that a source cut at the image
					// edge still fills the target; 320 target pixels from 160 source pixels gives
					// 200.
					fScaleW = (float)((rectScrDisp[2] * 100))
						/ rectOrgPageDisp[2];
					
					fScaleH = (float)((rectScrDisp[3] * 100))
						/ rectOrgPageDisp[3];
				}

				BSLib.copyScaledOffscr(imgDst, imgWork, 
						imgSrc,
						rectScrDisp,
						rectOrgPageDisp,
						fScaleW, 
						fScaleH,
						fVerySmooth,
						flag);
				ret = true;
			}
		}	
		return ret;
	}

	/**
	 * リモートスクロール用のページのイメージを生成
	 * @return true:成功 false:失敗
	 */
	private boolean createRScrlImagePage() {
		boolean ret = false;
		m_fSmallpage = chkRScrlSmallpage();		//スモールページチェック
		m_fRScrlImageCashAble = false;		//ｽﾓｰﾙﾍﾟｰｼﾞのｲﾒｰｼﾞｷｬｯｼｭ
		
		//ズーム済みキャッシュ画像が必要な状態かチェック
		if((m_face.getClipFrameW() * m_face.getClipFrameH())		//クリップフレームサイズ > 実画面サイズ
				> (m_rcRealDisp[2] * m_rcRealDisp[3])) {
			
			if (m_fSmallpage) {
				m_fRScrlImageCashAble = true;
			}
		}

		//ロードに必要なスケール取得
		int nScaling = getRScrlScalingPageScaleIndex(m_nScale);
		int nImageScale = 100;

//-	拡大対応	--------------------------	
		if (nScaling != -1) 
		{
			nImageScale = m_rscrlExtentionPage.getZoomPageScale(nScaling);
			// Zoom pages are numbered from 1, so index nScaling maps to nScaling+1. If the zoom
			// page is missing, the normal page is loaded and drawn at 100.
			if (loadRScrlPageFile(m_rscrlExtentionPage.getZoomPageNo(m_nPageNo, nScaling+1), false) == false) {
				if (loadRScrlPageFile(m_nPageNo, true) == false) {
					return ret;	//ロード失敗
				}
				nScaling = -1;
				nImageScale = 100;
			}
		}
		
		//ページファイルロード
		if (m_fRScrlImageCashAble == false) 
		{	
			//イメージDISP生成
			createRSImgPage();
			// The page image was built from the zoom page, so the normal page is loaded again
			// afterwards.
			if (nScaling != -1) {
				if (loadRScrlPageFile(m_nPageNo, true) == false) { 	return ret;		}
			}
		}else{
			//キャッシュ圧縮のため、キャッシュ生成後に通常ページデータをロードする場合
			m_pbZoomPage = null;
			System.gc();
			// A copy is needed because loading the normal page below replaces m_pbPage.
			m_pbZoomPage = new byte[m_pbPage.length];
			System.arraycopy(m_pbPage, 0, m_pbZoomPage, 0, m_pbPage.length);
			BSLib.copyRECT(m_rcZoomPlaneRect, m_rcPlaneRect[0]);
			BSLib.copyRECT(m_szZoomBlock, m_szPlaneBlk[0]);
			for(int i=0; i<m_nPlaneCnt; ++i) {		//キャッシュ処理後に元ページバンクデータをロードするので退避
				m_nZoomPlaneAdr[i] = m_nPlaneAdr[i];
			}
			if (nScaling != -1) {
				if (loadRScrlPageFile(m_nPageNo, true) == false) {	return ret;	}
			}
			if(m_rscrlImgCash.createRScrlSmallpage(m_rcZoomPlaneRect)== false) {
				createRSImgPage();
				// Without a cache the page is rebuilt from the normal page data, so the image
				// scale goes back to 100.
				nImageScale = 100;		//キャッシュされない場合、等倍描画なのでスケールリセット
			}
		}
		m_nZoomImageScale = nImageScale;
		ret = true;

		return ret;
	}
	
	/**
	 * 
	 *　リモートスクロール面のイメージを生成する（背景)
	 * 
	 */

	protected boolean createRSImgPage() {
		// References are dropped before collecting so the old full-page bitmap can be freed before
		// the new one is allocated.
		if (m_BSImage.m_imgRSPage != null) {
			m_BSImage.m_imgRSPage = null;
			m_BSImage.m_graRSPage = null;
		}
		int sx =  m_rcPlaneRect[0][2];
		int sy =  m_rcPlaneRect[0][3];

		System.gc();		//ガベージコレクション呼び出し（イメージ生成するから当然だけど）
		System.gc();
		boolean ret = true;

		m_BSImage.m_imgRSPage = Image.createImage(sx, sy);
		m_BSImage.m_graRSPage =  m_BSImage.m_imgRSPage.getGraphics();
		ret = createRSImage(m_BSImage.m_graRSPage,
				m_BSImage.m_imgRSPage, 0);

		if (ret == false) {
			if (m_BSImage.m_imgRSPage != null) {
				m_BSImage.m_graRSPage = null;
			}
		} else {
			// A finished image makes createRSImage2 return at once, since no step-by-step drawing
			// is left.
			m_fUseRSImgcash = true;
		}

		return ret;
	}
	
	/**
	 * 
	　*　リモートスクロール面のイメージを生成する（fukidashi)
	 */

	protected boolean createRSImgBallon() {
		if (m_BSImage.m_imgBalloon != null) {
			m_BSImage.m_imgBalloon.recycle();
			m_BSImage.m_graBallon = null;
		}
		// The balloon index selects a plane number, which then indexes the plane rectangles.
		int ballonIndex = (int) m_bBalloonParam[m_nBalloonIndex];
		
		
		int sx = m_rcPlaneRect[ballonIndex][2];
		int sy = m_rcPlaneRect[ballonIndex][3];
		
		System.gc();
		boolean ret = true;

		m_BSImage.m_imgBalloon = Image.createImage(sx, sy);
		m_BSImage.m_graBallon = m_BSImage.m_imgBalloon.getGraphics();
		ret = createRSImage(m_BSImage.m_graBallon,
				m_BSImage.m_imgBalloon, ballonIndex);

		if (ret == false) {
			if (m_BSImage.m_imgBalloon != null) {
				m_BSImage.m_imgBalloon.recycle();
				m_BSImage.m_graBallon = null;

			}
		} 

		return ret;
	}
	
	/**
	 *  プレーンの全ブロックを描画先に描画する
	 * @param graImg	-  描画先グラフィックス
	 * @param imgDst  	-  作業用イメージ
	 * @param no		-  プレーン番号
	 * @return  true:成功 false:失敗
	 */
	private boolean createRSImage(Graphics graImg, Image imgDst,int no) {
		boolean ok = true;
		Image imgBlock = null;
		
		setOptionMenuVisible(false);
		try {			
			int sx = m_rcPlaneRect[no][2];
			int sy = m_rcPlaneRect[no][3];

			int rect[] = new int[4];
			BSLib.setRECT(rect, 0, 0, sx, sy);
			
			int blkX = m_szPlaneBlk[no][0];
			int blkY = m_szPlaneBlk[no][1];

			// Rounds up so a partial block at the edge is still drawn; width 1000 with blocks of
			// 256 gives 4 columns.
			int blockX = (sx+blkX-1) / blkX;
			int blockY = (sy+blkY-1) / blkY;

			//---テーブル情報　＆　copy
			int Off;
			int Size;
			// Offset table entry 0 is the shared table start, where 0 means there is none, and
			// entry 1 is its end. Block k runs from entry k+1 to entry k+2.
			Off = getRScrlPlaneBlkimgOff(no, 0);
			Size = 0;
			if (Off != 0){
				Size = getRScrlPlaneBlkimgOff(no, 1) - Off;
			}

			int bkno = 0;
			int point[] = new int[2];
			int size[] = new int[4];
			
			for (int y=0; y<blockY; y++) {
				for (int x=0; x<blockX; x++) {
					int bo = getRScrlPlaneBlkimgOff(no, bkno+1);
					int bs = getRScrlPlaneBlkimgOff(no, bkno+2) - bo;

					try {
						System.gc();
						// Each block is decoded as the shared table bytes followed by its own
						// bytes.
						byte[] dat = new byte[Size + bs];
						if (Size > 0){
							System.arraycopy(m_pbPage, Off, dat, 0, Size);
						}
						System.arraycopy(m_pbPage, bo, dat, Size, bs);
						imgBlock = Image.createImage(dat, 0, dat.length);
						BSLib.setPOINT(point, blkX*x, blkY*y);
						BSLib.setRECT(size, 0, 0, imgBlock.getWidth(), 
								imgBlock.getHeight());
						
						BSLib.copyOffscr (null, imgBlock, 
								point, graImg, size, rect, false);
					} catch (Exception e) {
						// On failure the target image passed in is recycled as well, so the caller
						// must not use it afterwards.
						if (imgDst != null) {
							imgDst.recycle();
						}
						if (imgBlock != null) {
							imgBlock.recycle();
						}
						return false;
					} 
					
					if (imgBlock != null) {
						imgBlock.recycle();
						imgBlock = null;
					}
					bkno++;
				}
			}
			System.gc();
		} catch (Exception e) {
			ok = false;
		} 
			
		if (!ok) {
			if (imgDst != null) {
				imgDst.recycle();
			}
			if (imgBlock != null) {
				imgBlock.recycle();
			}
		}

		setOptionMenuVisible(true);
		return ok;
	}
	
    /**
     * リモートスクロール中の描画アニメ対応（描画中のページデータを使用）
     * @param fPaint - REAL PAINT  false:表示ビットマップを再描画しない。つまりすぐに再描画しない
     * @return  true:成功 false:失敗
     */

	protected boolean createRSImage2 (boolean fPaint)
	{
		return createRSImage2 (m_pbZoomPage, m_rcZoomPlaneRect, m_szZoomBlock, fPaint);

	}
    /**
     * リモートスクロール中の描画アニメ対応
     * @param pBlock - プレーンデータのポインタ
     * @param rcPlane - プレーンの座標、サイズ
     * @param ptBlkSize - プレーン中のブロックサイズ
     * @param fPaint - REAL PAINT
     * @return  true:成功 false:失敗
     */

	protected boolean createRSImage2(byte[] pBlock, int rcPlane[], int ptBlkSize[], boolean fPaint) {

		boolean ret = true;

		if (m_fUseRSImgcash) {
			return ret;
		}

		// One step per call: 0 finds the next block's bytes, 1 decodes them, 2 draws and advances.
		// 99 is a final failure state. Returns true only after a block is drawn.
		switch (m_nPlaneRenderStep) {
		case 99:
			ret = false;
			break;

		case 0:
			// 共通tableとブロックイメージデータの取得
			try {
				int w = ptBlkSize[0];
				int h = ptBlkSize[1];
				m_nBlockW = (rcPlane[2] + w - 1) / w;
				m_nBlockH = (rcPlane[3] + h - 1) / h;

				// 共通table
				m_nTblOff = getRScrlPlaneBlkimgOff(pBlock, 0, 0);
				m_nTblSize = 0;
				if (m_nTblOff != 0) {
					m_nTblSize = getRScrlPlaneBlkimgOff(pBlock, 0, 1) - m_nTblOff;
				}
				// Blocks are counted row by row; column 2 of row 1 with 4 blocks per row is block
				// 6.
				int n = m_nPlaneRenderCount[0] + (m_nPlaneRenderCount[1] * m_nBlockW);
				// ブロックイメージ
				m_nBlkOff = getRScrlPlaneBlkimgOff(pBlock, 0, n + 1);
				m_nBlkSize = getRScrlPlaneBlkimgOff(pBlock, 0, n + 2) - m_nBlkOff;
				BSLib.setPOINT(m_nPlaneRenderOff, w * m_nPlaneRenderCount[0],
						h * m_nPlaneRenderCount[1]);

				++m_nPlaneRenderStep;
				ret = false;
			} catch (Exception e) {
				m_fUseRSImgcash = false;
				m_nPlaneRenderStep = 99;
				ret = false;
			}
			break;

		case 1:

			// 全データを作ってブロックイメージを生成
			try {
				System.gc();

				byte[] dat = new byte[m_nTblSize + m_nBlkSize];
				if (m_nTblSize > 0) { // 共通テーブルにデータが有る場合
					System.arraycopy(pBlock, m_nTblOff, dat, 0, m_nTblSize);
				}
				System.arraycopy(pBlock, m_nBlkOff, dat, m_nTblSize, m_nBlkSize);

				m_BSImage.m_imgCash = Image.createImage(dat, 0, dat.length);
				++m_nPlaneRenderStep;
				ret = false;
			} catch (Exception e) {
				m_fUseRSImgcash = false;
				if (m_BSImage.m_imgCash != null) {
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}
				m_nPlaneRenderStep = 99;
				ret = false;
			}
			break;

		case 2:

			try {
				// 各ブロック描画
				int a[] = new int[4];
				BSLib.setRECT(a, 0, 0, m_BSImage.m_imgCash.getWidth(),
						m_BSImage.m_imgCash.getHeight());
				BSLib.copyOffscr(null, m_BSImage.m_imgCash,
						m_nPlaneRenderOff, m_BSImage.m_graRSPage,
						a, rcPlane, false);

				if (m_BSImage.m_imgCash != null) {
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}

				// レンダリングカウントアップ
				if ((m_nPlaneRenderCount[0] + 1) < m_nBlockW) {
					++m_nPlaneRenderCount[0];
				} else {
					m_nPlaneRenderCount[0] = 0;
					++m_nPlaneRenderCount[1];
				}

				paintRSImageable(fPaint);
				// Once the row count reaches m_nBlockH every block is drawn; m_fUseRSImgcash then
				// makes later calls return at once.
				if (m_nPlaneRenderCount[1] >= m_nBlockH) {
					// 全ブロックの描画が終わった時に、この処理を実行
				        m_fUseRSImgcash = true;
				        paintRSImageable(fPaint);
				}

				m_nPlaneRenderStep = 0;

				m_nBlkOff = 0;
				m_nBlkSize = 0;
				System.gc();
				ret = true;
			} catch (Exception e) {
				m_fUseRSImgcash = false;
				if (m_BSImage.m_imgCash != null) {
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}
				m_nPlaneRenderStep = 99;
				ret = false;
			}

			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}


} /* EOF */
