package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef{
	private AbstractBSDL		m_dl;
	private BSCanvasImage		m_BSImage;
	private AbstractBSCanvas	m_canvas;
	private AbstractBSViewer		m_parent;
	private BSFace				m_face;
	private BSTouch				m_Touch;
	private BSMedia				m_media;

	private ExtentionPage		m_rscrlExtentionPage;
	
	private int[]				m_rcRealDisp; // 指定された表示サイズ
	private int[]				m_rcScrDisp; // 指定された表示サイズ
	private int[]				m_rcDisp; // セーフエリアを引いた实际表示サイズ
	private int[]				m_rcZoomDisp; // ズーム时のセーフエリアの含む表示サイズ

	public boolean[]			m_fEnableOffscr;
	private int[][]				m_ptPageOff;

	private boolean				m_fSmallpage;			// 現在表示中のページが縮小ページかどうか
	private boolean				m_fWithSmallpage;		// 縮小ページが存在するかどうか
	private int[]				m_nFrameNo;
	private int					m_nRScrlBank;
	private int					m_nPageNo;
	protected int				m_nBlnEndKey;
	protected boolean			m_fBlnEndKey;
	public int					m_nBalloonIndex;
	private byte[]				m_bBalloonAtr;
	private byte[]				m_bBalloonParam;

	private boolean				m_fTouchDoubleEndKey;
	private int[]				m_ptTouchDoubleEndPoint;	// ダブルタップの座標

	public int[][]					m_rcPlaneRect;
	private	int[]				m_nPlaneAtr;
	private int					m_rgbPageBack;
	
	public boolean				m_fUseRSImgcash;			// Rscroll 画像キャッシュ利用できるか.

	private boolean				m_fEvent;
	private boolean				m_fEventReady;
	
	private int 				m_nEventNo;
	
	private int					m_nPageTrs;

	private boolean				m_fRScrlSndEndAutoStep;		// 右スクロール 音声終了で次へ移動

	/** ページジャンプ要求、通常 */
	private int 				m_jumpPageIndex;
	/** ページジャンプ要求、ブックマーク <BR> 拡張版：ブックマークからの読みだし */
	private BookmarkDetail m_jumpBookmarkDetail; 
	
	private boolean				m_fRScrlSeqScrl;			// 右綴じ連続スクロール

	
	private int					m_nScale;				// RScrl拡大率(倍率*100)
	private int					m_nScaleFit;			// ページ全域にフィットする拡大率
	private int					m_nZoomPage;				// zoomするページ番号

	/**
	 * 右スクロール回転
	 */
	protected boolean onRScrlRotaiton() {
		
		// Returns false when there is a half-turn that onConfigurationChanged180 did not handle,
		// or when no rotation is being executed.
		if (		(isRotate180() && onConfigurationChanged180()==false)		//  180° or 0° からの回転でない時	
				||	m_canvas.isRotationExec()==false			) {			//  回転modeでない時
			return false;
		}
		
		// 回転直後の１回目
		if ( m_canvas.isRotationStart() ) {
			// 以降は通常の描画チェーンに回す
			return true;
		}
		
		// rotation用描画ループ
		m_Touch.onTouchRScrlRotaiton();
		
		// ズームページ変更チェック
		m_nZoomPage			= chkZoomPage(m_nScale);
		
		if (m_nZoomPage>=0) {
			m_dl.setDLThreadWaitFlag(false);
			createZoomPage(m_nZoomPage);
			// -1 marks that no zoom page change is pending.
			m_nZoomPage		= -1;							// zoom page 切替終了
			m_nPageTrs		= 0;
			// sp is the entry just below the stack pointer. Its loop is ended only for entries 6
			// and 36.
			int sp			= getProcSP() -1;
			if (m_canvas.getProcStack(sp) == 6) {
				setProcLoop(sp, false);
			}
			if (m_canvas.getProcStack(sp) == 36) {
				setProcLoop(sp, false);
			}
		}
		
		// ボタン表示チェック
		if (( m_fEvent ) && ( m_nEventNo == 9 ) && ( m_media.isBacklightEnable() == true )) {
			BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);
		}
		
		m_Touch.setTouchEventEnable(true);
		m_canvas.paintWait();
		
		m_canvas.setRotationMenu( -1 );
		// Clearing the exec flag makes the next call return false at the first check.
		m_canvas.setRotationExec(false);
		
		try {
			// An interrupt only ends this pause early.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		
		return true;
	}
	
	// 180° or 0° からの回転か？
	public boolean isRotate180() {
		boolean	ret	= false;
		// Returns false while a rotation is waiting or running, so a half-turn is only detected
		// between rotations.
		if ( m_canvas.isRotationWaitProcess() || m_canvas.isRotationExec() ) {
			return false;
		}
		// 覚えている回転方向
		int old = m_canvas.getRScrlRotation();
		// 今の回転方向
		int now = m_parent.getWindowManager().getDefaultDisplay().getOrientation();
		// 頭が逆向きならば180回転のみ許す
		if (  (old != now) && ( (old%2) == (now%2) )  ) {
			ret	= true;
		}
		return ret;
	}
	
	// 180°回転後はoffscr1を表示するだけ
	public void paintRScrlRtation(Graphics g,int filter) {

		BSLib.copyOffscr(null,m_BSImage.m_imgDisp, null,g, m_rcDisp,m_rcScrDisp,true);
		return;
	}

	// 画面が切り替わった时の処理
	private void setRScrlConfigurationChanged(int[] disp,int[] scr_disp,int[] real_disp, boolean bPageEdgeCheck) {
		int[]	ptOff	= new int[2];
		int		nowBank	= m_nRScrlBank;
		int		nowFrm	= m_nFrameNo[nowBank];
		// The pre-change scale is kept because the continuous-scroll branch converts the old
		// offset to the fit offset from it. m_nScale itself is forced to fit for the new layout.
		int 	scale	= m_nScale;
		m_nScale		= m_nScaleFit;

		if (m_fRScrlSeqScrl == false){
			// 全ページが全表示領域に入るならfitに移動
			setAllDispSize(disp,scr_disp,real_disp);
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0);
			
			// fitで再生成
			setupRScrlFrame( m_nRScrlBank, nowFrm, 1 );
			BSLib.copyPOINT(ptOff, m_ptPageOff[m_nRScrlBank]);
		}
		else {
			// 変更前の拡大率からfit時のオフセットを求める
			getRScrlZoomFitOffset( scale, m_ptPageOff[nowBank], ptOff);

			if (bPageEdgeCheck){
				// 全ページが全領域にフィットページレイアウトの場合
				setAllDispSize(disp,scr_disp,real_disp);
				BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0);
				
				// for転置座標 縦長の時の座標を中心に変換
				int aHeight = m_rcZoomDisp[2];
				int bHeight = m_rcZoomDisp[3];
				ptOff[0] += (bHeight - aHeight) / 2;
				ptOff[1] += (aHeight - bHeight) / 2;

				int p = 0;
				rscrlGetPageEdgePos(m_rcPlaneRect[p], m_rcZoomDisp, ptOff, ptOff);

				rscrlGetPageOverOffset(ptOff, m_rcZoomDisp);
			}
		}
		setPageOffset(ptOff, nowBank);
		
		
		return;

	}



	// 画面が切り替わった时の処理 横ページ
	private void setRScrlConfigurationChangedLandscape(int[] disp,int[] scr_disp,int[] real_disp, boolean bPageEdgeCheck) {
		int[]	ptOff	= new int[2];
		int 	nowBank	= m_nRScrlBank;
		int 	nowFrm = m_nFrameNo[nowBank];
		int 	scale = m_nScale;
		m_nScale 		= m_nScaleFit;

		if (m_fRScrlSeqScrl == false){
			// 全ページが全表示領域に入るならfitに移動
			setAllDispSize(disp,scr_disp,real_disp);
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0);
			
			// fitで再生成
			setupRScrlFrame( m_nRScrlBank, nowFrm, 1 );
			BSLib.copyPOINT(ptOff, m_ptPageOff[m_nRScrlBank]);
		}
		else {
			// 変更前の拡大率からfit時のオフセットを求める
			getRScrlZoomFitOffset( scale, m_ptPageOff[nowBank], ptOff);

			if (bPageEdgeCheck){
				// 全ページが全領域にフィットページレイアウトの場合
				setAllDispSize(disp,scr_disp,real_disp);
				BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0);
				
				int p = 0;
				rscrlGetPageEdgePos(m_rcPlaneRect[p], m_rcZoomDisp, ptOff, ptOff);

				rscrlGetPageOverOffset(ptOff, m_rcZoomDisp);
			}
		}
		setPageOffset(ptOff, nowBank);
		
		return;
	}
	
	private boolean resetRScrlGraphics(){
		boolean 	ret = false;
		boolean		scroll;
		boolean		fOtherValid;
		boolean		fEvent;

		// offscr用のgraphics, bitmapを消す
		m_BSImage.m_imgOff		= null;
		m_BSImage.m_graOff		= null;
		m_BSImage.m_imgBf		= null;
		m_BSImage.m_graBf		= null;
		
		// [_rsGra]オフスクリーンバッファ生成
		if (createRScrlGraphics() == false) {
			m_canvas.setSuspending(false);
			return false;
		}
		
		// 現在の状態を聞いておく
		scroll		= m_canvas.isScroll();
		// Banks are only 0 and 1, so XOR with 1 selects the other bank.
		fOtherValid	= m_fEnableOffscr[m_nRScrlBank^1];
		fEvent		= m_fEventReady;
		
		// ページを新しい表示サイズに合わせて再生成
		resetRScrlPage(m_ptPageOff[m_nRScrlBank], m_nScaleFit);
		clearImageDisp();

		// eventチェックしない
		m_fEventReady	= fEvent;

		// 現在の状態に合わせる
		resetRScrlScroll(scroll, fOtherValid);
				
		setUpdate(true);		
		
		ret = true;
		
		return ret;
	}
	
	private boolean resetRScrlScroll(boolean scroll, boolean fOtherValid){
		int		oBankRS	= m_nRScrlBank ^ 1;
		
		m_fEnableOffscr[oBankRS] = fOtherValid;
		setScroll(scroll);
		
		// 今はスクロールしない
		if ( scroll == false ) {
			nextRScrlFrame();
			renderRScrl(true);
		}
		// 今がスクロール
		else if( fOtherValid ) {
			setupRScrlFrame( oBankRS, m_nFrameNo[oBankRS], 1 );
			setupRScrlScrollPage();
			scrollRScrl();
		}
		else {
			setScroll(false);
			nextRScrlFrame();
			renderRScrl(true);
		}
		
		return true;
	}
	
	private void saveOffsetBookmark(int nowFrm,int[] pOff) {
		// Only a zoomed page or a differing rotation needs a converted offset. propPort is true
		// only when the rotation differs.
		if (		m_nScale != m_nScaleFit
				||	equalRotation() == false	) {
			// 現在の開始画面情報を入手
			boolean propPort = true;
			
			if (equalRotation() == true) {
				propPort	= false;
			}
			getRScrlOrientationOffset(pOff, nowFrm, m_BSImage.getOrientation(), propPort);
		}
	}
	
	private void getRScrlOrientationOffset(int nowFrm,int[] pOff, int[] pRet) {
		// When the rotation matches, pOff is returned unchanged.
		BSLib.copyPOINT(pRet, pOff);
		
		if (equalRotation() == false) {
			// ページの描画サイズに応じて位置と倍率を設定
			int			tmp			= m_nScale;
			int[]		rcDisp		= new int[4];
			int[]		rcScrDisp	= new int[4];
			int[]		rcRealDisp	= new int[4];
			// The current sizes are saved because getDisplaySizeOrientation overwrites the fields.
			// They are put back after the offset is computed.
			getAllDispSize( rcDisp, rcScrDisp, rcRealDisp );
			
			m_nScale				= m_nScaleFit;
			
			int o = m_BSImage.getOrientation();
			m_BSImage.getDisplaySizeOrientation( o, m_face, m_rcDisp, m_rcScrDisp, m_rcRealDisp );
			
			int n = m_BSImage.getScrOrientation();
			getRScrlOrientationOffset(pRet, nowFrm, n, true);
			m_nScale					= tmp;
			setAllDispSize( rcDisp, rcScrDisp, rcRealDisp );
		}
	}
	
	private void getRScrlOrientationOffset(int[] pRet, int nowFrm, int orientation, boolean propPort) {
		int bank		= m_nRScrlBank;
		
		int[]		rcDisp			= new int[4];
		int[]		rcScrDisp		= new int[4];
		int[]		rcDisp2			= new int[4];
		int[]		pOff			= new int[2];
		int[]		rcZoomDisp		= new int[4];
		int[]		rcDisp3			= new int[4];
		int[]		rcScrDisp3		= new int[4];
		int[]		rcRealDisp3		= new int[4];
		// This method temporarily changes scale, frame number, display sizes, zoom rectangle and
		// page offset. Every one of them is restored below, and only pRet carries the result out.
		int			tmp				= m_nScale;
		int			oldFrm			= m_nFrameNo[bank];
		
		// 現在の状態を退避
		BSLib.copyPOINT(pOff, m_ptPageOff[bank]);
		BSLib.copyRECT(rcZoomDisp, m_rcZoomDisp);
		getAllDispSize(rcDisp3, rcScrDisp3, rcRealDisp3);
		
		m_nFrameNo[bank] = nowFrm;
		setPageOffset(pRet,bank);
		m_BSImage.getDisplaySizeOrientation(orientation, m_face, rcDisp, rcScrDisp, rcDisp2);
		setRScrlConfigurationChanged(rcDisp, rcScrDisp, rcDisp2, propPort);
		BSLib.copyPOINT(pRet, m_ptPageOff[bank]);
			
		// 退避した状態に戻す
		m_nScale = tmp;
		m_nFrameNo[bank] = oldFrm;
		setAllDispSize(rcDisp3, rcScrDisp3, rcRealDisp3);
		BSLib.copyRECT(m_rcZoomDisp, rcZoomDisp);
		setPageOffset(pOff,bank);
	}
	
	private void setAllDispSize(int[] m_rcDisp,int[] m_rcScrDisp,int[] m_rcRealDisp){
	
		// Parameter names shadow the fields. Copying into the existing field arrays keeps their
		// identity, so the fields must already hold rectangles.
		BSLib.copyRECT(this.m_rcDisp,m_rcDisp);
		BSLib.copyRECT(this.m_rcScrDisp,m_rcScrDisp);
		BSLib.copyRECT(this.m_rcRealDisp,m_rcRealDisp);
	}
	

	
	private void getAllDispSize(int[] m_rcDisp,int[] m_rcScrDisp,int[] m_rcRealDisp){
		BSLib.copyRECT(m_rcDisp,this.m_rcDisp);
		BSLib.copyRECT(m_rcScrDisp,this.m_rcScrDisp);
		BSLib.copyRECT(m_rcRealDisp,this.m_rcRealDisp);
	}
	

	
	// 右スクロール関係
	
	public void setDisp(int[] m_rcDisp){
		// This stores the caller's array itself, unlike getDisp, which returns a copy.
		this.m_rcDisp = m_rcDisp;
	}
	public int[] getDisp(){
		int i[] = new int[4];
		BSLib.copyRECT(i,m_rcDisp);
		return i;
	}
	
	public int[] getScrDisp(){
		int i[] = new int[4];
		BSLib.copyRECT(i,m_rcScrDisp);
		return i;
	}
	

	
	public int[] getZoomDisp(){
		int i[] = new int[4];
		BSLib.copyRECT(i,m_rcZoomDisp);
		return i;
	}
	
	
	
	public int getScale(){ return m_nScale; }
	
	public int getRScrlPageNo(){ return m_nPageNo; }
	
	public int getRScrlFrameNo(int bank){ return m_nFrameNo[bank]; }
	
	public int getRScrlBank(){ return m_nRScrlBank; }
	
	public boolean getUseRSImgcash(){
		return m_fUseRSImgcash;
	}
	
	public boolean getWithSmallpage(){ return m_fWithSmallpage;	}
	
	// 音声再生イベントを有効化(true)
	public void setRScrlSndEndAutoStep(boolean fMuteStep){
		m_fRScrlSndEndAutoStep = fMuteStep;
	}
	
	public void setEnableOffscr(int nBank, boolean fValid){
		m_fEnableOffscr[nBank] = fValid;
	}
	
	public int[] getPagePlane(int plane){
		int i[] = new int[4];
		BSLib.copyRECT(i,m_rcPlaneRect[plane]);
		return i;
	}
	// 各plane情報
	
	public int getBalloonAtr(){
		// A byte is sign-extended, so stored values above 127 come back negative.
		return m_bBalloonAtr[m_nBalloonIndex];
	}
	
	public int getBalloonParam(){
		return m_bBalloonParam[m_nBalloonIndex];
	}
	
	public int getPlaneAtr(int slard){
		return m_nPlaneAtr[slard];
	}
	
	public int getPageBackColor(){
		return m_rgbPageBack;
	}
	
	public boolean isSmallpage() {
		return m_fSmallpage;
	}
	
	public boolean isWholeView(){
		// True only at the canvas's minimum scale.
		return	(m_nScale == m_canvas.getScaleMIN()) ? true : false;
	}
	
	public boolean isEventReady() {
		return m_fEventReady;
	}
	
	public void setBlnEndKey(int nFransText,boolean fVisible){
		m_nBlnEndKey = nFransText;
		m_fBlnEndKey = fVisible;
	}
	
	public void setTouchDoubleEndKey(boolean f,int x,int y){
		m_fTouchDoubleEndKey = f;
		BSLib.setPOINT(m_ptTouchDoubleEndPoint, x, y);
	}
	
	private void repaint(){
		m_canvas.repaint();
	}
	private boolean isProcLoop(int sp){
		return m_canvas.isProcLoop(sp);
	}
	private void setProcLoop(int sp,boolean b){
		m_canvas.setProcLoop(sp,b);
	}
	private int getProcSP(){ return m_canvas.getProcSP(); }
	
	private void setUpdate(boolean f) {
		m_canvas.setUpdate(f);
	}
	private boolean isUpdate() { return m_canvas.isUpdate(); }
	private void setOptionMenuVisible(boolean visible){
		m_canvas.setOptionMenuVisible(visible);
	}
	private void setKeyCode(int nKeyCode){
		m_canvas.setKeyCode(nKeyCode);
	}
	private void resetKeyCode(){
		m_canvas.resetKeyCode();
	}
	
	private void setScroll(boolean fSeqScrl) {
		m_canvas.setScroll(fSeqScrl);
	}
	
	private boolean equalRotation() {
		boolean bRet = false;
		int orientation = m_BSImage.getOrientation();
		int rotation = m_canvas.getRScrlRotation();
		int rotation2 = rotation;
		
		// 表示領域の縦横に合わせて回転方向を補正
		if ( (rotation2 % 2) == 0 ) {
			if ( m_rcRealDisp[2] > m_rcRealDisp[3] ) {
				rotation2++;
			}
		}
		else {
			if ( m_rcRealDisp[2] < m_rcRealDisp[3] ) {
				rotation2++;
			}
		}
		if ( orientation != (rotation2 % 2) ) {
			bRet = true;
		}
		return bRet;
	}
	
	public void resetDispayForInit(){
		m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, m_rcRealDisp);

		m_nScaleFit		= m_BSImage.getScale();
		m_nScale 		= m_nScaleFit;

		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);
		
		// canvasにscaleMAX設定
		m_canvas.setScaleMAX(m_nScale * 2);
	
		createRScrlGraphics();
	}
	
	public boolean rscrlIsExpandingPage() {
		return ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage);
	}
	
	/**
	 * ページジャンプ
	 */
	private boolean handlePageJump() {
		boolean toContinue = true;
		if (m_jumpPageIndex >= 0) {
			rscrlPagejump(m_jumpPageIndex);
			setUpdate(true);
			
			// -1 means no jump is pending. The request is consumed once, and true is returned only
			// when a jump was made.
			m_jumpPageIndex = -1;
		} else {
			// ジャンプ無し
			toContinue = false;
		}
		return toContinue;
	}
	
	/** ブックマークジャンプ */ 
	private boolean handleBookmarkJump() {
		boolean toContinue = true;
		if (m_jumpBookmarkDetail != null) {
			rscrlUseBookmarkJump(m_jumpBookmarkDetail);
			setUpdate(true);
			// Cleared after use so the same bookmark jump is not repeated.
			m_jumpBookmarkDetail = null;
		} else {
			// ジャンプ無し
			toContinue = false;
		}
		return toContinue;
	}

	/** ページジャンプ予約 */
	public void setJumpPage(int pageIndex) {
		m_jumpPageIndex = pageIndex;
	}
	
	/** ブックマークジャンプ予約 */
	public void setBookmarkJumpPage(BookmarkDetail bookmarkDetail) {
		m_jumpBookmarkDetail = bookmarkDetail;
	}

}
