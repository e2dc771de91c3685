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

public class BSRScrl implements BSDef {
    private static final int BALLOONLIST_MAX = 108;
    public static final int CLICKEVENT_SIZE = 108;
    private static final int CLICKFRM_BLINK_SPD = 8;
    public static final int INSIDEFLG_SIZE = 108;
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
    private static final int[][] SEQSCRLICON_OFF = {{-1, 0}, {0, 1}, {1, 0}, {0, -1}};
    protected boolean m_fBlnEndKey;
    private boolean m_fClickFrameBlink;
    private boolean m_fEvent;
    private boolean m_fEventBkltWithVib;
    private boolean m_fEventDispDisenable;
    private boolean m_fEventReady;
    private boolean m_fEventTimerFirst;
    private boolean m_fLeftBinding;
    private boolean m_fRScrlConstSeqScrl;
    private boolean m_fRScrlSndEndAutoStep;
    private boolean m_fScrollBack;
    private boolean m_fWithSmallpage;
    private long m_lnRScrlSeqScrlIconTime;
    public int m_nBalloonIndex;
    public int m_nBalloonListCount;
    private int m_nBlkOff;
    private int m_nBlkSize;
    protected int m_nBlnEndKey;
    private int m_nBlockH;
    private int m_nBlockW;
    private int m_nClickFrameBlinkStep;
    private int m_nEventBkltCount;
    private int m_nEventBkltSpeed;
    private int m_nEventCount;
    private int m_nEventCount2;
    private int m_nEventHead;
    private int m_nEventNo;
    private int m_nEventParam;
    private int m_nEventTime;
    private int m_nEventVibration;
    private int m_nEventcodeDependFrame;
    private int m_nEventcodeId;
    private int m_nEventcodeParam;
    private int m_nExpandBallonNo;
    protected int m_nFrameMax;
    protected int m_nFrameNoBkup;
    private int m_nPageNo;
    private int m_nPageTrs;
    private int m_nPageTrsCount;
    private int m_nPlaneCnt;
    private int m_nPlaneRenderStep;
    private int m_nRScrlBank;
    private long m_nRScrlKeyDownEventTime;
    private int m_nRScrlWaitTimeAutoStep;
    private int m_nScrlCount;
    private int m_nScrlTime;
    private int m_nTblOff;
    private int m_nTblSize;
    private int m_nZoom;
    private int m_nZoomPage;
    private int m_rgbPageBack;
    private final int[][] m_nSeqScrolIconID = new int[4][4];
    private AbstractBSCanvas m_canvas = null;
    private AbstractBSViewer m_parent = null;
    private BSError m_error = null;
    private BSFace m_face = null;
    private BSComposite m_master = null;
    private AbstractBSDL m_dl = null;
    private AbstractBSAsync m_async = null;
    private BSCanvasImage m_BSImage = null;
    private BSTouch m_Touch = null;
    private BSMenu m_menu = null;
    private BSBookmark m_bmk = null;
    private BSMedia m_media = null;
    private RscrlExtentionData m_rscrlExtensionData = null;
    private ExtentionPage m_rscrlExtentionPage = null;
    public BSRScrlZoom m_rscrlZoom = null;
    public BSRScrlImageCash m_rscrlImgCash = null;
    private int[] m_rcRealDisp = new int[4];
    private int[] m_rcScrDisp = new int[4];
    private int[] m_rcDisp = new int[4];
    private int[] m_rcZoomDisp = new int[4];
    private byte[] m_pbPage = null;
    public boolean[] m_fEnableOffscr = null;
    private int[][] m_ptPageOff = null;
    private int[][] m_ptDispOff = null;
    private int[] m_nFrameNo = null;
    private int[] m_rcFrameAll = null;
    private byte[] m_bRenderPri = null;
    private byte[] m_bRenderFlg = null;
    private byte[] m_bBalloonList = null;
    private byte[] m_bBalloonAtr = null;
    private byte[] m_bBalloonParam = null;
    private int m_nMaterialSize = 0;
    private byte[] m_pbMaterialbuf = null;
    private byte[] m_bInsideFlg = null;
    private boolean m_fTouchBlnEndKey = false;
    private boolean m_fTouchDoubleEndKey = false;
    private int[] m_ptTouchDoubleEndPoint = null;
    public int[] m_ptScrlBegin = null;
    private int[] m_ptScrlEnd = null;
    private int[] m_ptScrlBeginDisp = null;
    private int[] m_ptScrlEndDisp = null;
    private int[] m_ptScrlDisp = null;
    private int[] m_nPlaneAdr = null;
    public int[][] m_rcPlaneRect = null;
    private int[][] m_szPlaneBlk = null;
    private int[] m_nPlaneAtr = null;
    private int[] m_nPlaneRenderCount = null;
    private int[] m_nPlaneRenderOff = null;
    public boolean m_fUseRSImgcash = false;
    private boolean m_fSmallpage = false;
    private boolean m_fRScrlSeqScrl = false;
    private int[] m_ptPageOffBkup = null;
    private boolean m_fRScrlSecScrlEndMes = false;
    private boolean m_fRScrlSecScrlBeginMes = false;
    private short[] m_nSeqscrlIconId = null;
    private int[] m_ptRScrlResumePageOff = null;
    private boolean m_fRScrlViewerResult = false;
    private boolean m_fRScrlResumeBookmark = false;
    private boolean m_fRScrlImageCashAble = false;
    private int m_nScale = 100;
    private int m_nScaleFit = 100;
    private int m_nScaleSave = 0;
    private int m_nScaleMinSave = 0;
    private int m_nZoomImageScale = 100;
    private int[] m_rcZoomPlaneRect = null;
    private int[] m_nZoomPlaneAdr = null;
    private int[] m_szZoomBlock = null;
    private byte[] m_pbZoomPage = null;
    private int m_jumpPageIndex = -1;
    private BookmarkDetail m_jumpBookmarkDetail = null;
    private byte[] pagebin50 = null;

    public BSRScrl(AbstractBSCanvas canvas)
    {
        //***********************************
        //* 初期化処理
        //*   Canvas に依存する初期化を
        //*   行なう
        //***********************************
        m_canvas = canvas;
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
        // Pushes this view onto the proc stack, so getProcSP()-1 below indexes this view's own
        // loop flag. The popProc at the end must stay paired with this push.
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
            KeyguardManager km = (KeyguardManager) m_parent.getSystemService(Context.KEYGUARD_SERVICE);
            flag = km.inKeyguardRestrictedInputMode();
            // Remembers whether the screen started locked, so the extra settle delay after the
            // wait runs only when a keyguard wait actually happened.
            boolean wasLocked = flag;
            try{
                while( flag ){
                    // Suspension is honoured during the keyguard wait too. Otherwise a paused
                    // activity would spin here.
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


            int orientation = m_parent.getWindowManager().getDefaultDisplay().getOrientation();
            m_canvas.setRScrlRotation(orientation);
            // Rotation is enabled only after the keyguard is gone and the current orientation has
            // been recorded.
            m_canvas.setRotationable(true);

            m_parent.startOrientation();
            try{
                setProcLoop(getProcSP() - 1, true);//ループを再開

                setOptionMenuVisible(true);
                m_canvas.closeOptionMenu();

                //ループ
                m_Touch.setTouchEventEnable(true);
                while( true == isProcLoop(getProcSP()-1) )
                {
                    // The continue below skips the setExecThread(false) at the end of the loop, so
                    // the flag stays true while processing is paused.
                    m_Touch.m_syncRScrlProc.setExecThread(true);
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
                                        m_async.fileLD(m_nPageNo);
                                    }

                                    loopRScrlSeqScrlIcon();//アイコンアニメーションループ

                                    readyRScrlevent();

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
                            // The update flag is cleared before leaving, so no repaint follows the
                            // loop's end.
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
                    // The 40 ms sleep limits the loop to about 25 passes per second.
                    Thread.sleep(40);
                }
            }
            catch(InterruptedException e){
            }
        }

        // Waits for any pending configuration change before tearing the view down.
        m_canvas.waitOnConfigurationChanged();
        exitRScrlview();
        m_canvas.popProc();

        // This is true only when the view was closed through dialog 13, or through dialog 3 with
        // an index other than 1. Main-menu code 4 sets it to false.
        return m_fRScrlViewerResult;
    }

    //ダイアログの選択結果処理
    private boolean rscrlDialogSelectedIndex()
    {
        boolean ret = false;

        // While a dialog is showing, pending key, menu and touch page moves are discarded so they
        // cannot act once it closes. Returning true stops the key check for this pass.
        if( m_canvas.m_dialog.isShowing() ){
            m_canvas.resetActionOptionMenuCode();
            m_canvas.resetKeyCode();
            m_Touch.m_fTouchPrev = false;
            m_Touch.m_fTouchNext = false;
            ret = true;
            return ret;
        }

        int index = m_menu.setDialogSelectedIndex();
        // -1 means no selection has been made yet.
        if( index != -1 ){
            switch( m_canvas.getDialogIndex() ){
                case 3:
                    // Index 1 jumps to page 0, and the loop ends if that jump fails.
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
                    // For dialog 9 the selected index is used directly as the target page.
                    rscrlPagejump(index);
                    break;

                default:
                    break;
            }

            // The selection and dialog index are cleared so the same result is not handled on the
            // next pass.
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
        if( m_face.isWideMode() ){
            // In wide mode the canvas is turned 180 degrees about the centre of the real display.
            // The drawCanvasRestore below must always follow it.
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

        // Key 105 goes to the viewer's onMoveToNextStep first. Only if that returns false does it
        // reach the 105 case of the switch.
        if( keycode == 105 && m_parent.onMoveToNextStep() ){
            resetKeyCode();
            ret = true;
        }
        else{
            switch( keycode ){
                case 205:	//ズーム
                    // Zoom is ignored when free scroll is disabled, unless constant sequential
                    // scroll is on.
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
                        // The detail records the current position for the main menu's bookmark
                        // handling.
                        int code = m_menu.procMainmenu( detail );
                        // The menu may trigger a rotation, so this waits for it to finish before
                        // acting on the result.
                        m_canvas.waitOnConfigurationChanged();
                        switch( code ){
                            case 1:
                                // With a composite master, the target index comes from the view
                                // mode, page and koma. Otherwise the jump-table page is 1-based,
                                // so for example page 5 becomes index 4.
                                if( m_master != null ){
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
                    // The sequential-scroll toggle only acts when isRepeatedlyKeyEvent() allows
                    // it.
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
                    // Every page-movement key marks the unread state for an update.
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
                                prevRScrlFrame();
                                // Going back steps to the previous frame, then scrolls back if a
                                // scroll can be set up. If not, an expanded page is restored, and
                                // otherwise the previous page is shown.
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
                                if( procRScrlballoon( false) )
                                {
                                    setUpdate(true);

                                    // A balloon-end key reserved by touch also advances one step
                                    // once the balloon has been handled.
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
                        // In sequential scroll the raw keycode is used without mapping. 102, 103,
                        // 101 and 104 pass directions 3, 2, 1 and 0.
                        switch( keycode ){
                            //進む
                            case 102:	case 103:
                                // When the scroll cannot go further, the page changes instead.
                                // With left binding, forward keys move to the previous page, and
                                // sequential scroll exits if it cannot be set up on the new page.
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
                                        // setupRScrlSeqScrl runs only when nextRScrlPage returns
                                        // false.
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
}
