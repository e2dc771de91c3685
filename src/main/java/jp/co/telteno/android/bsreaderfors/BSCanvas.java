/*
 * Main reading view: the parameter-map constructor builds every helper (touch, dialog, media,
 * download, title, key handling) and starts a thread running run(). That loop shows the title,
 * sizes the view, then hands control to a manga, RSCRL or CBF viewer chosen by viewer mode until
 * it returns; when a different book name appears it loops for that book, otherwise it releases
 * images and finishes the activity. Suspend and resume stop sound, touch and pending auto-advance
 * and pass the suspended time to the CBF viewer. Option menus are built from the top of the
 * process stack and the current viewer state.
 */
package jp.co.telteno.android.bsreaderfors;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import java.util.HashMap;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bunko.BSBunko;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSSearchContents;
import jp.co.telteno.android.bsreader.common.BSTitle;
import jp.co.telteno.android.bsreader.common.OptionMenuSetting;
import jp.co.telteno.android.bsreader.common.SolutionOptions;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.graphics.Font;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.jpeg.BSKoma;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.rscrl.BSRScrl;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreaderfors.dl.BSAsync;
import jp.co.telteno.android.bsreaderfors.dl.BSDL;
import jp.co.telteno.android.bsreaderfors.menu.MenuMove;
import jp.co.ixvano.ebook.R;

/**
 * @class BSCanvas メインクラス
 **/
public final class BSCanvas extends AbstractBSCanvas implements Runnable, BSDef {
	/**
	 * Owning activity; asked first about the back key and finished by the run loop when viewing
	 * ends.
	 */
	public BSReader m_parent = null; // 親アクティビティ
	public BSKeyEvent m_key = null; // キーイベント処理

	// フォント
	private Font m_font[] = new Font[3];
	// フォント高さ
	private int[] m_nFntH = new int[3];
	/**
	 * オプションメニュー設定
	 */
	private OptionMenuSetting m_OptionMenu;
	/**
	 * パラメータで指定された縮小表示スケール
	 */
	public int m_nParamScale = 99;
	/**
	 * サスペンド開始時刻(ms)
	 */
	private long m_suspend_time = 0;

	/**
	 * コンストラクタ
	 */
	public BSCanvas(Context context) {
		// Only calls super; init() does not run and no thread is started, so m_key stays null.
		super(context);
	}

	/**
	 * コンストラクタ
	 **/
	public BSCanvas(BSReader parent, HashMap mapParam) throws BSException {
		super(parent, SolutionOptions.SP_STREAMING);

		// フォーカス設定
		setFocusableInTouchMode(true);

		// 親を保持する
		m_parent = parent;

		// init and getResource read m_parent, so the assignment above must come first.
		init(mapParam);

		// スレッド生成
		m_runner = new Thread(this);
		// Started only after init so run() finds every helper already built.
		m_runner.start();
	}

	/**
	 * 初期化処理
	 **/
	private void init(HashMap mapParam) throws BSException {
		// 表示初期化
		m_BSImage.initDisplay(m_parent);
		// Three fonts of size 15, 25 and 20; each stored line height is the font height plus one.
		m_font[0] = new Font(15);
		m_font[1] = new Font(25);
		m_font[2] = new Font(20);

		for (int i = 0; i < 3; i++) {
			m_nFntH[i] = m_font[i].getHeight() + 1;
		}

		// getResource also creates m_OptionMenu, which makeOptionsMenu needs.
		getResource();
		setClickable(true);
		m_Touch = new BSTouch(this);
		m_error = new BSError(this);
		m_bmk = new BSBookmark(this);
		m_dialog = new BSDialog(this);
		m_move = new MenuMove(this);
		m_media = new BSMedia(this);
		m_nextbook = new BSSearchContents(this, mapParam);
		m_dl = new BSDL();
		// BSAsync gets the same BSDL instance as m_dl, and m_fb is taken from it so both share one
		// object.
		m_async = new BSAsync(this, (BSDL) m_dl);
		m_fb = m_async.m_fb;
		m_title = new BSTitle(this);
		m_key = new BSKeyEvent(this);

		// 縮小表示比率指定
		m_nParamScale = parseArgumentScale((String) mapParam.get("scale"));
		// 諧調指定
		BSLib.initGradia(parseArgumentGradia(m_nextbook.m_strEF));
	}

	/*
	 * スケール値パラメータ解析
	 */
	private int parseArgumentScale(String strScale) {
		if( strScale==null ) {
			strScale = "99";
		}
		int nScale = parseInt(strScale);
		// A missing value becomes "99", non-numeric text parses to -1, and anything outside 1..4
		// falls back to 99; e.g. "3" stays 3 while "5" or "x" becomes 99.
		if( nScale <= 0 || nScale > 4 ) {
			nScale = 99;
		}
		return nScale;
	}
	/*
	 * 諧調パラメータ解析
	 */
	private boolean parseArgumentGradia(String strEF) {
		// No EF value leaves gradation on; a parsed 1 turns it off, and any other number or
		// unparsable text (-1) keeps it on.
		if( strEF==null ) return true;
		
		int nEF = parseInt(strEF);
		return (nEF != 1);
	}
	
	/*
	 * int文字列を数値に変換（エラーの場合は戻り値<0）
	 */
	private int parseInt(String strValue) {
		// Returned unchanged when parsing throws, including for null input, which callers treat as
		// invalid.
		int nValue = -1;
		try {
			nValue = Integer.parseInt(strValue);
		} catch (NumberFormatException e) {
		}
		return nValue;
	}
	
	/**
	 * メイン処理
	 **/
	public void run() {
		// fRun records whether the viewer returned normally; fStart is handed to the title step
		// and tells it a book was already started.
		boolean fRun = false;
		boolean fStart = false;
		while (m_runner != null) {
			// Each pass handles one book; it leaves only when the title step or viewer fails or
			// the app is finishing.
			while (true) {
				// タイトル表示
				if (procTitle(fStart)) {
					if (!isAppFinish()) {
						// Cleared before sizing the view; set again at the switch to a new book
						// below.
						m_title.m_fIgnoreSystemBarHeight = false;
						// 各種サイズの設定
						setupView();

						// 画面遷移クラスの選択
						switch (m_face.getViewerMode()) {
							// Each viewer's proc method blocks until it ends, and the field is
							// cleared afterwards, so setScrollMillis and cancelSndEndAutoStep find
							// null outside a running viewer.
							case 2:// まんがモード
								m_koma = new BSKoma(this);
								fRun = m_koma.procJpegview();
								m_koma = null;
								break;
							case 3:// RSCRLモード
								m_rscrl = new BSRScrl(this);
								fRun = m_rscrl.procRScrlview();
								m_rscrl = null;
								break;
							case 4:// CBFビューアーモード
								m_bunko = new BSBunko(this);
								fRun = m_bunko.procBunkoview();
								m_bunko = null;
								break;
							default:
								// Any mode other than 2, 3 or 4 ends the app.
								fRun = false;
								break;
						}
						// fStart becomes true once m_master exists after a viewer run.
						if (m_master != null) {
							fStart = true;
						}
					} else {
						fRun = false;
					}
				} else {
					fRun = false;
				}
				// Ends when the title step failed, the viewer returned false, or the app is
				// finishing.
				if (!fRun || isAppFinish()) {
					// 終了時
					exitCanvas();
					m_parent.finish();
					break;
				}
				// After a normal return the book name in m_nextbook is compared with "name" in
				// CallBs.m_mapParam; a different name is stored and fStart cleared so the next
				// pass starts that book fresh, while an unchanged name repeats with fStart as it
				// was.
				String strNextBook = null;
				if (m_nextbook != null) {
					HashMap mapParam = CallBs.m_mapParam;
					strNextBook = m_nextbook.m_strNAME;
					if (mapParam != null && strNextBook != null) {
						if (!strNextBook.equals(mapParam.get("name"))) {
							m_title.m_fIgnoreSystemBarHeight = true;
							mapParam.put("name", strNextBook);
							fStart = false;
						}
					}
				}
			}
		} // while (m_runner != null)
	}

	/*
	 * 各種サイズの設定
	 */
	private void setupView() {
		// 画像データ(bitmap)のスケーリング(表示用)
		m_BSImage.setDisplaySize(m_face, m_nParamScale);
		// m_nScale mirrors the scale setDisplaySize derived from m_nParamScale (99 when no valid
		// parameter was given).
		m_nScale = m_BSImage.getScale();

		// View情報の設定
		m_menu = new BSMenu(this, m_face);
		// ダウンロード処理に画面情報を設定
		m_dl.setFace(m_face);
		// The download side receives the current face's viewer mode and file count.
		m_async.setFaceInfo(m_face.getViewerMode(), m_face.getFileMax());
	}

	/**
	 * 各種サイズの再設定
	 */
	public void resetViewSize() {
		// 表示サイズの再設定
		m_BSImage.resetDisplaySize(m_parent, m_face, true);
		// 画像データ(bitmap)のスケーリング(表示用)
		m_BSImage.setDisplaySize(m_face, m_nParamScale);
		// Same scaling as setupView after recomputing the display size, without rebuilding the
		// menu.
		m_nScale = m_BSImage.getScale();
	}

	
	/**
	 * キャンバス破棄処理
	 */
	public void exitCanvas() {
		// 画像解放
		if (m_BSImage != null) {
			// Images are released first, then the canvases, then the gradation data set up in init
			// through initGradia.
			m_BSImage.recycleALLImages();
		}
		clearALLCanvas();
		// 諧調画像解放
		BSLib.destroyGradia();
	}

	/**
	 * タイトル表示＆準備読み込み処理
	 **/
	private boolean procTitle(boolean fStart) {
		return m_title.procTitle(fStart);
	}

	/**
	 * キー押下通知
	 **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass handler runs first and its result goes to BSKeyEvent as the ignore flag;
		// the back key is consumed when the parent handles it.
		boolean bRet = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_parent.handleBackKey()) {
				return true;
			}
		}

		// BSKeyEvent.onKeyDown always returns false, so every key not consumed above reports false
		// whatever bRet was.
		return m_key.onKeyDown(keyCode, event, bRet);
	}

	/**
	 * タッチ通知
	 * 
	 * @param MotionEvent
	 *            event
	 **/
	public boolean onTouchEvent(MotionEvent event) {
		// Until m_Touch exists, touches are not consumed.
		if (m_Touch == null)
			return false;
		return m_Touch.onTouchEvent(event);
	}

	/*
	 * CBFビューアーモードで処理済の時間(ms)を渡す
	 */
	public void setScrollMillis(long lMills) {
		// Forwarded only in CBF mode (4) while the bunko viewer is running; otherwise the time is
		// dropped.
		if (m_face != null) {
			if (m_face.getViewerMode() == 4) {
				if (m_bunko != null) {
					m_bunko.setRScrlScrollMillis(lMills);
				}
			}
		}
	}

	/*
	 * サスペンド処理
	 */
	public void setSuspend() {
		// Repeated suspends are no-ops, and nothing is done once the app is finishing.
		if (!isSuspending() && !isAppFinish()) {
			setSuspending(true);

			if (m_media != null) {
				// 効果音再生停止
				m_media.stopSound();
				m_media.stopVibration();
			}

			if (m_Touch != null) {
				// ピンチ判定キャンセル
				m_Touch.pinchEnd();
				// タッチドラッグスクロールストップ
				m_Touch.stopTouchDragScrl();
				// タッチ退避
				m_Touch.setTouchEventEnable(false);
			}

			// ボタン表示キャンセル
			if (m_dialog != null) {
				m_dialog.showMessageCancel();
			}

			// Read back by setResume to work out how long the view was suspended.
			m_suspend_time = System.currentTimeMillis();
			
			// 動画終了後の自動送り関連処理キャンセル
			cancelSndEndAutoStep();

			// The bookmark is checked and saved only after the title step has ended.
			if (BSTitle.isProcTitleEnd()) {
				// アプリ終了時ブックマーク妥当性チェックと、保存
				finishAppBookmark();
			}
		}
	}

	/*
	 * レジューム処理
	 */
	public void setResume() {
		// Only undoes a suspend that actually happened, so a resume without a prior suspend does
		// nothing.
		if (isSuspending()) {
			setSuspending(false);

			wakeUp();

			// タイトル処理終了後のみ
			if (BSTitle.isProcTitleEnd()) {
				// Example: suspended at 10000 ms and resumed at 13500 ms gives 3500 ms passed to
				// the CBF viewer.
				long lMills = System.currentTimeMillis() - m_suspend_time;

				// サスペンド時間を渡す
				setScrollMillis(lMills);

				// Touch state is reset and input re-enabled only after the title step; before that
				// touch remains disabled.
				if (m_Touch != null) {
					// ピンチ判定キャンセル
					m_Touch.pinchEnd();
					// タッチドラッグスクロールストップ
					m_Touch.stopTouchDragScrl();
					// タッチドラッグ状態をOFF
					m_Touch.m_syncRScrlProc.setTouchDrag(false);
					// タッチ復帰
					m_Touch.setTouchEventEnable(true);
				}
			}

			m_suspend_time = 0;
		}
	}

	/*
	 * 動画終了後の自動送り関連処理キャンセル
	 */
	public void cancelSndEndAutoStep() {
		// Keys are re-enabled and auto-step is cleared in whichever of the manga or RSCRL viewers
		// is active; run() creates only one at a time.
		setDisenableKey(false);
		if (m_koma != null) {
			m_koma.setKomaSndEndAutoStep(false);
		} else if (m_rscrl != null) {
			m_rscrl.setRScrlSndEndAutoStep(false);
		}
	}

	/*
	 * オプションメニュー生成
	 */
	public void makeOptionsMenu(Menu menu) {
		// Cleared every time, so a hidden menu shows no items.
		menu.clear();
		if (chkOptionMenuVisible()) {
			// One slot per ResOptionMenu ordinal; 1 marks an item to show and the whole array goes
			// to OptionMenuSetting.
			int[] res = new int[ResOptionMenu.values().length];
			// Items depend on the process at the top of the stack (index getProcSP()-1): 3 and 22
			// offer menu and move, 4 is the RSCRL view, 6, 23 and 36 offer back.
			switch (getProcStack(getProcSP() - 1)) {
				case 3:
					res[ResOptionMenu.MENU.ordinal()] = 1;
					res[ResOptionMenu.MOVE.ordinal()] = 1;
					break;
				case 4:// RSCRLビュー
					res[ResOptionMenu.MENU.ordinal()] = 1;
					res[ResOptionMenu.MOVE.ordinal()] = 1;
					res[ResOptionMenu.ZOOM.ordinal()] = 1;
					// Toggles offer the opposite of the current state, e.g. with sequential scroll
					// on only SEQUENCE_OFF is shown.
					if (!m_rscrl.isRScrlSeqScrl()) {
						res[ResOptionMenu.SEQUENCE_ON.ordinal()] = 1;
					} else {
						res[ResOptionMenu.SEQUENCE_OFF.ordinal()] = 1;
					}
					if (!m_rscrl.isWholeView()) {
						res[ResOptionMenu.WHOLE_ON.ordinal()] = 1;
					} else {
						res[ResOptionMenu.WHOLE_OFF.ordinal()] = 1;
					}
					// Constant sequential scroll drops both sequence toggles; otherwise a
					// no-free-scroll face drops zoom and every toggle, leaving menu and move.
					if (m_rscrl.isRScrlConstSeqScrl()) {
						res[ResOptionMenu.SEQUENCE_ON.ordinal()] = 0;
						res[ResOptionMenu.SEQUENCE_OFF.ordinal()] = 0;
					} else if (m_face.isNoFreeScroll()) {
						res[ResOptionMenu.ZOOM.ordinal()] = 0;
						res[ResOptionMenu.SEQUENCE_ON.ordinal()] = 0;
						res[ResOptionMenu.SEQUENCE_OFF.ordinal()] = 0;
						res[ResOptionMenu.WHOLE_ON.ordinal()] = 0;
						res[ResOptionMenu.WHOLE_OFF.ordinal()] = 0;
					}
					break;
				case 6:
					// A balloon click event adds an execute item next to back.
					if (m_rscrl.isScrlBalloonClickEvent()) {
						res[ResOptionMenu.EXECUTION.ordinal()] = 1;
						res[ResOptionMenu.BACK.ordinal()] = 1;
					} else {
						res[ResOptionMenu.BACK.ordinal()] = 1;
					}
					break;
				case 22:
					res[ResOptionMenu.MENU.ordinal()] = 1;
					res[ResOptionMenu.MOVE.ordinal()] = 1;
					break;
				case 23:
					res[ResOptionMenu.BACK.ordinal()] = 1;
					break;
				case 36:
					res[ResOptionMenu.BACK.ordinal()] = 1;
					break;
				default:
					break;
			}

			// メニュー移動ボタンの表示
			if (m_face.isDisenableMoveMenu()) {
				res[ResOptionMenu.MOVE.ordinal()] = 0;
			}

			// 設定したオプションメニューをセット
			m_OptionMenu.setOptionmenu(menu, res);
		}
	}

	/**
	 * オプションメニュー表示可否判定
	 */
	private boolean chkOptionMenuVisible() {
		// 表示フラグがON かつ RSCRLモードでタッチドラッグ中でない かつ
		// キー無効でない かつ スクロール中でない
		return (isOptionMenuVisible()
				&& (m_face.getViewerMode() != 3 || !m_Touch.m_syncRScrlProc.getTouchDrag())
				&& !isDisenableKey()) && !isScroll();
	}

	/**
	 * イメージリソース取得
	 **/
	public void getResource() {
		// Fills two tables on m_BSImage: option-menu icons by ResOptionMenu ordinal and row 0 of
		// m_resImg by ResImage ordinal; row 1 is allocated but not filled here.
		Resources res = m_parent.getResources();

		// オプションメニュー用設定
		{
			// オプションメニュー用画像
			m_BSImage.m_OptionMenuImg = new Image[ResOptionMenu.values().length];
			m_BSImage.m_OptionMenuImg[ResOptionMenu.BACK.ordinal()] = Image.createImage(res,
					R.drawable.back);// 前に戻る
			m_BSImage.m_OptionMenuImg[ResOptionMenu.EXECUTION.ordinal()] = Image.createImage(res,
					R.drawable.exec);// 実行
			m_BSImage.m_OptionMenuImg[ResOptionMenu.MENU.ordinal()] = Image.createImage(res,
					R.drawable.menu);// メニュー
			m_BSImage.m_OptionMenuImg[ResOptionMenu.MOVE.ordinal()] = Image.createImage(res, R.drawable.move); // 移動
			m_BSImage.m_OptionMenuImg[ResOptionMenu.ZOOM.ordinal()] = Image.createImage(res, R.drawable.zoom);// 拡大
			m_BSImage.m_OptionMenuImg[ResOptionMenu.WHOLE_ON.ordinal()] = Image
					.createImage(res, R.drawable.whole_on);// 全体表示オン
			m_BSImage.m_OptionMenuImg[ResOptionMenu.WHOLE_OFF.ordinal()] = Image
					.createImage(res, R.drawable.whole_off);// 全体表示オフ
			m_BSImage.m_OptionMenuImg[ResOptionMenu.SEQUENCE_ON.ordinal()] = Image.createImage(res,
					R.drawable.sequence_on);// セリフ順スクロールON
			m_BSImage.m_OptionMenuImg[ResOptionMenu.SEQUENCE_OFF.ordinal()] = Image.createImage(res,
					R.drawable.sequence_off);// セリフ順スクロールOFF

			// オプションメニュー
			m_OptionMenu = new OptionMenuSetting(m_BSImage);
		}

		// リソース型の配列表を確保
		m_BSImage.m_resImg = new Image[2][ResImage.values().length];
		// タイトル
		m_BSImage.m_resImg[0][ResImage.TITLE.ordinal()] = Image
				.createImage(res, R.drawable.p0);
		// スクロールバー画像
		m_BSImage.m_resImg[0][ResImage.TXT_GAUGE.ordinal()] = Image.createImage(res, R.drawable.p21);
		// ページスロット_左
		m_BSImage.m_resImg[0][ResImage.RS_FSPAGE_L.ordinal()] = Image.createImage(res, R.drawable.p22);
		// ページスロット_右
		m_BSImage.m_resImg[0][ResImage.RS_FSPAGE_R.ordinal()] = Image.createImage(res, R.drawable.p23);
		// カーソル_下
		m_BSImage.m_resImg[0][ResImage.RS_FSCUR_D.ordinal()] = Image.createImage(res, R.drawable.p24);
		// カーソル_左
		m_BSImage.m_resImg[0][ResImage.RS_FSCUR_L.ordinal()] = Image.createImage(res, R.drawable.p25);
		// カーソル_右
		m_BSImage.m_resImg[0][ResImage.RS_FSCUR_R.ordinal()] = Image.createImage(res, R.drawable.p26);
		// カーソル_上
		m_BSImage.m_resImg[0][ResImage.RS_FSCUR_U.ordinal()] = Image.createImage(res, R.drawable.p27);
		// カーソル_回転_左下
		m_BSImage.m_resImg[0][ResImage.RS_FSTURN_LD.ordinal()] = Image.createImage(res, R.drawable.p28);
		// カーソル_回転_左上
		m_BSImage.m_resImg[0][ResImage.RS_FSTURN_LU.ordinal()] = Image.createImage(res, R.drawable.p29);
		// カーソル_回転_右下
		m_BSImage.m_resImg[0][ResImage.RS_FSTURN_RD.ordinal()] = Image.createImage(res, R.drawable.p30);
		// カーソル_回転_右上
		m_BSImage.m_resImg[0][ResImage.RS_FSTURN_RU.ordinal()] = Image.createImage(res, R.drawable.p31);
		// 拡大_on状態
		m_BSImage.m_resImg[0][ResImage.RS_SCALE_UP_ON.ordinal()] = Image.createImage(res,
				R.drawable.scale_up_on);
		// 拡大_off状態
		m_BSImage.m_resImg[0][ResImage.RS_SCALE_UP_OFF.ordinal()] = Image.createImage(res,
				R.drawable.scale_up_off);
		// 縮小_on状態
		m_BSImage.m_resImg[0][ResImage.RS_SCALE_DOWN_ON.ordinal()] = Image
				.createImage(res, R.drawable.scale_down_on);
		// 縮小_off状態
		m_BSImage.m_resImg[0][ResImage.RS_SCALE_DOWN_OFF.ordinal()] = Image
				.createImage(res, R.drawable.scale_down_off);

		// The inch dimension is truncated to int before being passed to setInch.
		int vww = (int) getResources().getDimension(R.dimen.inch);
		setInch(vww);
	}
}
