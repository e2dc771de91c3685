package jp.co.telteno.android.bsreader.rscrl;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef
{
	private boolean m_fRScrlSeqScrl;           ///< シーケンシャルスクロールを行っている
	public int m_nBalloonListCount;
	private int m_nPageTrs;
	private int m_nPageTrsCount;
	private int m_rgbPageBack;
	private ExtentionPage m_rscrlExtentionPage;
	public BSRScrlZoom m_rscrlZoom;

	public boolean[] m_fEnableOffscr;
	private int m_nRScrlBank;

	private boolean m_fRScrlConstSeqScrl;
	private boolean m_fSmallpage;
	private int[] m_nFrameNo;
	private int m_nZoomImageScale;
	private int m_nZoomPage;

	private BSComposite m_master;
	private AbstractBSViewer m_parent;
	private AbstractBSCanvas m_canvas;
	private BSTouch m_Touch;

	private int		m_nScale;
	private int[]	m_rcRealDisp;
	private int[]	m_rcDisp;
	private int[]	m_rcZoomDisp;
	private int[] m_rcScrDisp;
	private int[][] m_ptPageOff;
	private int     m_nScaleFit;
	
	private boolean	m_fLeftBinding;		///< 左綴じ

	private byte[] pagebin50;
	public int[][]	m_rcPlaneRect;
	private byte[] m_pbPage;

	private boolean m_fEventReady;

	private boolean m_fTouchDoubleEndKey;
	private int[] m_ptTouchDoubleEndPoint;

	private BSCanvasImage	m_BSImage;

	private BSFace m_face;

	private boolean createRScrlScalingPage(int nPageNo, boolean fScalingOnly)
	{
		boolean rc = true;
	
		if( loadRScrlPageFile(nPageNo, fScalingOnly) == false ){
			rc = false;
		} else {
			m_fRScrlConstSeqScrl = chkRScrlConstSeqScrl();
			// Fit scale and the small-page flag are worked out again only for expanding pages or
			// when only the scale is needed.
			if( ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) || fScalingOnly ){
				m_nZoomImageScale = 100;
				setRScrlPlaneFitScale();
				m_fSmallpage = chkRScrlSmallpage();
			}
		}
	
		return rc;
	}

	private boolean loadRScrlPageFile(int nPageNo, boolean fScalingOnly)
	{
		boolean rc = false;
		
		// The progress bar is hidden again on every return path.
		m_canvas.showProgressBar(true);

		if( fScalingOnly != true ) {
			if( loadRScrlScalingPageFile(nPageNo) == false ){
				m_canvas.showProgressBar(false);
				return rc;
			}
		} else {
			if( loadRScrlPageFile(nPageNo) == false ){
				m_canvas.showProgressBar(false);
				return rc;
			}
		}

		m_canvas.showProgressBar(false);
		
		rc = true;

		return rc;
	}

	private boolean loadRScrlScalingPageFile(int nPageNo)
	{
		boolean rc = false;
	
		m_nBalloonListCount = 0;//吹き出しリストのカウント数
	
		if( m_face.checkFileVersionEqual(5, 0) ){
			// Version 5.0 pages are cut out of pagebin50 and not read from a file. Example: page
			// 10003 gives table index 4.
			int PageNo = nPageNo - 10000 + 1;

			// [0]: page sizes, [1]: page offsets
			Object[] r50fileInfo = BSObfuscate.getR50fileInfo(pagebin50);
			int [] PageSize = (int[])r50fileInfo[0];
			int [] Offset   = (int[])r50fileInfo[1];
	
			byte[] page = new byte[PageSize[PageNo]];
			System.arraycopy(pagebin50, Offset[PageNo], page, 0, PageSize[PageNo]);
			m_pbPage = page;
		} else {
			m_pbPage = null;
			//ロード前にダウンロードを中断する
			m_canvas.m_async.dlBreak();
		
			String szFileName = null;
			//表示モードによってファイル名が違う
			szFileName = BSLib.mkFileName(m_face.getViewerMode(), nPageNo, m_canvas.m_master );
			m_pbPage = m_canvas.getFileDirect(szFileName, 528);
			BSObfuscate.fileDecryption(m_face, m_pbPage, 0, 0, 3);
		}
	
		if( getRScrlStoryHead(m_pbPage) == false ){
			return rc;
		}
	
		initRScrlRenderPri();
		initRScrlRenderFlg();
	
		rc = true;

		return rc;
	}

	private boolean touchRScrlPagejump(){
		boolean rc = false;
		int ofs_clip[] = new int[2];
		int m_bf_rc[] = new int[ 4 ];

		if( m_Touch.isTouchStart() == true){
			return rc;
		}
		// While a dialog is showing, a pending prev or next tap is dropped, not kept for later.
		if( m_canvas.m_dialog.isShowing() ){
			m_Touch.m_fTouchPrev = false;
			m_Touch.m_fTouchNext = false;

			return rc;
		}

		if( m_Touch.m_fTouchPrev || m_Touch.m_fTouchNext ) {
			// The page offset is clamped to the page edge before the jump, so the frame the slide
			// starts from is inside the page.
			ofs_clip[0] = ofs_clip[1] = 0;
			BSLib.copyRECT(m_bf_rc, m_rcZoomDisp);
			rscrlGetPageEdgePos( m_rcPlaneRect[0], m_bf_rc, m_ptPageOff[m_nRScrlBank], ofs_clip );
			rscrlGetPageOverOffset( ofs_clip, m_bf_rc );
			setPageOffset( ofs_clip, m_nRScrlBank );
	
			if( ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) ){//拡がり枠ページ
				rscrlExpandPageRestore();
			} else {
				setuptouchRScrlPagejumpScroll();
				// A false result from prevRScrlPage or nextRScrlPage starts a slide. With left
				// binding the direction is swapped, so "previous" slides forward.
				if( m_Touch.m_fTouchPrev ){
					if( prevRScrlPage() == false ){
						m_nPageTrs = 2;
						if( m_fLeftBinding ) {
							m_nPageTrs = 1;
						}
					}
				} else {
					if( nextRScrlPage() == false ){
						m_nPageTrs = 1;
						if( m_fLeftBinding ) {
							m_nPageTrs = 2;
						}
					}
				}
			}
		
			m_Touch.m_fTouchPrev = false;
			m_Touch.m_fTouchNext = false;
		} else{
			// m_nZoomPage holds a pending zoom page; -1 means none, and it is reset once that page
			// is built.
			if( m_nZoomPage >= 0 ){
				createZoomPage( m_nZoomPage );
				m_nPageTrs = 0;
				m_nZoomPage = -1;
				setUpdate(true);
				return true;
			}
		}

		rc = touchRScrlPagejumpScroll();
		return rc;
	}

	private void setuptouchRScrlPagejumpScroll(){
		m_parent.onMoveToNextStep();
	
		// The back buffer is cleared to the page colour and then gets the current screen, which
		// the slide then pushes out as the outgoing page.
		BSLib.fillOffscr(null , m_BSImage.m_graBf, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
	
		m_nPageTrs = 0;
		m_nPageTrsCount = 0;
	}

	private boolean touchRScrlPagejumpScroll(){
		boolean rc = false;

		// m_nPageTrs is 0 when no slide runs, 1 for a forward slide and 2 for a backward one.
		if( m_nPageTrs == 0 ){
			return rc;
		}

		// The counter rises by 120 per call and the draw clamps it to 500, so the slide draws at
		// 120, 240, 360, 480 and 500; the call after that ends it and turns touch and the menu
		// back on.
		if( m_nPageTrsCount >= 500 ){
			m_nPageTrs = 0;
			setOptionMenuVisible(true);
			m_Touch.setTouchEventEnable(true);
		} else {
			// Touch input and the option menu are turned off only on the first frame, so they stay
			// off for the whole slide.
			if( m_nPageTrsCount == 0 )
			{
				m_Touch.setTouchEventEnable(false);
				setOptionMenuVisible(false);
			}
	
			m_nPageTrsCount += 120;

			if( m_nPageTrs == 1 )
			{
				rscrlNextTransition(m_BSImage.m_graDisp);
			} else if( m_nPageTrs == 2 ){
				rscrlPrevTransition(m_BSImage.m_graDisp);
			}
			rc = true;
		}

		return rc;
	}

	private void rscrlNextTransition(Graphics g){
		if( m_face.isWideMode() == false  ){
			rscrlTransition_058(g);
		} else {
			rscrlTransition_086(g);
		}
	}
	private void rscrlPrevTransition(Graphics g){
		if( m_face.isWideMode() == false  ){
			rscrlTransition_070(g);
		} else {
			rscrlTransition_082(g);
		}
	}

	private void rscrlTransition_058(Graphics g_disp)
	{
		int [] src_rc = new int[4];
		int [] dst_pt = new int[2];

		if( m_nPageTrsCount > 500 )
		{
			m_nPageTrsCount = 500;
		}

		// Width of the incoming strip grows in proportion to the counter. Example: display width
		// 480 at count 240 gives 480*240/500 = 230 pixels.
		int w_delta = (((m_rcDisp[2])*m_nPageTrsCount)/500 );

		//オフスクリーンs左上に表示される
		BSLib.setRECT(src_rc, m_rcDisp[2] -w_delta, 0, w_delta, m_rcDisp[3]);
		dst_pt[0] = 0;
		dst_pt[1] = 0;
		BSLib.copyOffscr(src_rc, m_BSImage.m_imgOff, dst_pt, g_disp, m_rcDisp, m_rcScrDisp, false);

		BSLib.setRECT(src_rc, 0, 0, (m_rcDisp[2])-w_delta , (m_rcDisp[3]) );
		dst_pt[0] = w_delta;
		dst_pt[1] = 0;
		BSLib.copyOffscr(src_rc, m_BSImage.m_imgBf, dst_pt, g_disp, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);

		return;
	}

	private void rscrlTransition_070(Graphics g_disp)
	{
		int [] src_rc = new int[4];
		int [] dst_pt = new int[2];
	
		int w_delta = 0;
	
		if( m_nPageTrsCount > 500 )
		{
			m_nPageTrsCount = 500;
		}
	
		w_delta = (((m_rcDisp[2])*m_nPageTrsCount)/500 );

		// Mirror of the forward slide: the left strip of the incoming image goes at the right edge
		// and the old image moves left.
		BSLib.setRECT(	src_rc, 0, 0, w_delta , (m_rcDisp[3]) );
		dst_pt[0] = (m_rcDisp[2]-w_delta);
		dst_pt[1] = 0;
		BSLib.copyOffscr(src_rc, m_BSImage.m_imgOff, dst_pt, g_disp, m_rcDisp, m_rcScrDisp, false);

		BSLib.setRECT(	src_rc, w_delta, 0, (m_rcDisp[2]-w_delta), (m_rcDisp[3]) );
		dst_pt[0] = 0;
		dst_pt[1] = 0;
		BSLib.copyOffscr(src_rc, m_BSImage.m_imgBf, dst_pt, g_disp, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	
		return;
	}

	private void rscrlTransition_082(Graphics g_disp)
	{
		int [] src_rc = new int[4];
		int [] dst_pt = new int[2];
	
		int delta = 0;
	
		if( m_nPageTrsCount > 500 )
		{
			m_nPageTrsCount = 500;
		}
	
		// Wide mode slides vertically, using the display height in place of the width.
		delta = (((m_rcDisp[3])*m_nPageTrsCount)/500 );
	
		BSLib.setRECT(	src_rc, 0,(m_rcDisp[3])-delta, (m_rcDisp[2]), delta );
		dst_pt[0] = 0;
		dst_pt[1] = 0;
		BSLib.copyOffscr(src_rc, m_BSImage.m_imgOff, dst_pt, g_disp, m_rcDisp, m_rcScrDisp, false);

		BSLib.setRECT(	src_rc, 0, 0, (m_rcDisp[2]) , (m_rcDisp[3])-delta );
		dst_pt[0] = 0;
		dst_pt[1] = delta;
		BSLib.copyOffscr(src_rc, m_BSImage.m_imgBf, dst_pt, g_disp, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	
		return;
	}

	private void rscrlTransition_086(Graphics g_disp)
	{
		int [] src_rc = new int[4];
		int [] dst_pt = new int[2];
	
		int h_delta = 0;
	
		if( m_nPageTrsCount > 500 )
		{
			m_nPageTrsCount = 500;
		}
	
		h_delta = (((m_rcDisp[3])*m_nPageTrsCount)/500 );

		BSLib.setRECT(	src_rc, 0, 0, (m_rcDisp[2]) , h_delta );
		dst_pt[0] = 0;
		dst_pt[1] = (m_rcDisp[3])-h_delta;
		BSLib.copyOffscr(src_rc, m_BSImage.m_imgOff, dst_pt, g_disp, m_rcDisp, m_rcScrDisp, false);

		BSLib.setRECT(	src_rc, 0, h_delta, (m_rcDisp[2]), (m_rcDisp[3])-h_delta );
		dst_pt[0] = 0;
		dst_pt[1] = 0;
		BSLib.copyOffscr(src_rc, m_BSImage.m_imgBf, dst_pt, g_disp, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	
		return;
	}

	private void chgRScrlWholePage() {
		if( m_face.isNoFreeScroll() == false || m_fRScrlConstSeqScrl )
		{
			int[] ofsPoint = new int[2];
			int [] bf_rc = new int[ 4 ];
			int new_scale = m_canvas.getScaleMIN();

			// When the scale is not at minimum, a double tap returns to minimum. At minimum it
			// switches to the maximum scale if fit equals minimum, otherwise to the fit scale.
			if( m_nScale != new_scale )
			{
				m_nScale = new_scale;
				BSLib.zoomScrtoDisp(bf_rc, m_rcDisp, m_nScale, 0);
				rscrlGetPageOverOffset(ofsPoint, bf_rc);
				m_nFrameNo[m_nRScrlBank] = 0;
				if(!m_fRScrlConstSeqScrl){
					m_fRScrlSeqScrl = false;
				}
			} else{
				int old_scale = m_nScale;
				if(	(m_nScaleFit == new_scale) && (m_fTouchDoubleEndKey == false) ){
					m_nScale = m_canvas.getScaleMAX();
				} else{
					m_nScale = m_nScaleFit;
				}

				if( m_fTouchDoubleEndKey == false ){
					BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);
					ofsPoint[0] = (m_rcPlaneRect[0][2]-m_rcZoomDisp[2])/2;
					ofsPoint[1] = (m_rcPlaneRect[0][3]-m_rcZoomDisp[3])/2;
				} else{
					// タップ位置と画面中央の差を、変更前の倍率でページ座標に換算する
					int ofs[] = {m_ptTouchDoubleEndPoint[0] - m_rcScrDisp[0], m_ptTouchDoubleEndPoint[1] - m_rcScrDisp[1]};
					BSLib.copyPOINT(ofsPoint, m_ptPageOff[m_nRScrlBank]);
					ofsPoint[0] +=(ofs[0] - (int)(m_rcScrDisp[2]/2)) * 100 / old_scale;
					ofsPoint[1] +=(ofs[1] - (int)(m_rcScrDisp[3]/2)) * 100 / old_scale;
					getRScrlZoomFitOffset(old_scale, ofsPoint, ofsPoint);
				}
				if( setupRScrlSeqScrl() ) {
					m_fRScrlSeqScrl = true;
				}
			}
			resetRScrlPage(ofsPoint, m_nScale);
			nextRScrlFrame();
		
			clearImageDisp();
			renderRScrl(true);

			m_canvas.m_nScale = m_nScale;
			// A pending zoom page is checked only when no page jump is waiting.
			if( m_Touch.m_fTouchPrev || m_Touch.m_fTouchNext ) {
			} else {
				m_nZoomPage = chkZoomPage( m_nScale );
			}
			// The double-tap point is used for one scale change only.
			m_fTouchDoubleEndKey = false;
		}
	}
	private int setupRScrlballoonSmallPage( int rc[], int wk_rc[], int ofsPoint[] )
	{
		BSLib.setRECT(wk_rc, 0, 0, rc[ 2 ], rc[ 3 ]);
		int Scale = 0;
		if( equalRotation() ) {
			Scale = m_nScaleFit;
			if( Scale == 100 )
			{
			} else {
				// The smaller of the two ratios is taken so both sides fit. Example: display
				// 480x800 and rectangle 240x600 give 200 and 133, so 133.
				Scale = m_rcDisp[2]*100/wk_rc[2];
				int Scale1 = m_rcDisp[3]*100/wk_rc[3];
				if( Scale >= Scale1 ) {
					// 広いほうにフィット
					Scale = Scale1;
				}
			}
			BSLib.zoomRECT(ofsPoint, rc, Scale, 0);
		} else {
			int[] view_rc = new int[4];
			int[] bf_rc = new int[4];

			BSLib.setRECT(view_rc, 0, 0, m_face.getClipFrameW(), m_face.getClipFrameH());
			int rc1 = rscrlGetPageOverOffset(null, view_rc);
			if( rc1 != 1 ) {// Normal
				rc1 = getRScrlPageScaleMIN(view_rc);
			} else {
				rc1 = wk_rc[2]*100/m_rcPlaneRect[0][2];
				int rc2 = wk_rc[3]*100/m_rcPlaneRect[0][3];
				if( rc1 >= rc2 ) {
					// 広いほうにフィット
					rc1 = rc2;
				}
			}
			// 拡大率を求める
			if( rc1 != 100 ) {
				//拡大率が決まった
				bf_rc[2] = m_rcPlaneRect[0][2]*rc1/100;
				bf_rc[3] = rc1*m_rcPlaneRect[0][3]/100;
				bf_rc[0] = (rc[2]-bf_rc[2]) / 2;
				bf_rc[1] = (rc[3]-bf_rc[3]) / 2;
				// If the centred page does not overlap the rectangle, 0 is returned and no scale
				// is set.
				if( BSLib.intersectRect(wk_rc, wk_rc, bf_rc) == false ) {
					return 0;
				}
			
				rc1 = m_rcDisp[2]*100/wk_rc[2];
				int rc2 = m_rcDisp[3]*100/wk_rc[3];
				if( rc1 >= rc2 ) {
					// 広いほうにフィット
					rc1 = rc2;
				}
				Scale = rc1;
			} else {
				Scale = 100;
			}
			BSLib.zoomRECT(ofsPoint, wk_rc, Scale, 0);
		}
		// The result is centred on the screen; odd leftovers round toward zero.
		ofsPoint[0] = (m_rcScrDisp[2] - ofsPoint[2]) / 2;
		ofsPoint[1] = (m_rcScrDisp[3] - ofsPoint[3]) / 2;
		return Scale;
	}

	private void wideResImageTurn(){
		if( ( (m_master != null ) && ( m_master.chkFormFirstEnd( 3 ) ) ) == false ){
			if( m_face.isWideMode() ){
				System.gc();
				wideResImageTurn(ResImage.RS_FSPAGE_L.ordinal());
				wideResImageTurn(ResImage.RS_FSPAGE_R.ordinal());
				wideResImageTurn(ResImage.RS_FSCUR_D.ordinal());
				wideResImageTurn(ResImage.RS_FSCUR_L.ordinal());
				wideResImageTurn(ResImage.RS_FSCUR_R.ordinal());
				wideResImageTurn(ResImage.RS_FSCUR_U.ordinal());
				wideResImageTurn(ResImage.RS_FSTURN_LD.ordinal());
				wideResImageTurn(ResImage.RS_FSTURN_LU.ordinal());
				wideResImageTurn(ResImage.RS_FSTURN_RD.ordinal());
				wideResImageTurn(ResImage.RS_FSTURN_RU.ordinal());

				//**************************************************
				//** ズーム用画像の回転
				wideResImageTurn(ResImage.RS_SCALE_UP_ON.ordinal());
				wideResImageTurn(ResImage.RS_SCALE_UP_OFF.ordinal());
				wideResImageTurn(ResImage.RS_SCALE_DOWN_ON.ordinal());
				wideResImageTurn(ResImage.RS_SCALE_DOWN_OFF.ordinal());
			}
		}
	}

	/**
	 * A rotated copy is made only once for each resource and kept in row 1 of m_resImg; later
	 * calls reuse it.
	 */
	private void wideResImageTurn(int resNo ) {
		if( m_BSImage.m_resImg[1][resNo] == null ){
			Image work = Image.createImage( m_BSImage.m_resImg[0][resNo] , 270f);
			m_BSImage.m_resImg[1][resNo] = work;
		}
	}
	public void paintRScrlZoom(Graphics g, int level) {
		// In wide mode the canvas is turned 180 degrees about the display centre, and it must be
		// restored after the zoom draw.
		if( m_face.isWideMode() ){
			g.drawCanvasTurn(180f, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		m_rscrlZoom.paintRScrlZoom(g, level);
		if( m_face.isWideMode() ){
			g.drawCanvasRestore();
		}
	}
	public void onConfigurationChanged90(){
		if( m_BSImage.resetDisplaySize(m_parent, m_face) ){
			if( m_canvas.isSuspending() ){// 中断
				m_canvas.setRotationExec( false );
			}
			// 処理完了待ち
			while( m_canvas.isRotationWaitProcess() ||	// 待ち
				   m_canvas.isRotationExec() ){		// 実行中
				if( isUpdate() ){// 再描画中
					setUpdate(false);
				}
				try {
					Thread.sleep( 10 );
					Thread.yield();
				} catch( InterruptedException ignored ) {
				}
			}
		
			// 回転開始
			m_canvas.setRotationExec( true );
			// 回転開始フラグ投入
			m_canvas.setRotationStart( true );
			setUpdate(false);
			// 回転処理
			changeConfiguration(false);
			// 回転処理完了フラグ投入
			m_canvas.setRotationStart( false );
		}
	}
	public boolean onConfigurationChanged180(){
		boolean rd_flg = true;
		if( m_canvas.isSuspending() ){// 中断
			m_canvas.setRotationExec( false );
		}
		// 処理完了待ち
		if( m_canvas.isRotationWaitProcess() ||	// 待ち
		    m_canvas.isRotationExec() ){		// 実行中
			rd_flg = false;
		} else {
			// 回転開始
			m_canvas.setRotationExec( true );
			// 回転処理
			changeConfiguration(true);
		}
		return rd_flg;
	}
	private void changeConfiguration(boolean fFull) {
		m_canvas.setRScrlRotation(m_parent.getWindowManager().getDefaultDisplay().getOrientation());

		//デフォルト倍率の比較
		int nMinScale = m_canvas.getScaleMIN();
		if( ( m_nScale == nMinScale ) && (nMinScale != m_nScaleFit) ){
			if( m_fRScrlSeqScrl == false ){
				chgRScrlSeqScrl();
			}
		}

		resetRScrlGraphicImage(fFull);

		//下位のプロセスを調べ、スワイプの場合はループフラグを解除する。
		int nPos = getProcSP() - 1;
		if( m_canvas.getProcStack(nPos) == 5 ) {
			--nPos;
		}
		if( m_canvas.getProcStack(nPos) == 6 ) {
			setProcLoop( nPos, false );
		}
		if( m_canvas.getProcStack(nPos) == 36 ) {
			setProcLoop( nPos, false );
		}

		// The canvas scale is reset to fit before the new minimum is worked out for the new
		// orientation.
		m_canvas.m_nScale = m_nScaleFit;
		int newScaleMin = getRScrlPageScaleMIN();
		m_canvas.setScaleMIN(newScaleMin);
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
	}
	private void resetRScrlGraphicImage( boolean fFull ) {
		int[] rd = new int[4];
		int[] sd = new int[4];
		int[] od = new int[4];
		
		m_BSImage.getAllDispSize(rd, sd, od);
		if( !fFull ) {
			setRScrlConfigurationChanged(rd, sd, od, true);
			resetRScrlGraphics();
		} else {
			setRScrlConfigurationChangedLandscape(rd, sd, od, true);
			boolean fScroll = m_canvas.isScroll();
			// XOR with 1 picks the other of the two banks. Its offscreen flag and the scroll state
			// are read before the page reset so they can be restored afterwards.
			boolean fOffscr = m_fEnableOffscr[m_nRScrlBank^0x01];
	
			// m_fEventReady is saved around resetRScrlPage and clearImageDisp, so those two calls
			// leave it unchanged.
			boolean fEventReady = m_fEventReady; //一時バックアップ
			resetRScrlPage(m_ptPageOff[m_nRScrlBank], m_nScaleFit);
			clearImageDisp();
			m_fEventReady = fEventReady; //復元
		
			//状態の復元
			resetRScrlScroll(fScroll, fOffscr);
			setUpdate(true);
		}
	}
}
