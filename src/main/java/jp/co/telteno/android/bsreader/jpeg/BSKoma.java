/*
 * Runs the koma viewer for image pages. procJpegview builds the viewer, then polls every 40 ms
 * until the loop flag of its entry on the canvas process stack is cleared, and finally
 * exitJpegview tears everything down. Each koma is described by a record in the program binary
 * (flags, background colour, tile grid, step count) and by a downloaded blob of length-prefixed
 * sections holding tile and balloon images; setupKoma builds the tiles and setupKomaStep loads one
 * step's offset, balloon, event, sound, caption and hot area. On each pass, transition, scroll,
 * sound, event, autostep, dialog and wait handlers are tried in order, and the first busy one
 * blocks input handling. Drawing goes to offscreen graphics on the shared BSCanvasImage, and
 * bookmarks are saved after each move.
 */
package jp.co.telteno.android.bsreader.jpeg;

import java.util.concurrent.TimeUnit;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;
import jp.co.telteno.android.bsreader.graphics.Font;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.touch.Coordinate;
import jp.co.telteno.android.bsreaderfors.BSCanvas;
import jp.co.ixvano.ebook.util.DebugLog;

public class BSKoma implements BSDef {
	/**
	 * Set by setupKomaAutostep only for middle steps of a koma with flag bit 2; while true,
	 * komaAutostep claims every loop pass.
	 */
	private boolean				m_fKomaAutostep;				///< オートステップ処理の実行状況
	private boolean				m_fKomaCaption;					///< コマキャプションの状況
	private boolean				m_fKomaHotRect;					///< コマホットエリアの状況
	private boolean				m_fKomaHotRectShow;				///< ホットエリアの表示状態

	private boolean				m_fKomaScrollPause;				///< コマスクロールのポーズ
	private boolean				m_fKomaSndEndAutoStep;			///< 音終了待ちステップ送りの実行状況

	/**
	 * Chooses which key skips a running scroll to its end: 101 when scrolling backward, 102 when
	 * scrolling forward.
	 */
	private boolean				m_fScrollBack;					///< ワンステップ前に戻る場合はtrue
	private boolean				m_fScrlTimerFirst;				///< 最初のスクロールタイマの場合はtrue

	/**
	 * Zero means the current step has no balloon; otherwise a one-based index into the koma's
	 * balloon table and balloon image sections.
	 */
	private int					m_nKStepBlnNo;					///< 吹き出し番号
	private int					m_nKStepBlnX;					///< 吹き出しのｘ座標
	private int					m_nKStepBlnY;					///< 吹き出しのｙ座標
	private int					m_nKStepCaption;				///< キャプション番号
	private int					m_nKStepEvtNo;					///< イベント番号
	private int					m_nKStepEvtParam;				///< イベントパラメータ
	private int					m_nKStepFlg;					///< フラグ
	private int					m_nKStepHotRect;				///< ホットエリア
	private int					m_nKStepScrlTime;				///< スクロール時間
	private int					m_nKStepSndFlg;					///< 音フラグ
	private int					m_nKStepSndNo;					///< 音ファイルNo
	private int					m_nKStepWaitTime;				///< ステップ前の待ち時間
	private int					m_nKStepX;						///< ステップ毎のｘ座標
	private int					m_nKStepY;						///< ステップ毎のｙ座標

	/**
	 * Start time for the autostep wait; komaAutostep compares the elapsed wall-clock time against
	 * m_nKomaAutostepTime.
	 */
	private long				m_nKomaAutostepMillis;			///< オートステップのシステム時刻[msec]
	private int					m_nKomaAutostepTime;			///< オートステップの待ち時間[msec]
	private int					m_nKomaBackCol;					///< コマ背景色
	/**
	 * Also the number of balloon image sections that follow the tile sections in the koma blob.
	 */
	private int					m_nKomaBlnCnt;					///< 吹き出し数・吹き出し座標の個数
	private int					m_nKomaCaptionStep;				///< キャプションのステップ
	private int					m_nKomaCaptionW;				///< キャプションの横幅
	private int					m_nKomaCaptionX;				///< キャプションのｘ座標
	private int					m_nKomaFlg;						///< フラグ
	private int					m_nKomaHotRectStep;				///< コマホットエリアのステップ
	/**
	 * Tile counts come from one header byte, so each is 0..15, but m_whSheet and m_imgSheet hold
	 * only four tiles, so width times height must not exceed 4.
	 */
	private int					m_nKomaImgH;					///< 画像の縦の分割数
	private int					m_nKomaImgW;					///< 画像の横の分割数
	private int					m_nKomaNo;						///< コマ番号
	private int					m_nKomaSafetyFrame;				///< セーフティフレームフラグ
	private int					m_nKomaSoundCount;				///< 音ファイル数
	private int					m_nKomaStepCnt;					///< コマのステップ数
	private int					m_nKomaStepNo;					///< コマステップ番号
	private int					m_nKomaTransFlg;				///< 掻き込みフラグ
	private int					m_nKomaTransNo;					///< 掻き込み指定
	private int					m_nKomaTransTime;				///< 掻き込み時間

	private int					m_nScrlCount;					///< スクロールカウント
	private int					m_nScrlTime;					///< スクロール時間

	private int					m_rgbKomaCaptionBack;			///< キャプションの背景色
	private int					m_rgbKomaCaptionFore;			///< キャプションの文字色

	private AbstractBSCanvas					m_canvas		= null;					///< BSCanvasオブジェクト
	private AbstractBSViewer					m_parent		= null;					///< 親ビューア
	private BSError				m_error			= null;					///< エラー処理オブジェクト
	private BSFace				m_face			= null;					///< ファイル操作オブジェクト
	private BSProg				m_prog			= null;					///< 端末ファイル操作オブジェクト
	private BSComposite			m_master		= null;					///< マスタコマンドオブジェクト
	private AbstractBSDL						m_dl			= null;					///< ダウンロード管理オブジェクト
	private AbstractBSAsync						m_async			= null;					///< 非同期読み出し
	private BSCanvasImage		m_BSImage		= null;					///< ビットマップ操作オブジェクト
	private BSTouch				m_Touch			= null;					///< タッチイベントオブジェクト
	private BSMenu				m_menu			= null;					///< メニューイベントオブジェクト
	private BSBookmark			m_bmk			= null;					///< ブックマーク操作オブジェクト

	protected BSMedia			m_media			= null;					///< サウンド再生処理オブジェクト
	protected BSKomaSnd			m_komaSnd		= null;					///< 効果音の再生処理

	private BSKomaEvent			m_komaEvt		= null;					///< コマのイベント処理
	private BSKomaTrans			m_komaTrans		= null;					///< コマの掻き込み処理
	protected KomaExtentionData	m_komaExtensionData	= null;				///< 条件判別データ

	/**
	 * Four-int rectangles; indexes 2 and 3 are used as width and height, and indexes 0 and 1 of
	 * m_rcScrDisp are added as the screen origin when drawing straight to screen.
	 */
	private int[]				m_rcRealDisp	= new int[4];			///< 実表示領域
	private int[]				m_rcScrDisp		= new int[4];			///< 画像の領域[ズームを考慮する]
	private int[]				m_rcDisp		= new int[4];			///< 表示の領域

	/**
	 * Zoom in percent; BSLib.isZoom classifies it, and class 3 makes the code scale offsets and
	 * decode images at this scale.
	 */
	private int					m_nScale		= 100;					///< ズーム表示率

	/**
	 * Returned by procJpegview; true is set when the viewer ends because of a segment change, a
	 * bookmark segment jump or the dialog end choice, and false by the menu exit.
	 */
	private boolean				m_fKomaViewerResult			= false;	///< コマビュワーの結果、trueで終了、falseで再表示

	/**
	 * Decrypted copy of the current koma's downloaded data, read section by section by
	 * getSectionKomabin.
	 */
	private byte[]				m_pbKomabin						= null;				///< データの中にあるkomabin
	/**
	 * Holds the one section last extracted by getSectionKomabin; consumers create an image from it
	 * and then set it back to null.
	 */
	private byte[]				m_pbKomasec						= null;				///< 画像のバイナリ保管
	/**
	 * Current scroll offset of the koma image inside the display; drawKomaOffscr draws the image
	 * shifted left and up by this amount.
	 */
	private int[]				m_ptKomaOff						= new int[2];		///< コマのオフセット
	/**
	 * Pixel width and height of each decoded tile, indexed in the same row-major order as
	 * m_BSImage.m_imgSheet.
	 */
	private int[][]				m_whSheet						= new int[4][2];	///< 画像のサイズを保管する配列
	/**
	 * Shift from the step's stored offset to the offset adjusted for the safety frame; it is also
	 * subtracted from balloon and hot-area positions so they stay aligned with the image.
	 */
	private int[]				m_ptKomaOffGap					= new int[2];		///< コマスクリーン座標系セーフティゾーン補正値
	private String				m_strKomaCaption				= null;				///< キャプションの文字
	private int[]				m_rcKomaCaptionBox				= new int[4];		///< キャプションの領域
	private int[]				m_rcKomaHotRectBox				= new int[4];		///< コマホットエリアの領域
	/**
	 * These three lists are rebuilt per koma by createKomaEventList with exactly m_nKomaStepCnt
	 * entries, and are indexed by step number.
	 */
	private int[]				m_nKomaHotList					= null;				///< ステップごとのホットエリア番号
	private int[]				m_nBalloonList					= null;				///< ステップごとの吹き出し番号
	/**
	 * Start and end offsets of the running scroll; komaScroll interpolates m_ptKomaOff between
	 * them.
	 */
	private int[]				m_ptScrlBegin					= new int[2];		///< スクロールの開始座標
	private int[]				m_ptScrlEnd						= new int[2];		///< スクロールの終了座標
	/**
	 * An entry is 1 when that step's offset differs from the previous step's, which marks a
	 * scroll; step 0 is never marked.
	 */
	private byte[]				m_bScrlList						= null;				///< ステップごとに移動があるか
	private Font 				m_font 				= new Font(15);	///< フォント

	/**
	 * A page-jump request stored by setJumpPage and consumed by handlePageJump; -1 means no
	 * request, and both accesses lock on this object.
	 */
	private int 				m_jumpPageIndex = -1;
	/**
	 * A pending bookmark jump consumed on the next idle loop pass by handleBookmarkJump.
	 */
	private BookmarkDetail 		m_jumpBookmarkDetail = null;


	/**
	 * コンストラクタ
	 * @param canvas BSCanvasオブジェクト
	 */
	public BSKoma(AbstractBSCanvas canvas) {
		// All collaborators are taken from the canvas, so they must already exist on it when the
		// viewer is created.
		m_canvas = canvas;
		m_parent = (AbstractBSViewer)m_canvas.getContext();
		m_face = m_canvas.m_face;
		m_prog = m_canvas.m_prog;
		m_master = (BSComposite) m_canvas.m_master;
		m_error = m_canvas.m_error;
		m_dl = m_canvas.m_dl;
		m_async = m_canvas.m_async;
		m_BSImage = m_canvas.m_BSImage;
		m_Touch = m_canvas.m_Touch;
		m_bmk = m_canvas.m_bmk;
		m_menu = m_canvas.m_menu;
		m_media = m_canvas.m_media;
	}

	/**
	 * JPEGビュワーメイン処理
	 * @return trueで終了、falseで再表示
	 */
	public boolean procJpegview() {
		// Pushes a process entry; getProcSP()-1 then refers to this viewer's entry, and every
		// return path below pops it again.
		m_canvas.pushProc(3);							// メインループを設定

		// A setup failure is passed to the error handler, but the method still goes on to the
		// finish check and the loop.
		if (!setupJpegview()) {									// ビューワの構成
			m_error.procError(new BSException(ErrorCode.ERRCODE_SETUPVIEW));
		}

		// When the app is already finishing, the viewer is torn down without entering the loop.
		if (m_canvas.isAppFinish()) {						// アプリ終了中ならコマビュワー終了
			exitJpegview();
			m_canvas.popProc();
			return m_fKomaViewerResult;
		}

		setUpdate(true);		// 再描画開始
		repaint();

		try {
			// メインループ開始
			setProcLoop(getProcSP()-1, true);
			// The loop flag for this entry has just been set true; any handler that clears it ends
			// the loop on the same pass.
			m_canvas.setOptionMenuVisible(true);
			m_Touch.setTouchEventEnable(true);

			// Each pass sleeps 40 ms, and the countdown in komaWaitTimeAutoStep subtracts 40 per
			// call on that basis.
			while (isProcLoop(getProcSP()-1)) {
				// サスペンド中ならwaitで待ちにする。resumeで復帰させる
				if (!m_canvas.isSuspending()) {
					// Handlers run only when no repaint is pending, so at most one state change is
					// drawn per update.
					if (!isUpdate()) {
						// Short-circuit order matters: the first handler that reports work stops
						// the later ones, so for example a running transition blocks scrolling,
						// and any busy state blocks key and menu input.
						if (komaTrans() || komaScroll() || komaSound() || komaEvent()
								|| komaAutostep() || komaDialogSelectedIndex() || komaSndEndAutoStep()
								|| komaWaitTimeAutoStep()) {
							// 処理中のものがあれば他の処理はしない
						} else {
							// Idle pass: the async reader is given the current koma number, the
							// caption and hot-area animations advance, and then keys, the option
							// menu and pending jumps are handled.
							m_async.fileLD(m_nKomaNo);
							komaCaption();
							komaHotRect();
							keyCheckJpegview();
							optionMenuJpegview();
							// A pending bookmark jump takes priority; a pending page jump waits
							// for a later idle pass.
							if(handleBookmarkJump() == false)
								handlePageJump();
						}
						// A handler ended the viewer, so the update flag is cleared and the loop
						// stops without repainting.
						if ( !isProcLoop(getProcSP()-1))
						{
							setUpdate(false);
							break;
						}
						if (isUpdate()) {
							repaint();
						}
					}
				} else {
					// 稼動再開待ち
					m_canvas.waitRun();
				}
				// An InterruptedException from this sleep ends the loop and still reaches
				// exitJpegview and popProc.
				Thread.sleep(40L);
			}
		} catch (InterruptedException e) {
		}
		// Cleanup runs on normal loop end and on interruption alike.
		exitJpegview();
		m_canvas.popProc();
		return m_fKomaViewerResult;
	}

	//***********************************************************************************************************

	/**
	 * ダイアログの選択結果処理
	 * @return trueで処理有り、falseで無し
	 */
	private boolean komaDialogSelectedIndex() {
		boolean	ret = false;

		// While a dialog is on screen, pending option-menu and key codes are thrown away and true
		// is returned, so the loop skips all other handlers.
		if (m_canvas.m_dialog.isShowing()) {
			m_canvas.resetActionOptionMenuCode();
			m_canvas.resetKeyCode();
			ret = true;
		} else {
			// -1 means no selection is waiting; any other value is handled according to the dialog
			// index that opened the dialog.
			int	nDialogNum = m_menu.setDialogSelectedIndex();
			if(nDialogNum != -1){
				switch (m_canvas.getDialogIndex()) {
				// Dialog 3: choice 1 jumps to page 0 from step 0; any other choice falls through
				// into the end case below.
				case 3:
					if (nDialogNum == 1) {
						if (jpegPageJump(0)) {					// 0ページは目次です。
							m_nKomaStepNo = 0;
						}
						break;
					}
					// 1以外の選択は終了として扱う
				case 13:				// 終了
					setProcLoop(getProcSP()-1, false);
					m_fKomaViewerResult = true;
					break;
				// Dialog 5 saves the bookmark with segment overwrite and exits the canvas without
				// clearing the loop flag here.
				case 5:
					((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
					saveBookmark(0, true);
					m_canvas.exit();
					break;
				// Dialog 9 passes the selected value directly as the target page number.
				case 9:
					jpegPageJump(nDialogNum);
					break;
				default:
					break;
				}

				// The selection is cleared so it is handled once, and a repaint is requested.
				BSDialog.resetSelectedIndex();
				setUpdate(true);

				// The dialog index is kept while a message box is showing.
				if (!m_canvas.isDialogMessageBox()) {
					m_canvas.setDialogIndex(0);
				}
				ret = true;
			}
		}

		return ret;
	}


	/**
	 * JPEGビュワー表示処理
	 * @param g グラフィックオブジェクト
	 * @param nStep マスタコマンドのページ送り値
	 */
	public void paintJpegview(Graphics g, int nStep)
	{
		// In wide mode the whole canvas is rotated 180 degrees about the centre of the real
		// display area, and it is restored after drawing.
		if (m_face.isWideMode() ) {
			g.drawCanvasTurn(180, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}

		// コマ：イベント描画
		if(m_komaEvt.paintKomaEvent(g, true)==false){

			// オプションを調べる
			boolean antiAliasFlag = renderKomaOption(m_nScale);

			// 画像描画
			BSLib.copyWide(g, m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp, m_nScale, antiAliasFlag);

			// The hot-area fill is drawn only when the event painter did not take over drawing.
			if(m_fKomaHotRect){
				darwKomaHotFill(g, true);
			}
		}

		if (m_face.isWideMode()) {
			g.drawCanvasRestore();
		}
	}

	/**
	 * 描画オプションの判定
	 * @param nScale ズーム[%]
	 * @return 画像描画に渡すオプションフラグ
	 */
	private boolean renderKomaOption(int nScale) {
		// Since && binds tighter than ||, this is true for integral zoom without gradient mode,
		// for any zoom class other than 2, or while a transition, an event or a scroll is running;
		// the result is passed to copyWide.
		return BSLib.isZoomIntegral(nScale) && !BSLib.isGradia() || BSLib.isZoom(m_nScale) != 2
			|| m_komaTrans.isKomaTrs()
			|| m_komaEvt.isKomaEvent() || m_canvas.isScroll();
	}

	/**
	 * キーチェック処理
	 * @return trueでイベント有り（コマ移動、フォーカス移動、ステップ送り）falseで処理なし
	 */
	private boolean keyCheckJpegview() {
		boolean	ret = false;

		// While keys are disabled, no key is handled and the pending key code is left in place.
		if(!m_canvas.isDisenableKey()){
			switch (m_canvas.getKeyCode()) {
			// Codes 101 and 104 step back and codes 102 and 103 step forward; both mark the unread
			// state for update and notify the parent before moving.
			case 101:
			case 104:
				m_bmk.mNeedToUpdateUnread = true;
				m_parent.onMoveToNextStep();
				jpegPrevstep();
				ret = true;
				break;
			case 102:
			case 103:
				m_bmk.mNeedToUpdateUnread = true;
				m_parent.onMoveToNextStep();
				jpegNextstep();
				ret = true;
				break;
			// Code 105 starts the step's event when a hot area is active; otherwise it acts like a
			// forward step.
			case 105:
				if(m_fKomaHotRect){
					m_komaEvt.setupKomaEvent2(m_nKStepEvtNo);
				}
				else{
					m_parent.onMoveToNextStep();
					jpegNextstep();
				}
				ret = true;
				break;
			// Code 203 opens the main menu with a bookmark snapshot of the current position;
			// results 1, 3 and 4 go to the index, open bookmark selection or exit with result
			// false.
			case 203:{
				BookmarkDetail detail = createKomaSaveBookmarkDetail();
				int MenuCode = m_menu.procMainmenu(detail);
				switch (MenuCode) {
				case 1:	// インデックス
					// インデックスページ
					m_nKomaStepNo = 0;
			        moveIndex();
					break;
				case 3:	// しおり
					jpegUseBookmarkJump(null);
					break;
				case 4:	// 終了
					m_fKomaViewerResult = false;
					setProcLoop(getProcSP()-1, false);
					m_canvas.exit();
					break;
				default:
					break;
				}
				setUpdate(true);
				ret = true;
				break;}
			// Code 204 opens the move menu for the current koma unless the face disables it, and
			// repaints only when the menu reports a change.
			case 204:
				if(!m_face.isDisenableMoveMenu()){
					if (m_menu.procMovemenu(m_nKomaNo)){
						setUpdate(true);
					}
				}
				ret = true;
				break;
			default:
				break;
			}
			// The key code is cleared after every handled or ignored key, so each press is acted
			// on once.
			resetKeyCode();
		}
		return ret;
	}
	
	/**
	 * With a master, the index page comes from the master, using the menu's jump-table view mode,
	 * page and koma; without one, the jump-table page number is used directly.
	 */
	private void moveIndex() {
		// インデックスページ移動
		m_nKomaStepNo = 0;
		jpegPageJump(m_master != null ? m_master.getIndexPageNo(m_menu.getJumbTableViewMode(), m_menu.getJumpTablePage(), m_menu.getJumpTableKoma()) : m_menu.getJumpTablePage());		
	}

	private void optionMenuJpegview() {
		// A negative code means no pending action; otherwise it indexes ResOptionMenu.values(), so
		// the codes must follow the enum's declaration order.
		int actionOptionMenuCode = m_canvas.getActionOptionMenuCode();
		if (actionOptionMenuCode >= 0) {
			// MENU and MOVE behave the same as key codes 203 and 204 in keyCheckJpegview.
			ResOptionMenu[] menuResources = ResOptionMenu.values();
			ResOptionMenu menuItem = menuResources[actionOptionMenuCode];

			switch (menuItem) {
			case MENU:
				BookmarkDetail detail = createKomaSaveBookmarkDetail();
				int MenuCode = m_menu.procMainmenu(detail);
				switch (MenuCode) {
				case 1:	// インデックス
					moveIndex();
					break;
				case 3:	// しおり
					jpegUseBookmarkJump(null);
					break;
				case 4:	// 終了
					m_fKomaViewerResult = false;
					setProcLoop(getProcSP()-1, false);
					m_canvas.exit();
					break;
				default:
					break;
				}
				setUpdate(true);
				break;
			case MOVE:
				if(!m_face.isDisenableMoveMenu()){
					if (m_menu.procMovemenu(m_nKomaNo)){
						setUpdate(true);
					}
				}
				break;
			default:
				break;
			}
			// The code is cleared so the same menu action is not run again on the next pass.
			m_canvas.resetActionOptionMenuCode();
		}
	}
	
	
	/**
	 * ページジャンプ処理
	 * セグメントが変わる場合はJpegviewerを終了しマスタコマンド処理をさせるようにする
	 * @param nPage 移動ページ位置
	 */
	private boolean jpegPageJump(int nPage) {
		boolean	fResultSegment = false;

		int nNextPage = nPage;

		// With a master, the bookmark is saved with segment overwrite before any jump; a jump that
		// checkSegmentJump reports as 0 and that chengeSegment(3) accepts ends the viewer with
		// result true so the caller can reload.
		if (m_master != null) {
			((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
			saveBookmark(0, true);

			if( m_master.checkSegmentJump(m_nKomaNo, nPage) == 0 )
			{
				fResultSegment = m_master.chengeSegment(3);
				if(fResultSegment){
					m_bmk.enableSaveBkmk(false);
					setProcLoop(getProcSP()-1, false);
					m_fKomaViewerResult = true;
					return fResultSegment;
				}
			}
			// Without a segment change, the target page is replaced by the master's segment page
			// number, so nPage is not used directly in this case.
			nNextPage = m_master.getSegmentPageNo();
		}

		// A target equal to the current koma reloads nothing and returns false; otherwise the new
		// koma opens at step 0.
		if (nNextPage != m_nKomaNo) {
			m_nKomaStepNo = 0;
			fResultSegment = jpegKomajump(nNextPage);
		}

		return fResultSegment;
	}

	/**
	 * ブックマークを利用したページジャンプ処理
	 * 利用するブックマークの情報を設定する
	 * @param useBookmark 利用するしおりの情報
	 * @return trueで移動成功
	 */
	private boolean jpegUseBookmarkJump(BookmarkDetail useBookmark) {
		boolean	fResultSegment = false;

		if (m_master != null) {
			((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
			saveBookmark(0, true);
		}

		int nNextSegmentNo;
		// With no detail the user's list choice is applied; with a detail, success maps to 0,
		// meaning stay in this segment, and failure maps to 1, meaning change segment.
		if(useBookmark == null){
			nNextSegmentNo = m_bmk.setUseBookmarkInfo();		// 一覧からしおりを選択された場合、しおり情報を設定するために必要
		} else {
			boolean setUseBookmarkOK = m_bmk.setUseBookmarkInfo(useBookmark);
			if(setUseBookmarkOK){
				nNextSegmentNo = 0;
			} else {
				nNextSegmentNo = 1;
			}
		}

		// A segment change with chengeSegment(4) ends the viewer with result true; any other code,
		// or a change without a master, leaves the position unchanged and returns false.
		if(nNextSegmentNo == 1 && m_master != null){
			if(m_master.chengeSegment(4)){
				m_bmk.enableSaveBkmk(false);
				m_fKomaViewerResult = true;
				setProcLoop(getProcSP()-1, false);
				return true;
			}
		} else if(nNextSegmentNo == 0){
			// The step and condition flags are restored from the bookmark before the jump, because
			// jpegKomajump opens the koma at m_nKomaStepNo.
			m_nKomaStepNo = m_bmk.getBkmkStep();
			if(m_komaExtensionData != null)	m_komaExtensionData.loadConditionFlag(m_bmk.getBkmkConditionFlag());
			fResultSegment = jpegKomajump(m_bmk.getBkmkFileNo());
		}

		return fResultSegment;
	}

	/**
	 * コマステップ処理
	 * クリックイベントは、次ステップ
	 * コマステップの処理をする
	 */
	private void jpegNextstep() {
		// Example: with 5 steps, step 3 moves to step 4, but step 4 is the last one and goes on to
		// the next koma or segment instead.
		if (m_nKomaStepNo + 1 < m_nKomaStepCnt) {
			// コマステップ内の処理

			if (setupKomaStep(m_nKomaStepNo + 1, false)) {
				((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
				saveBookmark(0, false);

				drawKomaOffscr(m_BSImage.m_graDisp, null, false);
				setUpdate(true);
			}
		} else {
			// Touch is turned off while the next koma loads and turned on again at the end of this
			// branch.
			m_Touch.setTouchEventEnable(false);

			// Flag bit 0x10 stops forward movement past the last step; bit 8 stops the move to the
			// next koma in this file set.
			if ((m_nKomaFlg & 0x10) == 0) {
				if (m_nKomaNo + 1 < m_face.getFileMax() && (m_nKomaFlg & 8) == 0) {
					// 次のコマ。
					int nNextKomaNo = m_nKomaNo + 1;
					// Result 0 means the file must be waited for, 1 goes straight to setup, and
					// any other value is an error code that is reported before returning.
					int result = m_async.asyncGetFile(nNextKomaNo, false);
					if (result != 0 && result != 1) {
						m_error.procError(new BSException(result));
						return;
					}

					if (result == 0) {
						try {
							m_canvas.showProgressBar(true);
							if (m_async.asyncWait(nNextKomaNo, true) == false) {
								m_Touch.setTouchEventEnable(true);
								m_canvas.showProgressBar(false);
								return;
							}
						} catch (Throwable e) {
							// The progress bar is hidden before the throwable is rethrown, so a
							// failed wait does not leave it on screen.
							m_canvas.showProgressBar(false);
							throw e;
						}
					}
					
					m_canvas.showProgressBar(false);

					// 次のコマのコマビュワーに
					if (setupKoma(nNextKomaNo)) {
						// The new koma starts at step 0 with its transition prepared before the
						// bookmark is saved.
						if (setupKomaStep(0, false)) {
							drawKomaOffscr(m_BSImage.m_graDisp, null, false);
							setupKomaTrans();

							((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
							saveBookmark(0, false);
							setUpdate(true);
						}
					}
				} else {
					// 次のセグメントにある作品のコマビュワーに
					if( m_master != null && m_master.getSegmentNo() + 1 < m_master.getSegmentCount() )
					{
						((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
						// Moving into the next segment saves with segment overwrite, turns off
						// further bookmark saving and ends the viewer with result true.
						saveBookmark(0, true);
						if(m_master.chengeSegment(1))
						{
							m_bmk.enableSaveBkmk(false);
							setProcLoop(getProcSP()-1, false);
							m_fKomaViewerResult = true;
						}
					}
					else{

						// At the end of the content both auto-advance modes are stopped before the
						// parent is told.
						m_fKomaAutostep = false;
						m_fKomaSndEndAutoStep = false;

						if (m_parent != null) {
							m_parent.onContentFinish();
						}
					}
				}
			}

			// Touch is re-enabled after every path that does not return early.
			m_Touch.setTouchEventEnable(true);
		}
	}

	/**
	 * コマステップ逆処理
	 * スワイプイベントは、前ステップ
	 * コマステップの逆処理
	 */
	private void jpegPrevstep() {
		// Backward moves within a koma use backward play, so the step's wait time is not loaded
		// and any scroll runs in reverse.
		if (m_nKomaStepNo > 0) {
			int nNextKomaNo = m_nKomaStepNo - 1;

			// For a koma with flag bit 2, which is also the autostep flag, a step back always
			// returns to step 0 instead of the previous step.
			if ((m_nKomaFlg & 2) != 0) {
				((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
				nNextKomaNo = 0;
			}
			
			// Example: at step 3 of a normal koma this sets up step 2; with flag bit 2 it sets up
			// step 0.
			if (setupKomaStep(nNextKomaNo, true)) {
				((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
				saveBookmark(0, false);

				drawKomaOffscr(m_BSImage.m_graDisp, null, false);
				setUpdate(true);
			}
		} else {
			m_Touch.setTouchEventEnable(false);

			// Flag bit 4 stops backward movement out of the first step.
			if ((m_nKomaFlg & 4) == 0) {
				if (m_nKomaNo > 0) {	// 前のコマがある
					// 前のコマ。
					int nNextKomaNo = m_nKomaNo - 1;
					// The previous koma is fetched with the same result protocol as forward
					// movement, but with true as the second argument.
					int result = m_async.asyncGetFile(nNextKomaNo, true);
					if (result != 0 && result != 1) {
						m_error.procError(new BSException(result));
						return;
					}
					if (result == 0) {
						try {
							m_canvas.showProgressBar(true);
							if (m_async.asyncWait(nNextKomaNo, true) == false) {
								m_Touch.setTouchEventEnable(true);
								m_canvas.showProgressBar(false);
								return;
							}
						} catch (Throwable e) {
							m_canvas.showProgressBar(false);
							throw e;
						}
					}

					m_canvas.showProgressBar(false);

					// 前のコマのコマビュワーに
					if (setupKoma(nNextKomaNo)) {
						// The previous koma opens at its last step, so reading backward continues
						// from the end of that koma.
						if (setupKomaStep(m_nKomaStepCnt - 1, true)) {
							((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
							saveBookmark(0, false);

							drawKomaOffscr(m_BSImage.m_graDisp, null, false);
							setUpdate(true);
						}
					}
				} else {
					// 前のセグメントにある作品のコマビュワーに
					if( m_master != null && m_master.getSegmentNo() > 0 )
					{
						((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
						// Going before the first koma of this segment hands over to the master
						// through chengeSegment(2) and ends the viewer with result true.
						saveBookmark(0, true);
						if(m_master.chengeSegment(2))
						{
							m_bmk.enableSaveBkmk(false);
							setProcLoop(getProcSP()-1, false);
							m_fKomaViewerResult = true;
						}
					}
				}
			}

			m_Touch.setTouchEventEnable(true);
		}
	}

	/**
	 * 構築処理（ビットマップインスタンス生成）
	 * @return trueで構築okfalseでエラー。
	 */
	private boolean initJpegview() {
		// Helpers are created before the start position is read; extension data exists only for
		// files that report isExtention50, and other code checks it for null.
		boolean			ret=false;

		//メディア関係の生成
		m_komaSnd = new BSKomaSnd(this);

		// コマのイベント処理オブジェクト生成
		m_komaEvt = new BSKomaEvent(m_canvas,this);
		m_komaTrans = new BSKomaTrans(m_canvas,this);

		//条件パラメータ処理オブジェクト生成
		if(m_face.isExtention50()){
			m_komaExtensionData = new KomaExtentionData();
		}

		// 表示領域、実表示領域をセット
		m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, m_rcRealDisp);
		// The scale is read after the display rectangles, and both are used by createKomaGraphics.
		m_nScale = m_BSImage.getScale();

		// Section buffers start empty, and a four-slot tile array is created, matching the
		// four-tile limit.
		if(createKomaGraphics()) {
			m_pbKomabin=null;
			m_pbKomasec=null;

			m_BSImage.m_imgSheet = new Image[4];

			// Without a master, the start position comes from the saved bookmark; with one, the
			// master decides it, and a null result aborts setup.
			if(m_master==null){
				//目次が無い場合
				m_nKomaNo = m_bmk.getBkmkFileNo();
				m_nKomaStepNo = m_bmk.getBkmkStep();
			}
			else{
				//目次の場合の開始位置
				int[] arrKomaNoStep=m_master.setupStartPosition(m_face.getFileMax(), m_bmk);

				// Returning false here leaves the condition flags unloaded.
				if (arrKomaNoStep==null) {
					return ret;
				}
				m_nKomaNo = arrKomaNoStep[0];
				m_nKomaStepNo = arrKomaNoStep[1];
			}

			if(m_komaExtensionData != null){
				m_komaExtensionData.loadConditionFlag((m_bmk.getBkmkConditionFlag()));
			}

			ret=true;
		}
		return ret;
	}

	/**
	 * Graphicオブジェクト生成
	 * @return trueでGraphicインスタンス生成okfalseでエラー。
	 */
	private boolean createKomaGraphics() {
		boolean	ret = false;
		
		try {
			// Two collection requests are made before the large display-sized images are
			// allocated.
			System.gc();
			System.gc();

			// 裏画面領域作成
			m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			// The back buffer always has the display size from m_rcDisp.
			m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();

			// 裏画面に全体から見た位置に合うように画像コピー
			if (m_master != null && m_master.getStatus() != 0) {
				// With an active master status, the current display image is copied into the back
				// buffer unscaled at 100 percent.
				BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgBf, m_BSImage.m_imgDisp, m_rcDisp, null, 100.0f, true, false);
			} else {
				// 表示画像のサイズが表示領域と異なる場合は、タイトルを別に描いてから縮小コピーする
				if (m_BSImage.m_imgDisp.getWidth()!=m_rcDisp[2] || m_BSImage.m_imgDisp.getHeight()!=m_rcDisp[3]) {
					// When the display image size differs from the display area, the title is
					// drawn at screen size and then scaled down into the back buffer.
					Image	imgTitle = Image.createImage(m_rcScrDisp[2], m_rcScrDisp[3]);
					Graphics	graTitle = imgTitle.getGraphics();

					m_canvas.drawTitle(graTitle, m_rcScrDisp, m_rcScrDisp, false);
					// The inverse of the zoom in percent; for example, a scale of 200 gives 100 /
					// 200 * 100 = 50.
					float fZoom = (100.0f / m_nScale) * 100.0f;

					BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgBf, imgTitle, m_rcDisp, null, fZoom, false, false);

					imgTitle.recycle();
				} else {
					m_canvas.drawTitle(m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
				}
			}
			// A fresh display image replaces the old one and receives a copy of the back buffer;
			// any Exception on the way makes the method return false.
			m_BSImage.m_imgDisp = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();
			BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);

			ret = true;
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	//***********************************************************************************************************

	/**
	 * コマ番号を返す
	 * @return コマ番号を返す
	 */
	public int getKomaNo() {
		return m_nKomaNo;
	}

	/**
	 * コマステップ番号を返す
	 * @return コマステップNo
	 */
	public int getKomaStepNo() {
		return m_nKomaStepNo;
	}

	protected void resetKomaStepNo(){
		m_nKomaStepNo = 0;
	}
	
	/**
	 * 構築処理
	 * @return trueで構築okfalseでエラー。
	 */
	private boolean setupJpegview() {

		boolean	ret=false;
		
		// The screen orientation is set first, and the semaphore wait below gives the resulting
		// configuration change up to 3 seconds to finish.
		m_parent.setScrOrientation(m_BSImage.getOrientation());
		
		// 画面構成変更の完了を待ち受ける
		boolean canAcq = false;
		try {
			// The semaphore is used only as a gate: when acquired it is released at once, and a
			// timeout or interruption still lets setup continue.
			canAcq = m_parent.m_ForceConfigChangeSemaphore.tryAcquire(3000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			DebugLog.debug(getClass().getSimpleName(), "tryAcquire intterupted : " + (e.getMessage() != null ? e.getMessage() : "Message is null!"));
			canAcq = false;
		}

		if (canAcq) {
			m_parent.m_ForceConfigChangeSemaphore.release();
		}

		if(initJpegview()) {
			// Same result protocol as jpegKomajump: 0 waits for the file, 1 continues, and
			// anything else is reported as an error.
			int result = m_async.asyncGetFile(m_nKomaNo, false);
			if (result != 0 && result != 1) {
				m_error.procError(new BSException(result));
				return false;
			} else {
				// 読み終わるまで待ち
				if (result == 0 && m_async.asyncWait(m_nKomaNo, true, false) == false) {
					// A failed wait hides the progress bar and re-enables touch before returning
					// false.
					m_canvas.showProgressBar(false);
					m_Touch.setTouchEventEnable(true);
					return false;
				}
			}
			
			m_canvas.showProgressBar(false);
			
			boolean fLastStep = false;
			
			// When the master asks for the last step, the koma opens at its final step with
			// backward play, so that step's wait time is not loaded.
			if( m_master != null ) fLastStep = m_master.isLastStep();

			if( setupKoma(m_nKomaNo) )
			{
				// Any scroll set up by this step is finished at once, so the first display shows
				// the step's final position.
				if (setupKomaStep(fLastStep ? m_nKomaStepCnt - 1 : m_nKomaStepNo, fLastStep)) {	// 最終ステップ指定の場合は最後のステップにする。
					komaScrlEnd();
					drawKomaOffscr(m_BSImage.m_graDisp, null, false);
					setupKomaTrans();
					
					// Bookmark saving is enabled before the first save; exitJpegview and segment
					// changes turn it off.
					m_bmk.enableSaveBkmk(true);
					((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
					saveBookmark(0, false);

					ret=true;
				}
			}
		}
		return ret;
	}

	/**
	 * コマJpegビュワー終了処理
	 */
	private void exitJpegview() {

		// Sound stops first, and downloads are then polled every 40 ms until they finish; an
		// exception during the sleep stops the waiting.
		if (m_media != null) {
			m_media.stopSound();
		}

		// ダウンロード終了待ち
		while (m_dl.isDLFlag()) {
			try {
				Thread.sleep(40L);
			} catch (Exception e) {
				break;
			}
		}

		// The remaining cleanup restores key, touch and menu state for whatever runs after the
		// viewer.
		m_dl.exitDL();

		// オプションメニューを消す
		m_canvas.setOptionMenuVisible(false);

		// タッチイベントを設定
		m_Touch.setTouchDragEnable(true);
		m_Touch.setTouchEventEnable(false);
		m_bmk.enableSaveBkmk(false);			// しおり取らない事

		m_canvas.setDisenableKey(false);   // キーを有効にする

		// The shared images are recycled before the viewer's own references are dropped.
		m_BSImage.recycleImages();

		// These arrays are only created by field initializers, so after this call the instance is
		// not set up for another procJpegview run.
		m_rcRealDisp = null;
		m_rcScrDisp = null;
		m_rcDisp = null;

		m_pbKomabin = null;
		m_pbKomasec = null;
		m_ptKomaOff = null;

		m_whSheet = null;

		m_rcKomaCaptionBox = null;
		m_rcKomaHotRectBox = null;

		m_nKomaHotList = null;
		m_nBalloonList = null;

		m_ptScrlBegin = null;
		m_ptScrlEnd = null;
		m_bScrlList = null;

		//サウンド解放
		m_komaSnd = null;
		//コマのイベント処理解放
		m_komaEvt = null;
		//コマのトランス処理解放
		m_komaTrans = null;
		//コマの条件用データ解放
		m_komaExtensionData = null;

		System.gc();
	}

	/**
	 * コマオフスクリーン描画処理
	 * @param gra グラフィックオブジェクト
	 * @param rcPos 領域
	 * @param fScreen trueで実画面処理oしくはオフスクリーン処理
	 */
	private void drawKomaOffscr(Graphics gra, int[] rcPos, boolean fScreen) {

		// The image is drawn shifted by the scroll offset plus the optional rcPos offset; rcPos
		// indexes 0 and 1 are used only as that extra shift.
		int nXC=m_ptKomaOff[0];
		int nYC=m_ptKomaOff[1];
		int nPosX=0;
		int nPosY=0;

		if (rcPos != null) {
			nPosX = rcPos[0];
			nPosY = rcPos[1];
		}

		int[]		fillSize=new int[2];
		int[]		ptRect=new int[4];
		int[]		rect=new int[4];
		int[]		rcOld=new int[4];
		int[][]		rcRects=new int[4][4];
		int			nTempNo=0;
		int			nSumX=0;
		int			nSumY=0;
		int			i,j,k;

		// calcSheetSize always returns true, so the drawing below always runs.
		if(calcSheetSize(fillSize)) {
			// クリッピング領域
			rcOld[0] = 0;
			rcOld[1] = 0;
			rcOld[2] = m_rcDisp[2];
			rcOld[3] = m_rcDisp[3];

			// 全体領域
			rect[0] = - (nXC + nPosX);
			// The full image rectangle sits at minus the offset, and diffRect returns the parts of
			// the display not covered by it, which are filled with the background colour.
			rect[1] = - (nYC + nPosY);
			rect[2] = fillSize[0];
			rect[3] = fillSize[1];

			// 画像の外側を背景色で塗る
			int nResult = BSLib.diffRect(rect, rcOld, rcRects, 0);
			if (nResult != 0) {
		        BSLib.setColorRGB(gra, m_nKomaBackCol);
		        for (k=0; k< nResult; k++) {
		        	BSLib.fillOffscr(rcRects[k], gra, m_nKomaBackCol, m_rcDisp, m_rcScrDisp, fScreen);
		        }
			}

			// 分割画像の描画
			rect[1] = - (nYC + nPosY);
			// Tiles are laid out row by row; nTempNo counts every slot, including empty ones, so
			// it stays aligned with the row-major tile order.
			for (i = 0; i < m_nKomaImgH; i++) {

				rect[0] = - (nXC + nPosX);
				nSumX=0;
				for (j = 0; j < m_nKomaImgW; j++) {
					// An empty tile slot does not move the x position, so later tiles in the row
					// shift left into its place.
					if (m_BSImage.m_imgSheet[nTempNo] != null) {
						rect[2] = m_whSheet[nTempNo][0];
						rect[3] = m_whSheet[nTempNo][1];

						if (BSLib.intersectRect(ptRect, rcOld, rect)) {
							// Source x is the visible position plus the offset minus the width of
							// earlier tiles; for example, with offset 100, a 240-wide first tile
							// and a second tile whose visible part starts at x 140, this gives 140
							// + 100 - 240 = 0.
							int nSrcX=ptRect[0]+(nXC+nPosX)-nSumX;
							int nSrcY=ptRect[1]+(nYC+nPosY)-nSumY;

							// For screen drawing, the destination is moved by the screen origin,
							// while the source position has already been computed.
							if(fScreen==true)
							{
								ptRect[0]+=m_rcScrDisp[0];
								ptRect[1]+=m_rcScrDisp[1];
							}
							gra.drawRegion(m_BSImage.m_imgSheet[nTempNo], nSrcX, nSrcY, ptRect[2], ptRect[3], 0, ptRect[0], ptRect[1], Graphics.LEFT | Graphics.TOP);
						}

						// The next tile starts where this one ends, and nSumX records how far into
						// the row the image has advanced.
						rect[0] += rect[2];
						nSumX+=rect[2];
					}
					nTempNo++;
				}
				// Rows advance by the height of the last tile drawn in the row.
				rect[1] += rect[3];
				nSumY+=rect[3];
			}

			// 吹き出し
			if (!m_canvas.isScroll() && m_nKStepBlnNo != 0 && m_BSImage.m_imgBalloon != null) {
				// Balloon positions are shifted only by rcPos and not by the scroll offset, and
				// balloons are not drawn while a scroll is running.
				rect[0] = m_nKStepBlnX - nPosX;
				rect[1] = m_nKStepBlnY - nPosY;
				rect[2] = m_BSImage.m_imgBalloon.getWidth();
				rect[3] = m_BSImage.m_imgBalloon.getHeight();

				if (BSLib.intersectRect(ptRect, rcOld, rect)) {
					int nSrcX=ptRect[0]-rect[0];
					int nSrcY=ptRect[1]-rect[1];

					if(fScreen==true)
					{
						ptRect[0]+=m_rcScrDisp[0];
						ptRect[1]+=m_rcScrDisp[1];
					}
					gra.drawRegion(m_BSImage.m_imgBalloon, nSrcX, nSrcY, ptRect[2], ptRect[3], 0, ptRect[0], ptRect[1], Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}

	//***********************************************************************************************************

	/**
	 * コマジャンプ処理
	 * @param nNewKomaNo 移動先のコマ番号
	 * @return trueで成功
	 */
	protected boolean jpegKomajump(int nNewKomaNo) {
		boolean	fRet;

		// Touch stays off from the fetch until the new koma is fully set up.
		m_Touch.setTouchEventEnable(false);

		// The same fetch protocol as the step methods applies: 0 waits with a progress bar, 1
		// continues at once, and other values are reported errors.
		int result = m_async.asyncGetFile(nNewKomaNo, false);
		if (result != 0 && result != 1) {
			m_error.procError(new BSException(result));
			return false;
		} else {
			// 読み終わるまで待ち
			if (result == 0) {
				try	{
					m_canvas.showProgressBar(true);
					if (m_async.asyncWait(nNewKomaNo, true) == false) {
						m_Touch.setTouchEventEnable(true);
						m_canvas.showProgressBar(false);
						return false;
					}
				} catch (Throwable e) {
					m_canvas.showProgressBar(false);
					throw e;
				}
			}
		}

		m_canvas.showProgressBar(false);

		// The koma opens at the current m_nKomaStepNo, so callers set it first, to 0 for page
		// jumps or to the bookmark step.
		if( setupKoma(nNewKomaNo) && setupKomaStep(m_nKomaStepNo, false) ) {
			komaScrlEnd();
			drawKomaOffscr(m_BSImage.m_graDisp, null, false);
			setupKomaTrans();
			fRet=true;
			
			((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
			saveBookmark(0, false);
		} else {
			fRet=false;
		}

		m_Touch.setTouchEventEnable(true);
		return fRet;
	}


	/**
	 * コマ構築処理
	 * @param komaNo コマNo
	 * @return trueで構築成功、falseで構築失敗
	 */
	private boolean setupKoma(int komaNo) {
		// An out-of-range number returns false before anything changes.
		if (komaNo >= 0 && komaNo < m_face.getFileMax()) {

			// The current fore image is copied to the back graphics before the tiles are replaced.
			BSLib.copyOffscr(null, m_BSImage.m_imgFore, null, m_BSImage.m_graBack,  m_rcDisp, m_rcScrDisp, false);

			// 一度、今のを捨ててから新しく作る
			for (int i = 0; i < 4; i++) {
				// Old tiles are recycled and cleared, so a failure later leaves slots empty rather
				// than pointing to released images.
				if(m_BSImage.m_imgSheet[i]!=null){
					m_BSImage.m_imgSheet[i].recycle();
					m_BSImage.m_imgSheet[i] = null;
				}
			}

			byte[] data = m_prog.getProgBin();
			int	addr=m_prog.getProgKomaOff(komaNo);
			// The header at the koma's offset is byte 0 flags, bytes 1 to 3 background colour with
			// the low byte first, byte 4 tile grid, byte 5 step count and byte 6 balloon count.
			m_nKomaFlg=BSLib.getByte(data, addr+0);						// フラグ
			m_nKomaBackCol=BSLib.getByte(data, addr+1)|BSLib.getByte(data, addr+2)<<8|BSLib.getByte(data, addr+3)<<16;	// 背景色
			// Low nibble is tiles across and high nibble is tiles down; for example, 0x21 gives 1
			// across and 2 down.
			int	nImgWH = BSLib.getByte(data, addr+4);						// イメージの縦横分割数
			m_nKomaImgW = nImgWH & 0x0F;				// 横分割数
			m_nKomaImgH = (nImgWH & 0xF0) >> 4;		// 縦分割数
			m_nKomaStepCnt=BSLib.getByte(data, addr+5);					// ステップ数
			m_nKomaBlnCnt=BSLib.getByte(data, addr+6);					// バルーン個数
			m_nKomaTransNo = 0;
			m_nKomaTransTime = 0;
			m_nKomaTransFlg = 0;
			m_nKomaSafetyFrame = 0;		//セーフティフレーム指定
			m_nKomaSoundCount = 0;		//サウンド数

			// Newer file versions add fields; each version check resets to the defaults above when
			// the fields are absent.
			if (m_face.checkFileVersionOver(2, 0)) {
				m_nKomaTransNo = BSLib.getByte(data, addr+7);					// 掻き込み指定
				m_nKomaTransTime = BSLib.getByte(data, addr+8);					// 掻き込み時間
				if (m_face.checkFileVersionOver(4, 0)) {
					m_nKomaTransFlg = BSLib.getByte(data, addr+10);
					m_nKomaSafetyFrame = BSLib.getUShort(data, addr+11);
				}
			}

			// The sound count sits at header byte 9; addr is moved here and not read again.
			if (m_face.checkFileVersionOver(5, 0)) {
				addr += 9;
				m_nKomaSoundCount = BSLib.getByte(data, addr);		// サウンド数
			}

			// コマ画像データの取得
			m_pbKomabin=null;
			byte[]	komaData;
			
			komaData = m_dl.getFileDB(komaNo);

			if(komaData != null){
				// The data is copied into a new array, so the decryption below works on this copy
				// and not on the array returned by the download manager.
				int totalSize = komaData.length;
				m_pbKomabin = new byte[totalSize];
				System.arraycopy(komaData, 0, m_pbKomabin, 0, totalSize);

				// The trailing extension data size is worked out from the bytes before decryption
				// and excluded from the decrypted length.
				totalSize -= getkomaExtensionDataSize();
				BSObfuscate.fileDecryption(m_face, m_pbKomabin, 0, totalSize, 3);

				// イメージ作成
				int tmpsizeLen = m_nKomaImgW*m_nKomaImgH;
				// Sections 0 to W*H-1 are tiles; any missing section or decode failure returns
				// false and leaves m_nKomaNo unchanged.
				for (int num = 0; num < tmpsizeLen; num++) {
					if (getSectionKomabin(num) != true) return false;

					if (m_pbKomasec != null) {
						try{
							// At zoom class 3 the tile is decoded at the current scale, which
							// matches the scaled step offsets in setupKomaStep.
							if (BSLib.isZoom(m_nScale) == 3) {
								m_BSImage.m_imgSheet[num] = Image.createImage(m_pbKomasec, 0, m_pbKomasec.length, m_nScale);
							}
							else{
								m_BSImage.m_imgSheet[num] = Image.createImage(m_pbKomasec, 0, m_pbKomasec.length);
							}

							m_whSheet[num][0] = m_BSImage.m_imgSheet[num].getWidth();
							m_whSheet[num][1] = m_BSImage.m_imgSheet[num].getHeight();
						} catch (Exception e) {
							return false;
						}

					} else {
						return false;
					}

					m_pbKomasec = null;
				}

				// The koma number is set only after all tiles are decoded, because
				// createKomaEventList reads step records for m_nKomaNo.
				m_nKomaNo = komaNo;

				// コマのイベント用ステップ情報作成
				createKomaEventList();

				return true;
			}
		}
		return false;
	}


	/**
	 * 条件追加パラメータのデータサイズを取得する
	 * @return データサイズ
	 */
	private int getkomaExtensionDataSize() {

		int size = 0;

		// Extension data exists only with the helper object and file version 5.0 or later;
		// otherwise the size is 0 and the whole blob is decrypted.
		if(m_komaExtensionData != null && m_face.checkFileVersionOver(5, 0)){
			// The extension follows the tile, balloon and sound sections, so this count of
			// sections is handed on as its starting point.
			int offset = m_nKomaImgW*m_nKomaImgH + m_nKomaBlnCnt + m_nKomaSoundCount;
			if(m_komaExtensionData.setUpExtensionData(m_pbKomabin, offset)){
				size = m_komaExtensionData.getExtentionDataSize();
				// The reported size is increased by 8 bytes before being returned.
				size += 8;
			}
		}
		return size;
	}


	/**
	 * コマステップ処理
	 * @param nNewKomaStep ステップナンバー
	 * @param fBackwardPlay trueで前ステップへ戻る
	 * @return 成功ならtrue
	 */
	private boolean setupKomaStep(int nNewKomaStep, boolean fBackwardPlay) {

		// An out-of-range step returns false with no state changed.
		if (nNewKomaStep >= 0 && nNewKomaStep < m_nKomaStepCnt) {
			m_nKomaStepNo = nNewKomaStep;

			// 吹き出しイメージのクリア
			if (m_BSImage.m_imgBalloon != null) {
				// The previous step's balloon image is released before the new step's record is
				// read.
				m_BSImage.m_imgBalloon.recycle();
				m_BSImage.m_imgBalloon = null;
			}

			byte[] data = m_prog.getProgBin();
			// Step record layout: shorts at 0 and 2 give x and y offsets, then byte 4 flags, byte
			// 5 balloon, byte 6 event and byte 7 scroll time in tenths of a second.
			int	addr=m_prog.getProgKomaStepOff(m_nKomaNo, nNewKomaStep);
			m_nKStepFlg=BSLib.getByte(data, addr+4);							// ステップフラグ
			m_nKStepBlnNo=BSLib.getByte(data, addr+5);						// バルーン番号
			m_nKStepEvtNo=BSLib.getByte(data, addr+6);						// イベント番号
			m_nKStepScrlTime=BSLib.getByte(data, addr+7);					// スクロール時間
			int xx= BSLib.getShort(data, addr+0);							// コマステップごとのxオフセット
			int yy= BSLib.getShort(data, addr+2);							// コマステップごとのyオフセット
			// At zoom class 3 the offsets are scaled; for example, x 200 at scale 150 becomes 300.
			if (BSLib.isZoom(m_nScale) == 3) {
				xx = m_nScale * xx / 100;
				yy = m_nScale * yy / 100;
			}
			BSLib.setPOINT(m_ptKomaOffGap, 0, 0);
			// The safety frame index is stored one-based, so 0 means no safety frame and the gap
			// stays 0,0.
			if(m_nKomaSafetyFrame!=0){
				calcKomaSafetyGap(xx, yy, m_nKomaSafetyFrame-1, nNewKomaStep, m_ptKomaOffGap);	//セーフティゾーンの座標補正
			}
			m_nKStepX = m_ptKomaOffGap[0] + xx;
			m_nKStepY = m_ptKomaOffGap[1] + yy;
			m_nKStepEvtParam=0;										// コマステップイベントパラメータ
			m_nKStepSndNo=0;										// コマステップサウンド番号
			m_nKStepSndFlg=0;										// コマステップサウンドフラグ

			if (m_face.checkFileVersionOver(2, 0)) {
				// From version 2.0 the event number at byte 10 replaces the one read from byte 6.
				m_nKStepEvtNo=BSLib.getByte(data, addr+10);			// イベント番号
				m_nKStepEvtParam=BSLib.getByte(data, addr+11);		// イベントパラメータ
				m_nKStepSndNo=BSLib.getByte(data, addr+8);			// サウンド番号
				m_nKStepSndFlg=BSLib.getByte(data, addr+9);			// サウンドフラグ
			}
			m_fKomaHotRect=false;
			m_nKStepHotRect=0;			// ホットエリア無し
			m_nKStepCaption=0;
			// Hot area and caption numbers exist from version 3.1; both are one-based, with 0
			// meaning none.
			if (m_face.checkFileVersionOver(3, 1)) {
				m_nKStepHotRect=BSLib.getByte(data, addr+12);		// ホットエリア番号
				m_nKStepCaption=BSLib.getByte(data, addr+13);		// キャプション番号
			}

			m_nKStepWaitTime=0;				// 待ち時間
			if (m_face.checkFileVersionOver(4, 0)) {
				// From version 4.0 byte 15 is the high byte of the event parameter and byte 14 the
				// wait before auto-advance in tenths of a second; for example, 5 becomes 500 ms.
				m_nKStepEvtParam |= BSLib.getByte(data, addr+15)<<8;	// イベントパラメータの上位8ビット
				if(!fBackwardPlay){										// 前ステップに戻る場合は、待ち時間を取ってこない
					m_nKStepWaitTime=BSLib.getByte(data, addr+14) * 100;
				}
			}

			// The condition parameters for this step are read from the same record when extension
			// data exists.
			if(m_face.checkFileVersionOver(5, 0) == true && m_komaExtensionData != null){
				m_komaExtensionData.getConditionParamater(addr, data);
			}

			m_nKStepBlnX = 0;				// バルーンのx座標
			m_nKStepBlnY = 0;				// バルーンのy座標
			// The balloon position comes from the balloon table, is scaled like the offset, and is
			// shifted by the safety gap so it stays on the image.
			if (m_nKStepBlnNo != 0) {
				addr=m_prog.getKomaBlnOffset(m_nKomaNo, m_nKStepBlnNo-1);
				m_nKStepBlnX = BSLib.getShort(data, addr);													// 吹き出し用ｘ座標
				m_nKStepBlnY = BSLib.getShort(data, addr+2);												// 吹き出し用ｙ座標
				if (BSLib.isZoom(m_nScale) == 3) {
					m_nKStepBlnX = m_nKStepBlnX * m_nScale / 100;
					m_nKStepBlnY = m_nKStepBlnY * m_nScale / 100;
				}
				m_nKStepBlnX -= m_ptKomaOffGap[0];
				m_nKStepBlnY -= m_ptKomaOffGap[1];
			}

			// 吹き出し画像の構築
			if (m_nKStepBlnNo != 0) {
				// Balloon sections follow the tiles; for example, with a 2 by 2 grid, balloon 1 is
				// section 4.
				if (getSectionKomabin(m_nKomaImgW*m_nKomaImgH+m_nKStepBlnNo-1) == false)
					return false;

				try {
					if (BSLib.isZoom(m_nScale) == 3) {
						m_BSImage.m_imgBalloon = Image.createImage(m_pbKomasec, 0, m_pbKomasec.length, m_nScale);
					} else {
						m_BSImage.m_imgBalloon = Image.createImage(m_pbKomasec, 0, m_pbKomasec.length);
					}
				} catch (Exception e) {
					return false;
				}

				m_pbKomasec = null;
			}

			// The auto-advance and key settings are set up again for every step, so the previous
			// step's settings do not carry over.
			setupKomaAutostep();
			setupKomaSndEndAutoStep();
			setupKomaSndDisenableKey();

			// When no scroll starts, the caption, hot area, event and sound are set up now;
			// otherwise komaScroll does this when the scroll reaches its end.
			if (!setupKomaScroll(fBackwardPlay)) {
				drawKomaOffscr(m_BSImage.m_graFore, null, false);
				setUpKomaNoScroll();
			}

			resetKeyCode();
			return true;
		}
		return false;
	}

	/**
	 * The condition check runs before the event is set up because it can replace the step's event
	 * number and parameter.
	 */
	private void setUpKomaNoScroll( ){
		setupKomaCaption();
		setupKomaHotRect();
		//条件用ステップ情報のチェックを行う
		judgmentKomaCondition();
		// The event is set up from the possibly replaced event number, and the sound from the
		// step's sound number.
		m_komaEvt.setupKomaEvent(m_nKStepEvtNo);
		m_komaSnd.setupKomaSound(m_nKStepSndNo);
	}

	/**
	 * コマステップイベントパラメータを返す
	 * @return コマステップイベントパラメータ
	 */
	protected int getKomaStepEvtParam() {
		return m_nKStepEvtParam;
	}

	/**
	 * 画像のシートサイズから全体のサイズを計算
	 * @param nSize サイズ
	 * @return trueで計算成功
	 */
	private boolean calcSheetSize(int[] nSize) {
		BSLib.setSIZE(nSize, 0, 0);

		// Total width is the sum of the first row's tiles, and total height the sum of the first
		// column's tiles.
		for (int i = 0; i < m_nKomaImgW; i++) {
			nSize[0] += m_whSheet[i][0];
		}
		for (int i = 0; i < m_nKomaImgH; i++) {
			// Index W*i is the first tile of row i; for example, in a 2 by 2 grid the heights of
			// tiles 0 and 2 are added.
			nSize[1] += m_whSheet[m_nKomaImgW*i][1];
		}
		return true;
	}

	/**
	 * 指定イメージNoの構築
	 * @param imgNo 画像番号
	 * @return trueで構築
	 */
	protected boolean getSectionKomabin(int imgNo) {
		boolean fRet=false;
		m_pbKomasec=null;

		int	adr=0;
		int len = 0;
		// The blob is a run of sections, each a 4-byte length followed by that many bytes; the
		// walk stops at a non-positive length or when fewer than 4 bytes remain.
		for (int i = 0; m_pbKomabin != null && adr <= m_pbKomabin.length - 4 && (len = BSLib.getInt(m_pbKomabin, adr)) > 0; i++) {
			adr += 4;
			// A length longer than the bytes left ends the search, so a truncated section is never
			// copied.
			if (len > m_pbKomabin.length - adr) {
				break;
			}
			// Example: for imgNo 2, sections 0 and 1 are skipped by their lengths and section 2 is
			// copied; when not found, m_pbKomasec stays null and false is returned.
			if (i == imgNo) {
				m_pbKomasec = new byte[len];
				System.arraycopy(m_pbKomabin, adr, m_pbKomasec, 0, len);
				fRet=true;
				break;
			}
			adr+=len;
		}
		return fRet;
	}

	/**
	 * コマのキャプション構築
	 * @return trueで成功
	 */
	private boolean setupKomaCaption() {
		m_fKomaCaption = false;
		m_strKomaCaption = null;

		if (m_nKStepCaption != 0) {
			byte[] data = m_prog.getProgBin();
			// Caption entry n lies between offsets n-1 and n; an empty or reversed span leaves the
			// caption off.
			int	adr=m_prog.getProgCaptionOff(m_nKStepCaption-1);
			int	nadr=m_prog.getProgCaptionOff(m_nKStepCaption);

			if (nadr > adr) {
				// The first 3 bytes are the text colour and the next 3 the background colour, each
				// with the low byte first.
				m_rgbKomaCaptionFore=BSLib.getByte(data, adr+0)|(BSLib.getByte(data, adr+0+1)<<8)|(BSLib.getByte(data, adr+0+2)<<16);
				m_rgbKomaCaptionBack=BSLib.getByte(data, adr+3)|(BSLib.getByte(data, adr+3+1)<<8)|(BSLib.getByte(data, adr+3+2)<<16);

				// The text length is the span minus the 6 colour bytes; for example, a 20-byte
				// span gives 14 bytes of text.
				int nLen = nadr - adr - 6;

				if (nLen > 0) {
					int	nTodoufuken = adr+6;

					try {
						m_strKomaCaption = BSLib.newString(data, nTodoufuken, nLen, true);
					} catch(Exception e) {
						m_strKomaCaption = null;
					}

					if (m_strKomaCaption != null) {
						m_nKomaCaptionW = m_font.stringWidth(m_strKomaCaption);
						// The caption starts just off the right edge, and the counter starts at 8
						// so the first komaCaption call already moves it.
						m_nKomaCaptionX = m_rcDisp[2];
						m_nKomaCaptionStep = 8;

						setkomaCaptionBox();

						m_fKomaCaption = true;
					}
				}
			}
		}
		return m_fKomaCaption;
	}

	/**
	 * コマキャプションボックスセット
	 */
	private void setkomaCaptionBox() {
		m_rcKomaCaptionBox[0] = 0;
		m_rcKomaCaptionBox[2] = m_rcDisp[2];
		// Box height is the font height plus 5 pixels, spanning the full display width.
		m_rcKomaCaptionBox[3] = m_font.getHeight() + 1 + 4;

		if( !m_face.isWideMode() ) {
			if ((m_nKStepFlg & 1) != 0) {
				m_rcKomaCaptionBox[1] = 0;
			} else {
				m_rcKomaCaptionBox[1] = m_rcDisp[3] - m_rcKomaCaptionBox[3];
			}
		}
		else
		{
			// In wide mode the box is moved in by half the height minus width difference; for
			// example, 480 by 800 gives 160, so a top caption sits at y 160.
			int nWide=(m_rcDisp[3]-m_rcDisp[2])/2;

			if ((m_nKStepFlg & 1) != 0) {
				m_rcKomaCaptionBox[1] = nWide;
			} else {
				m_rcKomaCaptionBox[1] = m_rcDisp[3] -nWide- m_rcKomaCaptionBox[3];
			}
		}
	}

	/**
	 * コマキャプション処理
	 * @return trueで成功
	 */
	private boolean komaCaption() {

		if (m_fKomaCaption) {
			m_nKomaCaptionStep++;

			// The caption moves 8 pixels every eighth idle pass and is redrawn straight onto the
			// display graphics.
			if (m_nKomaCaptionStep >= 8) {
				m_nKomaCaptionStep = 0;

				// キャプション移動処理
				m_nKomaCaptionX = m_nKomaCaptionX - 8;

				// 左に出きったら右端に戻す
				if (m_nKomaCaptionX + m_nKomaCaptionW < 0) {
					// Once the whole text has left the left edge, it restarts at the right edge,
					// which gives a continuous ticker.
					m_nKomaCaptionX = m_rcDisp[2];
				}

				darwKomaCaption(m_BSImage.m_graDisp, false);
				setUpdate(true);

				return true;
			}

		}
		return false;
	}

	/**
	 * コマキャプション描画処理
	 * @param gra グラフィックオブジェクト
	 * @param fScreen trueで実画面処理oしくはオフスクリーン処理
	 */
	private void darwKomaCaption(Graphics gra, boolean fScreen) {
		if (m_fKomaCaption) {
			if( m_face.isWideMode() ) {
				m_rcKomaCaptionBox[1]+=m_rcDisp[2]/2;
				gra.drawCanvasTurn(270, m_rcDisp[2] / 2, m_rcDisp[3] / 2);
				m_rcKomaCaptionBox[1]-=m_rcDisp[2]/2;
			}

			// Drawing is clipped to the caption box and the clip is cleared again afterwards; the
			// text is vertically centred at box y plus half its height.
			BSLib.clipOffscr(gra, m_rcKomaCaptionBox, m_rcDisp, m_rcScrDisp, m_rcRealDisp, fScreen);
			BSLib.fillOffscr(m_rcKomaCaptionBox, gra, m_rgbKomaCaptionBack, m_rcDisp, m_rcScrDisp, fScreen);
			// Text colour, position font and the screen origin are passed together so putString
			// can draw to screen or offscreen.
			BSLib.putString(gra, m_strKomaCaption, m_rgbKomaCaptionFore, m_nKomaCaptionX, m_rcKomaCaptionBox[1] +(m_rcKomaCaptionBox[3]>>1), 16, m_font, m_rcScrDisp[0], m_rcScrDisp[1], fScreen);
			BSLib.clipOffscr(gra, null, m_rcDisp, m_rcScrDisp, m_rcRealDisp, fScreen);

			if( m_face.isWideMode() ) {
				gra.drawCanvasRestore();
			}

		}
	}

	/**
	 * ホットエリア設定処理
	 * @return trueでホットエリア有り
	 */
	private boolean setupKomaHotRect() {
		if (m_nKStepHotRect != 0) {
			int addr=m_prog.getProgHotRectOff(m_nKStepHotRect-1);
			int nadr=m_prog.getProgHotRectOff(m_nKStepHotRect);

			if (nadr > addr) {
				byte[] data = m_prog.getProgBin();

				// A hot-area entry is four shorts x, y, width and height, scaled by zoomRECT mode
				// 3 and shifted by the safety gap like the step offset.
				m_rcKomaHotRectBox[0] = BSLib.getShort(data, addr); addr+=2;
				m_rcKomaHotRectBox[1] = BSLib.getShort(data, addr); addr+=2;
				m_rcKomaHotRectBox[2] = BSLib.getShort(data, addr); addr+=2;
				m_rcKomaHotRectBox[3] = BSLib.getShort(data, addr);

				BSLib.zoomRECT(m_rcKomaHotRectBox, m_rcKomaHotRectBox, m_nScale, 3);

				m_rcKomaHotRectBox[0] -= m_ptKomaOffGap[0];
				m_rcKomaHotRectBox[1] -= m_ptKomaOffGap[1];

				// Blinking starts hidden with the counter at 8, so the first komaHotRect call
				// shows the frame.
				m_fKomaHotRectShow = false;
				m_nKomaHotRectStep = 8;

				m_fKomaHotRect = true;			// コマホットエリア有

			}
		}
		return m_fKomaHotRect;
	}


	/**
	 * ホットエリア番号から矩形情報を設定する
	 *
	 * @param nIndex	ホットエリア番号
	 * @param rcHotFill 設定する領域
	 */
	private void setupKomaHotFill(int nIndex, int[] rcHotFill ) {

 		// For index 0 or an empty entry, rcHotFill is not written, so it keeps whatever the caller
 		// last put in it.
 		if (nIndex>0) {//0の場合は領域情報無し

			int addr=m_prog.getProgHotRectOff(nIndex-1);
			int nadr=m_prog.getProgHotRectOff(nIndex);

			if (nadr > addr) {
				byte[] data = m_prog.getProgBin();

				rcHotFill[0] = BSLib.getShort(data, addr); addr+=2;
				rcHotFill[1] = BSLib.getShort(data, addr); addr+=2;
				rcHotFill[2] = BSLib.getShort(data, addr); addr+=2;
				rcHotFill[3] = BSLib.getShort(data, addr);

				BSLib.zoomRECT(rcHotFill, rcHotFill, m_nScale, 3);

				rcHotFill[0] -= m_ptKomaOffGap[0];
				rcHotFill[1] -= m_ptKomaOffGap[1];

			}
		}

	}




	/**
	 * コマホットエリア点滅処理
	 * @return trueで描画更新あり
	 */
	private boolean komaHotRect() {
		if (m_fKomaHotRect) {
			m_nKomaHotRectStep++;

			// Every eighth idle pass the frame is toggled and drawn onto the display graphics with
			// colour value 255 when shown and 0 when hidden.
			if (m_nKomaHotRectStep >= 8) {
				m_nKomaHotRectStep = 0;
				m_fKomaHotRectShow = !m_fKomaHotRectShow;

				darwKomaHotRect(m_BSImage.m_graDisp, false);
				setUpdate(true);

				return true;
			}
		}

		return false;
	}

	/**
	 * ホットエリア枠描画
	 * @param gra グラフィックオブジェクト
	 * @param fScreen trueで実画面処理oしくはオフスクリーン処理true/false
	 */
	private void darwKomaHotRect(Graphics gra, boolean fScreen) {

		if (m_fKomaHotRect) {
			int	rgb = m_fKomaHotRectShow ? 255 : 0;
			BSLib.frameOffscr(m_rcKomaHotRectBox, gra, rgb, m_rcDisp, m_rcScrDisp, fScreen);
		}
	}

	/**
	 * ホットエリアの描画
	 * @param gra グラフィックオブジェクト
	 * @param fScreen trueで実画面処理oしくはオフスクリーン処理true/false
	 */
	private void darwKomaHotFill(Graphics gra, boolean fScreen) {

		// A range of steps is found: a boundary is a step with neither balloon nor hot area, or a
		// step that scrolls; the range runs from the last boundary at or before the current step
		// to the first boundary after it.
		if (m_fKomaHotRect) {			// 描画する
			int nStartHot = 0, nEndHot = 0;
			int[] rcHotFill=new int[4];
			int i;

			// 現在のステップを含む範囲を探す
			for (i = 0; i < m_nKomaStepCnt; i++) {
				// 吹き出しもホットエリアも無いステップ、またはスクロールのあるステップで区切る
				if ((m_nBalloonList[i] != 0 || m_nKomaHotList[i] != 0) && m_bScrlList[i] != 1) {
					continue;
				}

				if (m_nKomaStepNo < i) {
					break;
				}

				nStartHot = i;
			}
			// Example: with steps 0 to 4 where step 0 has nothing, 1 and 2 have hot areas, 3 has
			// nothing and 4 has one, current step 2 gives the range 0 to 3.
			nEndHot = i;

	        int[] rcTotal=new int[4];

	        BSLib.setRECT(rcTotal, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3]);

	        // Hot areas in the range are filled, but a hot area on a balloon step is shown only
	        // when that step is the current one.
	        for (i = nStartHot; i < nEndHot; i++) {
	        	// 吹き出しのあるステップは現在のステップのみ描画する
	        	if (m_nKomaHotList[i] == 0 || (m_nBalloonList[i] != 0 && i != m_nKomaStepNo))
	        		continue;

	        	setupKomaHotFill(m_nKomaHotList[i], rcHotFill );

	        	// The area is clipped to the screen image size before zoomRECT mode 2 converts it
	        	// for drawing.
	        	if (BSLib.intersectRect(rcHotFill, rcTotal, rcHotFill)) {

					// 倍率変更
					BSLib.zoomRECT(rcHotFill, rcHotFill, m_nScale, 2);

	        		// The colour includes an alpha value of 0x33 for a see-through blue fill.
	        		BSLib.fillOffscr(rcHotFill, gra, 0x330000FF, m_rcDisp, m_rcScrDisp, fScreen);
	        	}
	        }
		}
	}


	/**
	 * コマのイベント用コマステップ情報まとめ
	 * 吹き出し、ホットエリア、スクロールの有無をステップごとにまとめる
	 * @return trueで作成
	 */
	private boolean createKomaEventList() {
		m_nBalloonList=null;
		m_nKomaHotList=null;
		m_bScrlList=null;

		// The lists always have exactly m_nKomaStepCnt entries; touchReleasedJpegTap checks this
		// before indexing them.
		m_nBalloonList = new int[m_nKomaStepCnt];
		m_nKomaHotList = new int[m_nKomaStepCnt];
		m_bScrlList = new byte[m_nKomaStepCnt];

		byte[] data = m_prog.getProgBin();
		int[] ptA = new int[2];
		int[] prev_ptA = new int[2];
		for (int i = 0; i < m_nKomaStepCnt; i++) {
			int	addr=m_prog.getProgKomaStepOff(m_nKomaNo, i);
			m_nBalloonList[i] = BSLib.getByte(data, addr+5);
			if (m_face.checkFileVersionOver(3, 1)) {
			    m_nKomaHotList[i] = BSLib.getByte(data, addr+12);
			}

			ptA[0] = BSLib.getShort(data, addr+0); addr+=2;				// コマステップごとのxオフセット
			ptA[1] = BSLib.getShort(data, addr);						// コマステップごとのyオフセット

			// Raw offsets are compared, so the scroll mark does not depend on zoom or the safety
			// gap.
			if (i == 0) {
				BSLib.copyPOINT(prev_ptA, ptA);
			} else if (!BSLib.equalPOINT(ptA, prev_ptA)) {
				m_bScrlList[i] = 1;
				BSLib.copyPOINT(prev_ptA, ptA);
			}
		}

		return true;
	}


	/**
	 * コマのイベント用コマステップ情報ホットエリアの存在フラグ取得
	 * @return ホットエリアがあればtrue、無ければfalse
	 */
	protected boolean isKomaHotRect() {
		return m_fKomaHotRect;
	}

	/**
	 * 条件情報処理
	 * コマステップ準備時の条件判別を行う
	 */
	private void judgmentKomaCondition() {
		if((m_komaExtensionData!=null) && m_komaExtensionData.isJudgmentCondition())
		{
			// PointerInt wraps both values so judgmentCondition can change them; the results are
			// applied only when it returns true.
			PointerInt nextEventNo = new PointerInt(m_nKStepEvtNo);
			PointerInt eventParam = new PointerInt(m_nKStepEvtParam);

			if(m_komaExtensionData.judgmentCondition(nextEventNo, eventParam))
			{
				m_nKStepEvtNo = nextEventNo.get();
				m_nKStepEvtParam = eventParam.get();
			}
		}
	}

	/**
	 * セーフゾーンの座標計算処理
	 *@param xx (入力) デフォルトX座標
	 *@param yy (入力) デフォルトY座標
	 *@param nFrameIndex (入力) セーフフレームIndex
	 *@param nStepIndex  (入力) ステップIndex
	 *@param ptGap  (出力) 計算結果　デフォルト座標とセーフゾーン座標の差分値
	 */
	protected void calcKomaSafetyGap(int xx, int yy, int nFrameIndex, int nStepIndex, int[] ptGap){

		int addr=m_prog.getProgKomaSafetyFrameOff(nFrameIndex, nStepIndex);
		// Offset 0 means the step has no safety frame data, and ptGap keeps the value set by the
		// caller.
		if(addr == 0)	return;

		byte[] data = m_prog.getProgBin();

		int[]	rcPageSize = new int[4];
		int[]	rcSafetyFrameSize = new int[4];
		int[]	rcSafetyFrameSize_z = new int[4];
		int[]	rcFrameBaseSize = new int[4];
		int[]	rcFrameBaseSize_z = new int[4];
		int[]    ptNewPos = new int[2];

		// Byte 4 is a mode value passed to calcStepPreviewBounds; the shorts at 0 and 2 are the
		// frame's position relative to the step offset.
		int nValue = BSLib.getByte(data,addr+4);

		// セーフティゾーンの相対座標
		rcSafetyFrameSize[0] = BSLib.getShort(data, addr);		addr+=2;
		rcSafetyFrameSize[1] = BSLib.getShort(data, addr);
		rcSafetyFrameSize[2] = m_face.getSafetyFrameW();
		rcSafetyFrameSize[3] = m_face.getSafetyFrameH();

		// クリッピングの領域
		BSLib.setRECT(rcFrameBaseSize, 0, 0, m_face.getClipFrameW(), m_face.getClipFrameH());

		// Both the frame and the clip area are scaled by the zoom before being placed at the step
		// offset.
		BSLib.zoomRECT(rcSafetyFrameSize_z, rcSafetyFrameSize, m_nScale, 3);
		BSLib.zoomRECT(rcFrameBaseSize_z, rcFrameBaseSize, m_nScale, 3);

		// 画面表示範囲の絶対座標
		BSLib.setRECT(rcPageSize, 0, 0, m_rcDisp[2], m_rcDisp[3]);

		// セーフティゾーンの絶対座標
		BSLib.setRECT(rcSafetyFrameSize,
						rcSafetyFrameSize_z[0]+xx,
						rcSafetyFrameSize_z[1]+yy,
						rcSafetyFrameSize_z[2],
						rcSafetyFrameSize_z[3] ) ;

		// クリッピングの絶対座標
		BSLib.setRECT(rcFrameBaseSize, xx , yy, rcFrameBaseSize_z[2], rcFrameBaseSize_z[3] ) ;

		// The gap is the adjusted position minus the step offset; for example, xx 100 moved to 80
		// gives -20.
		if(BSLib.calcStepPreviewBounds(rcPageSize, rcSafetyFrameSize, rcFrameBaseSize, nValue, ptNewPos) == true){

			ptGap[0] = ptNewPos[0] - xx;
			ptGap[1] = ptNewPos[1] - yy;
		}
	}


	/**
	 * キー入力の無効化設定
	 */
	private void setupKomaDisenableKey() {

		// Keys are enabled first, so only steps with flag bit 4 turn them off, and the option menu
		// is closed at the same time.
		m_canvas.setDisenableKey(false);   // キーを有効にする
		if((m_nKStepFlg&4)!=0){
			m_canvas.setDisenableKey(true);   // キーを無効にする
			m_canvas.closeOptionMenu();
		}

	}

	/**
	 * キー入力の無効化設定（音再生）
	 */
	private void setupKomaSndDisenableKey() {

		// When sound is off, the key state is left as it was, so it can carry over from an earlier
		// step.
		if(m_media.isSoundEnable())	setupKomaDisenableKey();
	}


	/**
	 * 音最後まで待ってのステップ送り
	 */
	private void setupKomaSndEndAutoStep() {
		m_fKomaSndEndAutoStep = false;
		if ((m_nKStepFlg & 2) != 0) {	// 音が終わるまで待つ場合
			m_fKomaSndEndAutoStep = true;
		}
	}


	/**
	 * 音再生が終わったらステップ送りする
	 */
	private boolean komaSndEndAutoStep() {

		boolean fResult = false;
		// Advances once when the play loop count is used up or the player is released, and the
		// player is null; the flag is cleared first so it does not fire twice.
		if (m_fKomaSndEndAutoStep && (m_media.getPlayloop() <= 0 || m_media.isReleasePlayer()) && m_media.isPlayerNull()) {
			m_fKomaSndEndAutoStep = false;
			jpegNextstep();
			m_parent.onMoveToNextStep();
			fResult = true;
		}

		return fResult;
	}


	/**
	 * 音終了待ちステップ送り中かチェック
	 */
	public boolean isKomaSndEndAutoStep() {

		return m_fKomaSndEndAutoStep;
	}


	/**
	 * 音終了待ちステップ送りの設定
	 */
	public void setKomaSndEndAutoStep(boolean fkomaSndEndAutoStep) {

		 m_fKomaSndEndAutoStep = fkomaSndEndAutoStep;
	}

	/**
	 * ステップ前の待ち時間処理
	 */
	private boolean komaWaitTimeAutoStep() {

		boolean fResult = false;

		if (m_nKStepWaitTime > 0) {
			// Counts down 40 per call to match the loop sleep; a 500 ms wait fires on the 13th
			// call, when 500 - 13 * 40 = -20, and is then clamped to 0.
			m_nKStepWaitTime -= 40;
			if (m_nKStepWaitTime <= 0) {
				m_nKStepWaitTime = 0;
				jpegNextstep();
				m_parent.onMoveToNextStep();
				fResult = true;
			}
		}

		return fResult;
	}


	/**
	 * ステップ移動時のスクロール処理許可
	 * @param fBackwardPlay trueで前ステップへ戻る
	 * @return 処理許可があればtrue、無ければfalse
	 */
	private boolean setupKomaScroll(boolean fBackwardPlay) {
		boolean	fRet = false;

		setScroll(false);
		m_fKomaScrollPause = false;

		// No scroll is needed when the current offset already equals the step's target.
		if (m_ptKomaOff[0] != m_nKStepX ||
			m_ptKomaOff[1] != m_nKStepY) {
			if(!fBackwardPlay){
				// 前にコマステップが存在しない状態
				if (m_nKomaStepNo == 0) {
					// A forward move to step 0 has no earlier step to scroll from, so the offset
					// jumps.
					m_ptKomaOff[0] = m_nKStepX;
					m_ptKomaOff[1] = m_nKStepY;
					return fRet;
				} else {
					byte[] data = m_prog.getProgBin();

					// 前のコマステップの移動時間を取得
					int	addr=m_prog.getProgKomaStepOff(m_nKomaNo, m_nKomaStepNo-1);
					// A forward scroll takes the previous step's scroll time, because that field
					// gives the time to move away from that step.
					m_nScrlTime = (int)BSLib.getByte(data, addr+7) * 100;			// 単位は0.1秒
				}
			}
			else{
				// 後にコマステップが存在しない状態
				if (m_nKomaStepNo == m_nKomaStepCnt - 1) {
					// A backward move to the last step jumps; otherwise this step's own scroll
					// time is used, since the scroll retraces the move away from it.
					m_ptKomaOff[0] = m_nKStepX;
					m_ptKomaOff[1] = m_nKStepY;
					return fRet;
				} else {
					// 現在のコマステップの移動時間を取得
					m_nScrlTime = m_nKStepScrlTime * 100;			// 単位は0.1秒
				}
			}

			// スクロールなしの場合
			if (m_nScrlTime == 0) {
				// A scroll time of 0 means the offset jumps straight to the target.
				m_ptKomaOff[0] = m_nKStepX;
				m_ptKomaOff[1] = m_nKStepY;
				return fRet;
			}

			// 始点、終点のxy保管
			BSLib.copyPOINT(m_ptScrlBegin, m_ptKomaOff);
			// The scroll runs from the current offset to the step target, and the first timer tick
			// starts at count 0.
			BSLib.setPOINT(m_ptScrlEnd, m_nKStepX, m_nKStepY);

			m_nScrlCount = 0;						// スクロール時間カウンタ
			setScroll(true);
			m_fScrollBack = fBackwardPlay;
			m_fScrlTimerFirst = true;
		}
		// Returns the canvas scroll state, which is true only when a scroll was started here.
		fRet=m_canvas.isScroll();
		return fRet;
	}


	/**
	 * コマスクロール処理
	 * @return trueでスクロール処理中
	 */
	private boolean komaScroll() {
		boolean	fRet;

		if (m_canvas.isScroll()) {
			m_canvas.closeOptionMenu();

			// Key 105 toggles pause during a scroll, and that key is consumed here.
			if(m_canvas.getKeyCode()==105){
				if(!m_fKomaScrollPause){
					m_fKomaScrollPause = true;
				}
				else{
					m_fKomaScrollPause = false;
				}
				resetKeyCode();
				setUpdate(true);
			}

			if(!m_fKomaScrollPause){
				int	nTimes = m_nScrlCount;
				// The skip key for the scroll's direction forces the elapsed time to the full
				// scroll time, which finishes on this tick.
				if((!m_fScrollBack && m_canvas.getKeyCode()==102) ||
					(m_fScrollBack && m_canvas.getKeyCode()==101) ){
					nTimes=m_nScrlTime;
				}

				// The count grows by 80 per tick, while the loop sleeps 40 ms per pass.
				if(m_fScrlTimerFirst){
					m_fScrlTimerFirst = false;
					m_nScrlCount = 0;
				} else {
					m_nScrlCount += 80;			// タイマ時間
				}

				// The previous count decides whether the scroll goes on; example with time 1000:
				// old count 960 and new 1040 clamp to 1000 and reach the end point, and the next
				// tick finishes.
				if (nTimes < m_nScrlTime) {
					if (m_nScrlCount > m_nScrlTime) {
						nTimes = m_nScrlTime;
					} else {
						nTimes = m_nScrlCount;
					}

					// Linear interpolation; for example, begin 0, end 300, time 1000 and count 400
					// give 120.
					m_ptKomaOff[0] = (m_ptScrlEnd[0] - m_ptScrlBegin[0]) * nTimes / m_nScrlTime + m_ptScrlBegin[0];
					m_ptKomaOff[1] = (m_ptScrlEnd[1] - m_ptScrlBegin[1]) * nTimes / m_nScrlTime + m_ptScrlBegin[1];
				} else {
					// At the end the offset snaps to the target, and the caption, hot area, event
					// and sound deferred by setupKomaStep are set up now.
					BSLib.copyPOINT(m_ptKomaOff, m_ptScrlEnd);
					setScroll(false);
					m_fKomaScrollPause = false;
					m_nScrlCount=0;
					m_nScrlTime=0;

					resetKeyCode();

					drawKomaOffscr(m_BSImage.m_graFore, null, false);

					setUpKomaNoScroll();
				}
				// 更新情報作成
				drawKomaOffscr(m_BSImage.m_graDisp, null, false);
				setUpdate(true);
			}
			// True for as long as a scroll is active, even when paused, so other handlers and
			// input stay blocked.
			fRet=true;
		} else {
			fRet=false;
		}
		return fRet;
	}

	/**
	 * スクロールの終点まで移動
	 */
	private void komaScrlEnd() {
		// スクロールを中止
		if (m_canvas.isScroll()) {
			// Forces a running scroll to its end and runs the deferred step setup, the same way
			// komaScroll's final tick does, but without resetting the key code.
			BSLib.copyPOINT(m_ptKomaOff, m_ptScrlEnd);
			setScroll(false);
			m_fKomaScrollPause = false;
			m_nScrlCount=0;
			m_nScrlTime=0;

			drawKomaOffscr(m_BSImage.m_graFore, null, false);
			setUpKomaNoScroll();
		}
	}

	/**
	 * スクロールポーズ中の取得
	 */
	public boolean isKomaScrollPause() {

		return m_fKomaScrollPause;
	}


	/**
	 * イベント処理
	 * @return trueで成功、falseで失敗
	 */
	private boolean komaEvent() {

		return m_komaEvt.komaEvent();
	}


	/**
	 * SE処理
	 * @return trueで成功、falseで失敗
	 */
	private boolean komaSound() {

		return m_komaSnd.komaSound(m_nKStepSndNo, m_nKStepSndFlg);
	}


	/**
	 * コマ掻き込み設定
	 * @return trueで成功、falseで失敗
	 */
	private boolean setupKomaTrans() {

		return m_komaTrans.setupKomaTrans(m_BSImage.m_graDisp, m_nKomaStepNo, m_nKomaTransNo, m_nKomaTransTime, m_nKomaTransFlg, m_nKomaBackCol);
	}

	/**
	 * コマ掻き込み処理
	 * @return trueで成功、falseで失敗
	 */
	private boolean komaTrans(){

		boolean fResult = m_komaTrans.komaTrans(m_BSImage.m_graDisp);

		// The option menu is hidden while a transition runs and shown otherwise, and this is set
		// again on each pass that reaches this handler.
		if(fResult) {
			m_canvas.setOptionMenuVisible(false);
		} else {
			m_canvas.setOptionMenuVisible(true);
		}
		return fResult;
	}


	/**
	 * オートステップ準備
	 * @return trueでオートステップの実行状況
	 */
	private boolean setupKomaAutostep() {
		m_fKomaAutostep = false;
		// Autostep applies only to koma flag bit 2 and only to steps after the first and before
		// the last.
		if ((m_nKomaFlg & 2) != 0 &&
			m_nKomaStepNo > 0 &&
			m_nKomaStepNo < m_nKomaStepCnt-1) {

			// The wait is the step's scroll-time byte in tenths of a second; for example, 15 gives
			// 1500 ms.
			m_nKomaAutostepTime = m_nKStepScrlTime * 100;
			m_nKomaAutostepMillis = System.currentTimeMillis();
			m_fKomaAutostep = true;
		}
		return m_fKomaAutostep;
	}


	/**
	 * オートステップ処理
	 * @return trueで処理中
	 */
	private boolean komaAutostep() {
		if (m_fKomaAutostep) {
			// Once the wait has passed, the next step is set up, which calls setupKomaAutostep
			// again and re-arms or stops autostep for that step.
			if ((int)(System.currentTimeMillis() - m_nKomaAutostepMillis) > m_nKomaAutostepTime) {
				// Because autostep is never armed on the last step, the step after it is always
				// within range.
				if (setupKomaStep(m_nKomaStepNo+1, false)) {
					drawKomaOffscr(m_BSImage.m_graDisp, null, false);
					setUpdate(true);
				}
			}
			m_canvas.setOptionMenuVisible(false);
		} else {
			m_canvas.setOptionMenuVisible(true);
			return false;
		}

		return true;
	}


	/**
	 * コマビューワーのしおり保存
	 */
	public void saveBookmark( int new_koma_status, boolean overwrite_seg_file_no)
	{
		byte[] bCondFlg = null;

		if(m_komaExtensionData != null){
			bCondFlg = m_komaExtensionData.getConditionFlag();
		}

		// When the parent reports that the content is finished, koma 0 step 0 is saved instead of
		// the current position.
		if(((BSCanvas)m_canvas).m_parent.isContentFinished()){
			m_bmk.saveKomaBookmark(0, 0, bCondFlg, new_koma_status, overwrite_seg_file_no);
		}
		else {
			m_bmk.saveKomaBookmark(m_nKomaNo, m_nKomaStepNo, bCondFlg, new_koma_status, overwrite_seg_file_no);
		}
	}


	/**
	 * Builds a bookmark snapshot of the current koma, step and condition flags without saving it;
	 * the main menu receives it.
	 */
	public BookmarkDetail createKomaSaveBookmarkDetail() {
		byte[] bCondFlg = null;

		if(m_komaExtensionData != null){
			bCondFlg = m_komaExtensionData.getConditionFlag();
		}

		return m_bmk.createSaveKomaBookmarkDetail(m_nKomaNo, m_nKomaStepNo, bCondFlg);
	}

	/**
	 * タップ時のホットエリア判定とステップ移動
	 * @param point タップ座標
	 * @return 処理結果コード
	 */
	public int touchReleasedJpegTap( Coordinate point) {

		// コマイベント中でなければ
		if( !m_komaEvt.isKomaEvent() )
		{
			// During an event the tap is ignored and 0 is returned; otherwise 0 means handled, 20
			// that the parent declined to move, and 23 a hot-area hit.
			int				rc = 0;
			int[]			rcTest = new int[4];
			int				nStartHot = 0, nEndHot = 0;
			int				i;

			// 各リストの要素数チェック
			if (m_nKomaHotList.length > m_nKomaStepCnt ||
					m_nBalloonList.length > m_nKomaStepCnt ||
					m_bScrlList.length > m_nKomaStepCnt) {
				// Lists longer than the step count are only logged, and the tap does nothing.
				DebugLog.debug("BS", "Touch arraly error");
			} else {
				// With no hot area on this step, or during a transition, event or scroll, the tap
				// is handed to the parent as a normal next step.
				if (m_nKomaHotList[m_nKomaStepNo] == 0
						|| m_komaTrans.isKomaTrs()
						|| m_komaEvt.isKomaEvent()
						|| m_canvas.isScroll()) {
					// ホットエリアが無い場合は次ステップへ
					if (!m_parent.onMoveToNextStep()) {
						rc = 20;
					}
				} else {

					// 現在のステップを含む範囲を探す
					for (i = 0; i < m_nKomaStepCnt; i++) {
						// 吹き出しもホットエリアも無いステップ、またはスクロールのあるステップで区切る
						if ((m_nBalloonList[i] != 0 || m_nKomaHotList[i] != 0) && m_bScrlList[i] != 1) {
							continue;
						}

						if (m_nKomaStepNo < i) {
							break;
						}

						nStartHot = i;
					}
					nEndHot = i;

					// 現在より後で最初に吹き出しのあるステップ
					int nLastStep = nEndHot;
					// Defaults to the end of the range and becomes the first balloon step after
					// the current step, so a miss stops at that balloon.
					int[] rcTotal = new int[4];

					BSLib.setRECT(rcTotal, 0, 0, m_rcDisp[2], m_rcDisp[3]);

					for (i = nStartHot; i < nEndHot; i++) {
						// Balloon steps only count for hits when current, matching
						// darwKomaHotFill, but each one after the current step can lower
						// nLastStep.
						if (m_nBalloonList[i] != 0) {
							if (m_nKomaStepNo < i && nLastStep > i) {
								nLastStep = i;
							}
							if (i != m_nKomaStepNo) {
								continue;
							}
						}

						setupKomaHotFill(m_nKomaHotList[i], rcTest);
						// Areas are clipped to the display size from m_rcDisp here, then zoomed
						// before the hit test against the screen rectangle.
						if (BSLib.intersectRect(rcTest, rcTotal, rcTest)) {

							// 倍率変更
							BSLib.zoomRECT(rcTest, rcTest, m_nScale, 2);

							if (point.isInsideRect(rcTest, m_rcScrDisp)) {
								// タップしたホットエリアのステップまで移動
								m_nKomaStepNo = (i - 1);
								// The step is set to one before the hit step so that jpegNextstep
								// lands on it; for example, a hit on step 0 sets -1 and then sets
								// up step 0.
								jpegNextstep();
								m_parent.onMoveToNextStep();
								setUpdate(false);
								return 23;
							}
						}
					}

					// ホットエリアに当たらなかった場合
					m_nKomaStepNo = (nLastStep - 1);
					// On a miss, the step is set just before nLastStep and the parent is asked to
					// move on; rc 20 reports that it refused.
					if (!m_parent.onMoveToNextStep()) {
						rc = 20;
					}
				}
			}
			return rc;
		} else {
			return 0;
		}
	}

	/**
	 * コマの分割画像の総数
	 * @return 分割画像数を返す
	 */
	protected int getKomaSheetCount() {

		return m_nKomaImgW * m_nKomaImgH;
	}


	/**
	 * コマ中の吹き出し数
	 * @return コマ中の吹き出し数
	 */
	protected int getKomaBlnCnt() {

		return m_nKomaBlnCnt;
	}

	/**
	 * 画像バイナリ取得
	 * @return 画像バイナリ
	 */
	protected byte[] getKomasec() {

		// Valid only between a getSectionKomabin call and the consumer's setKomasecNull.
		return m_pbKomasec;
	}
	/**
	 * 画像バイナリ解放
	 */
	protected void setKomasecNull(){
		m_pbKomasec = null;
	}

	/**
	 * 掻き込み指定（番号取得）
	 * @return 掻き込み指定
	 */
	protected int getKomaTransNo() {

		return m_nKomaTransNo;
	}

	/**
	 * コマ背景色取得
	 * @return コマ用背景色
	 */
	protected int getKomaBackCol() {

		return m_nKomaBackCol;
	}

	/**
	 * 掻き込み指定（時間取得）
	 * @return 掻き込み時間
	 */
	protected int getKomaTransTime() {

		return m_nKomaTransTime;
	}

	/**
	 * These helpers pass straight through to the canvas, which holds the process stack, the update
	 * flag, the key code and the scroll state.
	 */
	private void repaint()  { m_canvas.repaint(); }

	private boolean isProcLoop(int i)   { return m_canvas.isProcLoop( i ); }

	private void     setProcLoop(int i, boolean dump)   { m_canvas.setProcLoop( i, dump ); }

	private int     getProcSP()   { return m_canvas.getProcSP(); }

	/**
	 * 更新フラグセット
	 * @param update true:更新 false:更新ではない
	 */
	private void setUpdate(boolean update) {
		m_canvas.setUpdate(update);
	}

	/**
	 * 更新判定
	 * @return true:更新 false:更新ではない
	 */
	private boolean isUpdate() {
		return m_canvas.isUpdate();
	}

	/**
	 * キーコード クリア
	 */
	private void resetKeyCode() {
		m_canvas.resetKeyCode();
	}

	/**
	 * スクロールセット
	 * @param enable true:スクロール許可 false:スクロール不許可
	 */
	private void setScroll(boolean enable) {
		m_canvas.setScroll(enable);
	}

	private boolean handlePageJump(){
		boolean retValue = true;
		int jumpPageIndex;
		// Reading and clearing under the lock makes each request run once, even when setJumpPage
		// is called at the same time.
		synchronized (this) {
			jumpPageIndex = m_jumpPageIndex;
			m_jumpPageIndex = -1;
		}
		// Returns true only when a jump was requested; the loop calls this only when no bookmark
		// jump ran.
		if(jumpPageIndex >= 0){
			jpegPageJump(jumpPageIndex);
			setUpdate(true);
		} else {
			retValue = false;
		}

		return retValue;
	}

	private boolean handleBookmarkJump(){
		boolean retValue = true;
		// The detail is cleared only after the jump has run.
		if(m_jumpBookmarkDetail != null){
			jpegUseBookmarkJump(m_jumpBookmarkDetail);
			setUpdate(true);
			m_jumpBookmarkDetail = null;
		} else {
			retValue = false;
		}

		return retValue;
	}

	public void setJumpPage(int p_pageIndex){
		// The request is only stored here; it is acted on during a later idle pass of the viewer
		// loop.
		synchronized (this) {
			m_jumpPageIndex = p_pageIndex;
		}
	}

	public void setBookmarkJumpPage(BookmarkDetail p_bookmarkDetail){
		// Stores the bookmark for handleBookmarkJump to apply on the next idle loop pass.
		m_jumpBookmarkDetail = p_bookmarkDetail;
	}
}
