/*
 * Owns the off-screen Image/Graphics pairs used for page drawing and computes three {x, y, width,
 * height} rectangles: the real display, the scaled screen area centred on it, and the content clip
 * area. initDisplay reads the device size first. setDisplaySize then derives orientation from the
 * BSFace clip frame, picks a percent scale and lays out the rectangles, so it only gives a real
 * layout after initDisplay. resetDisplaySize recomputes the layout when the Configuration
 * orientation changes. recycleImages and recycleALLImages release the buffers.
 */
package jp.co.telteno.android.bsreader.bs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

public class BSCanvasImage implements BSDef {
	/** BSResource の画像キャッシュの種類
	 */
	public static final int RESOURCE_NORMAL 	= 0;
	public static final int RESOURCE_WIDETURN 	= 1;
	/**
	 * Number of cache kinds above (NORMAL and WIDETURN).
	 */
	public static final int RESOURCE_MAX_BANK 	= 2; // 最大キャッシュ種別数

	// スクリーンの Bitmap
	public Image m_imgDisp = null;
	public Graphics m_graDisp = null;

	// バッファの Bitmap
	public Image m_imgBf = null;
	public Graphics m_graBf = null;

	// 吹出外描画用バッファの Bitmap
	public Image m_imgBalloon = null;		// 吹き出しの描画
	public Graphics m_graBallon = null;

	// セリフ座標更新用
	public Image m_imgFore = null;	// 前景のキャラ
	public Graphics m_graFore = null;

	public Image m_imgBack = null;	// 背景,背景フカシ各,...
	public Graphics m_graBack = null;

	public Image[] m_imgSheet = null;	// 背景フカシ

	public Image m_imgOff = null; // カットがオフになった場合描画する背景
	public Graphics m_graOff = null;

	// 差分ありページの中間バッファ
	public Image m_imgRSPage = null;
	public Graphics m_graRSPage = null;

	// RSImgcash のキャッシュ
	public Image m_imgCash = null;

	// システム画像のキャッシュ
	public Image[] m_imgRSImgcash = null;

	// tw 重ね
	public Image[] m_imgIllust = null;

	public Image[] m_chImg = null;

	// システムの画像を直接再生するとき用(常駐)
	public Image[][] m_resImg = null;

	// ワイド用ズームアウト時のオプションメニュー
	public Image[] m_OptionMenuImg = null;

	/**
	 * Looked up once at class load; stays null if Display.getSize(Point) is missing or access is
	 * denied, and then getWidth/getHeight/getSize fall back to the Display's own width and height
	 * getters.
	 */
	private static Method m_getSize = null;
	static {
		try {
			m_getSize = Display.class.getMethod("getSize", new Class[] { Point.class });
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
	}

	/**
	 * Usable device area: the display size, with the height reduced by m_nSystemBarHeight once
	 * that is set.
	 */
	private int[] m_rcRealDisp = new int[4];
	/**
	 * Where scaled content sits on the real display: a centred origin and the scaled size, clipped
	 * to m_rcRealDisp.
	 */
	private int[] m_rcScrDisp = new int[4];
	/**
	 * Content-side clip area in unscaled clip-frame units, except in viewer mode 3 where the width
	 * and height are scaled.
	 */
	private int[] m_rcDisp = new int[4];
	/**
	 * 1 when the content clip frame is at least as tall as wide (square counts as 1), 0 otherwise;
	 * -1 until setDisplaySize runs.
	 */
	private int m_nOrientation = -1;
	/**
	 * Orientation the layout is computed for; chkScrOrientation swaps width and height to match
	 * it, and resetDisplaySize moves it to follow Configuration.
	 */
	private int m_nScrOrientation = -1;
	/**
	 * Percent scale applied to the clip frame, e.g. 150 draws a 1000-wide frame 1500 wide.
	 */
	private int m_nScale = 100;		// 100% を示す
	private static final int SYSTEMBAR_HEIGHT_INITIAL_VALUE = -1;
	/**
	 * The -1 sentinel means no system bar is subtracted from the display height.
	 */
	private int m_nSystemBarHeight = SYSTEMBAR_HEIGHT_INITIAL_VALUE;

	public BSCanvasImage() {
	}

	/**
	 * Recycles each working buffer except the display image and resident images, nulling every
	 * Image together with its Graphics so later code sees them as unallocated; array caches go
	 * through BSLib.releaseRSImgcash, and System.gc then requests a collection.
	 */
	public void recycleImages(){
		if( m_imgBf != null ) {
			m_imgBf.recycle();
			m_imgBf = null;
			m_graBf = null;
		}
		if( m_imgFore != null ) {	// 前景のキャラ
			m_imgFore.recycle();
			m_imgFore = null;
			m_graFore = null;
		}
		if( m_imgBack != null ) {// 背景
			m_imgBack.recycle();
			m_imgBack = null;
			m_graBack = null;
		}
		if( m_imgBalloon != null ) {// 吹き出し
			m_imgBalloon.recycle();
			m_imgBalloon = null;
			m_graBallon = null;
		}
		if( m_imgOff != null ) {// コマがオフになった場合描画する背景
			m_imgOff.recycle();
			m_imgOff = null;
			m_graOff = null;
		}

		if( m_imgRSPage != null ) {// 差分ページデータのキャッシュ
			m_imgRSPage.recycle();
			m_imgRSPage = null;
			m_graRSPage = null;
		}
		if( m_imgCash != null ) {// imgcash キャッシュ
			m_imgCash.recycle();
			m_imgCash = null;
		}

		BSLib.releaseRSImgcash( m_imgRSImgcash );

		BSLib.releaseRSImgcash( m_imgSheet );
		BSLib.releaseRSImgcash( m_imgIllust );

		BSLib.releaseRSImgcash( m_chImg );
		System.gc();
	}

	/**
	 * Releases everything recycleImages does plus the display image, both rows of m_resImg and the
	 * option menu images.
	 */
	public void recycleALLImages() {
		recycleImages();
		if( m_imgDisp != null ) {
			m_imgDisp.recycle();
			m_graDisp = null;	// m_graDisp は m_imgDisp の削除で破棄される
		}
		BSLib.releaseRSImgcash( m_resImg[0] );
		BSLib.releaseRSImgcash( m_resImg[1] );
		BSLib.releaseRSImgcash( m_OptionMenuImg );

		System.gc();
	}

	/**
	 * After this the rectangle fields are null, so initDisplay, the layout code and the getters
	 * would throw NullPointerException; call it only when the object is done with.
	 */
	public void releaseDispRECT() {
		m_rcRealDisp = null;
		m_rcScrDisp = null;
		m_rcDisp = null;
	}

	/**
	 * Seeds the screen and content rectangles with the full real area; setDisplaySize narrows them
	 * later.
	 */
	public void initDisplay(Context context) throws BSException {
		getRealDisp(context);

		// getRealDisp substitutes 240x240 for a zero-size display, so this throws only when the
		// system bar height equals the display height and leaves zero height.
		if( (m_rcRealDisp[2] == 0) || (m_rcRealDisp[3] == 0) ) {
			throw new BSException(ErrorCode.ERRCODE_DISPSIZE);
		}

		BSLib.copyRECT(m_rcScrDisp, m_rcRealDisp);
		BSLib.copyRECT(m_rcDisp, m_rcRealDisp);
	}

	/**
	 * Example: a 1080x1920 display with a system bar height of 72 gives {0, 0, 1080, 1848};
	 * systemBarHeight holds the remaining height, not the bar.
	 */
	private int[] getRealDisp(Context context) {
		Display disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int nWidth = getWidth(disp);
		int nHeight = getHeight(disp);

		if( (nWidth != 0) && (nHeight != 0) ) {
		    int systemBarHeight = nHeight;
			if(m_nSystemBarHeight != SYSTEMBAR_HEIGHT_INITIAL_VALUE) {
				systemBarHeight = systemBarHeight - m_nSystemBarHeight;
			}
			BSLib.setRECT(m_rcRealDisp, 0, 0, nWidth, systemBarHeight);
		}else{
			// A zero-size display reported during resume is replaced by 240x240 so the layout
			// keeps updating.
			BSLib.setRECT(m_rcRealDisp, 0, 0, 240, 240);	// レジューム表示時、暫定的にディスプレイサイズが０の場合更新が止まるため、巡回を継続させる
		}

		return m_rcRealDisp;
	}

	// 再描画時にビューアの初期サイズを取得し、サイズが決定した際もしくはサイズが変更になった時に、表示サイズを算出する。
	public boolean setDisplaySize(BSFace eg) {
		// Order matters: setWideMode's chkScrOrientation reads the orientation set first, and
		// setDisplay reads the scale set by setWideMode.
		setScrOrientation(eg);
		setWideMode(eg);
		setDisplay(eg);

		return true;
	}

	// 設定されたスケーリングを元に、サイズを設定する
	public boolean setDisplaySize(BSFace eg, int scale) {

		setScrOrientation(eg);

		// ワイドモード設定
		setWideMode(eg);

		// 99 keeps the scale from setWideMode; otherwise scale is a whole multiplier. A fitted
		// scale below 100 forces 50. Otherwise the result is the requested multiple, capped at the
		// fitted scale's whole multiple. Examples: fitted 250 with request 3 gives 200, request 1
		// gives 100; fitted 80 gives 50.
		if(scale != 99){
			if(m_nScale<100){
				setScale(50);
			}else if ((m_nScale / 100) < scale) {
				setScale((m_nScale / 100)*100);
			}else{
				setScale(scale * 100);
			}
		}
		// 表示範囲を計算して設定
		setDisplay(eg);

		return true;
	}

	// 画面の縦横版に合わせて、m_nOrientationを設定する
	private void setScrOrientation(BSFace eg) {
		if (eg.getClipFrameH() >= eg.getClipFrameW() ) {
			m_nOrientation = 1; // 縦
		} else {
			m_nOrientation = 0; // 横
		}
		m_nScrOrientation = m_nOrientation;
	}

	// 現在のワイドモード設定を元に、スケーリングを設定する
	private boolean setWideMode(BSFace eg) {
		int nScaleW, nScaleH;
		int nSafeScaleW, nSafeScaleH;
		int nRealW, nRealH;
		int nClipW, nClipH, nSafeW, nSafeH;

		if( m_rcRealDisp[2] == 0 || m_rcRealDisp[3] == 0 ) {
			return false;
		}
		// Same array as source and destination, so the real display is swapped in place to match
		// m_nScrOrientation.
		if (!chkScrOrientation(m_rcRealDisp, m_rcRealDisp)){
			return false;
		}

		nRealW = m_rcRealDisp[2] * 100;
		nRealH = m_rcRealDisp[3] * 100;
		nClipW = eg.getClipFrameW();
		nClipH = eg.getClipFrameH();
		nSafeW = eg.getSafetyFrameW();
		nSafeH = eg.getSafetyFrameH();

		nScaleW = nRealW / nClipW;
		nScaleH = nRealH / nClipH;
		nSafeScaleW = nRealW / nSafeW;
		nSafeScaleH = nRealH / nSafeH;

		do {
			// 上下左右クリップ可の場合、常にHDクロップで表示
			if( nScaleW > 100 && nScaleH > 100 ) {
				// Taking the smaller scale keeps the whole clip frame on screen: it fills one axis
				// exactly and fits the other.
				m_nScale = (nScaleW <= nScaleH ? nScaleW : nScaleH);
				break;
			}

			// セーフティフレームのサイズが指定範囲の場合、そのまま最大に表示
			if( nSafeScaleW >= 100 && nSafeScaleH >= 100 ) {
				m_nScale = 100;
				break;
			}

			// 上記以外の場合
			// セーフティフレーム内が収まるように初期拡大率設定
			m_nScale =  (nSafeScaleW > nSafeScaleH ? nSafeScaleH : nSafeScaleW);
		} while(false);

		// setDisplaySize ignores this result.
		return m_nScale > 0;
	}

	// m_rc*Disp[]のパラメータを設定する
	private void setDisplay(BSFace eg) {
		calcDisplay(eg, m_rcDisp, m_rcScrDisp, m_rcRealDisp);
	}
	/**
	 * rcRealDisp is overwritten from m_rcRealDisp oriented to m_nScrOrientation. Example: real
	 * 1080x1848, clip 1000x1500 at scale 108 gives a 1080x1620 screen area at y = (1848-1620)/2 =
	 * 114. Content larger than the screen gets a negative offset and is then clipped.
	 */
	private void calcDisplay(BSFace eg, int[] rcDisp, int[] rcScrDisp, int[] rcRealDisp) {
		int nScale;
		int[] rc = new int[4];
		if (!chkScrOrientation(rcRealDisp, m_rcRealDisp))
			return;

		if (eg.isRotation()) {
			BSLib.copyRECT(rcDisp, rcRealDisp);		// コンテンツは回転済みで表示は画面サイズそのまま
			BSLib.copyRECT(rcScrDisp, rcRealDisp);
		} else {
			int nW, nH;

			nW = eg.getClipFrameW();
			nH = eg.getClipFrameH();

			rcDisp[0] = 0;
			rcDisp[1] = 0;
			rcDisp[2] = nW;
			rcDisp[3] = nH;
			// 各項目に拡大率の反映
			nScale = m_nScale;
			nW = nW * nScale / 100;
			nH = nH * nScale / 100;

			if( eg.getViewerMode() == 3 ) {
				rcDisp[2] = nW;
				rcDisp[3] = nH;
			}
			// 表示領域サイズを設定
			rcScrDisp[0] = (rcRealDisp[2] - nW) / 2;	// 表示サイズ幅の中心に
			rcScrDisp[1] = (rcRealDisp[3] - nH) / 2;	// 表示サイズ高さの中心に
			rcScrDisp[2] = nW;
			rcScrDisp[3] = nH;
			BSLib.intersectRect(rcScrDisp, rcScrDisp, rcRealDisp);	// スクリーンエリアと重なるところだけの部分サイズを取り出す ★クリッピング

			// Clipエリアを設定
			BSLib.setRECT(rc, 0, 0, rcScrDisp[2], rcScrDisp[3]);
			BSLib.intersectRect(rcDisp, rcDisp, rc);	// コンテンツエリアとスクリーンエリアと重なるところだけの部分サイズ
		}
	}

	// 表示設定変更
	public boolean resetDisplaySize(Context context, BSFace eg) {
		// Any Configuration orientation other than portrait, including square or undefined, counts
		// as 0. Only the layout is recalculated; the scale from setWideMode is kept. Returns true
		// only when the orientation changed.
		Configuration config =  context.getResources().getConfiguration();
		int nNewScr, nOldScr;
		nNewScr = (config.orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0);
		nOldScr = m_nScrOrientation;
		if (nOldScr != nNewScr) { // 画面向き変化
			m_nScrOrientation = nNewScr;
			getRealDisp(context);
			setDisplay(eg);
			return true;
		}
		return false;
	}

	// 表示設定変更(bAlwaysRecalc が true の場合、向きの変化に関係なく再計算する)
	public boolean resetDisplaySize(Context context, BSFace eg, boolean bAlwaysRecalc) {
		Configuration config =  context.getResources().getConfiguration();
		int nNewScr, nOldScr;
		nNewScr = (config.orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0);
		nOldScr = m_nScrOrientation;
		if (!bAlwaysRecalc) {
			if (nOldScr != nNewScr) { // 画面向き変化
				m_nScrOrientation = nNewScr;
				getRealDisp(context);
				setDisplay(eg);
				return true;
			}
		} else {
			// 新しい向きで再計算し、一旦元の向きに戻す
			m_nScrOrientation = nNewScr;
			getRealDisp(context);
			setDisplay(eg);
			// The old orientation is put back only so the comparison below reports the change;
			// m_nScrOrientation still ends at the new value.
			m_nScrOrientation = nOldScr;
			if (m_nScrOrientation != nNewScr) { // 画面向き変化
				m_nScrOrientation = nNewScr;
				return true;
			}
		}
		return false;
	}

	// 画面向きに合わせて rSrc を rDst に設定する
	private boolean chkScrOrientation(int[] rDst, int[] rSrc){
		int w, h;
		w = rSrc[2];
		h = rSrc[3];
		if ((w == 0) || (h == 0)) {
			return false;
		}
		if (m_nScrOrientation == 1) {
			// 縦画面
			if (h >= w) {
				BSLib.copyRECT(rDst, rSrc);
				return true;
			}
		} else
		if (m_nScrOrientation == 0) {
			// 横画面
			if (h <= w) {
				BSLib.copyRECT(rDst, rSrc);
				return true;
			}
		}
		BSLib.setRECT(rDst, rSrc[0], rSrc[1], h, w);	// 縦横逆
		return true;
	}

	/**
	 * For another orientation the layout is computed into the caller's arrays with
	 * m_nScrOrientation switched only for that call. The real-display array is filled too, and the
	 * object's rectangles stay unchanged.
	 */
	public void getDisplaySizeOrientation(int nScrOritentation, BSFace eg, int[] rcDispPos, int[] rcScrPos, int[] rcRealDispPos) {
		if (m_nScrOrientation == nScrOritentation) {
			getAllDispSize(rcDispPos, rcScrPos, rcRealDispPos);
		} else {
			int nOldScr = m_nScrOrientation;
			m_nScrOrientation = nScrOritentation;
			calcDisplay(eg, rcDispPos, rcScrPos, rcRealDispPos);
			m_nScrOrientation = nOldScr;
		}
	}

	public int getScale() {
		return m_nScale;
	}

	/**
	 * Not validated; it takes effect at the next layout calculation.
	 */
	public void setScale(int nScale) {
		m_nScale = nScale;
	}

	// 実画面サイズから、BSReaderの方向取得
	public int getOrientation() {
		return m_nOrientation;
	}

	// 実画面サイズから、CanvasSurfaceのサイズを設定された時の方向取得
	public int getScrOrientation() {
		return m_nScrOrientation;
	}

	public void getAllDispSize(int[] rcDispPos, int[] rcScrPos, int[] rcRealDispPos) {
		BSLib.copyRECT(rcDispPos, m_rcDisp);
		BSLib.copyRECT(rcScrPos, m_rcScrDisp);
		BSLib.copyRECT(rcRealDispPos, m_rcRealDisp);
	}

	// 画面のパラメータ取得
	public int[] getRealDisp() {
		// Returns a fresh array, so callers cannot change the stored rectangle; getScrDisp and
		// getDisp do the same.
		int[] rcRealDisp = new int[4];
		BSLib.copyRECT(rcRealDisp, m_rcRealDisp);
		return rcRealDisp;
	}
	public int[] getScrDisp() {
		int[] rcScrDisp = new int[4];
		BSLib.copyRECT(rcScrDisp, m_rcScrDisp);
		return rcScrDisp;
	}
	public int[] getDisp() {
		int[] rcDisp = new int[4];
		BSLib.copyRECT(rcDisp, m_rcDisp);
		return rcDisp;
	}

	public int getSystemBarHeight() {
		return m_nSystemBarHeight;
	}

	/**
	 * Re-runs initDisplay, so the real area shrinks by the bar and the screen and content
	 * rectangles reset to the full real area until the next setDisplaySize.
	 */
	public void setSystemBarHeight(Context context,int systemBarHeightSource) throws BSException {
		m_nSystemBarHeight = systemBarHeightSource;
		initDisplay( context );
	}

	/**
	 * Only restores the sentinel; the stored rectangles keep the old subtraction until getRealDisp
	 * runs again.
	 */
	public void resetSystemBarHeight() {
		m_nSystemBarHeight = SYSTEMBAR_HEIGHT_INITIAL_VALUE;
	}

	public static int getWidth(Display display){
		// -1 marks the reflective call as missing or failed, which selects the fallback below;
		// getHeight works the same way.
		int w = -1;
		if (m_getSize != null) {
			Point point = new Point();
			try {
				m_getSize.invoke(display, point);
				w = point.x;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		if (w < 0) {
			w = display.getWidth();
		}
		return w;
	}

	public static int getHeight(Display display){
		int h = -1;
		if (m_getSize != null) {
			Point point = new Point();
			try {
				m_getSize.invoke(display, point);
				h = point.y;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		if (h < 0) {
			h = display.getHeight();
		}
		return h;
	}

	public static int[] getSize(Display display){
		// Both values come from one getSize call, and both fall back together if either is
		// negative.
		int[] size = { -1, -1 };
		if (m_getSize != null) {
			Point point = new Point();
			try {
				m_getSize.invoke(display, point);
				size[0] = point.x;
				size[1] = point.y;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		if ((size[0] < 0) || (size[1] < 0)) {
			size[0] = display.getWidth();
			size[1] = display.getHeight();
		}
		return size;
	}
}
