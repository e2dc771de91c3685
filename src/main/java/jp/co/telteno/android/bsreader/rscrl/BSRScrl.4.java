package jp.co.telteno.android.bsreader.rscrl;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef {
	//---------- フレーム参照系 ----------
	private AbstractBSCanvas	m_canvas;			// Canvasクラスへの参照(StoryBase)
	private BSFace				m_face;				// Faceクラスへの参照(StoryBase)
	private AbstractBSDL		m_dl;               // DLへの参照(StoryBase)
	private BSCanvasImage		m_BSImage;			// BSCanvasImageへの参照(CanvasBase)
	private BSTouch				m_Touch;			// BSTouchへの参照(CanvasBase)
	private ExtentionPage		m_rscrlExtentionPage;//拡張ページ機能へのポインタ
	private int[]				m_rcScrDisp;		// スクリーン上のサイズ
	private int[]				m_rcDisp;			// 要求された 表示サイズ
	private int[]				m_rcZoomDisp;       // フレームビュワーの表示範囲
	private int					m_rgbPageBack;		// ページバックカラー
	private int					m_nEventHead;		// イベントデータ先頭アドレス

	//---------- ページ系 ----------
	private boolean				m_fLeftBinding;		// TRUE:左とじ FALSE:右とじ
	protected int				m_nFrameMax;		// RSCRL総フレーム数
	private byte[]				m_pbPage;			// ページデータ
	private int[][]				m_ptPageOff;
	private int[]				m_nFrameNo;
	private int[]				m_rcFrameAll;		// 全フレームを包むの矩形

	//---------- RSCRL系 ----------
	private int[]				m_nPlaneAdr;
	public	int[][]				m_rcPlaneRect;
	private int[][]				m_szPlaneBlk;
	private int[]				m_nPlaneAtr;
	private int					m_nPlaneCnt;
	private boolean				m_fRScrlSeqScrl;
	private boolean				m_fRScrlConstSeqScrl;

	private int				m_nScale;
	private int				m_nScaleFit;
	private int				m_nScaleSave;
	private int				m_nScaleMinSave;
	private byte[] pagebin50=null;

	/**
	 * Centres the page on each axis where the plane is smaller than the view size sz, and returns
	 * the code from rscrlCompPageDisp. When pt is null only the code is computed.
	 */
	public int rscrlGetPageOverOffset(int[] pt, int[] sz){    
		int nResult;
		int[] ptOver;

		int rect[] =new int[4];
		ptOver = new int[2];

		BSLib.copyRECT(rect,m_rcPlaneRect[0]);

		// Negative when the plane is smaller: a plane 600 wide in an 800 view gives (600-800)/2 =
		// -100, which centres it.
		ptOver[0] = (rect[2] - sz[2]) / 2;
		ptOver[1] = (rect[3] - sz[3]) / 2;

		nResult = rscrlCompPageDisp(sz);

		if(pt!=null){
			switch(nResult){
				case 1:
					BSLib.copyPOINT(pt, ptOver) ;
					break;
				case 2:
					pt[0] = ptOver[0] ;
					break;
				case 3:
					pt[1] = ptOver[1] ;
					break;
				case 0:
				default:
					break;
			}
		}

		return nResult;
	}
	private int rscrlCompPageDisp(int[] sz){
		int nResult;

		int rect[] =new int[4];
		BSLib.copyRECT(rect ,m_rcPlaneRect[0]);

		// Result codes: 1 when the plane is narrower and shorter than the view, 3 when only
		// shorter, 2 when only narrower, 0 when the plane covers the view both ways.
		if(rect[2] < sz[2] && rect[3] < sz[3]){    
			nResult = 1;               
		} else if(rect[2] >= sz[2]){    
			if(rect[3] < sz[3]){
				nResult = 3;               
			} else {
				nResult = 0;               
			}
		} else {                 
			nResult = 2;               
		}

		return nResult;
	}

	public void clearImageDisp(){
	    BSLib.fillOffscr( null, m_BSImage.m_graOff, m_rgbPageBack, m_rcDisp, m_rcScrDisp,false );
	    BSLib.fillOffscr( null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp,false );

	}

	public boolean isRScrlConstSeqScrl(){return m_fRScrlConstSeqScrl;}

	/**
	 * nMove 0 keeps the stored page offset, 1 goes to the next frame, and any other value goes to
	 * the previous one. The result always passes the edge clamp and then the centring.
	 */
	protected void setupRScrlFrame(int nPNo, int nNo, int nMove){

	    int[] pt = new int[2];
	    BSLib.setPOINT(pt,0,0);
	    int[] rc = new int[4];
	    int nPlaneX ,nPlaneY,nPlaneW,nPlaneH;
	    nPlaneX = m_rcPlaneRect[0][0];
	    nPlaneY = m_rcPlaneRect[0][1];
	    nPlaneW = m_rcPlaneRect[0][2];
	    nPlaneH = m_rcPlaneRect[0][3];
	    
	    BSLib.copyRECT(rc,m_rcZoomDisp);

	    m_nFrameNo[nPNo] = nNo;

	    if(nMove != 0){
	    	
	        int[] rect = new int[4];
	    	
	        // Uses the page corner when the frame rectangle is unavailable or constant sequential
	        // scrolling is on.
	        if(!getRScrlFrameRect(m_nFrameNo[nPNo], rect) || m_fRScrlConstSeqScrl){
	            // 次へ前へ　通常通り
	            int nEdge;
	            
	            // Right binding starts next at top right (0) and previous at bottom left (2). Left
	            // binding uses top left (1) and bottom right (3).
	            if(!m_fLeftBinding)
	                nEdge = (nMove==1)?0:2;
	            else
	                nEdge = (nMove==1)?1:3;
	            
	            // Wide mode moves the corner one step on, and the mask wraps 3 back to 0. So 0
	            // becomes 1, 2 becomes 3, 1 becomes 2 and 3 becomes 0.
	            if ( m_face.isWideMode() ){
	                nEdge++;                // 四隅＋端
	                nEdge &= 3;
	            }
	            rscrlGetFrameEdgePos(nEdge, m_rcPlaneRect[0], pt);

	            // スクロール範囲で、小さい場合は中央位置にする
	            if (nPlaneW < rc[2]){
	                // Same centring as the page-over offset: plane X 0, width 600, view 800 gives
	                // -100.
	                pt[0] = (nPlaneW-rc[2])/2+nPlaneX;
	            }
	            if (nPlaneH < rc[3]){
	                pt[1] = (nPlaneH-rc[3])/2+nPlaneY;
	            }
	            
	        }else{
	            // フレームビューアによる表示
	            if (nMove==1){
	                // 次のフレーム
	                if ((rect[2] >= rc[2])) {
	                    pt[0] = rect[0]+rect[2]-rc[2];
	                }else{
	                    pt[0] = rect[0];
	                }
	                pt[1] = rect[1];
	            }else{
	            	pt[0] = rect[0];
	            	if ((rect[3] >= rc[3])) {
	                    pt[1] = rect[1]+rect[3]-rc[3];
	                }else{
	                    pt[1] = rect[1];
	                }
	            	
	            }
	        }

	    }else{

	        BSLib.copyPOINT(pt, m_ptPageOff[nPNo]);
	    }

	    // 画面からはみ出すようなら補正
	    rscrlGetPageEdgePos(m_rcPlaneRect[0], rc, pt, pt);

	    // Runs after the edge clamp, so centring wins on an axis where the plane is smaller than
	    // the view.
	    rscrlGetPageOverOffset(pt, rc);

	    setPageOffset(pt, nPNo);

		
		
	}

	private void rscrlGetFrameEdgePos(int nEdge, int[] planeRect, int[] ptEdge){
		ptEdge[0] = 0 ;
		ptEdge[1] = 0 ;
	    
	    int[] rc = new int[4];
	    BSLib.copyRECT(rc, m_rcZoomDisp);

	    switch( nEdge ) {
	      case 0:	// 右上
	    	  ptEdge[0] = planeRect[0]+planeRect[2]-rc[2];
	    	  ptEdge[1] = planeRect[1];
	        break;
	      case 1:	// 左上
	    	  ptEdge[0] = planeRect[0];
	    	  ptEdge[1] = planeRect[1];
	        break;
	      case 2:	// 左下
	    	  ptEdge[0] = planeRect[0];
	    	  ptEdge[1] = planeRect[1]+planeRect[3]-rc[3];
	        break;
	      case 3:	// 右下
	    	  ptEdge[0] = planeRect[0]+planeRect[2]-rc[2];
	    	  ptEdge[1] = planeRect[1]+planeRect[3]-rc[3];
	        break;
	      default:
	        break;
	    }
	}
	
	private boolean loadRScrlPageFile(int nPage) {

		// Drops the old page before requesting collection, so it can be freed before the new
		// buffer is allocated.
		m_pbPage = null;

		System.gc();

		byte[] pbBuf = m_dl.getFileDB(nPage);
		if (pbBuf == null) {
			return false;
		}

		m_pbPage= new byte[pbBuf.length];
		int len = pbBuf.length;
		System.arraycopy(pbBuf, 0, m_pbPage, 0, len);
		
		// For version 5.0 the whole file stays in pagebin50 for the extension page, and m_pbPage
		// is cut down to the sub-range given by getR50fileInfo.
		if(m_face.checkFileVersionEqual(5,0)){
		pagebin50=m_pbPage;
		Object[] r50=BSObfuscate.getR50fileInfo(m_pbPage);
		int[] psize =(int[])r50[0];
		int[] poff =(int[])r50[1];
		byte [] newpbPage=new byte[psize[0]];
		System.arraycopy(m_pbPage, poff[0], newpbPage, 0, psize[0]);
		m_pbPage=newpbPage;
		}
		return getRScrlStoryHead(m_pbPage);
	}
	private boolean getRScrlStoryHead(byte[] p){
    	try{
    	// Background colour is read low byte first from bytes 24 to 26. Bytes 0x10, 0x20, 0x30
    	// give 0x302010.
    	m_rgbPageBack  =  BSLib.getByte(p, 24);
    	m_rgbPageBack |= (BSLib.getByte(p, 25)<<8);
    	m_rgbPageBack |= (BSLib.getByte(p, 26)<<16);
    	
    	int addr = BSLib.getInt(p, 0);
    	
    	m_nEventHead  = BSLib.getInt(p, addr+4)+4;
    	m_nFrameMax = getFrameCount();
    	getFrameRectAll(m_rcFrameAll);
    	addr = BSLib.getInt(p, addr+8);
    	// The plane table is a count followed by one 4-byte address per plane. The plane arrays
    	// must hold at least m_nPlaneCnt entries.
    	m_nPlaneCnt = BSLib.getInt(p, addr);
    	addr += 4;
    	for(int i=0; i<m_nPlaneCnt; i++){
    		m_nPlaneAdr[i]=BSLib.getInt(p, addr);
    		// Plane record: rectangle shorts at +4..+10, block size at +12 and +14, attribute as
    		// an unsigned short at +16.
    		m_rcPlaneRect[i][0] = BSLib.getShort(p, m_nPlaneAdr[i] +  4);
    		m_rcPlaneRect[i][1] = BSLib.getShort(p, m_nPlaneAdr[i] +  6);
    		m_rcPlaneRect[i][2] = BSLib.getShort(p, m_nPlaneAdr[i] +  8);
    		m_rcPlaneRect[i][3] = BSLib.getShort(p, m_nPlaneAdr[i] + 10);
    		m_szPlaneBlk[i][0] = BSLib.getShort(p, m_nPlaneAdr[i] + 12);
    		m_szPlaneBlk[i][1] = BSLib.getShort(p, m_nPlaneAdr[i] + 14);
    		m_nPlaneAtr[i] = BSLib.getUShort(p, m_nPlaneAdr[i] + 16);
    		
    		addr += 4;
    	}
        // 拡張ページ関連
		if(m_face.checkFileVersionEqual(5,0)){
		    if(m_rscrlExtentionPage == null){
		    	m_rscrlExtentionPage= ExtentionPage.initExtentionPage(m_face,pagebin50, 4,
		    			m_nEventHead);
		    }
		}else if(m_face.checkFileVersionOver(5,1)){
		
		    if(m_rscrlExtentionPage == null){
		    	m_rscrlExtentionPage= ExtentionPage.initExtentionPage(m_face,p, 4,
		    			m_nEventHead);
		    }
		}

    	return true;
    	}catch(Exception e){
    		return false;
    	}
    
	}

	
	private void setRScrlPlaneFitScale() {
		m_Touch.setTouchDragEnable( true );

		final int nPageScaleMIN = getRScrlPageScaleMIN();

		// Without free scroll the scale is locked to the fit scale and dragging stays disabled.
		if ( m_face.isNoFreeScroll() && !m_fRScrlConstSeqScrl) {

	        m_Touch.setTouchDragEnable( false );
	        
	        m_nScale = m_nScaleFit;
	        m_canvas.m_nScale = m_nScale;
	    	BSLib.zoomScrtoDisp( m_rcZoomDisp, m_rcDisp, m_nScale, 0 );
			
		} else {
			final int nScaleMINOld = m_canvas.getScaleMIN();
			// Zoomed in beyond fit: a scale saved earlier no longer applies.
			if (m_nScale > m_nScaleFit) {
				m_nScaleSave = 0;
			} else if (m_nScale == m_nScaleFit) {
				// Back at fit after a rescale that rounded to no change: restores the saved scale
				// and maps it through the old minimum.
				if (m_nScaleSave != 0){
					m_nScale = m_nScaleSave;
					final int nScaleMinSave = m_nScaleMinSave;

					m_nScaleSave = 0;
					setRScrlSmallScale(nPageScaleMIN, nScaleMinSave);
				}
			} else {
				setRScrlSmallScale(nPageScaleMIN, nScaleMINOld);
			}
		}
		// Reaching the minimum scale with sequential scrolling on calls chgRScrlSeqScrl.
		if ((m_nScale == nPageScaleMIN) && m_fRScrlSeqScrl) {
			chgRScrlSeqScrl();
		}

		m_canvas.setScaleMIN(nPageScaleMIN);
	}

	/**
	 * Percent scale that fits the whole first plane on screen, capped at 100 and at the fit scale.
	 * A 480x800 screen and a 960x1200 plane give 50 and 67, so the result is 50.
	 */
	private int getRScrlPageScaleMIN() {
		int nMinScale = 100;
		final int nScaleW = (int) ((float) (m_rcScrDisp[2] * 100) / m_rcPlaneRect[0][2] + 0.5);
		final int nScaleH = (int) ((float) (m_rcScrDisp[3] * 100) / m_rcPlaneRect[0][3] + 0.5);
		if (nScaleW >= nScaleH) {
			nMinScale = nScaleH;
		} else {
			nMinScale = nScaleW;
		}
		if (nMinScale > 100) {
			nMinScale = 100;
		}
		if (nMinScale > m_nScaleFit) {
			nMinScale = m_nScaleFit;
		}
		return nMinScale;
	}

	// dirtyrectにフィットするscale値を返す
	private int getRScrlPageScaleMIN(int[] dirtyRect) {
		int nMinScale = 100;
		final int nScaleW = (int) ((float) (dirtyRect[2] * 100) / m_rcPlaneRect[0][2] + 0.5);
		final int nScaleH = (int) ((float) (dirtyRect[3] * 100) / m_rcPlaneRect[0][3] + 0.5);
		if (nScaleW >= nScaleH) {
			nMinScale = nScaleH;
		} else {
			nMinScale = nScaleW;
		}
		if (nMinScale > 100) {
			nMinScale = 100;
		}
		if (nMinScale > m_nScaleFit) {
			nMinScale = m_nScaleFit;
		}
		return nMinScale;
	}

	// 旧最小スケールから新最小スケールへ比例換算して縮小スケールを設定する
	private void setRScrlSmallScale(final int nPageScaleMIN, final int nScaleMINOld) {
		// Maps the gap below fit from the old minimum range onto the new one, rounded. With fit
		// 100, new minimum 50, old minimum 60 and scale 80, the gap is 50*20/40 = 25, so the scale
		// becomes 75.
		int ndelta = (int)((float)((m_nScaleFit-nPageScaleMIN) * (m_nScaleFit-m_nScale))
				/ (m_nScaleFit-nScaleMINOld) + 0.5);
		// A zero step keeps the scale and old minimum so the fit branch can restore them.
		if (ndelta == 0){
			m_nScaleSave = m_nScale;
			m_nScaleMinSave = nScaleMINOld;
		}else{
			m_nScaleSave = 0;
		}
		m_nScale = m_nScaleFit - ndelta;
		m_canvas.m_nScale = m_nScale;
		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);
	}


    /**
     * Reads right to left, then downward. It returns 0 when there is no next frame, otherwise the
     * 1-based number of the frame shown.
     */
    private int nextRScrlMoveFrameViewer ( int[] pt, int nPNo ){
	    int[] rect = new int[4];
	    int[] sz   = new int[4];
	    int nWidthPer, nHeightPer;
	    int nPno    = m_nFrameNo[nPNo];
	    
	    if ( 0 != getRScrlSafetyFrameOff(nPno) ) {
	        getRScrlFrameRect( nPno, rect );
	    } else {
	        getFrameRect( nPno, rect );
	        BSRScrlZoom.getRScrlZoomRect( rect, m_rcDisp, m_nScaleFit, m_nScale );
	    }
	    BSLib.copyPOINT( pt, m_ptPageOff[nPNo] );
		BSLib.copyRECT(sz,m_rcZoomDisp);
		
	    rscrlGetPageEdgePos(m_rcPlaneRect[0], sz, rect, rect);

	    rscrlGetPageOverOffset(rect, sz);

	    // １行
	    nWidthPer  = sz[2] - 10;
	    // １コマ
	    nHeightPer = sz[3] - 10;
	    
	    // At the frame's left edge it either moves to the next frame, when the bottom is reached,
	    // or goes back to the right edge one step lower.
	    if ( pt[0] <= rect[0] ) {
	        if ( pt[1] + sz[3] >= rect[1] + rect[3] ) {
	            // 次のコマ
	            if (getFrameCount() == nPno+1)  return 0;    // コマデータなし
	            nPno++ ;

	            if ( 0 != getRScrlSafetyFrameOff(nPno) ) {
	                getRScrlFrameRect( nPno, rect );
	            } else {
	                getFrameRect( nPno, rect );
	                BSRScrlZoom.getRScrlZoomRect( rect, m_rcDisp, m_nScaleFit, m_nScale );
	            }
	            if ((rect[2] >= sz[2])) {
	                pt[0] = rect[0]+rect[2]-sz[2];
	            }else{
	                pt[0] = rect[0];
	            }
	            pt[1] = rect[1] ;
	            
	        } else {
	            pt[0] = rect[0]+rect[2]-sz[2];

	            // 画面右コマ用スクロール量が１頁サイズ超えているばあい
	            if ( pt[1] + sz[3] + nHeightPer > rect[1] + rect[3] ) {
	                if ((rect[3] >= sz[3])) {
	                    pt[1] = rect[1]+rect[3]-sz[3];
	                }else{
	                    pt[1] = rect[1];
	                }
	            } else {
	                pt[1]+= nHeightPer;
	            }
	        }
	    } else {
	        // 次の行
	        if ( pt[0] - nWidthPer < rect[0] ) {
	            pt[0] = rect[0] ;
	        } else {
	            pt[0]-= nWidthPer;
	        }
	    }
	    
	    rscrlGetPageEdgePos(m_rcPlaneRect[0], sz, pt, pt);

	    rscrlGetPageOverOffset(pt, sz);
	    
	    return (nPno+1);
	}
	
    /**
     * Mirror of the next move: steps right, and at the right edge steps up, then moves to the
     * previous frame at its bottom left. It returns 0 before frame 0.
     */
    private int prevRScrlMoveFrameViewer ( int[] pt, int nPNo ){
	    int[] rect = new int[4];
	    int[] sz   = new int[4];
	    int nWidthPer, nHeightPer;
	    int nPno = m_nFrameNo[nPNo];

	    if ( 0 != getRScrlSafetyFrameOff(nPno) ) {
	        getRScrlFrameRect( nPno, rect );
	    } else {
	        getFrameRect( nPno, rect );
	        
	        BSRScrlZoom.getRScrlZoomRect( rect, m_rcDisp, m_nScaleFit, m_nScale );
	    }

	    BSLib.copyPOINT(pt, m_ptPageOff[nPNo]);
	    
		BSLib.copyRECT(sz,m_rcZoomDisp);
		

	    rscrlGetPageEdgePos(m_rcPlaneRect[0], sz, rect, rect);

	    rscrlGetPageOverOffset(rect, sz);

	    // １行
	    nWidthPer = sz[2] - 10;
	    // １コマ
	    nHeightPer = sz[3] - 10;
	    
	    if ( pt[0]+sz[2] >= rect[0]+rect[2] ) {
	        if ( pt[1] <= rect[1] ) {
	            // 前のコマ
	            if ( nPno == 0 ) return 0;    // コマデータなし
	            nPno-- ;

	            if ( 0 != getRScrlSafetyFrameOff(nPno) ) {
	                getRScrlFrameRect( nPno, rect );
	            } else {
	                getFrameRect( nPno, rect );
	                
	                BSRScrlZoom.getRScrlZoomRect( rect, m_rcDisp, m_nScaleFit, m_nScale );
	            }
	            pt[0] = rect[0] ;

	            if ((rect[3] >= sz[3])) {
	                pt[1] = rect[1]+rect[3]-sz[3];
	            }else{
	                pt[1] = rect[1];
	            }
	        } else {
	            pt[0] = rect[0];
               if ( pt[1] - nHeightPer < rect[1] ) {
	                pt[1] = rect[1] ;
             } else {
                pt[1]-= nHeightPer;
             }
	        }
	    } else {
	        if ( pt[0]+sz[2]+ nWidthPer > rect[0]+rect[2] ) {
		          if ((rect[2] >= sz[2])) {
			          pt[0] = rect[0]+rect[2]-sz[2];
		          }else{
			          pt[0] = rect[0];
		          }
	        } else {
	            pt[0]+= nWidthPer;
	        }
	    }
	    
	    rscrlGetPageEdgePos(m_rcPlaneRect[0], sz, pt, pt);
	    rscrlGetPageOverOffset(pt, sz);

	    return (nPno+1);
	}
	// コマ単位を得る
	private boolean getRScrlFrameRect( int nPno, int[] rect ) {
	    int[] rcFrame  = new int[4];
	    int[] rcWork   = new int[4];
	    int[] rcClip   = new int[4];
	    int[] ptClip   = new int[2];     /* クリップ座標基準位置 */
	    int nStepType;
		
	    if ((nPno < 0) || (nPno >= m_nFrameMax)
	        || (getFrameRect( nPno, rect ) == false)) {
	        return false;
	    }

	    // セーフティフレームのオフセットを得る
	    int nAddr = getRScrlSafetyFrameOff( nPno );
	    if ( 0 != nAddr ) {
	        nStepType = BSLib.getByte( m_pbPage, nAddr+4 );

			int sz[] = new int[4];
			BSLib.copyRECT(sz,m_rcZoomDisp);
			
	        BSLib.setRECT( rcFrame, 0, 0, sz[2], sz[3] );
	        // Entry layout: x and y offsets as shorts at +0 and +2 from the frame origin, step
	        // type as a byte at +4.
	        rcClip[0] = BSLib.getShort( m_pbPage, nAddr+0); nAddr += 2;
	        rcClip[1] = BSLib.getShort( m_pbPage, nAddr+0);
	        rcClip[2] = m_face.getSafetyFrameW();
	        rcClip[3] = m_face.getSafetyFrameH();
	        rcWork[0] = 0; rcWork[1] = 0; rcWork[2] = m_face.getClipFrameW(); rcWork[3] = m_face.getClipFrameH();
	        BSLib.setRECT( rcClip, rect[0] + rcClip[0], rect[1] + rcClip[1], rcClip[2], rcClip[3] );
	        BSLib.setRECT( rcWork, rect[0], rect[1], rcWork[2], rcWork[3] );
	        if ( BSLib.calcStepPreviewBounds( rcFrame, rcClip, rcWork, nStepType, ptClip ) ) {
	            rect[0] = ptClip[0];
	            rect[1] = ptClip[1];
	            rect[2] = rcFrame[2];
	            rect[3] = rcFrame[3];
	        }
	    } else {
	        BSRScrlZoom.getRScrlZoomRect( rect, m_rcDisp, m_nScaleFit, m_nScale );
	    }

	    return true;
	}

	// コマ枠のポイントを得る
	private boolean getRScrlFramePoint( int nPno, int[] point ) {
		boolean fReturn = true;
	    int[] rect = new int[4];

	    if ( 0 != getRScrlSafetyFrameOff( nPno ) ) {
	        fReturn = (getRScrlFrameRect( nPno, rect ) != false) ? true : false;
	    } else {
	        fReturn = (getFrameRect( nPno, rect ) != false) ? true : false;
	        
	        BSRScrlZoom.getRScrlZoomRect( rect, m_rcDisp, m_nScaleFit, m_nScale );
	    }

	    if ( fReturn ) {
			int[] sz = new int[4];
			BSLib.copyRECT(sz,m_rcZoomDisp);
			
	        rscrlGetPageEdgePos( m_rcPlaneRect[0], sz, rect, rect );

	        rscrlGetPageOverOffset(rect, sz);

	        BSLib.setPOINT( point, rect[0], rect[1] );
	    }

	    return fReturn;
	}
	// コマ単位を得る
	private int getRScrlFrameScrlTime( int nPno ) {
		int nRet = 0;
	    if ( m_face.checkFileVersionOver(4,0) ) {
	        int nAddr = getFrameDataOff( nPno );
	        if ( 0 != nAddr ) {
	            nRet = BSLib.getByte( m_pbPage, nAddr+8 );
	        }
	    }
	    return nRet;
	}

	// コマ単位を得る
	private int getRScrlFrameFlg( int nPno ) {
		int nRet = 0;
	    if ( m_face.checkFileVersionOver(4,0) ) {
	        int nAddr = getFrameDataOff( nPno );
	        if ( 0 != nAddr ) {
	            nRet = BSLib.getByte( m_pbPage, nAddr+10 );
	        }
	    }
	    return nRet;
	}

	// コマ単位を得る
	private int getRScrlFrameWaitTime( int nPno ) {
		int nRet = 0;
	    if (m_face.checkFileVersionOver(4,0)) {
	        int nAddr = getFrameDataOff( nPno );
	        if ( 0 != nAddr ) {
	            nRet = BSLib.getByte( m_pbPage, nAddr+9 );
	        }
	    }
	    return nRet;
	}

	// コマ単位を得る
	private int getRScrlSafetyFrameOff( int nPno) {
		int nRet = 0;
	    if ( !m_face.checkFileVersionOver(4,0) || m_nEventHead == 0 ) return nRet;
	    int nAddr = BSLib.getInt( m_pbPage, m_nEventHead+20);
	    if ( 0 != nAddr ) {
	        nAddr += m_nEventHead;
	        if ( BSLib.getInt( m_pbPage, nAddr) > nPno ) {
	            nRet = (4+nPno*5)+nAddr;
	        }
	    }
	    return nRet;
	}

}
