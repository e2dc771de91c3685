package jp.co.telteno.android.bsreader.custom.constant;

import android.graphics.Color;

/**
 * 設定管理クラス.
 */
public class ControlSettings {

	/** フレーム表示設定 **/
	public static enum MODE_FRAME {
		/**
		 * The mode fields are private. Callers read them only through the is... methods below.
		 */
		NONE,
		NORMAL,
		FIT,
	};
	/** 縦向きページ表示設定 **/
	public static enum MODE_PAGE_PORTRAIT {
		NONE,
		SINGLE,
	};
	/** 横向きページ表示設定 **/
	public static enum MODE_PAGE_LANDSCAPE {
		/**
		 * Landscape adds DOUBLE to the values portrait allows.
		 */
		NONE,
		SINGLE,
		DOUBLE,
	};
	/** フレーム表示設定 **/
	private static MODE_FRAME frameMode = MODE_FRAME.NORMAL;
	/** 縦向きページ表示設定 **/
	private static MODE_PAGE_PORTRAIT pageModePortrait = MODE_PAGE_PORTRAIT.SINGLE;
	/** 横向きページ表示設定 **/
	private static MODE_PAGE_LANDSCAPE pageModeLandscape = MODE_PAGE_LANDSCAPE.DOUBLE;

	/** 自動しおり時に強制的にフレーム表示するか否か **/
	public static boolean isAutoBookmarkForceFrame = false;
	/** 表示開始時に強制的にフレーム表示するか否か **/
	public static boolean isStartViewModeForceFrame = false;

	/** 読み込み中ダイアログを表示するか否か **/
	public static boolean isShowPlayPrepareDialog = true;
	/** 横画面推奨ダイアログを表示するか否か **/
	public static boolean isShowLandscapeRecommendDialog = false;
	/** ボタン表示の有無.  true:あり false:なし **/
	public static boolean isShowArrowButton = true;
	/** ページ送りボタン表示固定の有無.  true:あり false:なし **/
	public static boolean isFixedArrowButton = false;
	/** 仮想本棚を表示するか否か. false:しない true ：する **/
	public static boolean isShowTemporaryBookshelf = false;
	/** コンテンツ終了ダイアログを表示するか否か.  true:あり false:なし **/
	public static boolean isShowContentsFinishDialog = false;
	/** Hybrid版共通メニューの機能を表示させるか否か **/
	public static boolean isHybridOptionMenu = false;
	/** ズーム時の最大倍率  **/
	public static float pinchMaxScale = 1.5f;
	/** ズーム時の最小倍率  **/
	public static float pinchMinScale = 0.5f;
	/** ズーム変更リスト **/
	public static float[] zoomScales = {0.5f, 0.75f, 1.00f, 1.25f, 1.50f};
	/** ２ページ全画面での左右ページ表示 **/
	public static boolean isDoublePageModeSidePageView = true;
	/**
	 * ビューワー画面のフレーム表示時のマスク色. 
	 * デフォルトは黒. 
	 **/
	public static int frameMaskColor = Color.BLACK;

	/**
	 * フレームモードが NONE か否か.
	 * @return NONE なら true
	 */
	public static boolean isFrameModeNone(){
		// frameMode is never reassigned in this class, so it stays NORMAL. Only isFrameModeNomal
		// returns true.
		return (frameMode == MODE_FRAME.NONE);
	}

	/**
	 * フレームモードが NORMAL か否か.
	 * @return NORMAL なら true
	 */
	public static boolean isFrameModeNomal(){
		return (frameMode == MODE_FRAME.NORMAL);
	}

	/**
	 * フレームモードが FIT か否か.
	 * @return FIT なら true
	 */
	public static boolean isFrameModeFit(){
		return (frameMode == MODE_FRAME.FIT);
	}

	/**
	 * 横向きページ表示設定が NONE か否か.
	 * @return NONE なら true
	 */
	public static boolean isPageModeLandscapeNone(){
		// pageModeLandscape is likewise fixed at DOUBLE. Only isPageModeLandscapeDouble returns
		// true.
		return (pageModeLandscape == MODE_PAGE_LANDSCAPE.NONE);
	}

	/**
	 * 横向きページ表示設定が SINGLE か否か.
	 * @return SINGLE なら true
	 */
	public static boolean isPageModeLandscapeSingle(){
		return (pageModeLandscape == MODE_PAGE_LANDSCAPE.SINGLE);
	}

	/**
	 * 横向きページ表示設定が DOUBLE か否か.
	 * @return DOUBLE なら true
	 */
	public static boolean isPageModeLandscapeDouble(){
		return (pageModeLandscape == MODE_PAGE_LANDSCAPE.DOUBLE);
	}
}
