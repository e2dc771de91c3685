/*
 * Shows one illustration page of a Bunko book in a modal view. procBunkoIllust loads the page file
 * and parses its header into a list of positioned images, then composes the visible window into an
 * offscreen image. It then polls on the canvas process stack until a key, dialog or menu action
 * ends the view. The scroll offset m_ptIllust and the sheet size m_whIllust are shared by key
 * scrolling, the public point-based redraw and the getters. setupBunkoIllust must succeed before
 * the loop is entered, and exitBunkoIllust releases the images and copies the saved back buffer to
 * the display graphics.
 */
package jp.co.telteno.android.bsreader.bunko;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.common.Flist;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.util.SynchronizedProc;

public class BSBunkoIllust implements BSDef {
	/**
	 * Byte offsets in the illustration header: scroll start X and Y at 0 and 2, sheet width and
	 * height at 4 and 6, image count at 8, and the per-image entries from 9.
	 */
	private static final int		ILST_SHEET_W				= 4;
	private static final int		ILST_SHEET_H				= 6;
	/**
	 * Entry length when the size field is 2 bytes: one X byte, one Y byte and a 2-byte size.
	 */
	private static final int		ILST_IMG_SIZE_VT6			= 4;
	private static final int		ILST_IMG_CNT				= 8;
	private static final int		ILST_IMG_BASE				= 9;
	private static final int		ILST_DEF_POSX				= 0;
	private static final int		ILST_DEF_POSY				= 2;
	private static final int		ILST_IMG_SIZE				= 2;
	/**
	 * Also used by key scrolling as the lowest allowed scroll position.
	 */
	private static final int		ILST_IMG_X					= 0;
	private static final int		ILST_IMG_Y					= 1;
	/**
	 * Pixels moved per scroll key press.
	 */
	private static final int		ILST_SCRL_WH				= 16;
	private AbstractBSCanvas		m_canvas			= null;
	private BSCanvasImage			m_BSImage			= null;
	private SynchronizedProc		m_touchProc			= null;
	private int[]					m_rcScrDisp			= new int[4];		// 画面全体の画像サイズ...(LCDスクリーン座標)
	private int[]					m_rcDisp			= new int[4];		// 画面領域(現在のクライアント領域)...(LCDスクリーン座標)
	/**
	 * Whole page file after decryption; the images are decoded straight out of this buffer by
	 * offset.
	 */
	private byte[]					m_pbIllust			= null;
	/**
	 * Top-left of the visible window in sheet coordinates; it is negative on an axis where the
	 * sheet is smaller than the display, which centres it.
	 */
	private int[]					m_ptIllust			= new int[2];
	private int[]					m_whIllust			= new int[2];
	private int						m_nIllustImgCnt;												// イラストビューの画像数
	private int[]					m_nIllustImgX		= null;										// イラストビューの画像の座標/サイズ
	private int[]					m_nIllustImgY		= null;
	private int[]					m_nIllustImgW		= null;
	private int[]					m_nIllustImgH		= null;
	private int						m_nScale			= 100;										// 表示するイメージの倍率
	private BSBunko					m_bunko				= null;
	/**
	 * The display rectangles and scale are filled once here and reused by every draw and scroll
	 * check.
	 */
	public BSBunkoIllust(AbstractBSCanvas canvas, BSBunko bunko) {
		m_canvas = canvas;
		m_BSImage = m_canvas.m_BSImage;
		m_touchProc = m_canvas.m_Touch.m_syncRScrlProc;
		m_canvas.m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, new int[4]);
		m_nScale = m_canvas.m_BSImage.getScale();
		m_bunko = bunko;
	}
	// BSBunkoIllust：Bunkoイラストビューの表示処理
	// 引数： i	：イラストの表示順番号
	protected void procBunkoIllust(int i) {
		// On failure the half-built image state is dropped so nothing stale is drawn; the process
		// stack was not pushed, so there is nothing to pop.
		if (!setupBunkoIllust(i)) {
			m_nIllustImgCnt		=  0;
			m_pbIllust			= null;
			m_nIllustImgX		= null;
			m_nIllustImgY		= null;
			m_nIllustImgW		= null;
			m_nIllustImgH		= null;
			BSLib.releaseRSImgcash(m_BSImage.m_imgIllust);
			m_BSImage.m_imgIllust = null;
			return;
		}
		m_canvas.closeOptionMenu();
		// After the push, getProcSP()-1 is this view's slot, which the loop flag below and every
		// close path use.
		m_canvas.pushProc(23);			// Bunkoイラストビュー
		if (!m_canvas.isAppFinish()) {
			//**************************************************************
			// メイン処理 実行
			//**************************************************************
			m_canvas.setUpdate(true);
			repaint();
			try {
				// The loop runs while this slot's flag is set; key 105, dialog 9 and the BACK menu
				// item clear it.
				m_canvas.setProcLoop(m_canvas.getProcSP()-1, true);
				while(m_canvas.isProcLoop(m_canvas.getProcSP()-1)) {
					m_touchProc.setExecThread(true);
					// アプリが停止状態（サスペンド）中は待機状態にする
					if (m_canvas.isSuspending()) {
						m_canvas.waitRun();
						continue;
					}
					// While isProcJudge is false, the loop only sleeps 40 ms and polls again.
					if (!m_touchProc.isProcJudge()) {
						Thread.sleep(40L);
						continue;
					}
					// Input is read only when no update is pending, so each frame is repainted
					// before the next key or menu action is taken.
					if (m_canvas.isUpdate()==false) {
						// A pending dialog selection takes precedence; keys and the menu are read
						// only in a round where no dialog result was consumed.
						if (!bunkoIllustDialogSelectedIndex()) {
							keyCheckBunkoIllust();
							optionMenuBunkoIllust();
						}
						// 処理終了が指示されている場合
						if (!m_canvas.isProcLoop(m_canvas.getProcSP()-1)) {
							m_canvas.setUpdate(false);
							break;
						}
						// イラストページの更新要求があった場合、再描画する
						if (m_canvas.isUpdate()) {
							repaint();
						}
					}
					m_touchProc.setExecThread(false);
					Thread.sleep(40L);
				}
			}
			catch (InterruptedException e) {
			}
		}
		// Cleanup also runs after an interrupt or when the app is already finishing.
		exitBunkoIllust();
		m_canvas.closeOptionMenu();
		m_canvas.popProc();
	}
	// BSBunkoIllust.bunkoIllustDialogSelectedIndex：Bunkoイラストページでのダイアログ処理
	private boolean bunkoIllustDialogSelectedIndex() {
		// Any pending selection returns true, but only dialog index 9 closes the view.
		if (m_canvas.m_menu.setDialogSelectedIndex()!=-1) {
			switch (m_canvas.getDialogIndex()) {
				case 9:							// イラストビューからの終了
					m_canvas.setProcLoop(m_canvas.getProcSP()-1, false);
					break;
			}
			return true;
		}
		return false;
	}
	// BSBunkoIllust.paintBunkoIllust：イラストビューの再描画処理
	public void paintBunkoIllust(Graphics g, int x, boolean mode) {
		BSLib.copyWide(g, m_canvas.m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp, m_nScale, mode);
	}
	// BSBunkoIllust.keyCheckBunkoIllust：Bunkoイラストビューのキー イベント処理
	private boolean keyCheckBunkoIllust() {
		// Scrolling on an axis works only when the sheet is larger than the display on that axis,
		// moves 16 px and is clamped to the edge. For example, with sheet height 500, display
		// height 320 and y 170, a down press gives 186, and 186+320 exceeds 500, so y becomes 180.
		switch (m_canvas.getKeyCode()) {
			case 105:				// Bunkoイラストビューを閉じる
				m_canvas.setProcLoop(m_canvas.getProcSP()-1, false);
				break;
			case 101:				// 上へスクロール
				if (m_whIllust[1]>m_rcDisp[3]) {
					if (m_ptIllust[1]>ILST_IMG_X) {
						m_ptIllust[1] -= ILST_SCRL_WH;
						if (m_ptIllust[1] < ILST_IMG_X) {
							m_ptIllust[1] = ILST_IMG_X;
						}
						drawIllustImage(m_BSImage.m_graDisp, false);
						m_canvas.setUpdate(true);
					}
				}
				break;
			case 102:				// 下へスクロール
				if (m_whIllust[1]>m_rcDisp[3]) {
					if (m_ptIllust[1]+m_rcDisp[3] < m_whIllust[1]) {
						m_ptIllust[1] += ILST_SCRL_WH;
						if (m_ptIllust[1] + m_rcDisp[3] > m_whIllust[1]) {
							m_ptIllust[1] = m_whIllust[1] - m_rcDisp[3];
						}
						drawIllustImage(m_BSImage.m_graDisp, false);
						m_canvas.setUpdate(true);
					}
				}
				break;
			case 103:				// 左へスクロール
				if (m_whIllust[0]>m_rcDisp[2]) {
					if (m_ptIllust[0]>ILST_IMG_X) {
						m_ptIllust[0] -= ILST_SCRL_WH;
						if (m_ptIllust[0] < ILST_IMG_X) {
							m_ptIllust[0] = ILST_IMG_X;
						}
						drawIllustImage(m_BSImage.m_graDisp, false);
						m_canvas.setUpdate(true);
					}
				}
				break;
			case 104:				// 右へスクロール
				if (m_whIllust[0]>m_rcDisp[2]) {
					if (m_ptIllust[0]+m_rcDisp[2] < m_whIllust[0]) {
						m_ptIllust[0] += ILST_SCRL_WH;
						if (m_ptIllust[0] + m_rcDisp[2] > m_whIllust[0]) {
							m_ptIllust[0] = m_whIllust[0] - m_rcDisp[2];
						}
						drawIllustImage(m_BSImage.m_graDisp, false);
						m_canvas.setUpdate(true);
					}
				}
				break;
			default:
				// The key code is reset in both branches, so each key is handled only once.
				m_canvas.resetKeyCode();
				return false;
		}
		m_canvas.resetKeyCode();
		return true;
	}
	// BSBunkoIllust.optionMenuBunkoIllust：Bunkoイラストビューのオプションメニューの処理
	private void optionMenuBunkoIllust() {
		int	nCode;
		// A negative code means no pending action; otherwise the code is used as an ordinal of
		// ResOptionMenu.
		if((nCode = m_canvas.getActionOptionMenuCode())>=0) {
			ResOptionMenu r = ResOptionMenu.values()[nCode];
			switch (r) {
				case BACK:											// 戻る
					m_canvas.setProcLoop(m_canvas.getProcSP()-1, false);
					repaint();
					break;
				default:
					break;
			}
			// Every action, BACK included, is also passed on to the Bunko view's menu handler.
			m_bunko.optionMenuBunkoview();
		}
	}
	// BSBunkoIllust.setupBunkoIllust: Bunkoイラストビューの画像データ配置処理
	// 引数： label：イラストの表示順番号
	private boolean setupBunkoIllust(int label) {
		boolean ret = false;
		// The display-order number is shifted past face.getFileMax(), so illustrations follow the
		// regular page files; for example, illustration 2 with fileMax 40 reads file 42.
		if (label >= 0 && label < m_canvas.m_bunko.getBunkoIllustCount()) {
			// Touch is disabled while the file loads and is enabled again at the end of this
			// branch on both success and failure.
			m_canvas.m_Touch.setTouchEventEnable(false);
			BSFace face = m_canvas.m_face;
			label += face.getFileMax();
			int	nPageNo = label;
			Flist flist = null;
			// For pack files the number maps to a pack, which is fetched only if not already
			// loaded; the page is then taken from it by the unmapped label.
			if (face.isPackFile()) {
				flist = face.getFlist();
				nPageNo = flist.getPackFileNo(label);
				flist.setTargetPageNo(nPageNo);
			}
			String filename = BSLib.mkFileName(face.getViewerMode(), nPageNo, m_canvas.m_master);
			m_canvas.m_async.dlBreak();
			if (face.isPackFile()) {
				if (flist.isPackPage(nPageNo)==false) {
					flist.setPackPageData(nPageNo, m_canvas.getFileDirect(filename, 528));
					flist.setNowPackPageNo(nPageNo);
				}
				m_pbIllust = flist.getPageData(label);
			}
			else {
				m_pbIllust = m_canvas.getFileDirect(filename, 528);
			}
			if (m_pbIllust != null) {
				// The decryption step runs on the buffer before its header is parsed.
				BSObfuscate.fileDecryption(face, m_pbIllust, 0, 0, 3);
				if (setupIllustImage()) {
					// The current display image is saved into the m_graBf buffer first;
					// exitBunkoIllust later copies m_imgBf back to the display.
					BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
					drawIllustImage(m_BSImage.m_graDisp, false);
					ret = true;
				}
			}
			m_canvas.m_Touch.setTouchEventEnable(true);
		}
		return ret;
	}
	// BSBunkoIllust.exitBunkoIllust: Bunkoイラストビューの終了後処理
	private void exitBunkoIllust() {
		m_nIllustImgCnt		=  0;
		m_pbIllust			= null;
		m_nIllustImgX		= null;											// イラストページの画像の座標/サイズ
		m_nIllustImgY		= null;
		m_nIllustImgW		= null;
		m_nIllustImgH		= null;
		BSLib.releaseRSImgcash(m_BSImage.m_imgIllust);						// イラストページの画像
		m_BSImage.m_imgIllust = null;
		BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
	}
	// BSBunkoIllust.setupIllustImage： イラストビューでの画像データ配置処理
	private boolean setupIllustImage() {
		// isVT picks which byte-order reader the header fields are read with.
		if (m_canvas.m_bunko.isVT()) {
			m_ptIllust[0] = BSLib.getShort(m_pbIllust, ILST_DEF_POSX);
			m_ptIllust[1] = BSLib.getShort(m_pbIllust, ILST_DEF_POSY);
			m_whIllust[0] = BSLib.getUShort(m_pbIllust, ILST_SHEET_W);
			m_whIllust[1] = BSLib.getUShort(m_pbIllust, ILST_SHEET_H);
		}
		else {
			m_ptIllust[0] = BSLib.getShortR(m_pbIllust, ILST_DEF_POSX);
			m_ptIllust[1] = BSLib.getShortR(m_pbIllust, ILST_DEF_POSY);
			m_whIllust[0] = BSLib.getUShortR(m_pbIllust, ILST_SHEET_W);
			m_whIllust[1] = BSLib.getUShortR(m_pbIllust, ILST_SHEET_H);
		}
		// A sheet narrower than the display gets a negative start that centres it: width 200 on a
		// 320 display gives (200-320)/2 = -60, so drawing starts 60 px in.
		if (m_whIllust[0] < m_rcDisp[2]) {
			m_ptIllust[0] = (m_whIllust[0] - m_rcDisp[2]) / 2;
		}
		if (m_whIllust[1] < m_rcDisp[3]) {
			m_ptIllust[1] = (m_whIllust[1] - m_rcDisp[3]) / 2;
		}
		// The image count is a single byte, so there are at most 255 images.
		m_nIllustImgCnt  = BSLib.getByte(m_pbIllust, ILST_IMG_CNT);			// イラストページの画像の個数
		m_BSImage.m_imgIllust = new Image[m_nIllustImgCnt];					// イラストページの画像の参照変数を生成
		m_nIllustImgX	= new int[m_nIllustImgCnt];							// イラストページの画像の座標/サイズ
		m_nIllustImgY	= new int[m_nIllustImgCnt];
		m_nIllustImgW	= new int[m_nIllustImgCnt];
		m_nIllustImgH	= new int[m_nIllustImgCnt];
		int nOffset			= ILST_IMG_BASE;									// イラストページのヘッダの先頭のバイトオフセット
		for (int i=0; i<m_nIllustImgCnt; i++) {
			// X and Y are stored in units of 8 px; a byte of 5 places the image at 40.
			m_nIllustImgX[i]     = BSLib.getByte(m_pbIllust, nOffset+ILST_IMG_X) << 3;
			m_nIllustImgY[i]     = BSLib.getByte(m_pbIllust, nOffset+ILST_IMG_Y) << 3;
			int	nImgSize;
			// An entry is 1+1+2 bytes, or 1+1+4 bytes with a 4-byte size for VT on smartphones;
			// the image data follows the entry directly.
			if (m_canvas.m_bunko.isVT()) {
				if (!m_canvas.m_face.isSmartphone()){
					nImgSize  = BSLib.getUShort(m_pbIllust, nOffset+ILST_IMG_SIZE);
					nOffset += ILST_IMG_SIZE_VT6;									// イラスト画像ヘッダの次の画像情報の開始位置
				}
				else {
					nImgSize  = BSLib.getInt(m_pbIllust, nOffset+ILST_IMG_SIZE);	// 4バイト固定
					nOffset += (ILST_IMG_SIZE  + 4);								// イラスト画像ヘッダの次の画像情報の開始位置
				}
			}
			else {
				nImgSize  = BSLib.getUShortR(m_pbIllust, nOffset+ILST_IMG_SIZE);
				nOffset += ILST_IMG_SIZE_VT6;								// イラスト画像ヘッダの次の画像情報の開始位置
			}
				try {
					// A GC is requested before each image is decoded.
					System.gc();
					m_BSImage.m_imgIllust[i] = Image.createImage(m_pbIllust, nOffset, nImgSize);
				}
				catch (Exception e) {
					return false;
				}
			m_nIllustImgW[i] = m_BSImage.m_imgIllust[i].getWidth();
			m_nIllustImgH[i] = m_BSImage.m_imgIllust[i].getHeight();
			// The next entry starts right after this image's nImgSize data bytes.
			nOffset    += nImgSize;											// 次のイラストページ画像情報の開始位置を算出
		}
		return true;
	}
	// drawIllustImage  イラスト画像の描画処理
	// 引数：g		：Graphicsクラス
	// 引数：clear ：画面をクリアするか?
	private void drawIllustImage(Graphics g, boolean clear){
		int []	rc = new int[4];
		// In zoom mode 3 the composition is done in the unscaled rectangle rc taken from the
		// display and then enlarged by copyWide; otherwise rc equals the display rectangle.
		if (BSLib.isZoom(m_nScale)==3) {
			BSLib.zoomScrtoDisp(rc, m_rcDisp, m_nScale, 3);
		}
		else {
			BSLib.copyRECT(rc, m_rcDisp);
		}
		// The offscreen image is created once and keeps the size of the first rc.
		if (m_BSImage.m_imgOff==null || m_BSImage.m_graOff==null) {
			m_BSImage.m_imgOff = Image.createImage(rc[2], rc[3]);
			m_BSImage.m_graOff = m_BSImage.m_imgOff.getGraphics();
		}
		BSLib.fillOffscr(null, g, 0x00ffffff, m_rcDisp, m_rcScrDisp, clear);
		BSLib.fillOffscr(null, m_BSImage.m_graOff, 0x00ffffff, rc, rc, clear);
		int			i;
		int[]		rcImg	= new int[4];
		int[]		rcDrw	= new int[4];
		int[]		rcScr	= new int[4];
		// rcScr is the visible window in sheet coordinates.
		BSLib.setRECT(rcScr, m_ptIllust[0], m_ptIllust[1], rc[2], rc[3]);
		for (i=0; i<m_nIllustImgCnt; i++) {
			BSLib.setRECT(rcImg, m_nIllustImgX[i], m_nIllustImgY[i], m_nIllustImgW[i], m_nIllustImgH[i]);
			// For each image overlapping the window, rcImg becomes the source part relative to the
			// image and rcDrw the target relative to the window. With the window at x 100 and an
			// image at x 80, the source x is 20 and the target x is 0.
			if (BSLib.intersectRect(rcDrw, rcScr, rcImg)) {
				rcImg[0] = rcDrw[0] - rcImg[0];
				rcImg[1] = rcDrw[1] - rcImg[1];
				rcImg[2] = rcDrw[2];
				rcImg[3] = rcDrw[3];
				rcDrw[0] -= m_ptIllust[0];
				rcDrw[1] -= m_ptIllust[1];
				BSLib.copyOffscr(rcImg, m_BSImage.m_imgIllust[i], rcDrw,  m_BSImage.m_graOff, rc, rc, false);
			}
		}
		// 拡大表示時は拡大して転送する
		if (BSLib.isZoom(m_nScale)==3) {
			int	[]pt = new int[2];
			// pt stays (0,0) unless a clear is requested.
			if (clear) {
				BSLib.setPOINT(pt, m_rcScrDisp[0], m_rcScrDisp[1]);
			}
			// Whether a touch drag is in progress is passed as the copyWide mode.
			boolean	bTouch = m_canvas.m_Touch.m_syncRScrlProc.getTouchDrag() ? true : false;
			BSLib.copyWide(g,  m_BSImage.m_imgOff, pt, rc, m_rcDisp, m_nScale, bTouch);
		}
		else {
			BSLib.copyOffscr(null, m_BSImage.m_imgOff, null, g, rc, m_rcScrDisp, clear);
		}
	}
	/**
	 * Sets the scroll position from the caller without clamping, composes again and asks for a
	 * repaint.
	 */
	public void drawIllustImage(int [] ptIlst) {
		BSLib.copyPOINT(m_ptIllust, ptIlst);
		drawIllustImage(m_BSImage.m_graDisp, false);
		m_canvas.setUpdate(true);
		repaint();
	}
	public void getIllustPoint(int [] ptIlst) {
		BSLib.copyPOINT(ptIlst, m_ptIllust);
	}
	/**
	 * The sheet size is returned as a rectangle at origin (0,0).
	 */
	public void getIllustSize(int[] rcIlst) {
		BSLib.setRECT(rcIlst, 0, 0, m_whIllust[0], m_whIllust[1]);
	}
	private void repaint() {
		m_canvas.repaint();
	}
}
