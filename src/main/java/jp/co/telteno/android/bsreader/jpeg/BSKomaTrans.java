package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

/**
 * コマ(ページ)の掻き込み処理: the page change effect of the comic and text viewers. The previous
 * screen is in m_imgBack and the new one in m_imgFore; while the effect runs, each call of
 * komaTrans draws the previous screen with more of the new one wiped over it.
 * The constructor makes the two buffers (display size) when they are missing.
 * Effect numbers: 1 left to right, 2 right to left, 3 top to bottom, 4 bottom to top,
 * 5 opening from the centre sideways, 6 opening from the centre up and down; others wipe left to right.
 */
public class BSKomaTrans {

	private AbstractBSCanvas	m_canvas	= null;
	private BSKoma				m_koma		= null;

	private boolean				m_fKomaTrs	= false;	// 掻き込み中
	private int					m_nTransNo	= 0;		// 掻き込み指定
	private long				m_lnTransTime = 0;		// 掻き込み時間(ms)
	private long				m_lnStartTime = 0;		// 開始時刻

	public BSKomaTrans(AbstractBSCanvas canvas) {
		m_canvas = canvas;
		createTransImages();
	}

	public BSKomaTrans(AbstractBSCanvas canvas, BSKoma koma) {
		m_canvas = canvas;
		m_koma = koma;
		createTransImages();
	}

	/**
	 * 前景(新しい画面)と背景(前の画面)のバッファを表示サイズで確保する
	 */
	private void createTransImages() {
		BSCanvasImage img = m_canvas.m_BSImage;
		int[] rcDisp = img.getDisp();
		if (img.m_imgFore == null || img.m_imgFore.getWidth() != rcDisp[2] || img.m_imgFore.getHeight() != rcDisp[3]) {
			img.m_imgFore = Image.createImage(rcDisp[2], rcDisp[3]);
			img.m_graFore = img.m_imgFore.getGraphics();
		}
		if (img.m_imgBack == null || img.m_imgBack.getWidth() != rcDisp[2] || img.m_imgBack.getHeight() != rcDisp[3]) {
			img.m_imgBack = Image.createImage(rcDisp[2], rcDisp[3]);
			img.m_graBack = img.m_imgBack.getGraphics();
		}
	}

	/**
	 * 掻き込みの準備
	 * @param g 描画先
	 * @param stepNo ステップ番号(0以外は掻き込みしない)
	 * @param transNo 掻き込み指定(0は掻き込みなし)
	 * @param transTime 掻き込み時間(100ms単位)
	 * @param transFlg 掻き込みフラグ
	 * @param backCol 背景色
	 * @return trueで掻き込み開始
	 */
	public boolean setupKomaTrans(Graphics g, int stepNo, int transNo, int transTime, int transFlg, int backCol) {
		m_fKomaTrs = false;
		BSCanvasImage img = m_canvas.m_BSImage;
		if (g == null || stepNo != 0 || transNo == 0 || transTime <= 0
				|| img.m_imgBack == null || img.m_imgFore == null) {
			return false;
		}
		m_nTransNo = transNo;
		m_lnTransTime = transTime * 100L;
		m_lnStartTime = System.currentTimeMillis();
		m_fKomaTrs = true;
		// 最初は前の画面のまま
		BSLib.copyOffscr(null, img.m_imgBack, null, g, img.getDisp(), img.getScrDisp(), false);
		return true;
	}

	/**
	 * 掻き込み処理(1コマ分)
	 * @param g 描画先
	 * @return trueで描画した(最後の描画を含む)、falseで掻き込み中でない
	 */
	public boolean komaTrans(Graphics g) {
		if (!m_fKomaTrs) {
			return false;
		}
		BSCanvasImage img = m_canvas.m_BSImage;
		int[] rcDisp = img.getDisp();
		int[] rcScrDisp = img.getScrDisp();
		long elapsed = System.currentTimeMillis() - m_lnStartTime;
		if (elapsed >= m_lnTransTime || img.m_imgBack == null || img.m_imgFore == null) {
			// 掻き込み終了: 新しい画面を全部描く
			m_fKomaTrs = false;
			BSLib.copyOffscr(null, img.m_imgFore, null, g, rcDisp, rcScrDisp, false);
			m_canvas.setUpdate(true);
			return true;
		}
		int w = rcDisp[2];
		int h = rcDisp[3];
		int cw = (int) (w * elapsed / m_lnTransTime);
		int ch = (int) (h * elapsed / m_lnTransTime);
		int[] rc;
		switch (m_nTransNo) {
		case 2:
			rc = new int[] { w - cw, 0, cw, h };
			break;
		case 3:
			rc = new int[] { 0, 0, w, ch };
			break;
		case 4:
			rc = new int[] { 0, h - ch, w, ch };
			break;
		case 5:
			rc = new int[] { (w - cw) / 2, 0, cw, h };
			break;
		case 6:
			rc = new int[] { 0, (h - ch) / 2, w, ch };
			break;
		default:
			rc = new int[] { 0, 0, cw, h };
			break;
		}
		BSLib.copyOffscr(null, img.m_imgBack, null, g, rcDisp, rcScrDisp, false);
		BSLib.copyOffscr(rc, img.m_imgFore, rc, g, rcDisp, rcScrDisp, false);
		m_canvas.setUpdate(true);
		return true;
	}

	/**
	 * 掻き込み中かどうか
	 * @return trueで掻き込み中
	 */
	public boolean isKomaTrs() {
		return m_fKomaTrs;
	}
}
