/*
 * Runs the scrolling comic-page viewer on the canvas thread. procRScrlview polls in a loop that
 * sleeps 40 ms per pass and, in priority order, handles rotation, touch page flips, pseudo-events,
 * animated scrolls, block-by-block page decoding, dialogs, keys and option-menu codes. Each page
 * is a byte buffer, m_pbPage, that is parsed by offset into planes, frames, events and materials.
 * It is drawn into m_imgRSPage and copied at scale into m_imgDisp at the offset of the current
 * bank. A move first prepares the target position in the other bank; scrollRScrl then interpolates
 * toward it and flips the banks. setupRScrlPage must run before the frame, render and event
 * helpers, because they read the tables it parses, and exitRScrlview nulls all of them.
 */
package jp.co.telteno.android.bsreader.rscrl;

import android.app.KeyguardManager;
import android.content.Context;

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
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreaderfors.BSCanvas;
import java.util.concurrent.TimeUnit;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;
import jp.co.telteno.android.bsreader.touch.Coordinate;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

/**
 * Ｒスクロール部分.
 * RSCRL関連処理クラス。
 * The two-entry arrays indexed by m_nRScrlBank form a double buffer. The current page is at index
 * m_nRScrlBank and the page being preloaded is at m_nRScrlBank ^ 1, so XOR with 1 always flips
 * between 0 and 1.
 */
public class BSRScrl implements BSDef {
    private static final int BALLOONLIST_MAX = 108;
    public static final int CLICKEVENT_SIZE = 108;
    private static final int CLICKFRM_BLINK_SPD = 8;
    public static final int INSIDEFLG_SIZE = 108;
    /**
     * The same 2000 ms interval is written as a local literal in isRepeatedlyKeyEvent.
     */
    private static final int KEYEVENT_ENABLETIME = 2000;
    private static final int OFFSCR_MAX = 2;
    private static final int PLANE_MAX = 108;
    private static final int RS_FRAME_CNT = 500;
    private static final int RS_FRAME_GAP = 10;
    protected static final int RS_PLANEATR_BACKCLR = 8;
    private static final int RS_PLANEATR_BALLOON = 1;
    private static final int RS_PLANEATR_CENTER = 4;
    protected static final int RS_RENDERFLG_RAS = 1;
    protected static final int RS_TARGET_ALL = 3;
    protected static final int RS_TARGET_DISP = 2;
    private static final int SEQSCRL_SHIFT_H = 220;
    private static final int SEQSCRL_SPD = 80;
    private static final int ZOOM_SHIFT_SPD = 1;
    // Seq.Scrl.Icon
    private static final int[][] SEQSCRLICON_OFF = {{-1, 0}, {0, 1}, {1, 0}, {0, -1}};
    /**
     * When true, keyCheckRScrlview puts m_nBlnEndKey back as the pending key code instead of
     * clearing it, so a key that closed the balloon loop is handled again by the main loop.
     */
    protected boolean m_fBlnEndKey;
	// アイコンクリック効果
    private boolean m_fClickFrameBlink;
	// 擬似イベント
    private boolean m_fEvent;
    /**
     * Bit 0 of the backlight event parameter. When set, the device vibrates and the image shakes
     * during the blink.
     */
    private boolean m_fEventBkltWithVib;
	// ﾊﾞｯｸﾗｲﾄ
    private boolean m_fEventDispDisenable;
	// イベント関連
    private boolean m_fEventReady;
    /**
     * Set when setupRScrlevent arms an event. The first tick of the vibration or backlight handler
     * starts the device effect and then clears this flag.
     */
    private boolean m_fEventTimerFirst;
    /** 左綴じかどうか.
     */
	//---------- ページ系 ----------
    private boolean m_fLeftBinding;
    /**
     * Taken from bit 0x00040000 of the page header int at offset 8, or forced true for a page with
     * no frames. While set, setRScrlConstSeqScrl keeps sequential scrolling on and chgRScrlSeqScrl
     * refuses to turn it off.
     */
    private boolean m_fRScrlConstSeqScrl;
    /**
     * Armed by setupRScrlSndEndAutoStep. rscrlSndEndAutoStep advances to the next frame once the
     * media player has finished.
     */
    private boolean m_fRScrlSndEndAutoStep;
    /** スクロール終了後にスクロールおしもどし実行フラグ.
     */
    private boolean m_fScrollBack;
    /**
     * The mode that createRScrlballoonList was last called with; touchReleasedRScrlTapBalloon
     * reads it.
     */
    private boolean m_fWithSmallpage;
    /**
     * Absolute System.currentTimeMillis deadline until which the sequential-scroll direction icons
     * are drawn; 0 means they are hidden.
     */
    private long m_lnRScrlSeqScrlIconTime;
    /** 吹き出しのクリック結果.
     */
    public int m_nBalloonIndex;
    /**
     * Number of valid entries in the three balloon arrays, at most 108.
     */
    public int m_nBalloonListCount;
    /**
     * Byte range of the encoded block that createRSImage2 decodes next. Step 0 computes it and
     * step 2 resets it to zero.
     */
    private int m_nBlkOff;
    private int m_nBlkSize;
    protected int m_nBlnEndKey;
    /**
     * Block grid of the plane being decoded incrementally, computed by ceiling division of the
     * plane size by the block size.
     */
    private int m_nBlockH;
    private int m_nBlockW;
    /**
     * Counts calls to scrlClickFrameBlink; the highlight toggles each time it reaches 8.
     */
    private int m_nClickFrameBlinkStep;
    /**
     * Number of on/off blink cycles for a backlight event: the high nibble of the parameter plus
     * one.
     */
    private int m_nEventBkltCount;
 	// ﾊﾞｯｸﾗｲﾄ
    private int m_nEventBkltSpeed;
    /**
     * Milliseconds elapsed in the current effect phase. It grows by 100 per flash tick or by 50
     * per backlight tick.
     */
    private int m_nEventCount;
    /**
     * For a backlight event, first holds the total blink time for the vibration call, then counts
     * completed phases.
     */
    private int m_nEventCount2;
    /**
     * Absolute offset of the event section inside m_pbPage: the header value plus 4. A value of 0
     * makes every frame and event getter return an empty result.
     */
    private int m_nEventHead;
    /**
     * Event type being run, 0 for none. The numbering follows the EVENTTYPE comments in
     * setupRScrlevent.
     */
    private int m_nEventNo;
    /**
     * Decoded parameter of the armed event: a 0-based material entry, a page number or an
     * extension page index, depending on the type.
     */
    private int m_nEventParam;
	// ﾊﾞｲﾌﾞ
    private int m_nEventTime;
    /**
     * Shake state: 0, 1 or -1. Each tick flips its sign, and paintRScrlevent offsets the image by
     * twice this value.
     */
    private int m_nEventVibration;
    /**
     * Filled by getScrlEventCode from byte 10 of an event record. 0 means the event does not
     * depend on a frame; otherwise it holds the frame number plus one. The value 0xff marks a
     * small-page balloon.
     */
    private int m_nEventcodeDependFrame;
    /** イベントのタイトル.
     *  バイナリデータ(一時用)
     */
	// イベントコード
    private int m_nEventcodeId;
    /** イベントのパラメータ.
     *  バイナリデータ(一時用)
     */
    private int m_nEventcodeParam;
    /** 展開中の吹き出番号.
     */
    private int m_nExpandBallonNo;
    /** ページのframe数.
     */
    protected int m_nFrameMax;
    /**
     * Frame number saved together with m_ptPageOffBkup. exitRScrlSeqScrl scrolls to this frame
     * when sequential scrolling ends.
     */
    protected int m_nFrameNoBkup;
    /** 現在どのpageを表示しているか.
     */
    private int m_nPageNo;
    /**
     * Page-flip transition in progress: 0 none, 1 runs rscrlNextTransition, 2 runs
     * rscrlPrevTransition.
     */
    private int m_nPageTrs;
    /**
     * Progress of the page-flip transition. It grows by 120 per loop pass and the transition ends
     * at 500.
     */
    private int m_nPageTrsCount;
    /**
     * Number of planes read from the page header; it must not exceed the 108-entry plane arrays.
     */
    private int m_nPlaneCnt;
    /** plane描画状態.
     */
    private int m_nPlaneRenderStep;
    private int m_nRScrlBank;
    /**
     * Time of the last accepted sequential-scroll toggle key, used to drop repeats within 2000 ms.
     */
    private long m_nRScrlKeyDownEventTime;
    /**
     * Remaining wait in milliseconds before an automatic frame advance: the frame's wait byte
     * times 100, reduced by 50 per loop pass.
     */
    private int m_nRScrlWaitTimeAutoStep;
    /**
     * Scroll animation position: m_nScrlCount runs from 1 to m_nScrlTime, one step per scrollRScrl
     * call.
     */
    private int m_nScrlCount;
    private int m_nScrlTime;
    /**
     * Shared prefix table of the plane's block images. Its bytes are put in front of every block
     * before decoding.
     */
    private int m_nTblOff;
    private int m_nTblSize;
    /** 紙面の拡大率(%).
     *  見開き表示時は100(%)扱い.
     */
    private int m_nZoom;
    /** ズーム対象のページ番号.
     */
    private int m_nZoomPage;
    /**
     * 24-bit background colour built from header bytes 24, 25 and 26, lowest byte first.
     */
    private int m_rgbPageBack;
    /** 向きごとのセカンドスクロール呼びアイコンID.
     */
    private final int[][] m_nSeqScrolIconID = new int[4][4];
    /** Ｒスクロール処理に共通する情報.
     */
	// ========================================
	// Attributes ============================
	// ========================================
	//---------- フレーム参照系 ----------
    /*
     * Parameters
     */
    private AbstractBSCanvas m_canvas = null;
    // ======================================================================
    //
    // 変数
    //
    // ======================================================================
    /** 親画面.
     */
    private AbstractBSViewer m_parent = null;
    /** エラー処理.
     */
    private BSError m_error = null;
    /** ファイル情報.
     */
    private BSFace m_face = null;
    /** マスター.
     */
    private BSComposite m_master = null;
    /**
     * Downloader. Its DL thread is paused while a scroll animates, and exitRScrlview waits for it
     * to go idle.
     */
    private AbstractBSDL m_dl = null;
    /** 非同期処理.
     */
    private AbstractBSAsync m_async = null;
    /** イメージ処理.
     */
    private BSCanvasImage m_BSImage = null;
    /** タッチ処理.
     */
    private BSTouch m_Touch = null;
    /** メニュー処理.
     */
    private BSMenu m_menu = null;
    /** ブックマーク処理.
     */
    private BSBookmark m_bmk = null;
    private BSMedia m_media = null;
    /**
     * Created only when the face reports extension 50. It holds the condition flags that are saved
     * with bookmarks and that may override event codes.
     */
    private RscrlExtentionData m_rscrlExtensionData = null;
    /** 拡張ページ処理.
     */
    private ExtentionPage m_rscrlExtentionPage = null;
    /** ズーム処理.
     */
    public BSRScrlZoom m_rscrlZoom = null;
    /** キャッシュ処理.
     */
    public BSRScrlImageCash m_rscrlImgCash = null;
    // -------------------------------------------------------------
    // Ｒスクロール用オブジェクト
    // -------------------------------------------------------------
    /** 背景表示領域.
     */
    private int[] m_rcRealDisp = new int[4];
    /** 描画領域.
     */
    private int[] m_rcScrDisp = new int[4];
    /** 画面表示領域.
     */
    private int[] m_rcDisp = new int[4];
    /** ズーム表示領域.
     */
    private int[] m_rcZoomDisp = new int[4];
    /** ページ画像データ support BS.
     */
    private byte[] m_pbPage = null;
    /** オフスクリーンのイメージが有効かそうでないか.
     */
    public boolean[] m_fEnableOffscr = null;
    /** 現在表示しているページ内でのオフセット位置.
     */
    private int[][] m_ptPageOff = null;
    /** ページ抽出開始位置.
     */
    private int[][] m_ptDispOff = null;
    /** 現在表示しているframe番号.
     */
    private int[] m_nFrameNo = null;
    /** フレームすべてを表示したときのRect.
     */
    private int[] m_rcFrameAll = null;
    /** レンダリングの優先順位.
     */
    private byte[] m_bRenderPri = null;
    /**
     * Per-plane draw flag. initRScrlRenderFlg sets it to 1, or to 0 for planes whose attribute has
     * bit 0x1; rscrlBalloonRender then sets it for the balloon plane being shown.
     */
    private byte[] m_bRenderFlg = null;
    // -------------------------------------------------------------
    // ページ情報
    // -------------------------------------------------------------
    /** ページ内吹き出しデータリスト.
     */
	// バルーン関連
    private byte[] m_bBalloonList = null;
    /** ページ内吹き出しデータ属性.
     */
    private byte[] m_bBalloonAtr = null;
    /** ページ内吹き出しデータパラメータ.
     */
    private byte[] m_bBalloonParam = null;
    /**
     * Copy of one material entry made by getScrlMatrial; callers read it and then set the buffer
     * back to null.
     */
    private int m_nMaterialSize = 0;
    private byte[] m_pbMaterialbuf = null;
    /** 非表示吹き出しの表示フラグ.
     */
    private byte[] m_bInsideFlg = null;
    /**
     * Set from a balloon tap that ends the balloon. keyCheckRScrlview then also advances to the
     * next step after the balloon loop returns.
     */
    private boolean m_fTouchBlnEndKey = false;
    /**
     * Set with the tap point by setTouchDoubleEndKey; chgRScrlWholePage then zooms around the tap
     * instead of the page centre.
     */
    private boolean m_fTouchDoubleEndKey = false;
    // -------------------------------------------------------------
    // スクロール用
    // -------------------------------------------------------------
    /** ダブルタッチの終了位置.
     */
    private int[] m_ptTouchDoubleEndPoint = null;
    /** スクロール開始位置【ページ内部座標】.
     * Viewフレーム左上を（０、０）とするオフセット座標
     */
	// イベント関連
    public int[] m_ptScrlBegin = null;
    /** スクロール終了位置【ページ内部座標】.
     * Viewフレーム左上を（０、０）とするオフセット座標
     */
    private int[] m_ptScrlEnd = null;
    /** スクロール開始位置【ディスプレイ座標】.
     */
    private int[] m_ptScrlBeginDisp = null;
    /** スクロール終了位置【ディスプレイ座標】.
     */
    private int[] m_ptScrlEndDisp = null;
    /** 現在のスクロール位置【ディスプレイ座標】.
     */
    private int[] m_ptScrlDisp = null;
    /** ページ表示平面バッファアドレス.
     */
	//---------- RSCRL系 ----------
    private int[] m_nPlaneAdr = null;
    /** ページ平面情報ロード位置.
     */
    /*
     * 作業用変数
     */
    public int[][] m_rcPlaneRect = null;
    /** ページ平面ブロックの大きさ.
     */
    private int[][] m_szPlaneBlk = null;
    /** ページ平面属性.
     */
    private int[] m_nPlaneAtr = null;
    /** ページ平面展開数.
     */
    private int[] m_nPlaneRenderCount = null;
    /** 現在ページ(見開きの場合は左右両方)画像のページ平面座標.
     */
    private int[] m_nPlaneRenderOff = null;
    /**
     * True once m_imgRSPage holds the whole page. While false, createRSImage2 adds one block per
     * call and renderRScrlOption asks for the alternative drawing mode.
     */
    public boolean m_fUseRSImgcash = false;
    /**
     * True when the page has a click event whose dependent-frame byte is 0xff.
     */
    private boolean m_fSmallpage = false;
    /** フレーム連続表示.
     */
	// 右からスクロール用シーケンススクロール用変数
    private boolean m_fRScrlSeqScrl = false;
    /**
     * Position saved by setupRScrlSeqScrl and getNextStepRScrlSeqScrl; exitRScrlSeqScrl scrolls
     * back to it.
     */
    private int[] m_ptPageOffBkup = null;
    /** セカンドスクロールの通知を出すかのフラグ.
     */
    private boolean m_fRScrlSecScrlEndMes = false;
    private boolean m_fRScrlSecScrlBeginMes = false;
    /** セカンドスクロール呼びアイコン.
     */
    private short[] m_nSeqscrlIconId = null;
    /** ブックマーク再開時の座標.
     */
    private int[] m_ptRScrlResumePageOff = null;
    /** 表示処理から抜けたか？.
     */
    private boolean m_fRScrlViewerResult = false;
    /** ブックマークから再開したか？.
     */
    private boolean m_fRScrlResumeBookmark = false;
    /**
     * True when the clip frame covers more pixels than the real display and the page has a small
     * page. The page image is then built through BSRScrlImageCash.
     */
    private boolean m_fRScrlImageCashAble = false;
    /** 現在の表示倍率.
     */
    private int m_nScale = 100;
    /** ScaleFitの比率(%).
     */
    private int m_nScaleFit = 100;
    /**
     * Scale saved by setRScrlSmallScale when a proportional rescale rounds to the fit scale. It is
     * restored on a later page that is again at the fit scale.
     */
    private int m_nScaleSave = 0;
    private int m_nScaleMinSave = 0;
    /**
     * Percentage at which m_imgRSPage was built. renderRScrlOffscr divides the display scale by
     * it; e.g. display 150 on a 200 image draws at 75.
     */
    private int m_nZoomImageScale = 100;
    /** Ｒスクロール拡大時のRect.
     */
    private int[] m_rcZoomPlaneRect = null;
    /** Ｒスクロール拡大時のＩＤ.
     */
    private int[] m_nZoomPlaneAdr = null;
    /** ブロック大きさ.
     */
    private int[] m_szZoomBlock = null;
    /**
     * Copy of the page data from which the page image is built. createRSImage2 keeps reading it
     * after m_pbPage has been reloaded with the base page.
     */
    private byte[] m_pbZoomPage = null;
	/** ページジャンプ要求、通常 */
    private int m_jumpPageIndex = -1;
	/** ページジャンプ要求、ブックマーク <BR> 拡張版：ブックマークからの読みだし */
    private BookmarkDetail m_jumpBookmarkDetail = null;
    /**
     * For version 5.0 files, the whole downloaded container. loadRScrlScalingPageFile cuts zoom
     * and expanded pages out of it.
     */
    private byte[] pagebin50 = null;

    /**
     * Takes the shared collaborators from the canvas. The canvas must have created them before
     * this object is built, because the fields are read only here.
     */
    public BSRScrl(AbstractBSCanvas canvas)
    {
        //***********************************
        //* 初期化処理
        //*   Canvas に依存する初期化を
        //*   行なう
        //***********************************
        m_canvas = canvas;
        // The canvas context must be the hosting AbstractBSViewer; the cast fails for any other
        // context.
        m_parent = (AbstractBSViewer) m_canvas.getContext();
        m_face = m_canvas.m_face;
        m_master = (BSComposite)m_canvas.m_master;
        m_error = m_canvas.m_error;
        m_BSImage = m_canvas.m_BSImage;
        m_dl = m_canvas.m_dl;
        m_async = m_canvas.m_async;
        m_Touch = m_canvas.m_Touch;
        m_bmk = m_canvas.m_bmk;
        m_menu = m_canvas.m_menu;
        m_media = m_canvas.m_media;
        pagebin50 = null;
    }

    //RS view 処理
    public boolean procRScrlview()
    {
        // Pushes proc level 4. Every getProcSP()-1 inside the loop refers to this level until
        // popProc at the end.
        m_canvas.pushProc(4);

        //初期化
        if( !setupRScrlview() )
            m_error.procError(new BSException(ErrorCode.ERRCODE_SETUPVIEW));

        //メインループ
        if( !m_canvas.isAppFinish() )
        {
            setUpdate(true);       //画面更新
            repaint();                  //画面更新

            //キーガードが解除されるまでWaitする
            boolean flag = false;
            // Polls the keyguard every 40 ms so the view starts only after the screen is unlocked,
            // plus 100 ms more if it was locked.
            KeyguardManager km = (KeyguardManager) m_parent.getSystemService(Context.KEYGUARD_SERVICE);
            flag = km.inKeyguardRestrictedInputMode();
            boolean wasLocked = flag;
            try{
                while( flag ){
                    if( m_canvas.isSuspending() ){
                        m_canvas.waitRun();
                    }
                    Thread.sleep(40);
                    flag = km.inKeyguardRestrictedInputMode();
                }
                if( wasLocked == true ){
                    Thread.sleep(100);
                }
            }
            catch(Exception e){
            }


            // Records the current display rotation; isRotate180 compares later rotations against
            // it.
            int orientation = m_parent.getWindowManager().getDefaultDisplay().getOrientation();
            m_canvas.setRScrlRotation(orientation);
            m_canvas.setRotationable(true);

            m_parent.startOrientation();
            try{
                setProcLoop(getProcSP() - 1, true);//ループを再開

                setOptionMenuVisible(true);
                m_canvas.closeOptionMenu();

                //ループ
                m_Touch.setTouchEventEnable(true);
                // Loops while proc level 4 stays enabled; dialogs, menu choices and segment
                // changes end it through setProcLoop(false).
                while( true == isProcLoop(getProcSP()-1) )
                {
                    m_Touch.m_syncRScrlProc.setExecThread(true);
                    // When the touch handler has not granted a pass, the iteration sleeps and
                    // restarts; the continue skips the setExecThread(false) at the bottom.
                    if(  m_Touch.m_syncRScrlProc.isProcJudge() == false ){
                        //処理一時停止
                        Thread.sleep(40);
                        continue;
                    }

                    if( true == m_canvas.isSuspending() ){
                        m_canvas.waitRun();
                    }
                    else{
                        //RS回転処理・RS更新チェック
                        if( !onRScrlRotaiton() && !isUpdate() ){

                            //画面タッチ処理
                            if( !touchRScrlPagejump() ){
                                //イベント処理
                                readyRScrlevent();

                                //スクロールイベント処理
                                if( !onRScrlRotaiton() && !scrollRScrl() ){

                                    //RSイメージ更新処理
                                    if (m_fUseRSImgcash == true) {
                                        // Runs only while the page image is complete.
                                        m_async.fileLD(m_nPageNo);
                                    }

                                    loopRScrlSeqScrlIcon();//アイコンアニメーションループ

                                    readyRScrlevent();

                                    // Decodes one more block of the page image per pass while it
                                    // is still incomplete.
                                    createRSImage2(true);

                                    //テキストボックス・ダイアログ・音終了待ち処理
                                    if( !beginRScrlSeqScrlMesbox() && !endRScrlSeqScrlMesbox()
                                        && !rscrlDialogSelectedIndex()
                                        && !rscrlSndEndAutoStep() && !rscrlWaitTimeAutoStep() ) {

                                        keyCheckRScrlview();
                                        optionMenuRScrlview();

                                        //栞ジャンプが行われなかった場合はページジャンプを行う
                                        if( !handleBookmarkJump() ){
                                            handlePageJump();
                                        }

                                    }
                                }
                            }
                            if( !isProcLoop(getProcSP()-1) ){
                                setUpdate(false);

                                break;
                            }
                            if( isUpdate() ){
                                repaint();
                            }
                        }
                    }

                    m_Touch.m_syncRScrlProc.setExecThread(false);
                    Thread.sleep(40);
                }
            }
            catch(InterruptedException e){
            }
        }

        // Lets any rotation finish before exitRScrlview frees the images it would draw into.
        m_canvas.waitOnConfigurationChanged();
        exitRScrlview();
        m_canvas.popProc();

        // True when the view ended to change segment or through dialog 13; false for a user exit
        // or failure.
        return m_fRScrlViewerResult;
    }

    //ダイアログの選択結果処理
    private boolean rscrlDialogSelectedIndex()
    {
        boolean ret = false;

        if( m_canvas.m_dialog.isShowing() ){
            m_canvas.resetActionOptionMenuCode();
            m_canvas.resetKeyCode();
            m_Touch.m_fTouchPrev = false;
            m_Touch.m_fTouchNext = false;
            ret = true;
            return ret;
        }

        // Index -1 means no selection is pending.
        int index = m_menu.setDialogSelectedIndex();
        if( index != -1 ){
            switch( m_canvas.getDialogIndex() ){
                // Dialog 3 with choice 1 jumps to page 0 and ends the view if that jump fails. Any
                // other choice falls through to case 13, which ends the view with result true.
                case 3:
                    if( index == 1 ){
                        if( !rscrlPagejump(0) ){
                            setProcLoop(getProcSP()-1, false); //ループを終了
                        }
                        break;
                    }
                    //index が 1 以外の場合は次の処理へ

                case 13:
                    setProcLoop(getProcSP()-1, false); //ループを終了
                    m_fRScrlViewerResult = true; //戻り値を設定
                    break;

                case 5:
                    m_canvas.exit();
                    break;

                case 9:
                    rscrlPagejump(index);
                    break;

                default:
                    break;
            }

            // Every handled selection clears the stored choice and dialog id, so the same choice
            // is not handled twice.
            setUpdate(true);
            BSDialog.resetSelectedIndex();
            m_canvas.setDialogIndex(0);

            ret = true;
        }

        return ret;

    }

    /************************************************************************
     * RS画面表示
     ************************************************************************/
    public void paintRScrlview(Graphics g, int renderMode)
    {
        // In wide mode the canvas is turned 180 degrees about the centre of the real display and
        // restored after drawing.
        if( m_face.isWideMode() ){
            g.drawCanvasTurn(180.0f, m_rcRealDisp[2]/2, m_rcRealDisp[3]/2);//画像回転
        }

        BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, true);
        putRScrlSeqScrlIcon(g, renderMode);				//シーケンシャルスクロールアイコン描画

        if( m_face.isWideMode() ){
            g.drawCanvasRestore();
        }
    }

    /************************************************************************
     * RS操作
     ************************************************************************/
    //キー入力チェック
    private boolean keyCheckRScrlview()
    {
        boolean ret = false;

        //イベント処理中とシーケンシャルスクロールのメッセージ表示中、回転中はキーイベントを無効にする
        if( m_fEventReady == true || m_fRScrlSecScrlBeginMes == true ||
            m_fRScrlSecScrlEndMes == true || m_canvas.isRotationExec() == true )
        {
            return ret;
        }

        //タッチイベントをキーイベント処理に切り替えた場合はキー入力を無効に
        if( m_Touch.m_fTouchNext == true || m_Touch.m_fTouchPrev == true ){
            resetKeyCode();
            return ret;
        }

        int keycode = m_canvas.getKeyCode();

        // Key 105 is first offered to the parent's onMoveToNextStep; if the parent takes it, no
        // balloon handling runs.
        if( keycode == 105 && m_parent.onMoveToNextStep() ){
            resetKeyCode();
            ret = true;
        }
        else{
            switch( keycode ){
                case 205:	//ズーム
                    // Zoom is refused when free scrolling is disabled, unless the page forces
                    // sequential scrolling.
                    if( m_face.isNoFreeScroll() && (m_fRScrlConstSeqScrl == false) ){
                        ret = false;
                        break;
                    }

                    if( m_rscrlZoom != null && m_rscrlZoom.procRScrlZoom() ){
                        setUpdate(true);
                        repaint();
                    }

                    ret = true;
                    break;

                case 206:	//ページ全体表示
                    chgRScrlWholePage();

                    ret = true;
                    break;

                case 204:
                    // 移動メニューを呼び出す
                    if( false == m_face.isDisenableMoveMenu() &&
                        true == m_menu.procMovemenu( m_nPageNo ) ){
                        setUpdate(true);
                    }
                    ret = true;
                    break;

                case 203:
                    {
                        // mainmenuを呼び出す
                        BookmarkDetail detail = createRScrlSaveBookmarkDetail();
                        // procMainmenu returns 1 for a table-of-contents jump, 3 for a bookmark
                        // jump and 4 to end the view. The wait lets a rotation caused by the menu
                        // finish first.
                        int code = m_menu.procMainmenu( detail );
                        m_canvas.waitOnConfigurationChanged();
                        switch( code ){
                            case 1:
                                if( m_master != null ){
                                    // With a master, the table entry is mapped to a page index;
                                    // without one, the table page is 1-based, hence the minus one.
                                    rscrlPagejump( m_master.getIndexPageNo( m_menu.getJumbTableViewMode(), m_menu.getJumpTablePage(), m_menu.getJumpTableKoma() ) );
                                }
                                else{
                                    rscrlPagejump( m_menu.getJumpTablePage()-1 );
                                }
                                break;
                            case 3:
                                rscrlUseBookmarkJump( null );
                                break;
                            case 4:
                                m_fRScrlViewerResult = false; //戻り値を設定
                                setProcLoop( getProcSP() - 1, false ); //ループを終了
                                m_canvas.exit();
                                break;

                            default:
                                break;
                        }
                        setUpdate(true);
                        ret = true;
                    }
                    break;

                case 207:	//シーケンシャルスクロール切替
                    // Toggles at most once every 2000 ms, so a held key does not switch the mode
                    // on and off repeatedly.
                    if( isRepeatedlyKeyEvent() ){
                        chgRScrlSeqScrl();
                        ret = true;
                        break;
                    }
                    ret = false;
                    break;

                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                    // Every navigation key marks the unread state for the next bookmark save.
                    m_bmk.mNeedToUpdateUnread = true;

                    if( m_fRScrlSeqScrl == false ){
                        //イベントコード毎にチェック
                        switch( chgRScrlAssignKeycode(keycode) ){
                            //進む
                            case 102:
                                nextRScrlStep();
                                ret = true;
                                break;

                            //戻る
                            case 101:
                                // prevRScrlFrame puts the previous view into the other bank. If a
                                // scroll to it can start, m_fScrollBack lets key 101 cut the
                                // animation short. Otherwise an expanded page is restored or the
                                // previous page is loaded.
                                prevRScrlFrame();
                                if( setupRScrlScroll(1) ){
                                    setScroll(true);
                                    m_fScrollBack = true;
                                }
                                else if( ExtentionPage.rscrlIsExpandingPage( m_rscrlExtentionPage ) ){
                                    rscrlExpandPageRestore();
                                }
                                else
                                {
                                    prevRScrlPage();
                                }

                                ret = true;
                                break;

                            //次の吹きだし
                            case 105:
                                // procRScrlballoon runs its own loop until the balloons close. If
                                // no balloon is visible, the key simply steps forward.
                                if( procRScrlballoon( false) )
                                {
                                    setUpdate(true);

                                    if( m_fTouchBlnEndKey == true ){
                                        m_fTouchBlnEndKey = false;
                                        nextRScrlStep();
                                    }
                                }
                                else
                                {
                                    nextRScrlStep();
                                }
                                ret = true;
                                break;
                            default:
                                ret = false;
                                break;
                        }
                    }
                    //シーケンシャルスクロール中動作
                    else{
                        switch( keycode ){
                            //進む
                            case 102:	case 103:
                                // Sequential mode maps keys to directions: 102 to 3 (down), 103 to
                                // 2 (left), 101 to 1 (up), 104 to 0 (right). When no move remains,
                                // the page changes according to binding, so with left binding a
                                // forward key loads the previous page.
                                if( !scrlRScrlSeqScrl( (keycode == 102 ? 3 : 2) ) ){
                                    if( ExtentionPage.rscrlIsExpandingPage( m_rscrlExtentionPage ) )
                                    {
                                        rscrlExpandPageRestore();
                                    }
                                    else if( m_fLeftBinding == true ){
                                        prevRScrlPage();
                                        if( !setupRScrlSeqScrl() ){
                                            exitRScrlSeqScrl();
                                        }
                                    }
                                    else{
                                        if( !nextRScrlPage() ){
                                            if( !setupRScrlSeqScrl() ){
                                                exitRScrlSeqScrl();
                                            }
                                        }
                                    }
                                }
                                ret = true;
                                break;

                            //戻る
                            case 101:	case 104:
                                if( !scrlRScrlSeqScrl( (keycode == 101 ? 1 : 0) ) ){
                                    if( ExtentionPage.rscrlIsExpandingPage( m_rscrlExtentionPage ) )
                                    {
                                        rscrlExpandPageRestore();
                                    }
                                    else if( m_fLeftBinding == true ){
                                        if( !nextRScrlPage() ){
                                            if( !setupRScrlSeqScrl() ){
                                                exitRScrlSeqScrl();
                                            }
                                        }
                                    }
                                    else{
                                        prevRScrlPage();
                                        if( !setupRScrlSeqScrl() ){
                                            exitRScrlSeqScrl();
                                        }
                                    }
                                }
                                ret = true;
                                break;

                            //次の吹きだし
                            case 105:
                                if( procRScrlballoon( false ) ){
                                    setUpdate(true);
                                }
                                ret = true;
                                break;

                            default:
                                ret = false;
                                break;
                        }
                    }
                    break;

                default:
                    ret = false;
                    break;
            }

            //予約されたキーコードがあれば次のキーとして設定
            if( m_fBlnEndKey == true ){
                m_fBlnEndKey = false;
                setKeyCode(m_nBlnEndKey);
            }
            else{
                resetKeyCode();
            }
        }

        return ret;
    }

    // ======================================================================
    //
    // メニュー関連
    //
    // ======================================================================
    /**
     * オプションメニューのＩＤ振り分け.
     */
    private void optionMenuRScrlview() {
        int code;

        code = m_canvas.getActionOptionMenuCode();
        if (code >= 0) {
            switch (ResOptionMenu.values()[code]) {
                case MOVE:
                    if (!m_face.isDisenableMoveMenu()) {
                        if (m_menu.procMovemenu(m_nPageNo)) {
                            m_canvas.waitOnConfigurationChanged();
                            setUpdate(true);
                        }
                    }
                    break;
                case MENU:
                    BookmarkDetail saveBookmarkData = createRScrlSaveBookmarkDetail();
                    int iResult = m_menu.procMainmenu(saveBookmarkData);
                    // 画面回転の完了を待つ
                    m_canvas.waitOnConfigurationChanged();
                    switch (iResult) {
                        case 1:
                            // 目次選択
                            int jump_there_page_index = 0;
                            // 目次ページを獲得し移動
                            if (m_master != null) {
                                jump_there_page_index = m_master
                                        .getIndexPageNo(m_menu
                                                .getJumbTableViewMode(),
                                                m_menu.getJumpTablePage(),
                                                m_menu.getJumpTableKoma());
                            } else {
                                jump_there_page_index = m_menu
                                        .getJumpTablePage() - 1;
                            }

                            rscrlPagejump(jump_there_page_index);
                            break;
                        case 3:
                            // ブックマーク選択
                            rscrlUseBookmarkJump( null);
                            break;
                        case 4:
                            // 終了
                            m_fRScrlViewerResult = false;
                            setProcLoop(getProcSP() - 1, false);
                            m_canvas.exit();
                            break;
                    }
                    setUpdate(true);
                    break;
                case ZOOM:
                    if (m_rscrlZoom != null) {
                        if (m_rscrlZoom.procRScrlZoom()) {
                            // 状態更新
                            setUpdate(true);
                            repaint();
                        }
                    }
                    break;

                // 全ページ表示/非表示
                case WHOLE_ON:
                case WHOLE_OFF:
                    chgRScrlWholePage();
                    break;

                // シーケンス移動/ページ移動
                case SEQUENCE_ON:
                case SEQUENCE_OFF:
                    chgRScrlSeqScrl();
                    break;
                default:
                    break;
            }
            m_canvas.resetActionOptionMenuCode();
        }
    }

    /**
     * With a master, the current position is saved to slot 0 in save mode true before leaving it.
     * A null detail uses the stored bookmark settings. Result 1 switches segment through
     * chengeSegment(4) and ends the view; result 0 jumps inside the loaded file.
     */
    public void rscrlUseBookmarkJump(BookmarkDetail bkdetail) {
        if (m_master != null) {
            ((BSCanvas) m_canvas).m_parent.setIsContentFinished(false);
            // 外部連携用にコンテンツは読了途中であることを通知する.
            saveBookmark(0, true);
        }
        int iResult = 0;
        if (bkdetail == null) {
            // 設定情報を用いてジャンプする.
            iResult = m_bmk.setUseBookmarkInfo();
        } else {
            // BookmarkDetail情報を使って設定を行う.
            boolean setSuccess = m_bmk.setUseBookmarkInfo(bkdetail);
            if (setSuccess == true) {
                iResult = 0;
            } else {
                // 設定に失敗した場合は操作不可
                iResult = 1;
            }
        }

        if (iResult == 1) {
            if (m_master != null && m_master.chengeSegment(4)) {
                m_bmk.enableSaveBkmk(false);
                m_fRScrlViewerResult = true;
                setProcLoop(getProcSP() - 1, false);
            }
        } else if (iResult == 0) {
            // ページ遷移してコマ切り替え
            rscrlBookmarkPagejump();
        }
    }
    /**
     * ブックマークページ移動.
    */
    private void rscrlBookmarkPagejump() {
        // The bookmark's scroll mode replaces the current one. If it differs, a begin or end
        // message is queued after the jump.
        boolean bkmkScrlFlag = m_bmk.isBkmkScrlFlag();
        boolean secScrlMessage = false;
        if( m_fRScrlSeqScrl != bkmkScrlFlag ){
            m_fRScrlSeqScrl = bkmkScrlFlag;
            secScrlMessage = true;
        }

        if( m_rscrlExtensionData != null ) {
            m_rscrlExtensionData.loadConditionFlag(m_bmk.getBkmkConditionFlag() );
        }
        // 状態を復旧してから
        rscrlPagejump(m_bmk.getBkmkFileNo(), m_bmk.getBkmkStep(), m_bmk.getBkmkOffset(), true);

        if (secScrlMessage) {
            if (bkmkScrlFlag) {
                m_fRScrlSecScrlBeginMes =true;
            } else {
                m_fRScrlSecScrlEndMes =true;
            }
        }
    }
    /**
     * 吹き出しオプションメニューのＩＤ振り分け.
     */
    private void optionMenuRScrlballoon() {
        int code;
        code = m_canvas.getActionOptionMenuCode();
        if (code >= 0) {
            switch (ResOptionMenu.values()[code]) {
                // 実行
                case EXECUTION:
                    if( isScrlBalloonClickEvent()) {
                        // The click event is read from the current balloon's list entry. Only
                        // frame jumps (12) and expanded pages (14) close the balloon loop, because
                        // both replace the page.
                        if( getScrlClickEventCode(m_bBalloonList[m_nBalloonIndex]) ){
                            setupRScrlevent(m_nEventcodeId, m_nEventcodeParam);

                            // イベントコード12,14のときのみ吹き出しを閉じる
                            if(m_nEventcodeId == 12 || m_nEventcodeId == 14){
                                rscrlEndBalloon();		// 吹き出しの終了処理
                                setProcLoop(getProcSP() - 1, false);
                            }
                        }
                    }
                    break;
                // 戻る
                case BACK:
                    rscrlEndBalloon();		// 吹き出しの終了処理
                    setProcLoop(getProcSP() - 1, false);
                    break;
                default:
                    break;
            }
            m_canvas.resetActionOptionMenuCode();
        }
    }
    // ======================================================================
    //
    // プロセス
    //
    // ======================================================================
    /**
     * スクロール終了時の処理.
     */
    private void nextRScrlStep() {
        // 次コマへ
        if (setupRScrlScroll(0)) {
            // 次コマへスクロール
            setScroll(true);
            m_fScrollBack = false;
        } else if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)) {
            rscrlExpandPageRestore();
        } else {
            nextRScrlPage(); // 次ページ
        }
    }
    /**
     * ページジャンプ.
     * @param paageIndex ページ番号
     * @return 成否
     */
    private boolean rscrlPagejump(int paageIndex){
        boolean segmentResult = false;
        if (m_master != null) {
            ((BSCanvas) m_canvas).m_parent.setIsContentFinished(false);
            // 外部連携用にコンテンツは読了途中であることを通知する.
            saveBookmark(0, true);
            if (m_master.checkSegmentJump(m_nPageNo, paageIndex)== 0) {
                segmentResult = m_master.chengeSegment(3);
                if (segmentResult) {
                    m_bmk.enableSaveBkmk(false);
                    setProcLoop(getProcSP() - 1, false);
                    m_fRScrlViewerResult = true;
                    // segment差し替えして終了
                    return segmentResult;
                }
            }
            // segment差し替えせず,segment内でのpageジャンプに替える
            paageIndex = m_master.getSegmentPageNo();
        }
        // The page is reloaded only when it differs from the current one, except for single-file
        // content, which always reloads.
        if ((paageIndex != m_nPageNo)||(m_face.getFileMax() == 1)) {
            segmentResult = rscrlPagejump(paageIndex, 0, null);
        }
        return segmentResult;
    }
    /**
     * キーイベント実行可能か. キーイベントの同時起動を防ぐ
     * @return 実行可能ならtrue
     */
    private boolean isRepeatedlyKeyEvent() {
        final long time_interval = 2000;	// キーイベント無視判定間隔
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - m_nRScrlKeyDownEventTime < time_interval) {
            // 2秒以内に既にキーイベントの実行がなされているので、何もしない
            return false;
        } else {
            // 記憶時間更新
            m_nRScrlKeyDownEventTime = System.currentTimeMillis();
            return true;
        }
    }

    /**
     * キーコンフィグ用. 本体キーから仮想キーの変換
     * @param nKeyCode 本体キーコード
     * @return 仮想キーコード
     */
    private int chgRScrlAssignKeycode(int nKeyCode) {
        int chgKeycode = nKeyCode;
        return chgKeycode;
    }
    /**
     * 次ページへ.
     * @return 次セグメントへの移動または読了のときtrue
     */
    private boolean nextRScrlPage() {
        boolean fResult = false;
        int iResult;
        final boolean currentSeqScrlStatus ;

        // オプションメニューを閉じる
        m_canvas.closeOptionMenu();

        // Nothing happens during a rotation, and touch input is left as it was.
        if (m_canvas.isRotationExec() == true) { // 画面回転処理中のときは処理をしない
            return fResult;
        }

        m_Touch.setTouchEventEnable(false);

        // 最終ページ以外か?
        if (m_face.getFileMax() - 1 > m_nPageNo) {
            // 次ページ
            Boolean errorDetectAtJumping = false;
            m_canvas.setRotationWaitProcess(true);
            currentSeqScrlStatus = m_fRScrlSeqScrl;
            int jumpPage = m_nPageNo + 1;
            // 次ページを取得して、終わるまで待つ
            iResult = m_async.asyncGetFile(jumpPage, false);
            // asyncGetFile returns 0 when a fetch was started (wait with progress bar), 1 when the
            // page is already present, and an error code otherwise.
            if (iResult == 0 || iResult == 1) {
                if (iResult == 0) {
                    try {
                        m_canvas.showProgressBar(true); // プログレスバーを出す
                        errorDetectAtJumping = m_async.asyncWait(jumpPage, true);
                        if (errorDetectAtJumping == false) {
                            m_Touch.setTouchEventEnable(true);
                            m_canvas.setRotationWaitProcess(false);
                            return fResult;
                        }
                    } finally {
                        m_canvas.showProgressBar(false); // プログレスバーを消す
                    }
                } else {
                    m_canvas.showProgressBar(false); // プログレスバーを消す
                }
            } else {
                m_error.procError(new BSException(iResult));
                m_Touch.setTouchEventEnable(true);
                m_canvas.setRotationWaitProcess(false);
                return fResult;
            }
            // ページ設定
            if (!setupRScrlPage(jumpPage)) {
                // エラー
                m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
                m_Touch.setTouchEventEnable(true);
                m_canvas.setRotationWaitProcess(false);
                return fResult;
            }
            // A new page always starts at frame 0 moving forward, in bank 0 as reset by
            // setupRScrlPage.
            setupRScrlFrame(m_nRScrlBank, 0, 1);
            setRScrlConstSeqScrl();

            // 外部連携用にコンテンツは未読了であることをノーティファイ.
            ((BSCanvas) m_canvas).m_parent.setIsContentFinished(false);

            // 新しいページのブックマークを予め仮書き込みしておく
            saveBookmark(0, false);

            // レンダリングイベント作成
            m_fEnableOffscr[m_nRScrlBank] = true;
            clearImageDisp();
            renderRScrl(true);
            nextRScrlFrame();
            // イベントチェック
            setupRScrlInsideEvent();
            setupRScrlSndEndAutoStep();
            setupRScrlWaitTimeAutoStep(false);
            // 更新
            setUpdate(true);
            // Queues a begin or end message when the new page changed the sequential-scroll mode.
            setRScrlSecScrlMesable(currentSeqScrlStatus);
            if (m_Touch.m_fTouchNext) {
                setupRScrlSeqScrl();
            }
            m_canvas.setRotationWaitProcess(false);
            fResult = false;
        } else if (m_master != null
                && m_master.getSegmentNo() + 1 < m_master
                        .getSegmentCount()) {
            // 外部連携用にコンテンツは読了途中であることを通知する.
            ((BSCanvas) m_canvas).m_parent.setIsContentFinished(false);
            saveBookmark(0, true);
            // 次セグメントへ移動
            if (m_master.chengeSegment(1)) {
                m_bmk.enableSaveBkmk(false);
                setProcLoop(getProcSP() - 1, false);
                m_fRScrlViewerResult = true;
            }
            fResult = true;
        } else {
            // At the very end, pending automatic advances and the last event id are cleared so
            // nothing fires after onContentFinish.
            m_fRScrlSndEndAutoStep = false;
            m_nRScrlWaitTimeAutoStep = 0;
            m_nEventNo = 0;

            // 完全終了
            if (m_parent != null) {
                m_parent.onContentFinish();
            }
            fResult = true;
        }
        setUpdate(true);
        m_Touch.setTouchEventEnable(true);
        return fResult;
    }

    /**
     * 前ページへ.
     * @return 前セグメントへの移動または先頭ページのときtrue
     */
    private boolean prevRScrlPage() {
        boolean fResult = false;
        int prevPageNo;
        int nFrame;
        final boolean currentSeqScrlStatus;

        m_Touch.setTouchEventEnable(false);

        if (m_nPageNo > 0) {
            // 先頭ページ以外か?
            prevPageNo = m_nPageNo - 1;
            m_canvas.setRotationWaitProcess(true);
            currentSeqScrlStatus = m_fRScrlSeqScrl;
            // 前ページを取得して、終わるまで待つ
            boolean errorDetectAtJumping;
            int iResult = m_async.asyncGetFile(prevPageNo, true);
            if (iResult == 0) {
                try {
                    m_canvas.showProgressBar(true); // プログレスバーを出す
                    errorDetectAtJumping = m_async.asyncWait(prevPageNo,
                            true);
                    if (errorDetectAtJumping == false) {
                        m_Touch.setTouchEventEnable(true);
                        m_canvas.setRotationWaitProcess(false);
                        return fResult;
                    }
                } finally {
                    m_canvas.showProgressBar(false); // プログレスバーを消す
                }
            } else if (iResult == 1) {
                m_canvas.showProgressBar(false); // プログレスバーを消す
            } else {
                m_error.procError(new BSException(iResult));
                m_Touch.setTouchEventEnable(true);
                m_canvas.setRotationWaitProcess(false);
                return fResult;
            }
            // ページ設定
            if (!setupRScrlPage(prevPageNo)) {
                // エラー
                m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
                m_Touch.setTouchEventEnable(true);
                m_canvas.setRotationWaitProcess(false);
                return fResult;
            }
            // フレーム設定
            if (m_Touch.m_fTouchPrev) {
                setupRScrlFrame(m_nRScrlBank, 0, 1);
            } else {
                setupRScrlFrame(m_nRScrlBank, m_nFrameMax - 1, -1);
                // When zoomed out below the fit scale, the frame is replaced by the
                // lowest-numbered frame that is at least 70% visible from that position.
                if (m_nScaleFit > m_nScale) {
                    int[] setPtPageOffBkup = new int[2];
                    BSLib.copyPOINT(setPtPageOffBkup, m_ptPageOff[m_nRScrlBank]);
                    nFrame = getRScrlAreaFrameNo(m_nFrameMax - 1, setPtPageOffBkup, 1);
                    setupRScrlFrame(m_nRScrlBank, nFrame, -1);
                }
            }
            setRScrlConstSeqScrl();

            // 外部連携用にコンテンツは未読了であることをノーティファイ.
            ((BSCanvas) m_canvas).m_parent.setIsContentFinished(false);

            saveBookmark(0, false);
            // レンダリングイベント作成
            m_fEnableOffscr[m_nRScrlBank] = true;
            clearImageDisp();
            renderRScrl(true);
            nextRScrlFrame();
            // イベントチェック
            setupRScrlInsideEvent();
            setupRScrlSndEndAutoStep();
            // Passing true cancels the frame's wait-time advance when arriving backward.
            setupRScrlWaitTimeAutoStep(true);
            // 更新
            setUpdate(true);
            setRScrlSecScrlMesable(currentSeqScrlStatus);
            if (m_Touch.m_fTouchPrev) {
                // 次コマから開始ならば呼びアイコンを表示する
                setupRScrlSeqScrl();
            }
            m_canvas.setRotationWaitProcess(false);
            fResult = false;
        } else if (m_master != null && m_master.getSegmentNo() > 0) {
            saveBookmark(0, true);
            // 前セグメントに移動する
            if (m_master.chengeSegment(2)) {
                m_bmk.enableSaveBkmk(false);
                setProcLoop(getProcSP() - 1, false);
                m_fRScrlViewerResult = true;
            }
            fResult = true;
        } else {
            // At the first page of the first segment only the next view is prepared again, so the
            // current view stays.
            nextRScrlFrame();
            fResult = true;
        }
        setUpdate(true);
        m_Touch.setTouchEventEnable(true);
        return fResult;
    }

    /**
     * Ｒスクロールの初期化.
     *
     * @return 成否
     */
    private boolean initRScrlview() {
        int i;

        // ズーム機能オブジェクト作成
        m_rscrlZoom = new BSRScrlZoom(m_canvas);
        // cashオブジェクト作成
        m_rscrlImgCash = new BSRScrlImageCash(m_canvas);
        if (m_face.isExtention50()) {
            m_rscrlExtensionData = new RscrlExtentionData();
        }

        wideResImageTurn();
        // Row index is the direction k used by putRScrlSeqScrlIcon. A zero entry means no icon is
        // drawn.
        m_nSeqScrolIconID[0][0] = ResImage.RS_FSCUR_R.ordinal();
        m_nSeqScrolIconID[0][1] = ResImage.RS_FSTURN_LU.ordinal();
        m_nSeqScrolIconID[0][2] = ResImage.RS_FSTURN_LD.ordinal();
        m_nSeqScrolIconID[0][3] = ResImage.RS_FSPAGE_R.ordinal();
        m_nSeqScrolIconID[1][0] = ResImage.RS_FSCUR_U.ordinal();
        m_nSeqScrolIconID[1][1] = 0;
        m_nSeqScrolIconID[1][2] = 0;
        m_nSeqScrolIconID[1][3] = 0;
        m_nSeqScrolIconID[2][0] = ResImage.RS_FSCUR_L.ordinal();
        m_nSeqScrolIconID[2][1] = ResImage.RS_FSTURN_RD.ordinal();
        m_nSeqScrolIconID[2][2] = ResImage.RS_FSTURN_RU.ordinal();
        m_nSeqScrolIconID[2][3] = ResImage.RS_FSPAGE_L.ordinal();
        m_nSeqScrolIconID[3][0] = ResImage.RS_FSCUR_D.ordinal();
        m_nSeqScrolIconID[3][1] = 0;
        m_nSeqScrolIconID[3][2] = 0;
        m_nSeqScrolIconID[3][3] = 0;

        m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, m_rcRealDisp);
        m_nScale = m_nScaleFit = m_BSImage.getScale();
        BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);
        // 拡大率最大値代入
        m_canvas.setScaleMAX(m_nScale * 2);

        try {
            if (!createRScrlGraphics()) {
                return false;
            }

            // オフスクリーンバッファ有効フラグ
            m_fEnableOffscr = new boolean[2];
            for (i = 0; i < 2; i++) {
                m_fEnableOffscr[i] = false;
            }
            m_pbPage = null;
            m_ptPageOff = new int[2][2];
            m_ptDispOff = new int[2][2];
            m_nFrameNo = new int[2];
            m_rcFrameAll = new int[4];
            m_ptScrlBegin = new int[2];
            m_ptScrlEnd = new int[2];
            m_ptScrlBeginDisp = new int[2];
            m_ptScrlEndDisp = new int[2];
            m_ptScrlDisp = new int[2];
            // Plane and balloon arrays have 108 entries; a page with more planes makes
            // getRScrlStoryHead fail with an exception.
            m_nPlaneAdr = new int[108];
            m_rcPlaneRect = new int[108][4];
            m_szPlaneBlk = new int[108][4];
            m_nPlaneAtr = new int[108];
            m_nPlaneRenderCount = new int[2];
            m_nPlaneRenderOff = new int[2];
            
            m_rcZoomPlaneRect = new int[4];
            m_szZoomBlock = new int[4];
            m_nZoomPlaneAdr = new int[108];
            m_ptPageOffBkup = new int[2];
            m_ptRScrlResumePageOff = new int[2];
            m_nSeqscrlIconId = new short[4];

            m_bBalloonList = new byte[108];
            m_bBalloonAtr = new byte[108];
            m_bBalloonParam = new byte[108];
            m_bInsideFlg = new byte[108];
            BSLib.zeroByte(m_bInsideFlg, 0, 108);

            m_bRenderPri = new byte[108];
            m_bRenderFlg = new byte[108];
            m_ptTouchDoubleEndPoint = new int[2];
        } catch (Exception e) {
            return false;
        }

        m_fRScrlViewerResult = false;

        // 拡大率
        m_nZoom = 100;
        // 子吹き出しを出すための番号
        m_nExpandBallonNo = 0;
        // ページ平面展開数の初期化
        BSLib.setPOINT(m_nPlaneRenderCount, 0, 0);

        m_nPlaneRenderStep = 0;
        m_nZoomPage = -1;

        m_fLeftBinding = m_face.isLeftBinding();


        // Without a master, the start comes from the bookmark: page, frame and offset.
        if (m_master == null) {
            m_nPageNo = m_bmk.getBkmkFileNo();			// ブックマークのページ
            m_nFrameNo[0] = m_bmk.getBkmkStep();				// フレーム番号
            BSLib.copyPOINT(m_ptPageOff[0], m_bmk.getBkmkOffset());	// ページ初期オフセット
            m_fRScrlResumeBookmark = m_bmk.resumeBookmark();
        } else {
            // 最初から表示するファイルを決める
            if (m_master.getStatus() == 0) {
                // ブックマークは起動時のセグメントのものを
                // 利用する
                m_fRScrlResumeBookmark = m_bmk
                        .resumeBookmark();
            } else if (m_master.getStatus() == 4) {
                // ブックマークはジャンプから呼び出されたものを
                // 利用する
                m_fRScrlResumeBookmark = true;
            }
            // The master returns {page, frame, x, y}; null aborts initialisation.
            int[] setupStart = m_master.setupStartPosition(m_face.getFileMax(), m_bmk);
            if (setupStart == null) {
                return false;
            }
            m_nPageNo = setupStart[0];				// 先頭ページNo
            m_nFrameNo[0] = setupStart[1];			// 開始フレーム
            m_ptPageOff[0][0] = setupStart[2];
            m_ptPageOff[0][1] = setupStart[3];
        }

        if( m_rscrlExtensionData != null ) {
            m_rscrlExtensionData.loadConditionFlag( m_bmk.getBkmkConditionFlag() );
        }

        return true;
    }


	// ========================================
	// Operations ============================
	// ========================================
	private boolean createRScrlGraphics() {
		boolean fResult = false;

		try {
			System.gc();
			m_BSImage.m_imgOff = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graOff = m_BSImage.m_imgOff.getGraphics();

			m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();

			if (m_master!=null&&m_master.getStatus() != 0) {
				BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgBf, m_BSImage.m_imgDisp, m_rcDisp, null, 100F,true, false);
			} else {
				m_canvas.drawTitle(m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
			}

			m_BSImage.m_imgDisp = null;
			m_BSImage.m_graDisp = null;
			System.gc();
			m_BSImage.m_imgDisp = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();

			BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);

			fResult = true;
		} catch (Exception e) {
		}
		return fResult;
	}

	/**
	 * Returns false on any failure before the first render.
	 */
	private boolean setupRScrlview() {
		m_canvas.setRotationWaitProcess(true);
		int modeScr = m_BSImage.getOrientation();
		m_parent.setScrOrientation(modeScr);	// 画面回転用歪対応

		boolean isTryable = true;
		try {
			// Waits up to 3 s for a forced configuration change to release the semaphore and gives
			// it back at once, so setup does not overlap that change.
			isTryable = m_parent.m_ForceConfigChangeSemaphore.tryAcquire(3000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			DebugLog.debug(getClass().getSimpleName(), "tryAcquire intterupted : " + (e.getMessage()!=null? e.getMessage() : "Message is null!"));
			isTryable = false;
		}
		if (isTryable) {
			m_parent.m_ForceConfigChangeSemaphore.release();
		}

		if (!initRScrlview()) {
			return false;				// 初期化のみ実行して抜ける
		}

		int iRet = m_async.asyncGetFile(m_nPageNo, false);
		if (iRet != 0 && iRet != 1) {
			m_error.procError(new BSException(iRet));
			return false;
		}

		// Waits only when a fetch was actually started.
		if (iRet == 0) {
			if (!m_async.asyncWait(m_nPageNo, true, false)) {
				m_canvas.showProgressBar(false);
				m_canvas.setRotationWaitProcess(false);
				return false;
			}
		}

		// プログレス表示／クリア
		m_canvas.showProgressBar(false);

		// ページデータ取得

		if (!setupRScrlPage(m_nPageNo)) {
			m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
			return false;
		}else{
			m_canvas.setRotationWaitProcess(false);

			// When resuming from a bookmark not in scroll mode, the stored offset and frame are
			// used as they are (move 0). For a scroll-mode bookmark the frame starts at 0 and the
			// stored offset is applied again once sequential scrolling is set up.
			if (m_fRScrlResumeBookmark) {	// リジューム実行時
				if (!m_bmk.isBkmkScrlFlag()) {
					setPageOffset(m_ptPageOff[0], m_nRScrlBank);
					setupRScrlFrame(m_nRScrlBank, m_nFrameNo[0], 0);
				}else{
					BSLib.copyPOINT(m_ptRScrlResumePageOff, m_ptPageOff[0]);
					setupRScrlFrame(m_nRScrlBank, 0, 1);
					m_fRScrlSeqScrl = false;
					if (setupRScrlSeqScrl()) {
						m_fRScrlSeqScrl = true;
						setPageOffset(m_ptRScrlResumePageOff, m_nRScrlBank);
					}
				}
			}else{	// 通常
				// Entering from the next segment backwards starts at the last frame.
				if (m_master!=null&&m_master.isLastStep()) {	// あとへ

					setupRScrlFrame(m_nRScrlBank, m_nFrameMax - 1, 1);
				}else{											// まえへ
					setupRScrlFrame(m_nRScrlBank, 0, 1);
				}
			}

			setRScrlConstSeqScrl();				// 全検索テーブルの構築確認

			// Bookmark saving is enabled only now that a valid position exists.
			m_bmk.enableSaveBkmk(true);
			((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
			saveBookmark(0, false);

			m_fEnableOffscr[m_nRScrlBank] = true;			// オフスクリーンイメージ有効(すぐに描画できるようにする)
			clearImageDisp();

			renderRScrl(true);							// リードと描画を一度に実施
			nextRScrlFrame();
			setupRScrlInsideEvent();						// バルーン効果時間設定
			setupRScrlSndEndAutoStep();
			setupRScrlWaitTimeAutoStep(false);

			if (m_fRScrlSeqScrl) {
				//  連続スクロールメッセージの初回メッセージ表示
				m_fRScrlSecScrlBeginMes = true;
			}
			setUpdate(true);
			return true;
		}
	}

	/**
	 * Plain jump: the offset, if any, is used as it is rather than as a bookmark position.
	 */
	private boolean rscrlPagejump(int pageno,int step,int[] off){
		return rscrlPagejump(pageno,step,off,false);
	}

	// 終了
	private void exitRScrlview() {

		m_face.clearViewMode();

		if (m_media != null) {
			m_media.stopSound();
		}

		// Waits in 40 ms steps for any download to finish before stopping the downloader; an
		// interrupt ends the wait early.
		while (m_dl.isDLFlag()) {
			try {
				Thread.sleep( 40 );
			} catch (Exception e) {
				break;
			}
		
		}
		m_dl.exitDL();
		setOptionMenuVisible(false);
		m_Touch.setTouchDragEnable(true);
		m_Touch.setTouchEventEnable( false );
		m_bmk.enableSaveBkmk(false);

		m_BSImage.recycleImages();

		m_rcRealDisp	= null;
		m_rcScrDisp		= null;
		m_rcDisp		= null;
		m_rcZoomDisp	= null;

		// イメージ破棄
		m_pbPage		= null;

		m_fEnableOffscr	= null;		// オフスクリーン有効・無効フラグ
		m_ptPageOff		= null;		// ページオフセット
		m_ptDispOff		= null;		// 表示位置
		m_nFrameNo		= null;		// 描画コマNO

		m_rcFrameAll	= null;
		m_bRenderPri	= null;
		m_bRenderFlg	= null;
		m_bBalloonList	= null;			//  m_bBalloonList(BSBalloon詳細)
		m_bBalloonAtr	= null;			//  m_bBalloonList(BSBalloon属性)
		m_bBalloonParam	= null;			//  m_bBalloonList(BSBalloonパラメータ)
		m_pbMaterialbuf	= null;
		m_bInsideFlg	= null;

		// イベント関連
		m_ptScrlBegin	= null;			//  スクロール開始位置
		m_ptScrlEnd		= null;			//  スクロール終了位置
		m_ptScrlBeginDisp	= null;		//  スクロール開始位置(余白部分除去後)
		m_ptScrlEndDisp	= null;			//  スクロール終了位置(余白部分除去後)
		m_ptScrlDisp	= null;			//  スクロール現在位置

		m_nPlaneAdr		= null;
		m_rcPlaneRect	= null;
		m_szPlaneBlk	= null;
		m_nPlaneAtr		= null;

		m_nPlaneRenderCount	= null;		// プレーン描画カウント
		m_nPlaneRenderOff	= null;		// プレーン描画オフセット(0/256/500)

		m_ptPageOffBkup	= null;

		 // 次コマ移動アイコン

		m_nSeqscrlIconId = null;
		m_ptRScrlResumePageOff	= null;		// リジューム用一時退避ページオフセット(tPoint2)

		m_rcZoomPlaneRect	= null;	// 平面矩形の最大・最小
		m_nZoomPlaneAdr		= null;	// 平面アドレス
		m_szZoomBlock		= null;	// ブロックサイズ
		m_pbZoomPage		= null;

		m_rscrlZoom			= null;
		m_rscrlImgCash 		= null;
		m_rscrlExtensionData= null;
		
		System.gc();
	}

	/**
	 * Returns false when the fetch or page setup fails. A null offset starts at frame iStep moving
	 * forward. A non-null offset with flag false is applied exactly. With flag true it is handled
	 * as a bookmark: either a frame start, or an offset converted for orientation and zoom, then
	 * clamped and centred.
	 */
	private boolean rscrlPagejump(int iPageNo, int iStep, int[] off, boolean flag) {
		m_canvas.setRotationWaitProcess(true);

		m_Touch.setTouchEventEnable(false);
		setOptionMenuVisible(false);
		boolean fRSSeqScroll = m_fRScrlSeqScrl;

		boolean fRet = true;
		// The same fetch protocol as nextRScrlPage: 0 waits, 1 is ready, anything else is an
		// error.
		int iRet = m_async.asyncGetFile(iPageNo, false);				// 次ページ用ファイル読込み

		if (iRet != 0&&iRet != 1) {
			m_error.procError( new BSException(iRet) );
			fRet = false;
			m_Touch.setTouchEventEnable(true);
			m_canvas.setRotationWaitProcess(false);
			return fRet;
		}

		// The finally hides the progress bar on every path, including the early return.
		try {
			if (iRet == 0) {
				m_canvas.showProgressBar(true);
				if (!m_async.asyncWait(iPageNo, true)) {
					fRet = false;
					m_Touch.setTouchEventEnable(true);
					m_canvas.setRotationWaitProcess(false);
					return fRet;
				}
			}
		} finally {
			m_canvas.showProgressBar(false);
		}

    	if (!setupRScrlPage(iPageNo)) {
			m_error.procError( new BSException(ErrorCode.ERRCODE_DL) );
			fRet = false;
			m_Touch.setTouchEventEnable(true);
			m_canvas.setRotationWaitProcess(false);
		} else {
			if (null != off) {
				if (!flag) {
					// 指定オフセットへジャンプ
					BSLib.copyPOINT(m_ptPageOff[m_nRScrlBank], off);
					setupRScrlFrame(m_nRScrlBank, iStep, 0);
				}else{
					if (!m_bmk.isBkmkScrlFlag()) {
						// 向きロック時のブックマーク
						setupRScrlFrame(m_nRScrlBank, iStep, 1);
					}else{
						// 向きロック時のリジューム位置
						int rc[] = new int[4];
						int offset[] = new int[2];

						// The stored offset is converted for the present orientation, mapped from
						// fit to current scale, clamped to the page and centred if the page is
						// smaller than the view.
						getRScrlOrientationOffset(iStep, off, offset);
						BSRScrlZoom.getRScrlZoomOffset(offset, m_rcDisp, m_nScaleFit, m_nScale);
						BSLib.copyRECT(rc, m_rcZoomDisp);
						rscrlGetPageEdgePos(m_rcPlaneRect[0], rc, offset, offset);
						rscrlGetPageOverOffset(offset, rc);

						BSLib.copyPOINT(m_ptRScrlResumePageOff, m_ptPageOff[0]);
						setupRScrlFrame(m_nRScrlBank, 0, 1);
						m_fRScrlSeqScrl = false;
						if (setupRScrlSeqScrl()) {
							m_fRScrlSeqScrl = true;
							setPageOffset(offset, m_nRScrlBank);
						}
					}
				}
			} else {
				setupRScrlFrame(m_nRScrlBank, iStep, 1);
			}

			if (!flag) {
				setRScrlConstSeqScrl();
			}

			((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
			saveBookmark(0, false);

			m_fEnableOffscr[m_nRScrlBank] = true;
			clearImageDisp();

			renderRScrl(true);
			nextRScrlFrame();
			setupRScrlInsideEvent();
			setupRScrlSndEndAutoStep();
			setupRScrlWaitTimeAutoStep(false);
			// After a non-bookmark jump, sequential scrolling that cannot be set up on the new
			// page is dropped.
			if (!m_bmk.isBkmkScrlFlag()) {
				if ((m_fRScrlSeqScrl) && (!setupRScrlSeqScrl()))	m_fRScrlSeqScrl = false;
			}
			// ジャンプ前の連続スクロール状態でメッセージ表示を制御
			setRScrlSecScrlMesable(fRSSeqScroll);
			setUpdate(true);
			m_Touch.setTouchEventEnable(true);
			m_canvas.setRotationWaitProcess(false);

		}
		return fRet;
	}
	//-- plane

	private int getRScrlPlaneBlkimgOff(int plane, int blk) {
		int adr = m_nPlaneAdr[plane] + (blk * 4 + 2 + (8*2));
		return BSLib.getInt(m_pbPage, adr);
	}

	/**
	 * Same layout, but based on m_nZoomPlaneAdr and an explicit buffer, so the cached page copy
	 * can be read after m_pbPage has been reloaded.
	 */
	private int getRScrlPlaneBlkimgOff(byte[] p ,int plane, int blk) {
		int adr = m_nZoomPlaneAdr[plane] + (blk * 4 + 2 + (8*2));
		return BSLib.getInt(p, adr);
	}

	// ダブルバッファ切り替え
	private void flipRScrlOffscr() {
		//  |※ダブルバッファ表、裏切替のポインタおよび変数のメンテを行う
		m_nRScrlBank ^= 1;
	}

	// ページデータ取得
	protected boolean setupRScrlPage(int iPageNo) {

		m_rscrlExtentionPage = null;

		// スケールを標準値に戻して描画
		m_nZoomImageScale = 100;

		// ページデータ取得
		if (!loadRScrlPageFile(iPageNo)) {
			return false;
		}

		m_fRScrlConstSeqScrl = chkRScrlConstSeqScrl();

		setRScrlPlaneFitScale();		// 表示画面によるスケール設定

		// Every new page starts in bank 0 with both banks invalid, so no preload from the old page
		// is used.
		m_nRScrlBank = 0;
		m_fEnableOffscr[0] = m_fEnableOffscr[1] = false;		// オフスクリーン無効化

		// Clears the fired-bits of inside events so they can fire again on this page.
		BSLib.zeroByte(m_bInsideFlg, 0, 108);
		setScroll(false);
		m_fEventReady = false;
		m_nPageNo = iPageNo;

		m_fUseRSImgcash = false;							// コマ切り替え表示イメージを使用するか
		m_nPlaneRenderCount[0] = m_nPlaneRenderCount[1] = 0;
		m_nPlaneRenderStep = 0;

		// ロケーション/バルーン初期化
		m_nBlkOff = m_nBlkSize = 0;

		if( !createRScrlImagePage() )	// コマ切り替え表示イメージ作成
		{
			m_error.procError( new BSException(ErrorCode.ERRCODE_CREATEIMAGE) );
		}

		m_lnRScrlSeqScrlIconTime = 0;

		if (m_rscrlExtensionData!=null) {
			judgmentRscrlCondition();
		}
		return true;
	}

	//-- 傾き制御
	// R-SCRLページ設定
	public boolean resetRScrlPage(int offset[], int scale) {
		m_nScale = scale;
		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);
		clearImageDisp();
		setScroll(false);
		m_fEventReady = false;

		m_fEnableOffscr[m_nRScrlBank] = m_fEnableOffscr[1 - m_nRScrlBank] = false;		// オフスクリーン無効化
		reviseBlankZone(m_rcPlaneRect[0], m_rcZoomDisp, offset, offset);
		setPageOffset(offset, m_nRScrlBank);
		setEnableOffscr(m_nRScrlBank, true);

		renderRScrl(true);

		return true;
	}

	// R-SCRL余白除去
	private void reviseBlankZone(int sc[], int dest[], int src[], int rc[]) {
		int width = dest[2] - sc[2];
		int height = dest[3] - sc[3];

		rc[0] = src[0];
		rc[1] = src[1];
		if (width > 0) {
			rc[0] = -width / 2;
		} else if (src[0] < 0) {
			rc[0] = 0;
		} else if (src[0] > -width) {
			rc[0] = -width;
		}
		if (height > 0) {
			rc[1] = -height / 2;
		} else if (src[1] < 0) {
			rc[1] = 0;
		} else if (src[1] > -height) {
			rc[1] = -height;
		}
	}

	// R-SCRL拡大終了
	public void exitRScrlZoom() {
		int iStep;
		int rc[] = new int[4];
		int offset[] = new int[2];

		// 描画領域設定
		BSLib.copyRECT(rc, m_rcZoomDisp);

		// 拡大状態を折りたたんで連続スクロールへ
		if (rscrlGetPageEdgePos(m_rcPlaneRect[0], rc, m_ptPageOff[m_nRScrlBank], offset)) {
			rscrlGetPageOverOffset(offset, rc);
			iStep = getPeriStepRScrlSeqScrl();
			nextRScrlFrame2(offset, iStep);
			if (setupRScrlScroll(3)) {								// スクロール系イベントの設定
					setScroll(true);
					m_fScrollBack = false;
			}
		}else{
			nextRScrlFrame();
			renderRScrl(true);
		}
		// A zoom page is queued only when the scale change did not come from a touch page flip.
		if (!m_Touch.m_fTouchPrev&&!m_Touch.m_fTouchNext)	m_nZoomPage = chkZoomPage(m_nScale);	// タッチによる拡大率の変更ではない

	}

	/**
	 * Returns the index of the zoom page whose scale is strictly closer to nScale than 100 is,
	 * considering only scales within the canvas minimum and maximum, or -1. Example: scales {150,
	 * 200}, nScale 180: 150 is 30 away (index 0), 200 is 20 away, so it returns 1.
	 */
	private int getRScrlScalingPageScaleIndex(int nScale) {
		int nZoomPageIndex = -1;
		if ((m_face.checkFileVersionOver(5, 3) && m_face.isSmartphone()) && m_rscrlExtentionPage!=null) {
			// ↑ファイルバージョンが5.3以上かつ、端末がスマートフォン
			int nZoomPageCount = m_rscrlExtentionPage.getZoomPageCount();
			if (nZoomPageCount <= 0) {
				return nZoomPageIndex;
			}
			int nMin = 100;
			int[] nPageScale = new int[nZoomPageCount];

			m_rscrlExtentionPage.getZoomPageScale(nPageScale);
			int nABS = Math.abs(nMin - nScale);
			for (int zpc = 0; zpc < nZoomPageCount; zpc++)
			if ((nPageScale[zpc] > m_canvas.getScaleMAX() || nPageScale[zpc] < m_canvas.getScaleMIN()) ? false : Math.abs(nPageScale[zpc] - nScale) < nABS) {
				nABS = Math.abs(nPageScale[zpc] - nScale);
				nZoomPageIndex = zpc;
			}
		}
		return nZoomPageIndex;
	}

	// ブックマークに拡大スケールの保存/拡大ページが必要か判定
	private int chkZoomPage(int nScale) {
		// Returns -1 when no image change is needed. Otherwise returns 0 for the base page or the
		// zoom index plus one. Example: best match index 1 at scale 200 while the image is at 100
		// returns 2; if the image is already at 200 it returns -1.
		if (!((m_face.checkFileVersionOver(5, 3) && m_face.isSmartphone()) && m_rscrlExtentionPage!=null && !ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage))) {
			// ファイルバージョンが5.3以上かつ、端末がスマートフォンで、拡大ページ情報がある場合のみ判定
			return -1;
		}
		int nZoomPageIndex = getRScrlScalingPageScaleIndex(nScale);
		// nZoomPageIndex = -1 のときはスケールが100%ページ
		// nZoomPageIndex!=-1 のときはスケールが100%ではない拡大ページ
		int nThisScale= 100;
		if(nZoomPageIndex != -1){
			//拡大ページの場合はスケール値の修正が必要
			nThisScale = m_rscrlExtentionPage.getZoomPageScale(nZoomPageIndex);
		}
		++nZoomPageIndex;
		return (m_nZoomImageScale == nThisScale) ? -1 : nZoomPageIndex;
	}

	// 拡大ページ作成
	private boolean createZoomPage(int scr) {
		// scr is 0 for the base page, otherwise zoom index plus one. After building a zoomed
		// image, the base page data is loaded again so frames and events keep base coordinates
		// while the image stays at the zoomed scale.
		boolean result = false;
		m_canvas.setRotationWaitProcess(true);

		if ((m_face.checkFileVersionOver(5, 3) && m_face.isSmartphone()) && m_rscrlExtentionPage!=null) {
			// ↑ファイルバージョンが5.3以上かつ、端末がスマートフォン
			m_Touch.setTouchEventEnable(false);
			int nZoomPageScale;
			if (scr != 0) {					// 100%ではない
				// インデックスは+1されている
				nZoomPageScale = m_rscrlExtentionPage.getZoomPageScale(scr - 1);
			}else{
				nZoomPageScale = 100;
			}
			int nZoomPageNo = m_rscrlExtentionPage.getZoomPageNo(m_nPageNo, scr);

			boolean flg = nZoomPageScale == 100;				// 100%ページか

			if (!createRScrlScalingPage(nZoomPageNo, flg)) {
				m_Touch.setTouchEventEnable( true );
				m_canvas.setRotationWaitProcess(false);
				return result;
			}

			createRSImgPage();					// コマ切り替え表示イメージ再作成
			clearImageDisp();	// オフスクリーンＯＦＦ
			if (!flg) {
				loadRScrlPageFile(m_nPageNo);	// 通常ページロード
			}
			m_nZoomImageScale = nZoomPageScale;

			renderRScrl(true);

			m_Touch.setTouchEventEnable( true );
			m_canvas.setRotationWaitProcess(false);
			result = true;
		}else{
			m_canvas.setRotationWaitProcess(false);
		}
		return result;
	}

	// 端点のチェック
	public boolean rscrlGetPageEdgePos( int[] sc,int[] dest,int[] src,int[] rc){
		boolean fEdge = false;

		BSLib.copyPOINT(rc, src);

		if( src[0] < 0 ){
			rc[0] = 0;
			fEdge = true;
		}
		if( src[1] < 0 ){
			rc[1] = 0;
			fEdge = true;
		}
		if( ((src[0] > 0 && (src[0] > (sc[2] - dest[2]))))){
			rc[0]= (sc[2] - dest[2]);
			fEdge = true;
		}
		if( ((src[1] > 0 && (src[1] > (sc[3] - dest[3]))))){
			rc[1] = (sc[3] - dest[3]);
			fEdge = true;
		}
		return fEdge;
	}

	/**
	 * Replaces the coordinate of each axis on which the page is smaller than sz with the negative
	 * centring value (page - view) / 2, and returns the rscrlCompPageDisp code. Example: page
	 * 600x1000, view 800x900 gives code 2 and x = -100.
	 */
	public int rscrlGetPageOverOffset(int[] pt, int[] sz){    
		int nResult;
		int[] ptOver;

		int rect[] =new int[4];
		ptOver = new int[2];

		BSLib.copyRECT(rect,m_rcPlaneRect[0]);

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
	/**
	 * Returns 1 when the page is smaller than the view in both axes, 2 when only narrower, 3 when
	 * only shorter, and 0 when it covers the view.
	 */
	private int rscrlCompPageDisp(int[] sz){
		int nResult;

		int rect[] =new int[4];
		BSLib.copyRECT(rect ,m_rcPlaneRect[0]);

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

	/**
	 * Both off-screen and display images are filled with the page colour, so no content from a
	 * previous page or scale remains.
	 */
	public void clearImageDisp(){
	    BSLib.fillOffscr( null, m_BSImage.m_graOff, m_rgbPageBack, m_rcDisp, m_rcScrDisp,false );
	    BSLib.fillOffscr( null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp,false );

	}

	public boolean isRScrlConstSeqScrl(){return m_fRScrlConstSeqScrl;}

	/**
	 * Sets the frame and offset of bank nPNo. nMove 0 keeps the stored offset, 1 enters the frame
	 * moving forward and -1 moving backward. The result is always clamped and centred.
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
	    	
	        if(!getRScrlFrameRect(m_nFrameNo[nPNo], rect) || m_fRScrlConstSeqScrl){
	            // 次へ前へ　通常通り
	            int nEdge;
	            
	            // Right binding starts forward at the top-right corner (0) and backward at
	            // bottom-left (2); left binding uses top-left (1) and bottom-right (3). Wide mode
	            // turns the corner one step, e.g. 0 becomes 1.
	            if(!m_fLeftBinding)
	                nEdge = (nMove==1)?0:2;
	            else
	                nEdge = (nMove==1)?1:3;
	            
	            if ( m_face.isWideMode() ){
	                nEdge++;                // 四隅＋端
	                nEdge &= 3;
	            }
	            rscrlGetFrameEdgePos(nEdge, m_rcPlaneRect[0], pt);

	            // スクロール範囲で、小さい場合は中央位置にする
	            if (nPlaneW < rc[2]){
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

	    rscrlGetPageOverOffset(pt, rc);

	    setPageOffset(pt, nPNo);

		
		
	}

	/**
	 * Top-left view position that puts the zoomed display rectangle into the given plane corner.
	 */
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
	
	/**
	 * Works on a copy of the downloaded buffer. A version 5.0 file is a container: it is kept in
	 * pagebin50 and its first page is cut out by the size and offset tables, then the header is
	 * parsed.
	 */
	private boolean loadRScrlPageFile(int nPage) {

		m_pbPage = null;

		System.gc();

		byte[] pbBuf = m_dl.getFileDB(nPage);
		if (pbBuf == null) {
			return false;
		}

		m_pbPage= new byte[pbBuf.length];
		int len = pbBuf.length;
		System.arraycopy(pbBuf, 0, m_pbPage, 0, len);
		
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
	/**
	 * Header layout: bytes 24-26 hold the background colour. The int at 0 points to a block whose
	 * +4 gives the event section and whose +8 gives the plane table. That table is a count
	 * followed by plane addresses. Each plane has its rectangle as shorts at +4 to +10, block size
	 * at +12 and +14, and attributes at +16. Any exception gives false.
	 */
	private boolean getRScrlStoryHead(byte[] p){
    	try{
    	m_rgbPageBack  =  BSLib.getByte(p, 24);
    	m_rgbPageBack |= (BSLib.getByte(p, 25)<<8);
    	m_rgbPageBack |= (BSLib.getByte(p, 26)<<16);
    	
    	int addr = BSLib.getInt(p, 0);
    	
    	m_nEventHead  = BSLib.getInt(p, addr+4)+4;
    	// Frame count and union rectangle must be read after m_nEventHead is set, because both
    	// locate their table through it.
    	m_nFrameMax = getFrameCount();
    	getFrameRectAll(m_rcFrameAll);
    	addr = BSLib.getInt(p, addr+8);
    	m_nPlaneCnt = BSLib.getInt(p, addr);
    	addr += 4;
    	for(int i=0; i<m_nPlaneCnt; i++){
    		m_nPlaneAdr[i]=BSLib.getInt(p, addr);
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
		    // Created at most once per page; setupRScrlPage resets it to null.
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

	
	/**
	 * With free scrolling off and no forced sequential scrolling, the scale is locked to fit and
	 * drag is disabled. Otherwise a zoomed-in scale drops the saved scale, a fit scale restores a
	 * saved small scale, and a smaller scale is rescaled to the new minimum. Landing on the
	 * minimum turns sequential scrolling off.
	 */
	private void setRScrlPlaneFitScale() {
		m_Touch.setTouchDragEnable( true );

		final int nPageScaleMIN = getRScrlPageScaleMIN();

		if ( m_face.isNoFreeScroll() && !m_fRScrlConstSeqScrl) {

	        m_Touch.setTouchDragEnable( false );
	        
	        m_nScale = m_nScaleFit;
	        m_canvas.m_nScale = m_nScale;
	    	BSLib.zoomScrtoDisp( m_rcZoomDisp, m_rcDisp, m_nScale, 0 );
			
		} else {
			final int nScaleMINOld = m_canvas.getScaleMIN();
			if (m_nScale > m_nScaleFit) {
				m_nScaleSave = 0;
			} else if (m_nScale == m_nScaleFit) {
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
		if ((m_nScale == nPageScaleMIN) && m_fRScrlSeqScrl) {
			chgRScrlSeqScrl();
		}

		m_canvas.setScaleMIN(nPageScaleMIN);
	}

	/**
	 * Scale that fits the whole plane on screen, capped at 100 and at the fit scale. Example:
	 * screen 720x1280, plane 1440x2000: 50 wide and 64 high, so 50.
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
		int ndelta = (int)((float)((m_nScaleFit-nPageScaleMIN) * (m_nScaleFit-m_nScale))
				/ (m_nScaleFit-nScaleMINOld) + 0.5);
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
     * Reads right to left. It moves left by one view width less 10 until the frame's left edge is
     * reached, then down by one view height less 10 starting again at the right edge. From the
     * bottom-left it goes to the next frame's top-right. Returns the frame number plus one, or 0
     * if there is no next frame.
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
     * Reverse of nextRScrlMoveFrameViewer: moves right, then up, and from the top-right goes to
     * the previous frame's bottom-left. Returns the frame number plus one, or 0 at frame 0.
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

	/**
	 * 条件判定付きrscrl用　判定を行う
	 */
	private void judgmentRscrlCondition ()
	{
		if (m_rscrlExtensionData != null) {
			if (m_rscrlExtensionData.isJudgmentCondition ())
			{
				PointerInt nEventcodeId = new PointerInt(m_nEventcodeId);
				PointerInt	nEventcodeParam = new PointerInt(m_nEventcodeParam);
				if (m_rscrlExtensionData.judgmentCondition (nEventcodeId, nEventcodeParam, m_pbPage, m_nEventHead))
				{
					m_nEventcodeId = nEventcodeId.get();
					m_nEventcodeParam = nEventcodeParam.get();
				}
			}
		}
	}
	
	/**
	 * シーケンシャルスクロール定数ﾌﾗｸﾞの設定
	 */
	private void setRScrlConstSeqScrl() {
		if (m_fRScrlSeqScrl == false) {
			if (m_fRScrlConstSeqScrl) {
				if (setupRScrlSeqScrl()) {
					m_fRScrlSeqScrl = true;
				}
			}
		} else {
			if (m_face.isNoFreeScroll()) {
				if (setupRScrlSeqScrl()) {
					m_fRScrlSeqScrl = false;
					if (m_fRScrlConstSeqScrl) {
						m_fRScrlSeqScrl = true;
					}
				}
			}
		}
	}

	/**
	 * 効果音完了時自動処理のセット
	 */
	private void setupRScrlSndEndAutoStep() {
		// Armed only when not suspended, not in sequential mode, the last event was a sound (5 or
		// 13) and bit 0 of the current frame's flags is set.
		m_fRScrlSndEndAutoStep = false;
		if ( m_canvas.isSuspending()==false ) {					/* SUSPEND CHECK */
			if (m_fRScrlSeqScrl == false) {
				if ((m_nEventNo == 5) || (m_nEventNo == 13)) {
					if ((getRScrlFrameFlg(m_nFrameNo[m_nRScrlBank])&1) != 0) {
						m_fRScrlSndEndAutoStep = true;
					}
				}
			}
		}
	}
	
	/**
	 * 効果音完了時自動処理実行
	 * @return true:自動遷移を実行した
	 */
	private boolean rscrlSndEndAutoStep() {
		boolean ret = false;
		// Fires once the player has stopped looping or been released and no player remains. It
		// then scrolls to the next frame or loads the next page.
		if ((m_fRScrlSndEndAutoStep) 
				&& (m_fRScrlSeqScrl == false) 
				&& ((m_media.getPlayloop() <= 0) 
						|| m_media.isReleasePlayer())
				&& m_media.isPlayerNull()) {			/* 未設定の時は定常と判断 */
			m_fRScrlSndEndAutoStep = false;
			if (setupRScrlScroll(0)) {
				setScroll(true);
				m_fScrollBack = false;
			}
			else {
				nextRScrlPage();
			}
			ret = true;
		}
		return ret;
	}
	

	/**
	 * 時間経過自動処理のセット
	 */
	private void setupRScrlWaitTimeAutoStep(boolean fExtend) {
		// The wait byte counts in 100 ms units, e.g. 15 gives 1500 ms. Passing true, as on
		// backward moves, leaves it off.
		m_nRScrlWaitTimeAutoStep = 0;
		
		if (fExtend)				/* 引き伸ばし非対象  */
		{
			return;
		}
		if (m_fRScrlSeqScrl == false) {
			int w = getRScrlFrameWaitTime(m_nFrameNo[m_nRScrlBank]);
			if (w != 0) {
				m_nRScrlWaitTimeAutoStep = w*100;
			}
		}
	}

	/**
	 * リモートスクロールポーリング内での時間経過処理（50ミリ秒毎の呼び出し想定）
	 * @return true:自動遷移を実行した
	 */
	private boolean rscrlWaitTimeAutoStep() {
		// Each call takes 50 off the remainder; procRScrlview sleeps 40 ms between passes.
		// Example: 1500 fires on the 30th call.
		boolean ret = false;
		// 時系列スクロール中は時間経過待ちを解除する
		if (m_fRScrlSeqScrl) {
			m_nRScrlWaitTimeAutoStep = 0;
		}
		if (m_nRScrlWaitTimeAutoStep != 0) {
			m_nRScrlWaitTimeAutoStep = m_nRScrlWaitTimeAutoStep - 50;
			if (m_nRScrlWaitTimeAutoStep <= 0) {
				m_nRScrlWaitTimeAutoStep = 0;
				if (setupRScrlScroll(0)) {
					ret = true;
					setScroll(true);
					m_fScrollBack = false;
				} else {
					ret = true;
					nextRScrlPage();
				}    
			}
		}
		return ret;
	}
	
	/**
	 * レールレンダリング ORDER設定
	 */
	private void initRScrlRenderPri() {
		for (int i=0; i<m_nPlaneCnt; i++) {
			m_bRenderPri[i] = (byte)i;
		}
	}
	
	/**
	 *  レールレンダリング FLG設定
	 */
	protected void initRScrlRenderFlg() {
		for (int i=0; i<m_nPlaneCnt; i++) {
			m_bRenderFlg[i] = 1;
			if ((m_nPlaneAtr[i]&1)!=0) {
				m_bRenderFlg[i] = 0;
			}
		}
	}
	
	/**
	 * リモートスクロール用のビットマップ描画
	 * @param flag - true:表示ビットマップを再描画 false:表示ビットマップを再描画しない
	 * @return 常にtrue
	 */
	public boolean renderRScrl(boolean flag) {
		// Draws the current bank. The clamped position is drawn into the display image. If the
		// offset lay past an edge, that image is copied off, the display cleared, and the copy
		// redrawn shifted by the overshoot at display scale. Example: x = -30 at scale 100 draws
		// the page 30 px to the right. This is also how a page narrower than the view ends up
		// centred.
		int bank = m_nRScrlBank;
		int x = m_ptPageOff[bank][0];
		int y = m_ptPageOff[bank][1];

		int point[] = new int[2];
		BSLib.copyPOINT(point, m_ptPageOff[bank]);
		int rect[] = new int[4];
		BSLib.copyRECT(rect, m_rcZoomDisp); 
		int rect2[] = new int[4];
		BSLib.copyRECT(rect2, m_rcPlaneRect[0]); 
		
		boolean edgePos = rscrlGetPageEdgePos(rect2, rect, point, point);
		renderRScrlOffscr(m_BSImage.m_imgRSPage,
				m_BSImage.m_graDisp,
				m_BSImage.m_imgDisp,
				point,
				false);
		
		if (edgePos) {
			
			BSLib.copyOffscr(null,m_BSImage.m_imgDisp,null,m_BSImage.m_graOff,
					m_rcDisp,m_rcScrDisp,false);
			BSLib.fillOffscr(null,m_BSImage.m_graDisp,m_rgbPageBack,
					m_rcDisp, m_rcScrDisp,false);
			
			BSLib.setPOINT(point,0,0);
			if ((x >= 0) 
					&& (rect2[2] >= rect[2])) {
				if (x > (rect2[2] - rect[2])) {
					point[0] = (rect2[2] - rect[2]) - x;
				}
			} else {
				point[0] = -x;
			}
			if ((y >= 0) 
					&& (rect2[3] >= rect[3])) {
				if (y > (rect2[3] - rect[3])) {
					point[1] = (rect2[3] - rect[3]) - y;
				}
			} else {
				point[1] = -y;
			}
			BSLib.zoomPOINT(point, point, m_nScale, 0);
			
			BSLib.copyOffscr(null,m_BSImage.m_imgOff,point,m_BSImage.m_graDisp,
					m_rcDisp,m_rcScrDisp,false);
		}
		// flag true also copies the finished display into m_imgOff; balloons and page transitions
		// redraw from that copy.
		if (flag) {
			BSLib.copyOffscr(null,m_BSImage.m_imgDisp,null,m_BSImage.m_graOff,
					m_rcDisp,m_rcScrDisp,false);
		}
		setUpdate(true);
		return true;
	}

	// リモートスクロール描画オプション
	private boolean renderRScrlOption(int nScale) {
		// Returns true for an integral zoom without gradient support, while the page image is
		// incomplete, or during an event, scroll, drag or multi-touch. The result is passed as the
		// drawing mode of copyScaledOffscr.
		boolean ret = false;
		if (BSLib.isZoomIntegral(nScale)){
			if (BSLib.isGradia() == false) {
				ret = true;
			}
		}
		if (m_fUseRSImgcash == false) {
			ret = true;
		}
		if (m_fEvent
				|| m_canvas.isScroll()
				|| m_Touch.m_syncRScrlProc.getTouchDrag()
				|| m_Touch.isMultiTouch()) {
			ret = true;
		}
		return ret;
	}
	
	// リモートスクロール用のオフスクリーン描画
	private boolean renderRScrlOffscr(
			Image imgSrc,
			Graphics imgDst,
			Image imgWork,
			int offset[],
			boolean flag) {
		
		boolean ret = false;
		// Relative scale of display to image, e.g. 150 on an image built at 200 gives 75.
		int nScale = (int) (((float)(m_nScale * 100)) / m_nZoomImageScale);		// 現在の画像の倍率
		boolean fVerySmooth = renderRScrlOption(nScale);
		
		int rectOrgPageDisp[] = new int[4];		// ページ座標の表示範囲(drawImageされる)
		int rectScrZoomDisp[] = new int[4];		// 画像の表示範囲(drawImageされる)
		int rectScrDisp[] = new int[4];	
		int rectOrgPageImg[] = new int[4];		// ページ座標のイメージの範囲
		
		BSLib.setRECT (rectOrgPageDisp, offset[0], offset[1], 
				m_rcZoomDisp[2], m_rcZoomDisp[3]);
		BSLib.setRECT(rectOrgPageImg, 0, 0,
				m_rcPlaneRect[0][2], 
				m_rcPlaneRect[0][3]);
		
		// The view is clipped to the page in page units, then converted to screen size with
		// m_nScale and to image pixels with m_nZoomImageScale.
		if (BSLib.intersectRect (rectOrgPageDisp, 
				rectOrgPageDisp, rectOrgPageImg)) {
			
			BSLib.zoomRECT (rectScrZoomDisp, rectOrgPageDisp, 
					m_nScale, 0);
			BSLib.zoomRECT (rectOrgPageDisp, rectOrgPageDisp, 
					m_nZoomImageScale, 0);
			
			BSLib.setRECT (rectScrZoomDisp, 0, 0, 
					rectScrZoomDisp[2], 
					rectScrZoomDisp[3]);

			BSLib.setRECT(rectScrDisp, 0, 0,
					m_rcScrDisp[2],
					m_rcScrDisp[3]);
			
			if (BSLib.intersectRect(rectScrDisp, 
					rectScrDisp, rectScrZoomDisp)) {
				
				BSLib.setRECT(rectScrDisp,
						m_rcScrDisp[0],
						m_rcScrDisp[1],
						rectScrDisp[2],rectScrDisp[3]);
				
				float fScaleW = (float)nScale;
				float fScaleH = (float)nScale;

				// キャッシュからの描画時は、イメージのサイズを考慮する
				if (m_nZoomImageScale != 100) {
					BSLib.setRECT(rectOrgPageImg, 0, 0, 
							imgSrc.getWidth(),
							imgSrc.getHeight());
					
					if (BSLib.intersectRect(rectOrgPageDisp, 
							rectOrgPageDisp, 
							rectOrgPageImg) == false) {	// イメージ内の描画範囲が不正
						return false;
					}
					fScaleW = (float)((rectScrDisp[2] * 100))
						/ rectOrgPageDisp[2];
					
					fScaleH = (float)((rectScrDisp[3] * 100))
						/ rectOrgPageDisp[3];
				}

				BSLib.copyScaledOffscr(imgDst, imgWork, 
						imgSrc,
						rectScrDisp,
						rectOrgPageDisp,
						fScaleW, 
						fScaleH,
						fVerySmooth,
						flag);
				ret = true;
			}
		}	
		return ret;
	}

	/**
	 * リモートスクロール用のページのイメージを生成
	 * @return true:成功 false:失敗
	 */
	private boolean createRScrlImagePage() {
		// Decides on small-page caching, loads a matching zoom page (falling back to the base
		// page), then builds the page image. Without caching it is built at once and the base data
		// reloaded. With caching, data, plane rectangle, block size and addresses are copied
		// first, so BSRScrlImageCash and createRSImage2 can read them after the reload.
		boolean ret = false;
		m_fSmallpage = chkRScrlSmallpage();		//スモールページチェック
		m_fRScrlImageCashAble = false;		//ｽﾓｰﾙﾍﾟｰｼﾞのｲﾒｰｼﾞｷｬｯｼｭ
		
		//ズーム済みキャッシュ画像が必要な状態かチェック
		if((m_face.getClipFrameW() * m_face.getClipFrameH())		//クリップフレームサイズ > 実画面サイズ
				> (m_rcRealDisp[2] * m_rcRealDisp[3])) {
			
			if (m_fSmallpage) {
				m_fRScrlImageCashAble = true;
			}
		}

		//ロードに必要なスケール取得
		int nScaling = getRScrlScalingPageScaleIndex(m_nScale);
		int nImageScale = 100;

//-	拡大対応	--------------------------	
		if (nScaling != -1) 
		{
			nImageScale = m_rscrlExtentionPage.getZoomPageScale(nScaling);
			if (loadRScrlPageFile(m_rscrlExtentionPage.getZoomPageNo(m_nPageNo, nScaling+1), false) == false) {
				if (loadRScrlPageFile(m_nPageNo, true) == false) {
					return ret;	//ロード失敗
				}
				nScaling = -1;
				nImageScale = 100;
			}
		}
		
		//ページファイルロード
		if (m_fRScrlImageCashAble == false) 
		{	
			//イメージDISP生成
			createRSImgPage();
			if (nScaling != -1) {
				if (loadRScrlPageFile(m_nPageNo, true) == false) { 	return ret;		}
			}
		}else{
			//キャッシュ圧縮のため、キャッシュ生成後に通常ページデータをロードする場合
			m_pbZoomPage = null;
			System.gc();
			m_pbZoomPage = new byte[m_pbPage.length];
			System.arraycopy(m_pbPage, 0, m_pbZoomPage, 0, m_pbPage.length);
			BSLib.copyRECT(m_rcZoomPlaneRect, m_rcPlaneRect[0]);
			BSLib.copyRECT(m_szZoomBlock, m_szPlaneBlk[0]);
			for(int i=0; i<m_nPlaneCnt; ++i) {		//キャッシュ処理後に元ページバンクデータをロードするので退避
				m_nZoomPlaneAdr[i] = m_nPlaneAdr[i];
			}
			if (nScaling != -1) {
				if (loadRScrlPageFile(m_nPageNo, true) == false) {	return ret;	}
			}
			if(m_rscrlImgCash.createRScrlSmallpage(m_rcZoomPlaneRect)== false) {
				createRSImgPage();
				nImageScale = 100;		//キャッシュされない場合、等倍描画なのでスケールリセット
			}
		}
		m_nZoomImageScale = nImageScale;
		ret = true;

		return ret;
	}
	
	/**
	 * 
	 *　リモートスクロール面のイメージを生成する（背景)
	 * 
	 */

	protected boolean createRSImgPage() {
		// Builds the complete plane 0 image in one call. Success sets m_fUseRSImgcash, which stops
		// the block-by-block path in createRSImage2.
		if (m_BSImage.m_imgRSPage != null) {
			m_BSImage.m_imgRSPage = null;
			m_BSImage.m_graRSPage = null;
		}
		int sx =  m_rcPlaneRect[0][2];
		int sy =  m_rcPlaneRect[0][3];

		System.gc();		//ガベージコレクション呼び出し（イメージ生成するから当然だけど）
		System.gc();
		boolean ret = true;

		m_BSImage.m_imgRSPage = Image.createImage(sx, sy);
		m_BSImage.m_graRSPage =  m_BSImage.m_imgRSPage.getGraphics();
		ret = createRSImage(m_BSImage.m_graRSPage,
				m_BSImage.m_imgRSPage, 0);

		if (ret == false) {
			if (m_BSImage.m_imgRSPage != null) {
				m_BSImage.m_graRSPage = null;
			}
		} else {
			m_fUseRSImgcash = true;
		}

		return ret;
	}
	
	/**
	 * 
	　*　リモートスクロール面のイメージを生成する（fukidashi)
	 */

	protected boolean createRSImgBallon() {
		// Builds the image of the plane named by the current balloon's parameter.
		if (m_BSImage.m_imgBalloon != null) {
			m_BSImage.m_imgBalloon.recycle();
			m_BSImage.m_graBallon = null;
		}
		int ballonIndex = (int) m_bBalloonParam[m_nBalloonIndex];
		
		
		int sx = m_rcPlaneRect[ballonIndex][2];
		int sy = m_rcPlaneRect[ballonIndex][3];
		
		System.gc();
		boolean ret = true;

		m_BSImage.m_imgBalloon = Image.createImage(sx, sy);
		m_BSImage.m_graBallon = m_BSImage.m_imgBalloon.getGraphics();
		ret = createRSImage(m_BSImage.m_graBallon,
				m_BSImage.m_imgBalloon, ballonIndex);

		if (ret == false) {
			if (m_BSImage.m_imgBalloon != null) {
				m_BSImage.m_imgBalloon.recycle();
				m_BSImage.m_graBallon = null;

			}
		} 

		return ret;
	}
	
	/**
	 *  プレーンの全ブロックを描画先に描画する
	 * @param graImg	-  描画先グラフィックス
	 * @param imgDst  	-  作業用イメージ
	 * @param no		-  プレーン番号
	 * @return  true:成功 false:失敗
	 */
	private boolean createRSImage(Graphics graImg, Image imgDst,int no) {
		// Each block is stored as encoded image bytes that need the shared prefix table. Prefix
		// and block are joined and decoded, and the result is drawn at its grid cell. Example:
		// plane 1000x1500 with 256 px blocks gives a 4x6 grid of 24 blocks. The option menu is
		// hidden while this runs.
		boolean ok = true;
		Image imgBlock = null;
		
		setOptionMenuVisible(false);
		try {			
			int sx = m_rcPlaneRect[no][2];
			int sy = m_rcPlaneRect[no][3];

			int rect[] = new int[4];
			BSLib.setRECT(rect, 0, 0, sx, sy);
			
			int blkX = m_szPlaneBlk[no][0];
			int blkY = m_szPlaneBlk[no][1];

			int blockX = (sx+blkX-1) / blkX;
			int blockY = (sy+blkY-1) / blkY;

			//---テーブル情報　＆　copy
			int Off;
			int Size;
			Off = getRScrlPlaneBlkimgOff(no, 0);
			Size = 0;
			if (Off != 0){
				Size = getRScrlPlaneBlkimgOff(no, 1) - Off;
			}

			int bkno = 0;
			int point[] = new int[2];
			int size[] = new int[4];
			
			for (int y=0; y<blockY; y++) {
				for (int x=0; x<blockX; x++) {
					int bo = getRScrlPlaneBlkimgOff(no, bkno+1);
					int bs = getRScrlPlaneBlkimgOff(no, bkno+2) - bo;

					try {
						System.gc();
						byte[] dat = new byte[Size + bs];
						if (Size > 0){
							System.arraycopy(m_pbPage, Off, dat, 0, Size);
						}
						System.arraycopy(m_pbPage, bo, dat, Size, bs);
						imgBlock = Image.createImage(dat, 0, dat.length);
						BSLib.setPOINT(point, blkX*x, blkY*y);
						BSLib.setRECT(size, 0, 0, imgBlock.getWidth(), 
								imgBlock.getHeight());
						
						BSLib.copyOffscr (null, imgBlock, 
								point, graImg, size, rect, false);
					} catch (Exception e) {
						if (imgDst != null) {
							imgDst.recycle();
						}
						if (imgBlock != null) {
							imgBlock.recycle();
						}
						return false;
					} 
					
					if (imgBlock != null) {
						imgBlock.recycle();
						imgBlock = null;
					}
					bkno++;
				}
			}
			System.gc();
		} catch (Exception e) {
			ok = false;
		} 
			
		if (!ok) {
			if (imgDst != null) {
				imgDst.recycle();
			}
			if (imgBlock != null) {
				imgBlock.recycle();
			}
		}

		setOptionMenuVisible(true);
		return ok;
	}
	
    /**
     * リモートスクロール中の描画アニメ対応（描画中のページデータを使用）
     * @param fPaint - REAL PAINT  false:表示ビットマップを再描画しない。つまりすぐに再描画しない
     * @return  true:成功 false:失敗
     */

	protected boolean createRSImage2 (boolean fPaint)
	{
		return createRSImage2 (m_pbZoomPage, m_rcZoomPlaneRect, m_szZoomBlock, fPaint);

	}
    /**
     * リモートスクロール中の描画アニメ対応
     * @param pBlock - プレーンデータのポインタ
     * @param rcPlane - プレーンの座標、サイズ
     * @param ptBlkSize - プレーン中のブロックサイズ
     * @param fPaint - REAL PAINT
     * @return  true:成功 false:失敗
     */

	protected boolean createRSImage2(byte[] pBlock, int rcPlane[], int ptBlkSize[], boolean fPaint) {

		// Decodes one block per call as a three-step state machine: 0 finds the byte range, 1
		// decodes it, 2 draws it and moves on. The image is marked complete after the last block.
		// Any failure parks the machine at step 99.
		boolean ret = true;

		if (m_fUseRSImgcash) {
			return ret;
		}

		switch (m_nPlaneRenderStep) {
		case 99:
			ret = false;
			break;

		case 0:
			// 共通tableとブロックイメージデータの取得
			try {
				int w = ptBlkSize[0];
				int h = ptBlkSize[1];
				m_nBlockW = (rcPlane[2] + w - 1) / w;
				m_nBlockH = (rcPlane[3] + h - 1) / h;

				// 共通table
				m_nTblOff = getRScrlPlaneBlkimgOff(pBlock, 0, 0);
				m_nTblSize = 0;
				if (m_nTblOff != 0) {
					m_nTblSize = getRScrlPlaneBlkimgOff(pBlock, 0, 1) - m_nTblOff;
				}
				// Blocks are numbered row by row: column + row * grid width.
				int n = m_nPlaneRenderCount[0] + (m_nPlaneRenderCount[1] * m_nBlockW);
				// ブロックイメージ
				m_nBlkOff = getRScrlPlaneBlkimgOff(pBlock, 0, n + 1);
				m_nBlkSize = getRScrlPlaneBlkimgOff(pBlock, 0, n + 2) - m_nBlkOff;
				BSLib.setPOINT(m_nPlaneRenderOff, w * m_nPlaneRenderCount[0],
						h * m_nPlaneRenderCount[1]);

				++m_nPlaneRenderStep;
				ret = false;
			} catch (Exception e) {
				m_fUseRSImgcash = false;
				m_nPlaneRenderStep = 99;
				ret = false;
			}
			break;

		case 1:

			// 全データを作ってブロックイメージを生成
			try {
				System.gc();

				byte[] dat = new byte[m_nTblSize + m_nBlkSize];
				if (m_nTblSize > 0) { // 共通テーブルにデータが有る場合
					System.arraycopy(pBlock, m_nTblOff, dat, 0, m_nTblSize);
				}
				System.arraycopy(pBlock, m_nBlkOff, dat, m_nTblSize, m_nBlkSize);

				m_BSImage.m_imgCash = Image.createImage(dat, 0, dat.length);
				++m_nPlaneRenderStep;
				ret = false;
			} catch (Exception e) {
				m_fUseRSImgcash = false;
				if (m_BSImage.m_imgCash != null) {
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}
				m_nPlaneRenderStep = 99;
				ret = false;
			}
			break;

		case 2:

			try {
				// 各ブロック描画
				int a[] = new int[4];
				BSLib.setRECT(a, 0, 0, m_BSImage.m_imgCash.getWidth(),
						m_BSImage.m_imgCash.getHeight());
				BSLib.copyOffscr(null, m_BSImage.m_imgCash,
						m_nPlaneRenderOff, m_BSImage.m_graRSPage,
						a, rcPlane, false);

				if (m_BSImage.m_imgCash != null) {
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}

				// レンダリングカウントアップ
				if ((m_nPlaneRenderCount[0] + 1) < m_nBlockW) {
					++m_nPlaneRenderCount[0];
				} else {
					m_nPlaneRenderCount[0] = 0;
					++m_nPlaneRenderCount[1];
				}

				paintRSImageable(fPaint);
				if (m_nPlaneRenderCount[1] >= m_nBlockH) {
					// 全ブロックの描画が終わった時に、この処理を実行
				        m_fUseRSImgcash = true;
				        paintRSImageable(fPaint);
				}

				m_nPlaneRenderStep = 0;

				m_nBlkOff = 0;
				m_nBlkSize = 0;
				System.gc();
				ret = true;
			} catch (Exception e) {
				m_fUseRSImgcash = false;
				if (m_BSImage.m_imgCash != null) {
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}
				m_nPlaneRenderStep = 99;
				ret = false;
			}

			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}
    
    
    /**
     * Redraws the display from the page; false leaves the repaint flag off so this pass shows
     * nothing.
     */
    private void paintRSImageable(boolean is_draw_image)
    {
        clearImageDisp();
        renderRScrl(true);
        if ( is_draw_image )
        {

            setUpdate(true);

            repaint();
        }
        else
        {
            setUpdate(false);
        }
    }

    /**
     * Needs a valid other bank; returns false otherwise. The duration is the distance / 4 / 48
     * ticks, clamped to 4..64; e.g. 1000 px gives 5. Mode 0 uses the current frame's scroll byte
     * and mode 1 the other bank's. Mode 2 keeps the distance time and mode 3 uses 1, i.e. 2 ticks.
     * A nonzero byte gives byte * 100 / 48, e.g. 12 gives 25.
     */
    private boolean setupRScrlScroll(int mode)
    {
        boolean rc = false;

        setScroll(false);

        int now = m_nRScrlBank;
        int next = m_nRScrlBank ^ 1;

        if ( m_fEnableOffscr[next] == true )
        {
            setupRScrlScrollPage();

            int distance = BSLib.pointLength(m_ptScrlBeginDisp, m_ptScrlEndDisp);
            
            m_nScrlCount = 1;
            //  スクロール速度を決定する
            m_nScrlTime = (distance >> 2) / 48;
            //  スクロール速度は最短でも4フレーム
            if ( m_nScrlTime < 4 )
                m_nScrlTime = 4;
            //  64フレームまで
            if ( m_nScrlTime > 64 )
                m_nScrlTime = 64;

            //  mode:2 の場合は距離から求めた時間をそのまま使う
            if ( mode != 2 )
            {
                int comic_scrl_frame;
                if ( mode == 0 )
                {
                    //  現在開いてるページのコマのスクロール時間を使う
                    comic_scrl_frame = getRScrlFrameScrlTime(m_nFrameNo[now]);
                }
                else if ( mode == 1 )
                {
                    //  次のページのコマのスクロール時間を使う
                    comic_scrl_frame = getRScrlFrameScrlTime(m_nFrameNo[next]);
                }
                else
                {
                    if ( m_nScrlTime == 0 )
                        return rc;
                    comic_scrl_frame = 1;
                }

                if ( comic_scrl_frame != 0 )
                {
                    m_nScrlTime = comic_scrl_frame * 100 / 48;
                }
            }

            rc = true;
        }

        return rc;
    }
    
    /**
     * Both ends are converted with the current bank's display offset, so the animation runs in one
     * coordinate frame.
     */
    public void setupRScrlScrollPage()
    {
        int now     = m_nRScrlBank;
        int next    = m_nRScrlBank ^ 1;
        
        //  スクロールする位置を決める
        BSLib.copyPOINT(m_ptScrlBegin,      m_ptPageOff[now]);
        BSLib.copyPOINT(m_ptScrlEnd,        m_ptPageOff[next]);

        posPageToDisp(m_ptScrlBegin,        m_ptScrlBeginDisp, now);
        posPageToDisp(m_ptScrlEnd,          m_ptScrlEndDisp, now);
        BSLib.copyPOINT(m_ptScrlDisp,       m_ptScrlBeginDisp);
    }
    
    /**
     * Returns true while a scroll is active. Each call moves linearly, begin + (end - begin) *
     * count / time; e.g. 0 to 300 over 5 gives 60, 120 and so on. A forward key, or 101 while
     * scrolling back, jumps to the end. The last call flips banks and runs the arrival steps.
     */
    protected boolean scrollRScrl()
    {
        boolean rc = false;
        if ( m_canvas.isScroll() == true )
        {
        	m_canvas.closeOptionMenu();

            int[]   pt = new int[2];
            int now = m_nRScrlBank;

            //  ロードスレッドはスクロール中停止させる
            m_dl.setDLThreadWaitFlag(true);

            //  残りカウントがあるときは駒送りを行う
            if ( m_nScrlCount <= m_nScrlTime )
            {
                int code = m_canvas.getKeyCode();
    
                //  割り込み処理
                if ( m_nScrlCount > m_nScrlTime 
                    || ( ( m_fScrollBack == false  
                        && ( code == 102 
                            || code == 105) )
                        || ( m_fScrollBack == true
                            && code == 101) ) )
                {
                    //  カウントを進めてスクロールを途中キャンセルする
                    m_nScrlCount = m_nScrlTime;
                }
                
                //  スクロールオーバーを補正(基本的には無いが)
                if ( m_nScrlCount > m_nScrlTime )
                    m_nScrlCount = m_nScrlTime;

                //  Timeが"0"だと0除算になるため回避する
                if(m_nScrlTime == 0) m_nScrlTime = 1;
                
                //  前の描画が残らないようにクリアする
                BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);

                pt[0] = (m_ptScrlEnd[0] - m_ptScrlBegin[0]) * m_nScrlCount / m_nScrlTime + m_ptScrlBegin[0];
                pt[1] = (m_ptScrlEnd[1] - m_ptScrlBegin[1]) * m_nScrlCount / m_nScrlTime + m_ptScrlBegin[1];

                //  スクロール位置を設定する
                setPageOffset(pt, now);

                //  描画
                renderRScrl(false);
    
                //  スクロール位置をインクリメントする
                m_nScrlCount++;
            }
            //  カウントを越えたためスクロールを終了し、描画を行う
            else
            {  
               	setScroll(false);
                
                //  ロードスレッドを復帰させる。
                m_dl.setDLThreadWaitFlag(false);
                
                BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);

                //  スクロール後のページをカレント番号へ繰りこみ、カレントの描画を行う             
				flipRScrlOffscr();
				renderRScrl(true);

	        	setUpdate(true);

                repaint();

                //  次に進むコマを決めて先読みさせる               
            	nextRScrlFrame();
            	//  終了フラグをクリアする
                ((BSCanvas)m_canvas).m_parent.setIsContentFinished(false);
                //  しおりを保存する
                saveBookmark(0, false);

                //  スクロール後のインサイドイベント処理
                setupRScrlInsideEvent();
                
            	//  コマ遷移が終わったのでサウンド終了時の自動送りを設定する
            	setupRScrlSndEndAutoStep();
            	//  コマ遷移が終わったので時間指定自動送りを設定する
            	setupRScrlWaitTimeAutoStep(m_fScrollBack);
            }

            //  入力イベントをクリアする
            resetKeyCode();

            setUpdate(true);

            rc = true;
        }

        return rc;
    }

    /**
     * Touch drag rendering. Skipped during rotation so the images are not redrawn while they are
     * being rebuilt.
     */
    public void dragScrollRScrlRender(int[] pt, int frameNo, boolean imgflip)
    {
        //  ローテーション中は画像書き換えを行わない
        if ( ! m_canvas.isRotationExec() ) 
        {
        	int[]   offpt  = new int[2];
        
        	BSLib.copyPOINT(offpt, pt);
            //  塗りつぶし
        	BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);

        	setPageOffset(offpt, frameNo);
            renderRScrl(imgflip);

        	repaint();
        }
    }

    public void dragScrollRScrlRenderEnd(int[] offpt, int frameNo)
    {
        dragScrollRScrlRender(offpt, frameNo, true);

        //  表示中のコマ番号を更新する
        if ( m_pbPage != null )
        {
            // After a drag, the current frame becomes the nearest frame by position.
            m_nFrameNo[m_nRScrlBank] = getPeriStepRScrlSeqScrl();
        }
    }

    /**
     * Prepares the other bank for the next step. Below the fit scale the most visible frame
     * decides, otherwise the in-frame stepping does. A page with a single frame or no next step
     * leaves the other bank invalid.
     */
    protected void nextRScrlFrame()
    {
        int comicFrame;
        int[] point = new int[2];
        int now = m_nRScrlBank;
        int next = m_nRScrlBank ^ 1;

        if ( m_nScaleFit > m_nScale )
            comicFrame = nextRScrlAreaFrameViewer(point);
        else
        {
            comicFrame = nextRScrlMoveFrameViewer(point, now);
        }

        //  次ページにコマがあるときのみ先読みを行う
        if ( comicFrame != 0 )
        {
            nextRScrlFrame2(point,comicFrame - 1);
            
            if(m_nFrameMax == 1)
                m_fEnableOffscr[next] = false;
        }
        else
        {
            //  オフスクリーンを使用不可能とする
            m_fEnableOffscr[next] = false;
        }
    }
    
    /**
     * comicFrame -1 keeps the other bank's frame number, as used for free sequential moves.
     */
    private void nextRScrlFrame2(int[] pt, int comicFrame)
    {
        int     next    = m_nRScrlBank ^ 1;

        setPageOffset(pt, next);

        //  コマ番号があれば代入する
        if ( comicFrame != -1 )
            m_nFrameNo[next] = comicFrame;

        //  オフスクリーンを使用可能にする
        m_fEnableOffscr[next] = true;
    }
    
    /**
     * Backward counterpart of nextRScrlFrame; it always overwrites the other bank.
     */
    private void prevRScrlFrame()
    {
        int     point;
        int[]   pt = new int[2];
        int now = m_nRScrlBank;
        int next = m_nRScrlBank ^ 1;

        if ( m_nScaleFit > m_nScale )
        {
            point = prevRScrlAreaFrameViewer(pt);
        }
        else
        {
            point = prevRScrlMoveFrameViewer(pt, now);
        }

        //  前ページにコマがあるときのみ先読みを行う
        if ( point != 0 )
        {
            point -= 1;

            setPageOffset(pt, next);

            m_nFrameNo[next] = point;

            //  オフスクリーンを使用可能にする
            m_fEnableOffscr[next] = true;
        }
        else
        {
            //  オフスクリーンを使用不可能とする
            m_fEnableOffscr[next] = false;
        }
    }
    
    /**
     * Resets all event state, decodes the parameter by type and arms the event. Returns m_fEvent.
     * Sound types play or stop at once and return false, but they still arm m_fEventReady.
     */
    private boolean setupRScrlevent(int no, int param)
    {

        m_fEvent = false;

        //  変数をリセットする
        m_nEventNo = 0;
        m_nEventParam = 0;
        m_nEventCount = 0;
        m_nEventCount2 = 0;
        m_nEventTime = 0;
        m_nEventVibration = 0;
        m_fEventTimerFirst = false;
        m_nEventBkltSpeed = 0;
        m_nEventBkltCount = 0;
        m_fEventBkltWithVib = false;
        m_fEventDispDisenable = false;

        if ( no != 0 )
        {
            m_nEventNo = no;

            switch( m_nEventNo )
            {
            case    1:  //  EVENTTYPE_FLASHSLOW:
                m_nEventTime = 500;
                m_fEvent = true;
                break;
    
            case    2:  //  EVENTTYPE_FLASHBLACK:
                m_nEventTime = 1000;
                m_fEvent = true;
                break;
    
            case    3:  //  EVENTTYPE_FLASHRAPID:
                m_nEventTime = 100;
                m_fEvent = true;
                break;
    
            case    4:  //  EVENTTYPE_FLASHBW:
                m_nEventTime = 300;
                m_fEvent = true;
                break;
    
            case    5:  //EVENTTYPE_SOUNDOLD:
                //  この場合表現がないので、テンポラリに読み込む
                rscrlSoundEvent(param, 0);
                break;
    
            case    7:  //  EVENTTYPE_JUMPURL:
                m_nEventParam = param - 1;  //  エントリ番号は+1したので戻す
                m_fEvent = true;
                break;
    
            case    8:  //  EVENTTYPE_FLASHSLOW2:
            case    10: //EVENTTYPE_FLASHRAPID2:
            case    11: //EVENTTYPE_FLASHBW2:
                m_nEventTime = param * 100;
                m_fEvent = true;
                break;
    
            case    9:  //  EVENTTYPE_BACKLIGHT:
                // Backlight parameter: bit 0 is vibration, bits 1-2 the speed, high nibble plus
                // one the cycle count. Example 0x35: vibration on, speed 2, 4 cycles.
                m_fEventBkltWithVib = BSLib.int2bool((param & 1) >> 0);
                m_nEventBkltSpeed = (param & 6) >> 1;
                m_nEventBkltCount = ((param & 0xF0) >> 4) + 1;
                m_fEvent = true;
                break;
    
            case    14:  //  EVENTTYPE_EXPANDFRAME:
            case    15:  //  EVENTTYPE_RECORDVALUE:
                m_nEventParam = param;  //  エントリ番号はそのまま
                m_fEvent = true;
                break;
                
            case    12:  //  EVENTTYPE_FRAMEJUMP:    ページジャンプ
                m_nEventParam = param;  //  ページ番号をそのまま受け取る
                m_fEvent = true;
                break;
    
            case    13:  //  SNDPLAY (サウンド再生)
                rscrlSoundEvent(param & 0xff, (param >> 8) & 0xff);
                break;

            case    17:  //  EVENTTYPE_PHONETO:
                m_nEventParam = param - 1;  //  エントリ番号は+1したので戻す
                m_fEvent = true;
                break;
                
            case    18:  //  EVENTTYPE_MAILTO:
                m_nEventParam = param - 1;  //  エントリ番号は+1したので戻す
                m_fEvent = true;
                break;
            }


            // Drops backlight without vibration when the backlight is unavailable, and type 11
            // when vibration is unavailable, so neither arms.
            switch( m_nEventNo )
            {
            case    9:  //  EVENTTYPE_BACKLIGHT:
                if ( m_fEventBkltWithVib == false )
                {
                    if ( ! m_media.isBacklightEnable() )
                        m_nEventNo = 0;
                }
                break;
            case    11: //  EVENTTYPE_FLASHBW2:
                if ( ! m_media.isVibrationEnable() )
                    m_nEventNo = 0;
                break;
            }
            
            if ( m_nEventNo != 0 )
            {
                m_fEventReady = true;
                m_fEventTimerFirst = true;
            }
        }

        return m_fEvent;
    }

    /**
     * Runs the armed event only when no sequential-scroll message is pending; the pending key is
     * dropped first.
     */
    private void readyRScrlevent()
    {
        if ( ! m_fRScrlSecScrlEndMes && ! m_fRScrlSecScrlBeginMes )
        {
            if ( m_fEventReady == true  )
            {
                m_fEventReady = false;
               
                resetKeyCode();
                
                procRScrlevent();

                setUpdate(true);
            }
        }
    }

    /**
     * Runs proc level 5 until m_fEvent clears. Flash and backlight types tick each pass; the other
     * types finish in one pass.
     */
    private void procRScrlevent()
    {
        //  プロシージャ進行
        m_canvas.pushProc(5);
        
        setUpdate(true);

        repaint();

        try
        {
            setProcLoop(getProcSP()-1,true);
            
            while ( isProcLoop(getProcSP()-1) )
            {
                //  pauseかどうかをチェックする
                if ( m_canvas.isSuspending() )
                {
                    m_canvas.waitRun();
                    continue;
                }

                //  画面回転アニメーションや描画待ちのときは処理に入らないようにする
                else if ( onRScrlRotaiton() || isUpdate() )
                {

                }

                else
                {
                    
                    //  イベント処理
                    switch( m_nEventNo )
                    {
                    case    1:  //  EVENTTYPE_FLASHSLOW:
                    case    2:  //  EVENTTYPE_FLASHBLACK:
                    case    3:  //  EVENTTYPE_FLASHRAPID:
                    case    4:  //  EVENTTYPE_FLASHBW:
                    case    8:  //  EVENTTYPE_FLASHSLOW2:
                    case    10: //EVENTTYPE_FLASHRAPID2:
                    case    11: //EVENTTYPE_FLASHBW2:
                        setOptionMenuVisible(false);
                        rscrlVibrationEvent();
                        break;
                    
                    case    5:  //  EVENTTYPE_SOUNDOLD:
                        //  テンポラリに読み込んだサウンドを鳴らす
                        rscrlSoundEvent(m_nEventParam, 1);
                
                        m_fEvent = false;
                        break;
                    
                    case    7:  //  EVENTTYPE_JUMPURL:
                        rscrlUrlEvent(m_nEventParam);
                        m_fEvent = false;
                        break;
                        
                    case    9:  //  EVENTTYPE_BACKLIGHT:
                        setOptionMenuVisible(false);
                        rscrlBacklightEvent();
                        break;
                    
                    case    12:  //  EVENTTYPE_FRAMEJUMP:    ページ移動
                        m_fEvent = false;
                        rscrlPagejump(m_nEventParam, 0, null);
                        break;
                        
                    case    14:  //  EVENTTYPE_EXPANDFRAME:  ページ展開
                        m_fEvent = false;
                        rscrlExpandPage(m_nEventParam);
                        break;

                    case    15:  //  EVENTTYPE_RECORDVALUE:
                        if( m_rscrlExtensionData != null ){
                            m_rscrlExtensionData.updateConditionFlag( m_nEventParam , m_pbPage , m_nEventHead);
                        }
                
                        m_fEvent = false;
                        break;
                    
                    case    17:  //  EVENTTYPE_PHONETO:
                        rscrlPhoneToEvent(m_nEventParam);
                        m_fEvent = false;
                        break;
                    
                    case    18:  //  EVENTTYPE_MAILTO:
                        rscrlMailToEvent(m_nEventParam);
                        m_fEvent = false;
                        break;
                    }
                    
                    if ( m_fEvent == false )
                        setProcLoop(getProcSP()-1,false);
    
    
                    if ( isProcLoop(getProcSP()-1) == false )
                    {
                        setUpdate(false);
                        break;
                    }
                    
                    if ( isUpdate() )
                    {
                        repaint();
                    }

                    
                }

                Thread.sleep( 40 );
            }
        }
        catch (InterruptedException e)
        {
        }
        
        setOptionMenuVisible(true);
        m_canvas.popProc();
    }
    
    /**
     * Draws only while an effect runs or after a jump or expand event. Shaking offsets the image
     * vertically, or horizontally in wide mode, by twice m_nEventVibration. The dark backlight
     * phase shows the back image, or grey if none exists.
     */
    public void paintRScrlevent(Graphics graphics, int rotate)
    {
        if ( m_fEvent == true || m_nEventNo == 12 || m_nEventNo == 14 )
        {
            //  転送: m_imgDispからグラフィックスに対して転送を行う
            if ( m_face.isWideMode() )
                graphics.drawCanvasTurn(180f, m_rcRealDisp[2]/2, m_rcRealDisp[3]/2);

            switch( m_nEventNo )
            {
            default:
                BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, graphics, m_rcDisp, m_rcScrDisp, true);
                break;
                    
            case    1:  //  EVENTTYPE_FLASHSLOW:
            case    2:  //  EVENTTYPE_FLASHBLACK:
            case    3:  //  EVENTTYPE_FLASHRAPID:
            case    4:  //  EVENTTYPE_FLASHBW:
            case    8:  //  EVENTTYPE_FLASHSLOW2:
            case    10: //EVENTTYPE_FLASHRAPID2:
            case    11: //EVENTTYPE_FLASHBW2:         
            case    9:  //  EVENTTYPE_BACKLIGHT:
                {
                    int[] pt = new int[2];
                    
                    if ( m_face.isWideMode() )
                    {
                        BSLib.setPOINT(pt, m_nEventVibration * 2,0   );
                    }
                    else
                    {
                        BSLib.setPOINT(pt, 0,    m_nEventVibration * 2 );
                    }

                    if ( m_fEventDispDisenable == false )
                        BSLib.copyOffscr(null, m_BSImage.m_imgDisp, pt, graphics, m_rcDisp, m_rcScrDisp, true);
                    else
                    {
                        if ( m_BSImage.m_graBf != null )
                            BSLib.copyOffscr(null, m_BSImage.m_imgBf, pt, graphics, m_rcDisp, m_rcScrDisp, true);
                        else
                            BSLib.fillOffscr(null, graphics, 0x808080, m_rcDisp, m_rcScrDisp, true);
                    }
                }
                break;
            }
            
        	//  戻す
        	if ( m_face.isWideMode() )
        		graphics.drawCanvasRestore();
        }
    }

    private boolean getRScrlMaterial(int no)
    {
        return getScrlMatrial(no);
    }
    
    private void rscrlVibrationEvent()
    {
    	scrlVibrationEvent();
    }

    private void rscrlUrlEvent(int no)
    {
    	scrlUrlJump(no);
    }
        
    /**
     * The material bytes become a String with the platform default charset.
     */
    private void rscrlPhoneToEvent(int no)
    {
    	if(getScrlMatrial(no)){             
            String matstr = null;
            try{
            	matstr = new String(m_pbMaterialbuf, 0, m_nMaterialSize);
            }catch(Exception e){}
            if(matstr != null ){
            	m_menu.phoneTo(matstr);
            }
            m_pbMaterialbuf = null;
    	}
    }

    private void rscrlMailToEvent(int no)
    {
    	if(getScrlMatrial(no)){             
            String matstr = null;
            try{
            	matstr = new String(m_pbMaterialbuf, 0, m_nMaterialSize);
            }catch(Exception e){}
            if(matstr != null ){
            	m_menu.mailTo(matstr);
            }
            m_pbMaterialbuf = null;
        }
    }
    
    private void rscrlBacklightEvent()
    {
    	scrlBacklightEvent();
    }
    
    /**
     * no is a 1-based material index. Flag bit 0x10 selects volume 255, otherwise volume is the
     * low nibble plus one (e.g. 0x03 gives 4). no 0 with flag bit 0x80 stops sound.
     */
    private void rscrlSoundEvent(int no, int flag)
    {
        int volume;
        
        if ( no != 0 )
        {    
        	if(getRScrlMaterial(no-1))
        	{
                if ( (flag & 0x10) !=  0 )
                {   
                    volume = 0xFF;
                }
                else
                {   
                    volume = (flag & 0x0f) + 1;
                }
                
                BSObfuscate.fileDecryption( m_face, m_pbMaterialbuf, 0, 0, 4 );
                
                if ( m_media.setupSound(m_pbMaterialbuf,volume,false) )
                {
                    if(m_media.isSoundEnable()) 
                        m_media.startSound();
                }
                m_pbMaterialbuf = null;
        	}
        }
        else
        {
            if ( ( flag & 0x80) !=  0 )
            {
                m_media.stopSound();
            }
        }

    }        

    /**
     * Only outside sequential mode. Scans inside events from last to first and skips those already
     * fired. An event fires when at least half its area is visible, or when its dependent frame is
     * showing; a frame match stops the scan. Example: 20000 area with 15000 visible fires.
     */
    private boolean setupRScrlInsideEvent()
    {
        boolean     rc = false;

        //  連続スクロール中はインサイドイベントは発生させない
        if( m_fRScrlSeqScrl )
            return rc;
        
        int found = 0, count, i;

        count = getScrlInsideEventCount();

        //  いずれかのインサイドイベントがある場合のみ処理を行う
        if ( count != 0 )
        {
            int[]    rc_disp = new int[4];
            int[]    rc_inside_event = new int[4];
            int[]    rc_event = new int[4];
            
            BSLib.setRECT(rc_disp, 0, 0, m_rcZoomDisp[2], m_rcZoomDisp[3]);

            //  実行すべきイベントリセットする
            m_nEventcodeId          = 0;
            m_nEventcodeParam       = 0;
            m_nEventcodeDependFrame = 0;

            //  登録されているインサイドイベント数ぶん検索して表示領域と重なっているか確認を行う
            count--;

            for ( i = count; i >= 0; i-- )
            {
                //  すでに実行している場合は処理を行わない
                if ( BSLib.getBit(m_bInsideFlg, 0, i ) )
                    continue;
                
                getScrlInsideEventRect(i, rc_inside_event);
                
                //  ページ座標上の位置を実際に表示される位置に変換する
                rectPageToDisp(rc_inside_event, rc_inside_event, m_nRScrlBank);
                //  表示領域とインサイドイベント領域を比較する
                if ( BSLib.intersectRect(rc_event, rc_disp, rc_inside_event) )
                {
                    int         area1, area2;

                    area1   = rc_inside_event[2] * rc_inside_event[3];
                    area2   = rc_event[2] * rc_event[3];

                    //  イベントコードと依存フレームを採取する
                    getScrlInsideEventCode(i);
                    
                    //  フレーム依存無し
                    //  領域の半分以上が表示されていれば表示中とみなし、イベントを実行する
                    if ( m_nEventcodeDependFrame == 0 )
                    {
                        if ( area2 >= area1 / 2 )
                        {
                            found = 1;
                        }
                        else
                        {
                            found = 0;
                        }
                    }
                    //  フレーム依存あり
                    //  表示中のコマとインサイドイベントが示す依存フレームが一致しているかチェックする
                    else if ( m_nFrameNo[m_nRScrlBank] == m_nEventcodeDependFrame - 1 )
                    {
                        found = 1;
                    }
                    //  フレーム依存があり、一致してない場合はイベントを実行しない
                    else
                    {
                        found = 0;
                    }

                    if ( found == 1 )
                    {
                        //  イベントを実行したイベントは処理済みとする
                        BSLib.setBit(m_bInsideFlg, 0, i, true);

                        //  フレーム依存のものは見つかり次第終了する
                        if ( m_nEventcodeDependFrame != 0 )
                            break;
                    }
                }
            }
            
            //  インサイドイベントに対する処理を行う
            if ( m_nEventcodeId != 0 && found != 0 )
            {
                rc = setupRScrlevent(m_nEventcodeId, m_nEventcodeParam);
            }
        }
        
        return rc;
    }
    
    /**
     * Returns true if balloons were shown. It runs proc level 6 until a key, tap, menu choice or
     * dialog closes it, then restores the render flags.
     */
    private boolean procRScrlballoon(boolean frame_jump)
    {
        boolean rc = false;

        if ( setupRScrlballoon(frame_jump) == true )
        {
            //  プロシージャを移動する
            m_canvas.pushProc(6);
            
            setUpdate(true);
            repaint();
        
            try
            {
                setProcLoop(getProcSP()-1,true);
            	m_canvas.closeOptionMenu();

                while ( isProcLoop(getProcSP()-1) )
                {
                	//  自分が実行中であることを知らせる
                	m_Touch.m_syncRScrlProc.setExecThread(true);
                	
                	//  一時停止あればここで待ち受ける
                    if ( m_canvas.isSuspending() )
                        m_canvas.waitRun();
                    
                    else if ( onRScrlRotaiton() || isUpdate() )
                    {
                        //  なにもしない
                    }
                    
                    else
                    {

                        // インサイドイベントの処理を行う
                        readyRScrlevent();

                        createRSImage2(false);

                        if ( beginRScrlSeqScrlMesbox()
                             || rscrlballoonDialogSelectedIndex() )
                        {

                        }

                        else
                        {
                             scrlClickFrameBlink();
                             keyCheckRScrlballoon();
                             optionMenuRScrlballoon();
                        }

                        if ( isProcLoop(getProcSP()-1) == false )
                        {
                            setUpdate(false);
                            break;
                        }
                        
                        //  描画
                        if ( isUpdate() )
                        {
                            repaint();
                        }
                    }
                	//  自分が終了した事を伝える
                	m_Touch.m_syncRScrlProc.setExecThread(false);

                    Thread.sleep( 40 ); 

                }
            }
            catch (InterruptedException e)
            {
            }

            exitRScrlballoon();

            m_canvas.popProc();
            
            rc = true; 
        }

        return rc;
    }

	/*==========================================================================*//**
	/	ダイアログ選択結果の処理
	/
	/	@return		boolean		true=選択あり、false=選択なし
	*///==========================================================================*/
	private boolean rscrlballoonDialogSelectedIndex(){
		// Dialogs 3, 9 and 13 close the balloons and return without clearing the stored selection,
		// so the main loop handles it next.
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
	
	/**
	 * Drawn like the page view, plus the click areas and the blinking outline, which are skipped
	 * during rotation.
	 */
	public void paintRScrlballoon(Graphics g, int touch){
		if(m_face.isWideMode()){
			g.drawCanvasTurn(180.0f, m_rcRealDisp[2]/2, m_rcRealDisp[3]/2);
		}
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, true);

		putRScrlSeqScrlIcon(g, touch);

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
		// 101 and 102 step through the list and close it at either end. 103 and 104 close it and
		// hand the key back to the main loop. 105 and 202 run a click event or step. 201 closes. A
		// finished touch page flip also closes it.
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
				if(isScrlBalloonClickEvent()){		// クリックイベント?
					ret = false;
					if(getScrlClickEventCode(m_bBalloonList[m_nBalloonIndex])){		// クリックイベントのコード取得
						ret = true;
						setupRScrlevent(m_nEventcodeId, m_nEventcodeParam);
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

			if( (m_Touch.m_fTouchNext || m_Touch.m_fTouchPrev) && isProcLoop(getProcSP() - 1)
					&& !m_Touch.isTouchStart() && m_canvas.getKeyCode() == 0 ) {
				rscrlEndBalloon();
				setProcLoop(getProcSP()-1, false);
				ret = true;
			}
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
		// Balloons need file version 3.3 or later.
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
		// Collects click events that overlap the visible rectangle (in page coordinates). A
		// current dependent frame needs any overlap; below fit scale it needs half its area. Free
		// events need half their area, or half the screen. Example: area 10000, visible 4000,
		// screen 300000 is not listed. Small-page mode takes only the first 0xff event.
		// fCheckExist returns at the first match.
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
						if(m_nEventcodeDependFrame != 0xff){
							if(m_nEventcodeDependFrame!=0 && !m_fRScrlSeqScrl){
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
							break;
						}
					}
				}
			}
		}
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
		// Plane balloons (id 0) are listed once per plane number. The entry whose event index
		// equals m_nExpandBallonNo becomes the starting balloon, so a restored expanded page
		// reopens at the balloon it came from.
		int i;
		int len;

		if( (id == 0) ) {
			len = m_nBalloonListCount;
			for(i=0;i<len;i++){
				if( (m_bBalloonAtr[i] == 0) && (m_bBalloonParam[i]==param) ) return;	// 重複防止
			}
		}
		if(m_nExpandBallonNo == listNo){
			m_nBalloonIndex = m_nBalloonListCount;
		}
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
		// True if any click event has dependent-frame byte 0xff.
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
		// Only plane balloons (attribute 0) are drawn. Planes with attribute 8 get a filled
		// background, others the last page image. Attribute 4 uses the small-page layout,
		// otherwise the plane stays at its page position. Example: plane at 500, offset 400, scale
		// 150 gives x 150.
		if(m_bBalloonAtr[m_nBalloonIndex] == 0){
			int[] r = new int[4];

			int listNo, no;
			no = m_bBalloonParam[m_nBalloonIndex];
			listNo = m_nRScrlBank;

			initRScrlRenderFlg();			//フラグ初期化
			m_bRenderFlg[no] |= 0x0001;		//描画フラグセット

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
					ct[0] = rect[0] - m_ptPageOff[m_nRScrlBank][0];
					ct[1] = rect[1] - m_ptPageOff[m_nRScrlBank][1];
					BSLib.setRECT(dst_rect, ct[0], ct[1], rect[2], rect[3]);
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
		// Restores the page before drawing the next balloon; returns false after the last one.
		boolean ret = false;
		BSLib.copyOffscr(null, m_BSImage.m_imgOff, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
		m_nBalloonIndex++;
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
		// Returns 20 to step on, 23 after a tap on a click area (making it current), or the BACK
		// key code to close. When no click area was hit, the index moves to the first plain
		// balloon after the current one, minus one, so the step lands on it.
		int n, p2;
		int[] rect = new int[4];
		int index = m_nBalloonIndex;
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
					if(index==m_nBalloonIndex && m_nBalloonIndex < p2){
						index = p2;
					}
				}
			}
		}
		if(index!=m_nBalloonIndex && index<m_nBalloonListCount){
			m_nBalloonIndex = index-1;
			return 20;
		} else {
			// In sequential mode without small pages, closing also queues key 207.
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
		// Redraws the display from m_imgOff, which renderRScrl(true) left without balloons.
		BSLib.copyOffscr(null, m_BSImage.m_imgOff, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
	}

	/*==========================================================================*//**
	/ 二次元スクロール開始名盤
	/
	/	@return		boolean		true=成功、false=失敗
	*///==========================================================================*/
	private boolean setupRScrlSeqScrl(){
	
				// Saves the current offset and frame as the target exitRScrlSeqScrl returns to; it
				// never fails.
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
		// Reads bit 0x00040000 of the header int at offset 8. A page without frames counts as
		// forced, and a read failure counts as not forced.
		boolean ret = true;

		try{
			int nData		= 0;
			nData = BSLib.getInt(m_pbPage, 8);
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
		// Returns true when the mode changed. Entering needs free scrolling and queues the begin
		// message; leaving is refused when the page forces the mode.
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

	/**
	 * Picks the frame whose clamped position is nearest the current offset by straight-line
	 * distance, or the last frame if none is readable. At the minimum scale every frame is treated
	 * as starting at 0,0.
	 */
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
			ret = m_nFrameMax - 1;
		}

		return ret;
	}

	/**
	 * Considers frames at least 70% visible in a viewport at p, e.g. 7000 of 10000 qualifies. Mode
	 * 0 returns the highest such index not below oldNo. Other modes return the first such frame,
	 * or oldNo if smaller.
	 */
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
				if((rect[2] * rect[3]) * 100 >= limit * 70){		// コマの70%以上が可視範囲に有るかどうか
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
		
	/**
	 * Targets the frame after the nearest one, unless it is the last, and stores its position as
	 * the exit target.
	 */
	public void getNextStepRScrlSeqScrl(){
		if(m_pbPage != null){
			m_nFrameNoBkup = getPeriStepRScrlSeqScrl();
			if((m_nFrameNoBkup+1) < 0 || (m_nFrameNoBkup+1)>=m_nFrameMax){
			} else {
				m_nFrameNoBkup++;
			}
			getRScrlFramePoint(m_nFrameNoBkup, m_ptPageOffBkup);
		}
	}

	/**
	 * Returns next frame plus one, or 0 when the most visible frame is the last.
	 */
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

		return (n2 + 1);
	}
	/**
	 * Steps to the frame before the lowest visible one, then picks the first visible frame from
	 * that position. Returns it plus one, or 0.
	 */
	private int prevRScrlAreaFrameViewer(int[] p2){
		int n = m_nFrameNo[m_nRScrlBank], n2;
		int[] p = new int[2];
		BSLib.copyPOINT(p, m_ptPageOff[m_nRScrlBank]);
		n = getRScrlAreaFrameNo(n, p, 1);

		if(n>0){
			getRScrlFramePoint(n-1, p2);
			n2 = getRScrlAreaFrameNo(n-1, p2, 1);
			getRScrlFramePoint(n2, p2);
		} else {
			n2 = -1;
		}
		
		return (n2 + 1);
	}

	/**
	 * Queues the end message and animates (mode 2) to the frame after the nearest one.
	 */
	private void exitRScrlSeqScrl(){
		m_fRScrlSecScrlEndMes = true;
		getNextStepRScrlSeqScrl();
		nextRScrlFrame2(m_ptPageOffBkup, m_nFrameNoBkup);
		m_fScrollBack	= false;

		if(setupRScrlScroll(2)){		// 二次元スクロール終了イベントを起動
			setScroll(true);
		}
	}
    
    /**
     * dir 0 right, 1 up, 2 left, 3 down. Result 4 means nothing was left in that direction. Result
     * 1 only refreshes the icons. Other results animate to the computed point.
     */
    private boolean scrlRScrlSeqScrl(int dir) {
        boolean fNext = true;
        int[] aptSSCScrol = new int[2];
        int ret;
        ret = rscrlSeqscrlVecCalc(dir, aptSSCScrol, m_nRScrlBank);
        if(ret == 4) {
            /* 移動先が無いのでリターン。 */
            fNext = false;
        } else if(ret == 1){
            setRScrlSeqScrlIcon(m_nRScrlBank);
        } else {
            nextRScrlFrame2(aptSSCScrol, -1);
            if(setupRScrlScroll(2)){
                setScroll(true);
            }
            setRScrlSeqScrlIcon(m_nRScrlBank ^ 1);
        }

        return fNext;
    }
    
    /**
     * Returns 0 when a step in the direction is possible, 1 for a blocked vertical direction, 2 or
     * 3 for a wrap, and 4 when nothing is left. Wide mode turns the direction one step. Example
     * with right binding: left blocked moves to the right edge and down 220.
     */
    private int rscrlSeqscrlVecCalc(int pred, int[] pptSSCScrol, int bank) {
        int dir;
        int ret = 0;
    
        if(m_face.isWideMode()) {
            dir = (pred + 1) & 3;
        } else {
            dir = pred;
        }
    
        if(rscrlSeqscrlVecScrl(dir, pptSSCScrol, bank) == false) {
            switch(pred) {
                case 0:
                case 2:
                    if(!m_fLeftBinding) {
                        if(rscrlSeqscrlSlideScrl((dir+2)&3, (dir+1)&3, pptSSCScrol, bank)) {
                            ret = 2;
                        } else {
                            ret = 4;
                        }
                    } else {
                        if(rscrlSeqscrlSlideScrl((dir+2)&3, (dir+3)&3, pptSSCScrol, bank)) {
                            ret = 3;
                        } else {
                            ret = 4;
                        }
                    }
                    break;
                case 1:
                case 3:
                    ret = 1;
                    break;
            }
        }
        return ret;
    }

    /**
     * RSCRLコンテンツのSeqScroll移動座標算出
     */
    private boolean rscrlSeqscrlVecScrl(int dir, int[] point, int bank) {
        // Step is 80 page units up to 100% and 8000/scale above, a constant 80 screen pixels; e.g.
        // scale 200 gives 40. Returns false when already at that edge; otherwise clamps to it.
        int x, y;
        int[] rcZoom = new int[4];
        int dv;
    
        x = m_ptPageOff[bank][0];
        y = m_ptPageOff[bank][1];
        dv = (m_nScale > 100) ? 8000/m_nScale : 80;
    
        BSLib.copyRECT(rcZoom, m_rcZoomDisp);
        switch(dir)
        {
        case 0:	// →
            if(!(rcZoom[2]+x<m_rcPlaneRect[0][0]+m_rcPlaneRect[0][2]) )	return false;
            x += dv;
            if(!(rcZoom[2]+x<=m_rcPlaneRect[0][0]+m_rcPlaneRect[0][2]) )	x = (m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2]) -rcZoom[2];
            break;
        case 2:	// ←
            if(!(x>m_rcPlaneRect[0][0]) )		return false;
            x -= dv;
            if(!(x>=m_rcPlaneRect[0][0]+0) )	x = m_rcPlaneRect[0][0];
            break;
        case 3:	// ↓
            if(!(rcZoom[3]+y<m_rcPlaneRect[0][1]+m_rcPlaneRect[0][3]) ) return false;
            y += dv;
            if(!(rcZoom[3]+y<=m_rcPlaneRect[0][1]+m_rcPlaneRect[0][3]) ) y = (m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3]) -rcZoom[3];
            break;
        case 1:	// ↑
            if(!(y>m_rcPlaneRect[0][1]) )		return false;
            y -= dv;
            if(!(y>=m_rcPlaneRect[0][1]+0)) y = m_rcPlaneRect[0][1];
            break;
        }
    
        if(point != null) BSLib.setPOINT(point, x, y);
        return true;
    }

    /**
     * （単発のRSCRLの）SeqScroll時の移動座標算出
     */
    private boolean rscrlSeqscrlSlideScrl(int action, int direction, int[] point, int bank) {
        // Moves 220 page units, or 22000/scale above 100%, in direction. action then sets the
        // other axis to an edge, or centres it when the page is smaller than the view. Returns
        // false at the page edge.
        int x, y;
        int[] rcScr = new int[4];
        int dv;
        int cx,cy;
    
        BSLib.copyRECT(rcScr, m_rcPlaneRect[0]);
        x = m_ptPageOff[bank][0];
        y = m_ptPageOff[bank][1];
        cx = m_rcZoomDisp[2];
        cy = m_rcZoomDisp[3];
    
        dv = (m_nScale > 100) ? 22000/m_nScale : 220;
    
        switch(direction)
        {
        case 0:	// Right
            if(!(x+cx<rcScr[0]+rcScr[2]) )	return false;
            x += dv;
            if(!(x+cx<rcScr[0]+rcScr[2])) x = (rcScr[0] + rcScr[2]) -cx;
            break;
        case 2:	// Left
            if(!(x>rcScr[0]) )		return false;
            x -= dv;
            if(!(x>rcScr[0])) x = rcScr[0];
            break;
        case 3:	// Down
            if(!(y+cy<rcScr[1]+rcScr[3]) )	return false;
            y += dv;
            if(!(y+cy<rcScr[1]+rcScr[3])) y = (rcScr[1] + rcScr[3]) -cy;
            break;
        case 1:	// Up
            if(!(y>rcScr[1]) )		return false;
            y -= dv;
            if(!(y>rcScr[1])) y = rcScr[1];
            break;
        }
    
        switch(action)
        {
        case 0:
            if(rcScr[2] < cx)	x = rcScr[0] + (rcScr[2] - cx)/2;
            else				x = rcScr[0] + rcScr[2]-cx;
            break;
        case 1:
            if(rcScr[3] < cy)	y = rcScr[1] + (rcScr[3] - cy)/2;
            else				y = rcScr[1];
            break;
        case 2:
            if(rcScr[2] < cx)	x = rcScr[0] + (rcScr[2] - cx)/2;
            else				x = rcScr[0];
            break;
        case 3:
            if(rcScr[3] < cy)	y = rcScr[1] + (rcScr[3] - cy)/2;
            else				y = rcScr[1] + rcScr[3]-cy;
            break;
        }
    
        if(point != null) BSLib.setPOINT(point, x, y);
    
        return true;
    }

    private void showMessage(String iMessage) {
        m_canvas.showMessage(iMessage);
    }

    /**
     * 連続スクロール開始メッセージ表示
     */
    private void showMessageSeqScrlStart() {
    }

    /**
     * 連続スクロール終了メッセージ表示
     */
    private void showMessageSeqScrlEnd() {
    }

    /**
     * 一定速スクロールモードメッセージ表示
     */
    private void showMessageConstSeqScrl() {
        showMessage(ResourceString.getResString(ResString.RSCRL_SEQSCRL_CONST_MESSAGE));
    }

    private boolean endRScrlSeqScrlMesbox() {
        boolean ret = false;
        if(m_fRScrlSecScrlEndMes == true) {
            m_fRScrlSecScrlEndMes = false;
            showMessageSeqScrlEnd();
            setUpdate(true);
            ret =  true;
        }
        return ret;
    }

    private boolean beginRScrlSeqScrlMesbox() {
        boolean ret = false;
        if(m_fRScrlSecScrlBeginMes == true) {
            m_fRScrlSecScrlBeginMes = false;
            if(m_fRScrlConstSeqScrl == true){
                showMessageConstSeqScrl();
            } else {
                showMessageSeqScrlStart();
            }
            setUpdate(true);
            ret = true;
        }
        return ret;
    }

    /**
     * Queues a message only when the mode differs from the value saved before the move.
     */
    private void setRScrlSecScrlMesable(boolean scrl) {
        if(scrl != m_fRScrlSeqScrl){
            if(m_fRScrlSeqScrl){
                m_fRScrlSecScrlBeginMes = true;
            } else {
                m_fRScrlSecScrlEndMes = true;
            }
        }
    }

    /**
     * Shows the direction icons for 1000 ms, storing each direction's rscrlSeqscrlVecCalc result
     * to choose the icon.
     */
    private void setRScrlSeqScrlIcon(int bank) {
        if(m_fRScrlSeqScrl){
            m_lnRScrlSeqScrlIconTime = System.currentTimeMillis() + 1000;
            for(int k = 0;k < 4;k++){
                m_nSeqscrlIconId[k] = (short) rscrlSeqscrlVecCalc(k, null, bank);
            }
            setUpdate(true);
        }
    }

    /**
     * Clears the deadline once passed and asks for a repaint so the icons disappear.
     */
    private boolean loopRScrlSeqScrlIcon() {
        boolean ret = true;
        if(!m_fRScrlSeqScrl || m_lnRScrlSeqScrlIconTime == 0){
            ret = false;
        } else {
            if(System.currentTimeMillis() > m_lnRScrlSeqScrlIconTime){
                m_lnRScrlSeqScrlIconTime = 0;
                setUpdate(true);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * RSCRL時アイコン表示
     *
     * @param scr
     * @param rcClip
     */
    private void putRScrlSeqScrlIcon(Graphics scr, int rcClip){
        // rcClip carries the caller's proc level. When it is below the current top level, the
        // icons are cancelled instead of drawn.
        if(!m_fRScrlSeqScrl || m_lnRScrlSeqScrlIconTime == 0){
            return;
        }else if(rcClip < getProcSP()-1){
            m_lnRScrlSeqScrlIconTime = 0;
            return;
        }else{
            int[] dstPt = new int[2];
            int[] avSSC = new int[2];
            for(int k = 0;k < 4;k++){
                int id = 0;
                switch(m_nSeqscrlIconId[k]){
                case 0:{
                        id = m_nSeqScrolIconID[k][0];
                    }
                    break;
                case 1:{
                        id = 0;
                    }
                    break;
                case 2:{
                        id = m_nSeqScrolIconID[k][1];
                    }
                    break;
                case 3:{
                        id = m_nSeqScrolIconID[k][2];
                    }
                    break;
                case 4:{
                        if(ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)){
                            id = m_nSeqScrolIconID[k][3];
                        }else{
                            // Page-turn icons are dropped where no page exists, at the first or
                            // last page of the outer content; the side depends on binding.
                            if(!m_fLeftBinding){
                                if(k == 0 && m_nPageNo == 0 && BSMaster.isSegmentStart(m_master)){
                                    id = 0;
                                }else if(k == 2 && m_nPageNo == m_face.getFileMax()-1 && BSMaster.isSegmentEnd(m_master)){
                                    id = 0;
                                }else{
                                    id = m_nSeqScrolIconID[k][3];
                                }
                            }else{
                                if(k == 0 && m_nPageNo == m_face.getFileMax()-1 && BSMaster.isSegmentEnd(m_master)){
                                    id = 0;
                                }else if(k == 2 && m_nPageNo == 0 && BSMaster.isSegmentStart(m_master)){
                                    id = 0;
                                }else{
                                    id = m_nSeqScrolIconID[k][3];
                                }
                            }
                        }
                    }
                    break;
                }
                if(id != 0){
                    // Wide mode uses the rotated icon set when available.
                    int bCoLor = m_face.isWideMode() ? 1 : 0;
                    if(bCoLor == 1 && m_BSImage.m_resImg[1][id] == null){
                        bCoLor = 0;
                    }
                    int x = m_BSImage.m_resImg[bCoLor][id].getWidth();
                    int y = m_BSImage.m_resImg[bCoLor][id].getHeight();
                    x = x*SEQSCRLICON_OFF[k][0]/2;
                    y = y*SEQSCRLICON_OFF[k][1]/2;
                    BSLib.setPOINT(avSSC, x, y);
                    int[] rect = new int[4];
                    BSLib.setRECT(rect, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3]);
                    getTurnLogicPos(k*2, dstPt, avSSC, -1, rect);
                    x = dstPt[0];
                    y = dstPt[1];
                    dstPt[0] = x;
                    dstPt[1] = y;
                    x = avSSC[0];
                    y = avSSC[1];
                    x = x + dstPt[0];
                    y = y + dstPt[1];
                    avSSC[0] = x;
                    avSSC[1] = y;
                    BSLib.putResImage(scr, m_BSImage.m_resImg[bCoLor][id], avSSC[0],avSSC[1], 17, m_rcScrDisp[0],m_rcScrDisp[1],true);
                }
            }
        }
    }
    
    /**
     * Anchors go counter-clockwise from right-middle (0) through top-right, top-middle, top-left,
     * left-middle, bottom-left, bottom-middle to bottom-right (7). Wide mode turns the offset
     * (x,y) to (y,-x) and the direction by 2. Example direction 0: (left + width, top + height/2).
     */
    private boolean getTurnLogicPos(int direction, int[] ref, int[] rcLogo, int logosize, int[] rcFrame) {
        BSLib.setPOINT(ref, 0, 0);
    
        int rect[]=new int[4];
        int tmp[]=new int[2];
        int x = 0;
        int y = 0;
    
        if(rcLogo != null) {
            x = rcLogo[0];
            y = rcLogo[1];
            tmp[0] = x;
            tmp[1] = y;
        }
    
        if(direction < 0 || direction >= 8) {
            return false;
        }
    
        if(m_face.isWideMode()) {
            int rx, ry;
            x = tmp[0];
            y = tmp[1];
            rx = x; ry = y;
    
            x = ry; y = -rx;
            direction += 2;
        }
    
        while(direction < 0) {
            direction += 8;
        }
        while(direction >= 8) {
            direction -= 8;
        }
    
        if(rcFrame != null) {
            BSLib.copyRECT(rect, rcFrame);
        } else {
            rect=new int[]{ 0,0,m_rcDisp[2],m_rcDisp[3] };
        }
    
        switch(direction)
        {
        case 0:
            BSLib.setPOINT(ref, rect[0] + (rect[2]), rect[1] + rect[3]/2);
            break;
        case 1:
            BSLib.setPOINT(ref, rect[0] + (rect[2]), rect[1]);
            break;
        case 2:
            BSLib.setPOINT(ref, rect[0] + rect[2]/2, rect[1]);
            break;
        case 3:
            BSLib.setPOINT(ref, rect[0], rect[1]);
            break;
        case 4:
            BSLib.setPOINT(ref, rect[0], rect[1] + rect[3]/2);
            break;
        case 5:
            BSLib.setPOINT(ref, rect[0], rect[1] + rect[3]);
            break;
        case 6:
            BSLib.setPOINT(ref, rect[0] + rect[2]/2, rect[1] + rect[3]);
            break;
        case 7:
            BSLib.setPOINT(ref, rect[0] + (rect[2]), rect[1] + rect[3]);
            break;
        }
    
        if(rcLogo != null) {
            rcLogo[0] = x;
            rcLogo[1] = y;
        }
    
        return true;
    }

    /**
     * 指定フレームの座標情報を取得します。フレームが無い場合は
     * (0,0,0,0)を設定します。<br>
     *
     * @param frame フレームID
     * @param rect 座標情報、枠外の場合は全て0.
     * @return 成否
     */
    private boolean getFrameRect(int frame, int[] rect) {
        boolean isFrame = false;
        BSLib.setRECT(rect, 0, 0, 0, 0);
        int off = getFrameDataOff(frame);
        if(off == 0)
            return isFrame;
        rect[0] = BSLib.getShort(m_pbPage, off); off += 2;
        rect[1] = BSLib.getShort(m_pbPage, off); off += 2;
        rect[2] = BSLib.getShort(m_pbPage, off); off += 2;
        rect[3] = BSLib.getShort(m_pbPage, off);
        // 交点が存在しない？
        if(!BSLib.intersectRect(rect, rect, m_rcPlaneRect[0])) {
            BSLib.setRECT(rect, 0, 0, 0, 0);
        } else {
            isFrame = true;
        }

        return isFrame;
    }

    /**
     * 指定フレームデータオフセットを取得します。
     *
     * @param frame フレームID
     * @return 0：失敗あるいはNon。
     */
    private int getFrameDataOff(int frame) {
        // The frame table's offset, relative to the event section, is at section + 8: a count
        // followed by 11-byte records (version 4.0+) or 8-byte ones. Example frame 3 in v4: table
        // + 37. Returns 0 past the count.
        int off = 0;
        if(0 == m_nEventHead)
            return off;
        off = m_nEventHead + BSLib.getInt(m_pbPage, m_nEventHead + 8);
        if(BSLib.getInt(m_pbPage, off) <= frame)
            return 0;
        off += 4;
        off += (m_face.checkFileVersionOver(4, 0) ? 11 : 8) * frame;

        return off;
    }

    /**
     * 当該ページ内の全フレームの領域座標情報を取得します。
     *
     * @param rect 領域
     * @return 有効フレーム存在有無
     */
    private boolean getFrameRectAll(int[] rect) {
        // Starts from a mask of size -1 and unions every frame rectangle; returns false if a frame
        // cannot be read.
        boolean isFrame = false;
        BSLib.setRECT(rect, 0, 0, 0, 0);
        int mask[] = new int[4];
        int prec[] = new int[4];
        BSLib.setRECT(mask, 0, 0, -1, -1);
        int all = getFrameCount();
        int frame = 0;
        int off = 0;
        int ip = 0;
        for(frame= 0;frame < all;frame++){
            off = getFrameDataOff(frame);
            ip = 0;
            if(off == 0)
                return isFrame;
            prec[ip++] = BSLib.getShort(m_pbPage, off); off += 2;
            prec[ip++] = BSLib.getShort(m_pbPage, off); off += 2;
            prec[ip++] = BSLib.getShort(m_pbPage, off); off += 2;
            prec[ip++] = BSLib.getShort(m_pbPage, off);
            BSLib.unionRect(mask, mask, prec);
        }
        BSLib.copyRECT(rect, mask);
        isFrame = true;
        return isFrame;
    }

    /**
     * 当該ページのフレーム数を取得します。
     *
     * @return フレーム数
     */
    private int getFrameCount() {
        int frame = 0;
        try{
            if(0 == m_nEventHead)
                return frame;
            int head = m_nEventHead + BSLib.getInt(m_pbPage, m_nEventHead + 8);
            frame = BSLib.getInt(m_pbPage, head); 
        }catch(Exception e){
        }

        return frame;
    }

    /**
     * 当該ページの表示オフセットの設定をします。表示座標はCalcZoomDispで設定済みのこと。
     *
     * @param point
     * @param bank
     */
    protected void setPageOffset(int[] point, int bank) {
        // Keeps the display offset of the bank in step with its page offset.
        BSLib.copyPOINT(m_ptPageOff[bank], point);
        calcPageToDisp(point, m_ptDispOff[bank]);
    }

    public int[] getPageOffset(int bank) {
        int[] localPoint = new int[2];
        BSLib.copyPOINT(localPoint, m_ptPageOff[bank]);
        return localPoint;
    }

    /**
     * ディスプレイ座標からページ座標に変換します（単体）。
     * @param pDisp
     * @param pPage
     * @param bank
     */
    private void posDispToPage(int[] pDisp, int[] pPage, int bank) {
        // m_nZoom is set to 100 in initRScrlview and changed nowhere in this class, so this adds
        // the page offset.
        int x, y;
        x = (pDisp[0] * 100 / m_nZoom);
        y = (pDisp[1] * 100 / m_nZoom);
        pPage[0] = (x+m_ptPageOff[bank][0]);
        pPage[1] = (y+m_ptPageOff[bank][1]);
    }
    
    /**
     * ディスプレイ座標からページ座標に変換します（矩形）。
     *
     * @param rcDisp
     * @param prcPage
     * @param bank
     */
    private void rectDispToPage(int[] rcDisp, int[] prcPage, int bank) {
        int ptPage0[] = new int[2];
        int ptPage1[] = new int[2];
        int ptWork[] = new int[2];
    
        ptWork[0] = rcDisp[0];
        ptWork[1] = rcDisp[1];
        posDispToPage(ptWork, ptPage0, bank);
    
        ptWork[0] += rcDisp[2];
        ptWork[1] += rcDisp[3];
        posDispToPage(ptWork, ptPage1, bank);
    
        prcPage[0] = ptPage0[0];
        prcPage[1] = ptPage0[1];
        prcPage[2] = ptPage1[0]-ptPage0[0];
        prcPage[3] = ptPage1[1]-ptPage0[1];
    }

    /**
     * ページ座標からディスプレイ座標に変換します（単体）。
     *
     * @param pPage
     * @param pDisp
     * @param bank
     */
    protected void posPageToDisp(int[] pPage, int[] pDisp, int bank) {
        calcPageToDisp(pPage, pDisp);
        pDisp[0] -= m_ptDispOff[bank][0];
        pDisp[1] -= m_ptDispOff[bank][1];
    }
    
    /**
     * Scales piecewise over 10-unit cells, so neighbouring points round consistently. Example zoom
     * 150, x 23: cell 20 maps to 30, 30 maps to 45, so x becomes 34.
     */
    private void calcPageToDisp(int[] pPage, int[] pDisp) {
        int px = (pPage[0] / 10) * 10;
        int py = (pPage[1] / 10) * 10;
        int dx0 = (px * m_nZoom) / 100;
        int dy0 = (py * m_nZoom) / 100;
        int dx1 = ((px + 10) * m_nZoom) / 100;
        int dy1 = ((py + 10) * m_nZoom) / 100;

        pDisp[0] = (pPage[0] - px) * (dx1 - dx0) / 10 + dx0;
        pDisp[1] = (pPage[1] - py) * (dy1 - dy0) / 10 + dy0;
    }
    
    /**
     * ページ座標からディスプレイ座標に変換します（矩形）。
     *
     * @param prcPage
     * @param prcDisp
     * @param bank
     */
    private void rectPageToDisp(int[] prcPage, int[] prcDisp, int bank) {
        int ptWork[] = new int[2];
        int ptDisp0[] = new int[2];
        int ptDisp1[] = new int[2];
    
        ptWork[0] = prcPage[0];
        ptWork[1] = prcPage[1];
        posPageToDisp(ptWork, ptDisp0, bank);
    
        ptWork[0] += prcPage[2];
        ptWork[1] += prcPage[3];
        posPageToDisp(ptWork, ptDisp1, bank);
    
        prcDisp[0] = ptDisp0[0];
        prcDisp[1] = ptDisp0[1];
        prcDisp[2] = ptDisp1[0]-ptDisp0[0];
        prcDisp[3] = ptDisp1[1]-ptDisp0[1];
    }

    /**
     * クリックフレームを点滅します。
     * @return true:点滅状態を切り替えた.
     */
    private boolean scrlClickFrameBlink() {
        // Toggles the outline every 8 calls while a click balloon is current.
        if(!isScrlBalloonClickEvent()) return false;
        if(++m_nClickFrameBlinkStep >= 8) {
            m_nClickFrameBlinkStep = 0;
            m_fClickFrameBlink ^= true;
            setUpdate(true);
            return true;
        }
        
        return false;
    }

	/**
	 * Outlines the current click balloon with amplitude 255 or 0 as it blinks, only when on
	 * screen.
	 */
	private void paintScrlClickFrame(int nSrcId, Graphics pgs,boolean fDrawBack)
	{
		if (m_nBalloonListCount > 0)
		{
			if (isScrlBalloonClickEvent())
			{
				int[] rcFrame = new int[4], rcTmp = new int[4], rcIns = new int[4], rcPage = new int[4];
				BSLib.copyRECT(rcPage,m_rcZoomDisp);
				BSLib.clipOffscr(pgs,0,0,m_rcScrDisp[2],m_rcScrDisp[3],m_rcDisp,m_rcScrDisp,m_rcRealDisp,fDrawBack);
				
				// クリック吹き出し列挙
				getScrlClickEventRect(m_bBalloonList[m_nBalloonIndex ],rcFrame);
				rectPageToDisp(rcFrame,rcFrame,nSrcId);
				BSLib.setRECT(rcTmp,0,0,rcPage[2],rcPage[3]);
				if ( BSLib.intersectRect(rcIns,rcTmp,rcFrame)) // 画面内に掛かる場合のみ描画
				{
					int amplitude;

					if( m_fClickFrameBlink ){
						amplitude = 255;
					}else{
						amplitude = 0;
					}
					
					// フレーム描画
					BSLib.zoomRECT(rcFrame, rcFrame, m_nScale, 0);
					BSLib.frameOffscr(rcFrame,pgs,amplitude,m_rcDisp,m_rcScrDisp,fDrawBack);
				}

				BSLib.clipOffscr(pgs,null,m_rcDisp,m_rcScrDisp,m_rcRealDisp,fDrawBack);
			}
		}
	}
	public boolean isScrlBalloonClickEvent() {
		return (m_bBalloonAtr[m_nBalloonIndex] != 0x00);
	}
	public boolean isScrlBalloonClickEvent(int index) {
		return (m_bBalloonAtr[index] != 0x00);
	}
	
	private void fillScrlClickFrame(int nSrcId, Graphics pgs,boolean fDrawBack)
	{
		if(isScrlBalloonClickEvent(m_nBalloonIndex))
		{
			int[] rcFrame = new int[4], rcTmp = new int[4], rcIns = new int[4], rcPage = new int[4];

			BSLib.copyRECT(rcPage,m_rcZoomDisp);
			BSLib.clipOffscr(pgs,0,0,m_rcScrDisp[2],m_rcScrDisp[3],m_rcDisp,m_rcScrDisp,m_rcRealDisp,fDrawBack);
			BSLib.setRECT(rcTmp,0,0,rcPage[2],rcPage[3]);
			for(int i=0; i< m_nBalloonListCount; i++){
				if( ! isScrlBalloonClickEvent(i) ) continue;
				// クリック吹き出し列挙
				getScrlClickEventRect(m_bBalloonList[i],rcFrame);
				rectPageToDisp(rcFrame,rcFrame,nSrcId);
				if ( BSLib.intersectRect(rcIns,rcTmp,rcFrame)) // 画面内に掛かる場合のみ描画
				{
					// フレーム描画
					BSLib.zoomRECT(rcFrame, rcFrame, m_nScale, 0);
					BSLib.fillOffscr(rcFrame,pgs,0x330000ff,m_rcDisp,m_rcScrDisp,fDrawBack);
				}
			}
			
			BSLib.clipOffscr(pgs,null,m_rcDisp,m_rcScrDisp,m_rcRealDisp,fDrawBack);
		}
	}

	// 指定イベント総数取得
	private int getScrlClickEventCount()
	{
		return getScrlEventCount( 12);
	}
	
	/**
	 * dwOff picks the section pointer relative to the event section: 12 for click events, 16 for
	 * inside events. Returns 0 when absent.
	 */
	private int getScrlEventCount(int dwOff) {
		int nCount = 0;
		int nSec;
		if (m_nEventHead != 0) {
			// 指定イベント有無チェック
			nSec = BSLib.getInt(m_pbPage,m_nEventHead+dwOff);
			if (nSec != 0) {
				// イベント総数取得
				nCount = BSLib.getInt(m_pbPage,nSec+m_nEventHead);
			}
		}
		return nCount;
	}

	// クリックイベント位置取得
	private boolean getScrlClickEventRect(int nIndex,int[] pRect)
	{
		return getScrlEventRect(nIndex,pRect,12);
	}
	// イベント位置取得
	private boolean getScrlEventRect(int nIndex,int[] pRect,int dwOff)
	{
		boolean fSuc;
		int       nSec;

		fSuc = false;
		nSec = getScrlEventDataOff(nIndex,dwOff);
		if (nSec != 0)
		{
			// 位置取得
			pRect[0] = BSLib.getShort(m_pbPage,nSec    );
			pRect[1] = BSLib.getShort(m_pbPage,nSec + 2);
			pRect[2] = BSLib.getShort(m_pbPage,nSec + 4);
			pRect[3] = BSLib.getShort(m_pbPage,nSec + 6);
			fSuc = true;
		}

		return fSuc;
	}

	// イベントテーブル領域取得
	private int getScrlEventDataOff(int nIndex,int dwOff)
	{
		// Record size: 10, or in viewer mode 3: 11 from v3.1, 12 from v4.0, 14 from v5.0. Example
		// index 2 in v4: table + 28. Returns 0 past the count.
		int nDevOf;
		int nDef = 0;
		int nEventSize;

		if (m_nEventHead != 0)
		{
			nDevOf = m_nEventHead+
			BSLib.getInt(m_pbPage,m_nEventHead + dwOff);

			if (nDevOf != m_nEventHead)
			{
				int nCnt = BSLib.getInt(m_pbPage,nDevOf);

				if( nCnt > nIndex)
				{
					/// ファイルバージョン別のイベントサイズ
					nEventSize = 10;

					if( m_face.getViewerMode() == 3)
					{
						if( m_face.checkFileVersionOver(5,0))
						{
							nEventSize = 14;
						}
						else if( m_face.checkFileVersionOver(4,0))
						{
							nEventSize = 12;
						}
						else if( m_face.checkFileVersionOver(3,1))
						{
							nEventSize = 11;
						}
					}

					nDef = nDevOf + 4 + nIndex * nEventSize;
				}
			}
		}

		return nDef;
	}
	///////////////// ここまでイベント解析
	
	
	
	/** イベントコード取得 */
	private boolean getScrlClickEventCode( int index)
	{
		return getScrlEventCode( index, 12);
	}

	/** イベントコード取得 */
	private boolean getScrlEventCode(int nIndex,int dwOff) {
		// Reads id (byte 8) and parameter (9); in viewer mode 3 also the dependent frame (10,
		// v3.1+) and a high parameter byte (11, v4.0+). v5.0 extension data may replace both.
		boolean fSuc = false;

		m_nEventcodeId = 0;
		m_nEventcodeParam = 0;
		m_nEventcodeDependFrame = 0;
		int nDevtOff = getScrlEventDataOff(nIndex, dwOff);
		if (nDevtOff != 0) {
			m_nEventcodeId = BSLib.getByte(m_pbPage, nDevtOff + 8);
			m_nEventcodeParam = BSLib.getByte(m_pbPage, nDevtOff + 9);

			if( m_face.getViewerMode() == 3)
			{
				if( m_face.checkFileVersionOver(3,1))
				{
					m_nEventcodeDependFrame = BSLib.getByte(m_pbPage, nDevtOff + 10);
				}
				
				if( m_face.checkFileVersionOver(4,0))
				{
					m_nEventcodeParam |= (BSLib.getByte(m_pbPage, nDevtOff + 11) << 8);
				}

				if( m_face.checkFileVersionOver(5,0))
				{
					if( m_rscrlExtensionData != null)
					{
						m_rscrlExtensionData.getConditionParamater( nDevtOff,m_pbPage);
						judgmentRscrlCondition();
					}

				}
			}
			fSuc = true;
		}

		return fSuc;
	}


	private int getScrlInsideEventCount()
	{
		return getScrlEventCount( 16);
	}

	private boolean getScrlInsideEventRect( int nSrcId,int[] pRect)
	{
		return getScrlEventRect( nSrcId, pRect, 16);
	}


	/** イベントコード取得 */
	private boolean getScrlInsideEventCode( int nBaNo)
	{
		return getScrlEventCode( nBaNo, 16);
	}
	
// マテリアル
	private int getScrlMatOff(int nMatNo)
	{
		// Material offsets are a 4-byte table, relative to the event section, whose offset is at
		// section + 0.
		int dwDev;
		int dwDevOff;
		int dwOff;

		dwOff = 0;
		dwDev = BSLib.getInt(m_pbPage,m_nEventHead+0);
		if (dwDev != 0)
		{
			dwDevOff = dwDev+nMatNo*4+m_nEventHead;
			dwOff = BSLib.getInt(m_pbPage,dwDevOff);
		}
		
		return dwOff;
	}


 	// マテリアル取得
 	private boolean getScrlMatrial(int nMatNo)
 	{
 		// Material size is the next offset minus this one; returns false if not positive or out of
 		// range.
 		boolean fSuc;
		int dwOff;
		int dwOff2;
		int dwSize;

 		fSuc = false;

		// マテリアルサイズ取得
		m_nMaterialSize = 0;
		m_pbMaterialbuf = null;
		dwOff = getScrlMatOff( nMatNo);
		dwOff2 = getScrlMatOff( nMatNo+1);

		if (dwOff2 > dwOff)
		{
			// サイズ決定
			dwSize = dwOff2-dwOff;

			try
			{
				// 領域確保
				m_pbMaterialbuf = new byte[dwSize];
				
				// マテリアルコピー
				System.arraycopy( m_pbPage,m_nEventHead+dwOff,m_pbMaterialbuf,0,dwSize);

				m_nMaterialSize = dwSize;
				fSuc = true;
			} catch (Exception e)
			{
			}

		}

		return fSuc;
 	}
	
	
	//--------------------------------------------------------------------
	//	スクロール振動イベント処理
	//--------------------------------------------------------------------
 	private void scrlVibrationEvent()
 	{
 		// One 100 ms step per call, so a 500 ms flash takes 5 calls. Type 10 skips the vibrator
 		// and type 11 skips the shaking.
 		if (m_fEventTimerFirst)				// イベント1回目か
 		{
 			m_fEventTimerFirst = false;
 			
 			// 振動開始
 			if (m_media.isVibrationEnable() && m_nEventNo != 10)
 			{
 				m_media.startVibration(m_nEventTime);
 			}
 			
 			if (m_nEventNo != 11)
 			{
 				m_nEventVibration = 1;		// バイブレーション開始
 			}
 		}
 		else if (m_nEventNo != 11)
 		{
 			m_nEventVibration *= -1;		// バイブレーション更新
 		}
 		
 		// 時間チェック
 		m_nEventCount += 100;
 		
 		if (m_nEventCount >= m_nEventTime)
 		{
 			// イベント終了
 			if (m_media.isVibrationEnable() && m_nEventNo != 10)
 			{
  				m_media.stopVibration();
 			}
 			
 			// 情報更新
 			m_fEvent = false;
 			m_nEventVibration = 0;
 		}
 		
 		setUpdate(true);
 	} 
 	
 	private void scrlUrlJump( int nNo)
 	{
 		if( getScrlMatrial( nNo))
 		{
 			String sendUrl = null;
 			try
 			{
 				sendUrl = new String( m_pbMaterialbuf, 0, m_nMaterialSize);
 			} catch( Exception e)
 			{
 				sendUrl = null;
 			}
 			if( sendUrl != null)
 			{
 				if (m_rscrlExtensionData != null && m_face.checkFileVersionOver(5, 0))
 				{
 					sendUrl = m_rscrlExtensionData.createSendDataUrl(sendUrl);
 				}
 				
 				m_menu.urlJump( sendUrl);
 			}
 			m_pbMaterialbuf = null;
 		}
 	}
 
	
 	
	//--------------------------------------------------------------------
	//	スクロールﾊﾞｯｸﾗｲﾄイベント処理
	//--------------------------------------------------------------------
 	private void scrlBacklightEvent()
 	{
 		// Each call adds 50 ms. Each speed interval toggles dark and light until twice the cycle
 		// count; e.g. 4 cycles give 8 toggles. BKLT_SPDTBL comes from BSDef.
 		if (m_fEventTimerFirst)				// イベント1回目か
 		{
 			m_fEventTimerFirst = false;
 			
 			// ﾊﾞｯｸﾗｲﾄ効果計算
 			m_nEventTime = BKLT_SPDTBL[m_nEventBkltSpeed];	// 速度からイベントの効果時間
 			m_nEventCount2 = (m_nEventTime * m_nEventBkltCount)<<1;	// 全体の点滅時間

 			// ﾊﾞｯｸﾗｲﾄ開始
 			if (m_media.isBacklightEnable())
 			{
 				m_fEventDispDisenable = false;
 				BSLib.backlightOffscr(m_BSImage.m_imgDisp,m_BSImage.m_graBf,m_rcDisp,m_rcScrDisp);
 			}
 			// バイブレーション開始
 			if (m_media.isVibrationEnable() && m_fEventBkltWithVib)
 			{
 				m_media.startVibration(	m_nEventCount2 + 1000);
 			}
 			
 			if (m_fEventBkltWithVib)
 			{
 				m_nEventVibration = 1;		// バイブレーション開始
 			}
 			
 			m_nEventCount2 = 0;			// イベントカウンタ２初期化
 			
 		}else if (m_fEventBkltWithVib){			// 同時バイブレーションか
 			// バイブレーション処理
 			m_nEventVibration *= -1;
 		}
 	
 		// 時間チェック
 		m_nEventCount += 50;
 	
 		if (m_nEventCount >= m_nEventTime)
 		{
 			// カウンタ更新
 			m_nEventCount2++;
 			m_nEventCount = 0;
 			if (m_nEventCount2 < (m_nEventBkltCount<<1))
 			{
 				// 点滅処理
 				if (m_media.isBacklightEnable())
 				{
 					// ﾊﾞｯｸﾗｲﾄ状態更新
 					m_fEventDispDisenable = !m_fEventDispDisenable;
 				}
 	
 			}
 			else              // 終了処理
 			{
 	
 				if (m_media.isVibrationEnable() && m_fEventBkltWithVib)
 				{
 					// イベント終了
 					m_media.stopVibration();
 				}
 				m_media.isBacklightEnable();
 	
 				m_fEvent = false;
 				m_nEventVibration = 0;
 			}
 	
 		}
 		setUpdate(true);
 	}
 	
 	/**
 	 * 指定のブックマーク番号にブックマーク情報を保存する
 	 * @param nIndex ブックマーク番号
 	 * @param fSaveMode  ブックマークモード
 	 */
 	public void saveBookmark(int nIndex,boolean fSaveMode)
 	{
		// Finished content is saved as page 0, frame 0.
		ScrlParams info = getRScrlSaveInfo();
 		
 		if( info != null)
 		{
 			if (((BSCanvas) m_canvas).m_parent.isContentFinished()) // コンテンツ終了済みならページ・コマは0で保存
 			{
 				m_bmk.saveRScrlBookmark(0,0,info.conditionFlag,info.seqScroll,info.offset,nIndex,fSaveMode);
 			}
 			else
 			{
 				m_bmk.saveRScrlBookmark( info.pageNo, info.frameNo, info.conditionFlag, info.seqScroll, info.offset, nIndex,fSaveMode);
 			}
 		}
 	}
 	
 	public BookmarkDetail createRScrlSaveBookmarkDetail()
 	{
 		ScrlParams info = getRScrlSaveInfo();
 		return m_bmk.createSaveRScrlBookmarkDetail( info.pageNo, info.frameNo, info.conditionFlag, info.seqScroll, info.offset);
 	}
 	
 	/**
 	 * Returns null before any page is loaded. In an expanded page, the saved frame and offset
 	 * belong to the page it was opened from.
 	 */
 	private ScrlParams getRScrlSaveInfo()
 	{
 		ScrlParams info = null;
		byte[] art = null;
		int[] offset;
		int frame;

		if( m_pbPage != null)
		{
			offset = new int[2];
			frame = m_nFrameNo[m_nRScrlBank];
			BSLib.copyPOINT( offset, m_ptPageOff[m_nRScrlBank]);

			if( m_rscrlExtensionData != null)
			{
				art = m_rscrlExtensionData.getConditionFlag();
			}

			//拡大ページを表示している場合は、拡大ページの情報を書き込む
			if( ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage))
			{
				frame = (byte)m_rscrlExtentionPage.getScalingFrameNo(0);
				BSLib.copyPOINT( offset, m_rscrlExtentionPage.scalingOffset[0]);
			}
			else
			{
				// オフセット修正
				saveOffsetBookmark( frame, offset);
			}
			
			info = new ScrlParams(this, m_nPageNo, frame, art, m_fRScrlSeqScrl, offset);
		}
 		
 		return info;
 	}

	// 縮小時の座標を作成
 	public void getRScrlZoomFitOffset( int nFrame,int[] ptSrc,int[] ptDst)
	{
		int[] ptFit = new int[2];
		int[] rcZoomDisp = new int[4];

		// 座標を方向別に補正
		BSLib.copyPOINT( ptFit, ptSrc);

		BSRScrlZoom.getRScrlZoomOffset( ptFit, m_rcDisp, nFrame, m_nScaleFit);

		BSLib.zoomScrtoDisp( rcZoomDisp, m_rcDisp, m_nScaleFit,0);

		// 座標補正
		rscrlGetPageEdgePos( m_rcPlaneRect[0], rcZoomDisp, ptFit, ptFit);
		rscrlGetPageOverOffset( ptFit,rcZoomDisp);

		// 設定
		BSLib.copyPOINT( ptDst, ptFit);
	}


 	/**
 	 * nIndex is a 1-based extension page index. Fired inside-event bits are saved in a 108-byte
 	 * slot per depth, along with balloon, frame and offset, before the expanded page loads.
 	 */
 	private void rscrlExpandPage( int nIndex)
 	{
 		if( m_rscrlExtentionPage != null && nIndex <= m_rscrlExtentionPage.getExtentionPageCount())
 		{
 			//回転処理中は展開しない
 			if( m_canvas.isRotationExec()) return;

 			boolean fbackSeqScrl = m_fRScrlSeqScrl;

 			m_canvas.setRotationWaitProcess( true);
 			m_Touch.setTouchEventEnable(false);

 			//フラグの退避
 			System.arraycopy( m_bInsideFlg, 0, m_rscrlExtentionPage.insideFlagBackUp, m_rscrlExtentionPage.getExpandPageIndex() * 108, 108);

 			//データの保存
 			int index = m_rscrlExtentionPage.getIndex();
 			m_rscrlExtentionPage.clickEventgBackUp[index] = m_bBalloonList[m_nBalloonIndex];
 			m_rscrlExtentionPage.setScalingFrameNo( index, m_nFrameNo[m_nRScrlBank]);

 			int[] offset = new int[2];
			BSLib.copyPOINT(offset, m_ptPageOff[m_nRScrlBank]);
			saveOffsetBookmark(m_nFrameNo[m_nRScrlBank], offset);
			BSLib.copyPOINT(m_rscrlExtentionPage.scalingOffset[index], offset);

 			m_rscrlExtentionPage.setExpandPageNumber(m_rscrlExtentionPage.getExpandPageIndex(), nIndex - 1);
 			m_rscrlExtentionPage.incrementExpandPageIndex();

 			//ページ再描画
 			if( rscrlScalingPage( m_rscrlExtentionPage.getExpandPageNo(m_nPageNo), false))
 			{

 				setupRScrlFrame( m_nRScrlBank,0,1);

 				//constスクロールが有効か
 				setRScrlConstSeqScrl();

 				m_fEnableOffscr[m_nRScrlBank] = true;

 				renderRScrl( true);
 				nextRScrlFrame();

 				// インサイドイベント
	 			setupRScrlInsideEvent();

				// サウンド終了オートステップ設定
	 			setupRScrlSndEndAutoStep();

	 			// ウェイト時間オートステップ設定
	 			setupRScrlWaitTimeAutoStep( false);

 				// シーケンススクロール開始・終了通知
 				if( m_fRScrlSeqScrl != fbackSeqScrl)
 					if( m_fRScrlSeqScrl)
 						m_fRScrlSecScrlBeginMes = true;
 					else
 						m_fRScrlSecScrlEndMes = true;

 				setUpdate(true);


 				m_Touch.setTouchEventEnable(true);
 				m_canvas.setRotationWaitProcess( false);
 			}
 			else
 			{
 				m_Touch.setTouchEventEnable(true);
 				m_canvas.setRotationWaitProcess( false);
 			}

 		}
 	}

 	/**
 	 * Reverses rscrlExpandPage: restores fired bits, balloon and position (converted for
 	 * orientation and scale). It queues key 105 so the balloons reopen.
 	 */
 	private void rscrlExpandPageRestore()
 	{
 		if( ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage))
 		{
 			//回転処理中は復帰しない
 			if( m_canvas.isRotationExec()) return;

 			m_canvas.setRotationWaitProcess( true);
 			m_Touch.setTouchEventEnable(false);

 			boolean fbackSeqScrl = m_fRScrlSeqScrl;

 			//展開ページ情報を書き換える
 			m_rscrlExtentionPage.decrementExpandPageIndex();

 			//ページ再描画
 			int pageNo = m_rscrlExtentionPage.getExpandPageNo(m_nPageNo);

 			if( rscrlScalingPage( pageNo, (pageNo == m_nPageNo)))
 			{
 				//フラグの復帰
 	 			System.arraycopy( m_rscrlExtentionPage.insideFlagBackUp, m_rscrlExtentionPage.getExpandPageIndex() * 108, m_bInsideFlg, 0, 108);

 	 			//ブロック復帰
 	 			int index = m_rscrlExtentionPage.getIndex();

 	 			m_nExpandBallonNo = m_rscrlExtentionPage.clickEventgBackUp[index];

 	 			//表示位置補正
 	 			int frameno = m_rscrlExtentionPage.getScalingFrameNo(index);
 	 			int[] offset = new int[2];
 	 			BSLib.copyPOINT( offset, m_rscrlExtentionPage.scalingOffset[index]);

 				getRScrlOrientationOffset( frameno, offset ,offset);
 				BSRScrlZoom.getRScrlZoomOffset( offset, m_rcDisp, m_nScaleFit, m_nScale);

 				rscrlGetPageEdgePos( m_rcPlaneRect[0], m_rcZoomDisp, offset, offset);
 				rscrlGetPageOverOffset( offset, m_rcZoomDisp);

 				setPageOffset( offset, m_nRScrlBank);

 				setupRScrlFrame( m_nRScrlBank,frameno,0);

 				//constスクロールが有効か
 				setRScrlConstSeqScrl();

 				m_fEnableOffscr[m_nRScrlBank] = true;

 				renderRScrl( true);
 				nextRScrlFrame();

 				// インサイドイベント
	 			setupRScrlInsideEvent();

				// サウンド終了オートステップ設定
	 			setupRScrlSndEndAutoStep();

	 			// ウェイト時間オートステップ設定
	 			setupRScrlWaitTimeAutoStep( false);

 				// シーケンススクロール開始・終了通知
 				if( m_fRScrlSeqScrl != fbackSeqScrl)
 					if( m_fRScrlSeqScrl)
 						m_fRScrlSecScrlBeginMes = true;
 					else
 						m_fRScrlSecScrlEndMes = true;

 				// 吹き出しリストを作り直し、終了キーを有効にする
 				if( createRScrlballoonList( false, true))
 				{
 					m_fBlnEndKey = true;
 		 			m_nBlnEndKey = 105;
 				}

 				m_Touch.setTouchEventEnable(true);
 	 			m_canvas.setRotationWaitProcess( false);

 			}
 			else
 			{
 				m_Touch.setTouchEventEnable(true);
 				m_canvas.setRotationWaitProcess( false);
 			}

 		}
 	}


 	/**
 	 * Base pages (true) may get a zoomed image; otherwise the image is rebuilt at once. Bank 0 is
 	 * reset either way.
 	 */
 	private boolean rscrlScalingPage( int nPageNo,boolean nextPageCreate)
 	{
 		boolean fSuc = false;

 		if( createRScrlScalingPage( nPageNo, nextPageCreate))
 		{
 			//ページ画像作成
 			int nPageZoom = chkZoomPage(m_nScale);
 			if( nextPageCreate && nPageZoom > 0)
 			{
 				createZoomPage(nPageZoom);
 			}
 			else
 			{
 				createRSImgPage();
 			}

 			// 画像表示クリア
 			clearImageDisp();

 			// ﾊﾞﾝｸ初期化
 			m_nRScrlBank = 0;
 			m_fEnableOffscr[1] = m_fEnableOffscr[0] = false;
 			setScroll(false);

 			// 擬似イベント有効状態クリア
 			m_fEventReady = false;
 			m_lnRScrlSeqScrlIconTime = 0L;

 			fSuc = true;
 		}

 		return fSuc;
 	}

	private boolean createRScrlScalingPage(int nPageNo, boolean fScalingOnly)
	{
		boolean rc = true;
	
		if( loadRScrlPageFile(nPageNo, fScalingOnly) == false ){
			rc = false;
		} else {
			m_fRScrlConstSeqScrl = chkRScrlConstSeqScrl();
			if( ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) || fScalingOnly ){
				m_nZoomImageScale = 100;
				setRScrlPlaneFitScale();
				m_fSmallpage = chkRScrlSmallpage();
			}
		}
	
		return rc;
	}

	/**
	 * fScalingOnly true loads the normal page; false loads the scaling page file.
	 */
	private boolean loadRScrlPageFile(int nPageNo, boolean fScalingOnly)
	{
		boolean rc = false;
		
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

	/**
	 * In v5.0 the page is cut from the container: index nPageNo - 10000 + 1, e.g. 10001 gives 2.
	 * Otherwise downloads stop and the file is read by name and passed through fileDecryption.
	 */
	private boolean loadRScrlScalingPageFile(int nPageNo)
	{
		boolean rc = false;
	
		m_nBalloonListCount = 0;//吹き出しリストのカウント数
	
		if( m_face.checkFileVersionEqual(5, 0) ){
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

	/**
	 * Returns true while a flip transition or zoom page build used the pass. A pending flip first
	 * clamps the offset, then loads a page; a successful load starts the transition.
	 */
	private boolean touchRScrlPagejump(){
		boolean rc = false;
		int ofs_clip[] = new int[2];
		int m_bf_rc[] = new int[ 4 ];

		if( m_Touch.isTouchStart() == true){
			return rc;
		}
		if( m_canvas.m_dialog.isShowing() ){
			m_Touch.m_fTouchPrev = false;
			m_Touch.m_fTouchNext = false;

			return rc;
		}

		if( m_Touch.m_fTouchPrev || m_Touch.m_fTouchNext ) {
			ofs_clip[0] = ofs_clip[1] = 0;
			BSLib.copyRECT(m_bf_rc, m_rcZoomDisp);
			rscrlGetPageEdgePos( m_rcPlaneRect[0], m_bf_rc, m_ptPageOff[m_nRScrlBank], ofs_clip );
			rscrlGetPageOverOffset( ofs_clip, m_bf_rc );
			setPageOffset( ofs_clip, m_nRScrlBank );
	
			if( ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) ){//拡がり枠ページ
				rscrlExpandPageRestore();
			} else {
				setuptouchRScrlPagejumpScroll();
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

	/**
	 * Keeps the current display in the back image so the transition can slide it away.
	 */
	private void setuptouchRScrlPagejumpScroll(){
		m_parent.onMoveToNextStep();
	
		BSLib.fillOffscr(null , m_BSImage.m_graBf, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
	
		m_nPageTrs = 0;
		m_nPageTrsCount = 0;
	}

	/**
	 * Adds 120 per pass: 5 passes reach 500, and the next ends it and re-enables input.
	 */
	private boolean touchRScrlPagejumpScroll(){
		boolean rc = false;

		if( m_nPageTrs == 0 ){
			return rc;
		}

		if( m_nPageTrsCount >= 500 ){
			m_nPageTrs = 0;
			setOptionMenuVisible(true);
			m_Touch.setTouchEventEnable(true);
		} else {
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

	/**
	 * Wipe for the next page: the new page enters from the left as the old shifts right. Example
	 * width 800, count 240: 384 px.
	 */
	private void rscrlTransition_058(Graphics g_disp)
	{
		int [] src_rc = new int[4];
		int [] dst_pt = new int[2];

		if( m_nPageTrsCount > 500 )
		{
			m_nPageTrsCount = 500;
		}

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

	/**
	 * Switches between the whole-page minimum and fit, or max if fit equals the minimum. A double
	 * tap moves the centre to the tap point.
	 */
	private void chgRScrlWholePage() {
		if( m_face.isNoFreeScroll() == false || m_fRScrlConstSeqScrl )
		{
			int[] ofsPoint = new int[2];
			int [] bf_rc = new int[ 4 ];
			int new_scale = m_canvas.getScaleMIN();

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
			if( m_Touch.m_fTouchPrev || m_Touch.m_fTouchNext ) {
			} else {
				m_nZoomPage = chkZoomPage( m_nScale );
			}
			m_fTouchDoubleEndKey = false;
		}
	}
	/**
	 * Returns the scale that fits a small-page plane on screen and writes its centred rectangle.
	 * Returns 0 if nothing overlaps.
	 */
	private int setupRScrlballoonSmallPage( int rc[], int wk_rc[], int ofsPoint[] )
	{
		BSLib.setRECT(wk_rc, 0, 0, rc[ 2 ], rc[ 3 ]);
		int Scale = 0;
		if( equalRotation() ) {
			Scale = m_nScaleFit;
			if( Scale == 100 )
			{
			} else {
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
		ofsPoint[0] = (m_rcScrDisp[2] - ofsPoint[2]) / 2;
		ofsPoint[1] = (m_rcScrDisp[3] - ofsPoint[3]) / 2;
		return Scale;
	}

	/**
	 * Builds 270-degree rotated copies of the icons once, for wide mode.
	 */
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

	private void wideResImageTurn(int resNo ) {
		if( m_BSImage.m_resImg[1][resNo] == null ){
			Image work = Image.createImage( m_BSImage.m_resImg[0][resNo] , 270f);
			m_BSImage.m_resImg[1][resNo] = work;
		}
	}
	public void paintRScrlZoom(Graphics g, int level) {
		if( m_face.isWideMode() ){
			g.drawCanvasTurn(180f, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		m_rscrlZoom.paintRScrlZoom(g, level);
		if( m_face.isWideMode() ){
			g.drawCanvasRestore();
		}
	}
	/**
	 * Waits in 10 ms steps for other work to finish, then rebuilds for the new display size.
	 */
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
	/**
	 * Returns false while busy; otherwise rebuilds for a 180-degree turn.
	 */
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
	/**
	 * Ends balloon or level-36 loops, because their layout is no longer valid.
	 */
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
			boolean fOffscr = m_fEnableOffscr[m_nRScrlBank^0x01];
	
			boolean fEventReady = m_fEventReady; //一時バックアップ
			resetRScrlPage(m_ptPageOff[m_nRScrlBank], m_nScaleFit);
			clearImageDisp();
			m_fEventReady = fEventReady; //復元
		
			//状態の復元
			resetRScrlScroll(fScroll, fOffscr);
			setUpdate(true);
		}
	}

	/**
	 * 右スクロール回転
	 */
	protected boolean onRScrlRotaiton() {
		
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
			m_nZoomPage		= -1;							// zoom page 切替終了
			m_nPageTrs		= 0;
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
		m_canvas.setRotationExec(false);
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		
		return true;
	}
	
	// 180° or 0° からの回転か？
	public boolean isRotate180() {
		boolean	ret	= false;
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
	
	/**
	 * Converts the offset to the fit scale and orientation before saving.
	 */
	private void saveOffsetBookmark(int nowFrm,int[] pOff) {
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
	
	/**
	 * Swaps the display sizes temporarily and restores them afterwards.
	 */
	private void getRScrlOrientationOffset(int nowFrm,int[] pOff, int[] pRet) {
		BSLib.copyPOINT(pRet, pOff);
		
		if (equalRotation() == false) {
			// ページの描画サイズに応じて位置と倍率を設定
			int			tmp			= m_nScale;
			int[]		rcDisp		= new int[4];
			int[]		rcScrDisp	= new int[4];
			int[]		rcRealDisp	= new int[4];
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
	
	/**
	 * Saves bank state, computes the offset, then restores it.
	 */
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
	
	/**
	 * Parameters shadow the fields; the values are copied in.
	 */
	private void setAllDispSize(int[] m_rcDisp,int[] m_rcScrDisp,int[] m_rcRealDisp){
	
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
	
	/**
	 * Example: rotation 0 on a wider display counts as 1, then parity is compared.
	 */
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
		// Runs a queued page jump once, then clears it.
		boolean toContinue = true;
		if (m_jumpPageIndex >= 0) {
			rscrlPagejump(m_jumpPageIndex);
			setUpdate(true);
			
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
