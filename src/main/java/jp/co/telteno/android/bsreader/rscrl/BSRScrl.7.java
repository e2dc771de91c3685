package jp.co.telteno.android.bsreader.rscrl;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.touch.Coordinate;
import jp.co.ixvano.ebook.util.DebugLog;

public class BSRScrl implements BSDef {
	protected boolean m_fBlnEndKey;
	private boolean m_fEventReady;
	private boolean m_fRScrlConstSeqScrl;
	private boolean m_fScrollBack;
	private boolean m_fWithSmallpage;
	public int m_nBalloonIndex;
	public int m_nBalloonListCount;
	protected int m_nBlnEndKey;
	private int m_nEventcodeDependFrame;
	private int m_nEventcodeId;
	private int m_nEventcodeParam;
	private int m_nExpandBallonNo;
	protected int m_nFrameMax;
	protected int m_nFrameNoBkup;
	private int m_nRScrlBank;
	private int m_rgbPageBack;
	private AbstractBSCanvas m_canvas;
	private BSFace m_face;
	private BSCanvasImage m_BSImage;
	private BSTouch m_Touch;
	private BSMenu m_menu;
	private int[] m_rcRealDisp;
	private int[] m_rcScrDisp;
	private int[] m_rcDisp;
	private int[] m_rcZoomDisp;
	private byte[] m_pbPage;
	private int[][] m_ptPageOff;
	private int[] m_nFrameNo;
	private byte[] m_bRenderFlg;
	private byte[] m_bBalloonList;
	private byte[] m_bBalloonAtr;
	private byte[] m_bBalloonParam;
	private boolean m_fTouchBlnEndKey;
	public int[][] m_rcPlaneRect;
	private int[] m_nPlaneAtr;
	private boolean m_fRScrlSeqScrl;
	private int[] m_ptPageOffBkup;
	private boolean m_fRScrlSecScrlEndMes;
	private boolean m_fRScrlSecScrlBeginMes;
	private int m_nScale;
	private int m_nScaleFit;

	/*==========================================================================*//**
	/	ダイアログ選択結果の処理
	/
	/	@return		boolean		true=選択あり、false=選択なし
	*///==========================================================================*/
	private boolean rscrlballoonDialogSelectedIndex(){
		boolean fChange	= true;

		int index = m_menu.setDialogSelectedIndex();
		if(index==-1){
			fChange = false;
		} else {
			switch(m_canvas.getDialogIndex()){
				case 3:
				case 9:
				case 13:
					DebugLog.error("rscrlballoonDialogSelectedIndex", "CANCEL DIALOG:" + m_canvas.getDialogIndex());
					rscrlEndBalloon();
					setProcLoop(getProcSP()-1, false);
					// Dialogs 3, 9 and 13 close the balloon and return here, before the update
					// flag, the selected index and the dialog index are reset below.
					return fChange;		// 吹き出しを閉じてそのまま戻る

				case 5:
					m_canvas.exit();
					break;
			}
			setUpdate(true);
			BSDialog.resetSelectedIndex();
			m_canvas.setDialogIndex(0);
		}
		return fChange;
	}
	
	public void paintRScrlballoon(Graphics g, int touch){
		if(m_face.isWideMode()){
			// Wide mode draws rotated 180 degrees about the screen centre; the restore below must
			// stay paired with it.
			g.drawCanvasTurn(180.0f, m_rcRealDisp[2]/2, m_rcRealDisp[3]/2);
		}
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, true);

		putRScrlSeqScrlIcon(g, touch);

		// The click frames are not drawn while a rotation is running.
		if(!m_canvas.isRotationExec()){
			fillScrlClickFrame(m_nRScrlBank, g, true);		// クリック範囲の中を塗りつぶす
			paintScrlClickFrame(m_nRScrlBank, g, true);		// クリック範囲を矩形で表示
		}

		if(m_face.isWideMode()){
			g.drawCanvasRestore();
		}
	}
	
	/*==========================================================================*//**
	/	キー入力処理
	/
	/	@return		boolean		true=キー処理あり、false=キーなし
	*///==========================================================================*/
	private boolean keyCheckRScrlballoon(){
		boolean ret = false;

		if(!m_fEventReady){
			switch(m_canvas.getKeyCode()){
			  case 101:
				ret = true;
				if(!rscrlPrevBalloon()){
					rscrlEndBalloon();
					setProcLoop(getProcSP()-1, false);
				}
				break;
			  case 102:
				ret = true;
				if(!rscrlNextBalloon()){
					rscrlEndBalloon();
					setProcLoop(getProcSP()-1, false);
				}
				break;
			  case 103:
			  case 104:
				rscrlEndBalloon();
				m_fBlnEndKey = true;
				m_nBlnEndKey = m_canvas.getKeyCode();
				setProcLoop(getProcSP()-1, false);
				ret = true;
				break;
			  case 105:
			  case 202:
				// A balloon with a click event takes the select keys as activation instead of
				// paging on.
				if(isScrlBalloonClickEvent()){		// クリックイベント?
					ret = false;
					if(getScrlClickEventCode(m_bBalloonList[m_nBalloonIndex])){		// クリックイベントのコード取得
						ret = true;
						setupRScrlevent(m_nEventcodeId, m_nEventcodeParam);
						// Events 12 and 14 also close the balloon after they are set up.
						if(m_nEventcodeId == 12 || m_nEventcodeId == 14) {
							rscrlEndBalloon();
							setProcLoop(getProcSP()-1, false);
						}
					}
					break;
				} else {
					ret = true;
					if(!rscrlNextBalloon()){
						rscrlEndBalloon();
						setProcLoop(getProcSP()-1, false);
					}
				}
				break;

			  case 201:
				ret = true;
				rscrlEndBalloon();
				setProcLoop(getProcSP()-1, false);
				break;
			}

			// A touch next/prev with no key pending and no touch in progress closes the balloon.
			if( (m_Touch.m_fTouchNext || m_Touch.m_fTouchPrev) && isProcLoop(getProcSP() - 1)
					&& !m_Touch.isTouchStart() && m_canvas.getKeyCode() == 0 ) {
				rscrlEndBalloon();
				setProcLoop(getProcSP()-1, false);
				ret = true;
			}
			// The key code is consumed on every pass while no event is pending, whether or not it
			// was handled.
			resetKeyCode();
		}
		return ret;
	}
	/*==========================================================================*//**
	/	吹き出し処理開始
	/
	/	@param		fWithSmallpage	true=小ページを持つ
	/	@return		boolean		true=吹き出し処理を開始した、false=処理を行なわない
	*///==========================================================================*/
	private boolean setupRScrlballoon(boolean fWithSmallpage){
		boolean ret = false;

		if(m_face.checkFileVersionOver(3, 3)){
			if(createRScrlballoonList(fWithSmallpage, false)) {
				//描画
				rscrlBalloonRender();
				m_fBlnEndKey = false;
				m_nBlnEndKey = 0;
				resetKeyCode();
				ret = true;
			}
		}
		return ret;
	}

	/*==========================================================================*//**
	/	吹き出し処理終了
	/
	*///==========================================================================*/
	private void exitRScrlballoon(){
		initRScrlRenderFlg();
	}

	/*==========================================================================*//**
	/	吹き出しリスト生成（スクロールさせたフレームのスクロール直上にある吹き出しを検索する）
	/
	@param		fWithSmallpage	true=小ページを持つ
	@param		fCheckExist		true=存在確認のみ行う
	@return		boolean			true=吹き出しが存在する、false=吹き出しが存在しない
	*///==========================================================================*/
	public boolean createRScrlballoonList(boolean fWithSmallpage, boolean fCheckExist){
		int i, n;
		int len;
		int size;
		int dispSize;
		int[] s_ev = new int[4];		//event-rect
		int[] s_zoom = new int[4];		//zoom-rect
		int[] s_rec = new int[4];		//intersect-rect
		int[] sp_rec = new int[4];		//view-rect
		int[] r = new int[4];
		m_fWithSmallpage	= fWithSmallpage;

		BSLib.copyRECT(s_zoom, m_rcZoomDisp);
		BSLib.setRECT(sp_rec, 0, 0, s_zoom[2], s_zoom[3]);
		rectDispToPage(sp_rec, sp_rec, m_nRScrlBank);

		m_nBalloonListCount = 0;
		m_nBalloonIndex = 0;
		n = getScrlClickEventCount() ;		// クリック範囲の数を取得
		for(i=0; i<n; i++){
			getScrlClickEventRect(i, s_ev);				// クリック範囲取得
			if(BSLib.intersectRect(s_rec, sp_rec, s_ev) ){		// クリック範囲と可視範囲のコリジョン判定
				len = s_ev[2] * s_ev[3];
				dispSize = s_zoom[2] * s_zoom[3];
				size = s_rec[2] * s_rec[3];

				if(getScrlClickEventCode(i)){				// クリックイベントのコード取得
					if(!fWithSmallpage){
						// 0xff marks a small-page event, which only the small-page branch below
						// accepts.
						if(m_nEventcodeDependFrame != 0xff){
							if(m_nEventcodeDependFrame!=0 && !m_fRScrlSeqScrl){
								// The depend-frame value is one-based, so the stored value 3
								// matches frame number 2.
								if( m_nFrameNo[m_nRScrlBank] == (m_nEventcodeDependFrame-1) ){	//現在のコマと一致するか？
									if(size > 0)	r[0] = 1;	// 可視範囲内に面積があるかどうか
									else			r[0] = 0;
								} else if( m_nScaleFit > m_nScale && size >= len/2 ){					// ビュワー拡大時はクリック範囲の50%以上が可視範囲に有るかどうか
									r[0] = 1;
								} else {
									r[0] = 0;
								}
							} else if(size>=len/2 || size>=dispSize/2){
								r[0] = 1;
							} else {
								r[0] = 0;
							}
							if(r[0] == 1){
								if(fCheckExist){
									return true;
								} else {
									// 吹き出しリストに登録
									addRScrlballoonList(i, m_nEventcodeId, m_nEventcodeParam);
									// The list stops at 108 entries; addRScrlballoonList does no
									// bound check of its own, so this break is what keeps the
									// limit.
									if(m_nBalloonListCount == 108)	break;	// これ以上登録できない
								}
							}
						}
					} else if(m_nEventcodeDependFrame == 0xff){
						if(fCheckExist){
							return true;
						} else {
							// 吹き出しリストに登録
							addRScrlballoonList(i, m_nEventcodeId, m_nEventcodeParam);
							// In small-page mode only the first matching event is registered.
							break;
						}
					}
				}
			}
		}
		// m_nExpandBallonNo only picks the starting entry while the list is built, so it is
		// cleared afterwards.
		m_nExpandBallonNo = 0;
		return (m_nBalloonListCount != 0);
	}


	/*==========================================================================*//**
	/ 吹き出しリスト追加
	/
	/	@param		int		吹き出しリスト番号
	/	@param		int		イベントID
	/	@param		int		イベントパラメータ
	*///==========================================================================*/
	private void addRScrlballoonList(int listNo, int id, int param) {
		int i;
		int len;

		if( (id == 0) ) {
			len = m_nBalloonListCount;
			for(i=0;i<len;i++){
				// Only plane balloons (id 0) are de-duplicated, by their parameter.
				if( (m_bBalloonAtr[i] == 0) && (m_bBalloonParam[i]==param) ) return;	// 重複防止
			}
		}
		// The entry whose click index equals m_nExpandBallonNo becomes the one shown first.
		if(m_nExpandBallonNo == listNo){
			m_nBalloonIndex = m_nBalloonListCount;
		}
		// List number, id and parameter are stored as bytes, so each keeps only its low 8 bits.
		m_bBalloonList[m_nBalloonListCount] = (byte)listNo;
		m_bBalloonAtr[m_nBalloonListCount] = (byte)id;
		m_bBalloonParam[m_nBalloonListCount] = (byte)param;

		m_nBalloonListCount++;
	}

	/*==========================================================================*//**
	/ 小ページ判定
	/
	/	@return		boolean		true=小ページを持つ、false=小ページを持たない
	*///==========================================================================*/
	private boolean chkRScrlSmallpage() {
		int i, n;
		boolean ret = false;
		int[] s_ev = new int[4];		//event-rect

		n = getScrlClickEventCount() ;		// クリック範囲の数を取得
		for(i=0; i<n; i++){
			getScrlClickEventRect(i, s_ev);				// クリック範囲取得

			if(getScrlClickEventCode(i)){				// クリックイベントのコード取得
				 if(m_nEventcodeDependFrame==0xff) {
					 ret = true;
					 break;
				 }
			}
		}
		return ret;
	}

	/*==========================================================================*//**
	/	吹き出し描画
	*///==========================================================================*/
	private void rscrlBalloonRender(){
		// Only plane balloons (attribute 0) draw anything; other entries leave the display as it
		// is.
		if(m_bBalloonAtr[m_nBalloonIndex] == 0){
			int[] r = new int[4];

			int listNo, no;
			no = m_bBalloonParam[m_nBalloonIndex];
			listNo = m_nRScrlBank;

			initRScrlRenderFlg();			//フラグ初期化
			// The flags are cleared first so that only this plane is marked for drawing.
			m_bRenderFlg[no] |= 0x0001;		//描画フラグセット

			// Plane attribute bit 8 draws the balloon over the page background colour instead of
			// over the page image.
			if((m_nPlaneAtr[no] & 8) != 0){
				BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
			} else {
				BSLib.copyOffscr(null, m_BSImage.m_imgOff, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
			}
			createRSImgBallon();
			boolean atr;
			int z;
			int[] rect = new int[4];
			int[] ct = new int[2];
			int[] dst_rect = new int[4];
			if( (m_bRenderFlg[no] & 1) != 0) {
				BSLib.copyRECT(rect, m_rcPlaneRect[no]);
				if((m_nPlaneAtr[no] & 4) != 0){
					z = setupRScrlballoonSmallPage(rect, r, dst_rect);
				} else {
					z = m_nScale;
					BSLib.setRECT(r, 0, 0, rect[2], rect[3]);
					// The plane position is made relative to the current scroll offset before
					// scaling.
					ct[0] = rect[0] - m_ptPageOff[m_nRScrlBank][0];
					ct[1] = rect[1] - m_ptPageOff[m_nRScrlBank][1];
					BSLib.setRECT(dst_rect, ct[0], ct[1], rect[2], rect[3]);
					// Percent scaling rounded to nearest: 37 at 150% gives 55.5, plus 0.5, stored
					// as 56.
					dst_rect[0] = (int)((dst_rect[0] * m_nScale / 100.0F)+0.5);
					dst_rect[1] = (int)((dst_rect[1] * m_nScale / 100.0F)+0.5);
					dst_rect[2] = (int)((dst_rect[2] * m_nScale / 100.0F)+0.5);
					dst_rect[3] = (int)((dst_rect[3] * m_nScale / 100.0F)+0.5);
				}
				atr = renderRScrlOption(z);

				BSLib.copyScaledOffscr(m_BSImage.m_graDisp, m_BSImage.m_imgDisp, m_BSImage.m_imgBalloon, dst_rect, r, z, atr, true);
			}
		}
	}

	/*==========================================================================*//**
	/	次の吹き出しを表示
	/
	/	@return		boolean		true=次の吹き出しが存在した、false=存在しなかった
	*///==========================================================================*/
	private boolean rscrlNextBalloon(){
		boolean ret = false;
		// The page image is restored before the index moves, so the previous balloon is wiped even
		// when no next one exists.
		BSLib.copyOffscr(null, m_BSImage.m_imgOff, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
		m_nBalloonIndex++;
		// On running past the end, the index is left equal to the count and the caller closes the
		// balloon.
		if( m_nBalloonIndex != m_nBalloonListCount ){
			setUpdate(true);
			rscrlBalloonRender();
			ret = true;
		}
		return ret;
	}
	private boolean rscrlPrevBalloon(){
		boolean ret = true;
		m_nBalloonIndex--;
		if(m_nBalloonIndex == -1){
			ret = false;
		} else {
			setUpdate(true);
			rscrlBalloonRender();
		}
		return ret;
	}

	/*==========================================================================*//**
	/ 吹き出しタップ時の処理
	/
	/	@param		Coordinate
	/	@param		boolean
	/	@return		int		イベントコード
	*///==========================================================================*/
	public int touchReleasedRScrlTapBalloon(Coordinate tc, boolean fEndKey){
		int n, p2;
		int[] rect = new int[4];
		int index = m_nBalloonIndex;
		// A balloon without a click event just advances with code 20 while more entries remain;
		// the last one falls through to BACK.
		if( !isScrlBalloonClickEvent(m_nBalloonIndex) ){
			if(m_nBalloonIndex+1 < m_nBalloonListCount){
				return 20;
			}
			index = m_nBalloonIndex;
		} else {
			int[] zoom = new int[4];
			BSLib.copyRECT(zoom, m_rcZoomDisp);		// 表示画面領域を保存

			for(p2=0; p2<m_nBalloonListCount; p2++){
				if( isScrlBalloonClickEvent(p2) ){
					n = m_bBalloonList[p2];
					getScrlClickEventRect(n, rect);		// クリック範囲取得
					rectPageToDisp(rect, rect, m_nRScrlBank);
					// The rect is clipped to the view in place before it is scaled and hit-tested.
					if( BSLib.intersectRect(rect, zoom, rect) ){
						BSLib.zoomRECT(rect, rect, m_nScale, 0);
						if( tc.isInsideRect(rect, m_rcScrDisp ) ){		// 範囲チェック
							if(getScrlClickEventCode(n)){				// クリックイベントのコード取得
								m_nBalloonIndex = p2;
								return 23;
							}
						}
					}
				} else {
					// The first non-click entry after the current one becomes the target of a tap
					// that hits no click area.
					if(index==m_nBalloonIndex && m_nBalloonIndex < p2){
						index = p2;
					}
				}
			}
		}
		if(index!=m_nBalloonIndex && index<m_nBalloonListCount){
			// Stored one below the target; code 20 means advance by one, as when it is returned
			// with the index unchanged.
			m_nBalloonIndex = index-1;
			return 20;
		} else {
			// Outside small-page mode during sequential scrolling, closing also records end key
			// 207.
			if(!m_fWithSmallpage && m_fRScrlSeqScrl){
				m_nBlnEndKey = 207;
				m_fBlnEndKey = true;
			}
			m_fTouchBlnEndKey = fEndKey;
			return ResOptionMenu.BACK.getKeyCode();
		}

	}

	/*==========================================================================*//**
	/ 終了処理
	/
	*///==========================================================================*/
	protected void rscrlEndBalloon(){
		BSLib.copyOffscr(null, m_BSImage.m_imgOff, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
	}

	/*==========================================================================*//**
	/ 二次元スクロール開始名盤
	/
	/	@return		boolean		true=成功、false=失敗
	*///==========================================================================*/
	private boolean setupRScrlSeqScrl(){
	
				BSLib.copyPOINT(m_ptPageOffBkup, m_ptPageOff[m_nRScrlBank]);
				m_nFrameNoBkup		= m_nFrameNo[m_nRScrlBank];
		
		return true;
	}

	/*==========================================================================*//**
	/ 二次元スクロール継続性チェック
	/
	/	@return		boolean		true=成功、false=失敗
	*///==========================================================================*/
	private boolean chkRScrlConstSeqScrl(){
		boolean ret = true;

		try{
			int nData		= 0;
			nData = BSLib.getInt(m_pbPage, 8);
			// Bit 0x00040000 of the int at offset 8 of the page data; any exception reading it
			// gives false, and a page with no frames always gives true.
			ret = ((nData & 0x00040000) != 0);
			if(m_nFrameMax == 0){
				ret = true;
			}
		} catch(Exception e){
			ret = false;
		}

		return ret;
	}
	/*==========================================================================*//**
	/ 二次元スクロール切り換え
	/
	/	@return		boolean		true=成功、false=失敗
	*///==========================================================================*/
	public boolean chgRScrlSeqScrl(){
		boolean isJumped = true;
		if(!m_fRScrlSeqScrl){
			if(!m_face.isNoFreeScroll()){
				if(setupRScrlSeqScrl()){
					m_fRScrlSeqScrl = true;
					m_fRScrlSecScrlBeginMes = true;
					setUpdate(true);
					return isJumped;
				}
			}
		} else {
			// While the page demands constant sequential scrolling, it cannot be switched off.
			if(!m_fRScrlConstSeqScrl){
				exitRScrlSeqScrl();
				m_fRScrlSeqScrl = false;
				return isJumped;
			}
		}
		return false;
	}

	public boolean isRScrlSeqScrl(){
		return m_fRScrlSeqScrl;
	}

	private int getPeriStepRScrlSeqScrl(){
		int i;
		int ret = -1;
		float len = -1;
		float sqrtv = 0;
		float range, range2;
		int[] safetyRect = new int[4];
		int[] zoom;
		int[] p = new int[2];

		p[0] = m_ptPageOff[m_nRScrlBank][0];
		p[1] = m_ptPageOff[m_nRScrlBank][1];
		// The nearest frame is found by straight-line distance: offset (0,0) to a frame at (30,40)
		// gives 50; the loop stops at the first frame whose rect cannot be read.
		for(i = 0; i < m_nFrameMax; i++) {
			boolean isSuccess	= true;
				if( getRScrlSafetyFrameOff(i) != 0 ){	// 安全枠が存在する場合は安全枠を参照
					isSuccess = getRScrlFrameRect(i, safetyRect);
				} else {
					isSuccess = getFrameRect(i, safetyRect);
					BSRScrlZoom.getRScrlZoomRect(safetyRect, m_rcDisp, m_nScaleFit, m_nScale);
				}
			if(!isSuccess){
				break;
			}
			zoom = new int[4];
			BSLib.copyRECT(zoom, m_rcZoomDisp);

			// At the minimum scale every frame is measured from the page origin.
			if(m_nScale == m_canvas.getScaleMIN()){		// 最小の表示サイズ
				safetyRect[0] = safetyRect[1] = 0;
			}
			rscrlGetPageEdgePos(m_rcPlaneRect[0], zoom, safetyRect, safetyRect);
			rscrlGetPageOverOffset(safetyRect, zoom);

			range = safetyRect[0]-p[0];
			range2 = safetyRect[1]-p[1];
			sqrtv = (float)Math.sqrt(range*range + range2*range2);
			if(ret == -1 || len > sqrtv){
				len = sqrtv;
				ret = i;
			}
		}
		if(ret==-1){
			// With no frame found this gives the last frame, or -1 when there are no frames.
			ret = m_nFrameMax - 1;
		}

		return ret;
	}

	private int getRScrlAreaFrameNo(int oldNo, int[] p, int mode){
		int i;
		int[] safetyRect = new int[4];
		int[] zoom = new int[4];
		int[] rect = new int[4];

		BSLib.copyRECT(zoom, m_rcZoomDisp);
		zoom[0] = p[0];
		zoom[1] = p[1];

		for(i = 0; i < m_nFrameMax; i++) {
			boolean isSuccess	= true;
				if( getRScrlSafetyFrameOff(i) != 0 ){	// 安全枠が存在する場合は安全枠を参照
					isSuccess = getRScrlFrameRect(i, safetyRect);
				} else {
					isSuccess = getFrameRect(i, safetyRect);
					BSRScrlZoom.getRScrlZoomRect(safetyRect, m_rcDisp, m_nScaleFit, m_nScale);
				}
			if(!isSuccess){
				break;
			}

			rscrlGetPageEdgePos(m_rcPlaneRect[0], zoom, safetyRect, safetyRect);
			rscrlGetPageOverOffset(safetyRect, zoom);
			if(BSLib.intersectRect(rect, zoom, safetyRect)){		// 可視範囲と重なるコマ
				int limit = safetyRect[2] * safetyRect[3];
				// Integer form of the 70% test: 7000 visible of 10000 passes.
				if((rect[2] * rect[3]) * 100 >= limit * 70){		// コマの70%以上が可視範囲に有るかどうか
					// Mode 1 returns at the first qualifying frame, capped by oldNo; mode 0 keeps
					// the highest qualifying frame above oldNo.
					if(mode!=0){
						if(i < oldNo){
							oldNo = i;
						}
						return oldNo;
					} else if(i > oldNo) {
						oldNo = i;
					}
				}
			}
		}
		return oldNo;
	}
		
	public void getNextStepRScrlSeqScrl(){
		if(m_pbPage != null){
			m_nFrameNoBkup = getPeriStepRScrlSeqScrl();
			// When the next frame is out of range the nearest one is kept, so the last frame stays
			// put.
			if((m_nFrameNoBkup+1) < 0 || (m_nFrameNoBkup+1)>=m_nFrameMax){
			} else {
				m_nFrameNoBkup++;
			}
			getRScrlFramePoint(m_nFrameNoBkup, m_ptPageOffBkup);
		}
	}

	private int nextRScrlAreaFrameViewer(int[] p2){
		int n = m_nFrameNo[m_nRScrlBank], n2;
		int[] p = new int[2];
		BSLib.copyPOINT(p, m_ptPageOff[m_nRScrlBank]);
		n = getRScrlAreaFrameNo(n, p, 0);

		if((n+1)<m_nFrameMax){
			n2 = n + 1;
			getRScrlFramePoint(n2, p2);
		} else {
			n2 = -1;
		}

		// Returns 0 when there is no next frame, otherwise the one-based frame number.
		return (n2 + 1);
	}
	private int prevRScrlAreaFrameViewer(int[] p2){
		int n = m_nFrameNo[m_nRScrlBank], n2;
		int[] p = new int[2];
		BSLib.copyPOINT(p, m_ptPageOff[m_nRScrlBank]);
		n = getRScrlAreaFrameNo(n, p, 1);

		if(n>0){
			getRScrlFramePoint(n-1, p2);
			// The previous frame is replaced by the first frame that is in view at its scroll
			// point.
			n2 = getRScrlAreaFrameNo(n-1, p2, 1);
			getRScrlFramePoint(n2, p2);
		} else {
			n2 = -1;
		}
		
		return (n2 + 1);
	}

	private void exitRScrlSeqScrl(){
		m_fRScrlSecScrlEndMes = true;
		getNextStepRScrlSeqScrl();
		// Leaving sequential scrolling moves to the frame after the nearest one.
		nextRScrlFrame2(m_ptPageOffBkup, m_nFrameNoBkup);
		m_fScrollBack	= false;

		if(setupRScrlScroll(2)){		// 二次元スクロール終了イベントを起動
			setScroll(true);
		}
	}
}
