/*
 * Base Android View for a reader screen. It holds the viewer modules, a fixed-depth stack of
 * process contexts, and flags shared between the UI thread and polling code. The top stack slot
 * decides which module paints and which key handler stores an operation code in m_nKeycode, where
 * getKeyCode can read it. Drawing runs setUpdate(true), then postInvalidate, then onDraw and
 * paint: paint draws the top context, or the whole stack after a push or pop, shows any queued
 * dialog and clears the update flag. Files come from the fast-boot source first, then from a
 * download with an optional header. The exit paths save or delete the auto bookmark before
 * clearing the loop flags.
 */
package jp.co.telteno.android.bsreader.bs;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import jp.co.telteno.android.bsreader.bunko.BSBunko;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.common.BSSearchContents;
import jp.co.telteno.android.bsreader.common.BSTitle;
import jp.co.telteno.android.bsreader.common.SolutionOptions;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.dl.AbstractBSFastBoot;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Font;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.jpeg.BSKoma;
import jp.co.telteno.android.bsreader.jpeg.BSProg;
import jp.co.telteno.android.bsreader.menu.AbstractBSMove;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.rscrl.BSRScrl;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * *** Canvas用の基底クラス
 */
abstract public class AbstractBSCanvas extends View implements BSDef {

    /** プロセススタックの最大数 */
    private static final int PROCSTACK_MAX = 8;

    /** ソリューションオプション */
    private static SolutionOptions solutionOption = SolutionOptions.DEFAULT;

    /** リソース画像 */
    public BSCanvasImage m_BSImage = new BSCanvasImage();
    public BSTitle m_title = null;				/** Title */
    public AbstractBSDL m_dl = null;
    public AbstractBSAsync m_async = null;
    public AbstractBSFastBoot m_fb = null;	 	/** DL */
    public BSDialog m_dialog = null;				/** ダイアログ */
    public AbstractBSMove m_move = null;                     	/** 画面遷移 */
    public BSError m_error = null;				/** エラー */
    public BSFace m_face = null;				/** 端末情報 */
    public BSProg m_prog = null;				/** progress */
    public BSBookmark m_bmk = null;			/** ブックマーク */
    public BSMedia m_media = null;				/** メディア */
    public BSMenu m_menu = null;				/** メニュー */
    public BSTouch m_Touch = null;			/** タッチ */
    public BSMaster m_master = null;			/** 書誌情報 */
    public BSKoma m_koma = null;
    public BSRScrl m_rscrl = null;
    public BSBunko m_bunko = null;
    public BSSearchContents m_nextbook = null;
    public Thread m_runner = null;             /** スレッド */

    /**
     * Number of used slots, from 0 to PROCSTACK_MAX. The top context is at index m_nProcSP-1, and
     * m_nProcStack and m_fProcLoop are parallel arrays indexed by slot.
     */
    private int m_nProcSP = 0;                      /** PROC CONTEXT スタックポインタ */
    private int[] m_nProcStack = new int[PROCSTACK_MAX];    /** PROC CONTEXT スタック種別 */
    /**
     * Per-slot loop flag. keyPressed acts only when the top slot's flag is true, and execExit sets
     * these flags to false.
     */
    private boolean[] m_fProcLoop = new boolean[PROCSTACK_MAX];     /** PROC CONTEXT ループフラグ */
    /**
     * Volatile because paintWait polls it from another thread while paint clears it on the UI
     * thread.
     */
    private volatile boolean        m_fUpdate = false;                  /** 画面を更新 */
    /**
     * When true, the next paint draws every context from the bottom of the stack up instead of
     * only the top one. pushProc and popProc set it.
     */
    private boolean        m_fUpdateInside = false;                  /** 別コンテキストの画面を一緒に更新 */
    private boolean        m_fOptionMenuVisible = false;    /** オプションメニュー表示状態*/
    /**
     * A request for showDialog to open the stored title, body and options after the next paint.
     */
    private boolean m_fDialogMessageBox = false;                    /** 画面更新後のダイアログ表示*/
    private int m_nDialogIndex = 0;
    private String[] m_strMesboxOption = null;
    private String m_strMesboxTitle = null;
    private String m_strMesboxBody = null;
    private volatile boolean m_fScroll = false;                                                                                /** スクロールの状態 */
    private boolean m_fDisenableKey = false;                                                                                /** キーの有効/無効 */
    private boolean m_fSuspending = false;                                                                      /** Suspendの状態 */
    private int m_nKeycode = 0;                                                                     /** キーの状態 */
    public int m_nScale = 100;                 /** 画像の拡大率*/
    private int m_nScaleMAX = 100;   /** 画像の最大拡大率*/
    private int m_nScaleMIN = 100;   /** 画像の最小拡大率*/
    /**
     * -1 means no option menu action is pending. selectOptionsItemAction stores an id until
     * resetActionOptionMenuCode puts -1 back.
     */
    private int m_ActionOptionMenuCode = -1;
    private int m_inch = 0;
    private boolean m_fAppFinish = false;
    private boolean isNextSearch = false;
    private boolean isDeleteAutoBookmark = false;
    private boolean m_fRotationable = false;
    private boolean m_fRotaionStart = false;
    private boolean m_fRotaionExec = false;
    private int m_nRScrlRotaion = 0;
    /**
     * Starts at -1. onConfigurationChanged treats only the value 0 specially.
     */
    private int m_nRotaionMenu = -1;
    private boolean m_fRotationWaitProcess = false;
    private boolean m_fDisenableNextbookNotifi = false;
    private String m_strNSfinishURL = null;
    /**
     * A single Graphics reused by every onDraw and rebound to each new Canvas.
     */
    Graphics graphics = new Graphics();

    /**
     * コントラクタ
     * @param context, option
     */
    public AbstractBSCanvas(Context context, SolutionOptions option) {
        super(context);

        // solutionOption is static, so each constructor overwrites the one value shared by all
        // instances, and getSulutionOption returns whichever option was set last.
        solutionOption = option;
    }

    public AbstractBSCanvas(Context context) {
        this(context, SolutionOptions.DEFAULT);
    }

    /**
     * オブジェクト解放
     */
    public void clearALLCanvas() {

        // Sound and vibration are stopped while the media object is still reachable, because the
        // reference is dropped below.
        if ( m_media != null )	{
            m_media.stopSound();
            m_media.stopVibration();
        }
        // After this runs, the module fields are all null. paintCore and getFileDirect dereference
        // them without checks, so this belongs at teardown.
        m_BSImage = null;
        if ( m_dl != null )	{
            m_dl.cleanDB();
}
        m_dl = null;
        m_async = null;
        m_fb = null;
        m_error = null;
        m_face = null;
        m_prog = null;
        if ( m_bmk != null )	{
            // The bookmark database helper is closed before its owner reference is released.
            m_bmk.closeDBHelper();
        }
        m_bmk = null;
        m_media = null;
        m_menu = null;
        if ( m_move != null ) {
            m_dialog.closeDialog();
        }
        m_move = null;
        m_dialog = null;
        m_Touch = null;
        m_nextbook = null;
        m_master = null;
        m_koma = null;
        m_rscrl = null;
        m_bunko = null;

        m_runner = null;
    }

    /**
     * ブックマークを削除してから終了。
     * @param isNextSearch　連続検索リクエスト
     */
    public void exitWithDeleteBookMark( boolean isNextSearch ) {

        // Unlike exit, this path removes bookmark slot 0 instead of saving the current position,
        // and then ends the same way.
        deleteBookMark(0);
        execExit(isNextSearch);
    }

    /**
     * 終了。
     * @param isNextSearch　連続検索リクエスト
     */
    public void exit( boolean isNextSearch ) {

        // Rotation is disabled first, so isRotationable and the rotation getters built on it
        // report false during shutdown.
        m_fRotationable = false;
        finishAppBookmark();
        execExit(isNextSearch);
    }

    public void exit() {

        exit( false );
    }

    /**
     * @param isNextSearch　連続検索リクエスト
     */
    private void execExit(boolean isNextSearch) {

        // Clears the loop flags up to one slot above the top, capped at the array size. For
        // example, SP 3 clears slots 0 to 3 and SP 8 clears slots 0 to 7. m_fAppFinish then
        // reports the exit through isAppFinish.
        for ( int i = 0; i < Math.min(m_nProcSP + 1, PROCSTACK_MAX); i++) {
            m_fProcLoop[i] = false;
        }
        m_fAppFinish = true;
        this.isNextSearch = isNextSearch;
    }

    /**
     * ブックマークの削除
     * @param nQuery
     */
    public void deleteBookMark(int nQuery) {

        // Deletion needs the bookmark module, the face info and permission from isableSaveBkmk.
        // Slot 0 is the one removed.
        if ( m_bmk != null )	{
            if ( m_face != null && m_bmk.isableSaveBkmk() ) {
                m_bmk.deleteBookmark( 0 );
            }
        }
    }

    /**
     * アプリ終了時のしおり保存（オートブックマーク）
     */
    public void finishAppBookmark() {

        if ( m_bmk != null )	{
            if ( m_face != null && m_bmk.isableSaveBkmk() ) {

                // The viewer mode chooses the module that saves: 2 uses m_koma, 3 uses m_rscrl and
                // 4 uses m_bunko. Each saves slot 0 with true, and any other mode saves nothing.
                if ( m_koma != null && (m_face.getViewerMode() == 2) ) {
                    m_koma.saveBookmark(0, true);
                }

                if ( m_rscrl != null && (m_face.getViewerMode() == 3) ) {
                    m_rscrl.saveBookmark(0, true);
                }

                if ( m_bunko != null && (m_face.getViewerMode() == 4) ) {
                    m_bunko.saveBookmark(0, true);
                }
            }
        }
    }

    /**
     * プロセススタックをPUSH
     * @param proc
     */
    public void pushProc(int proc) {

        // A push onto a full stack of 8 is dropped silently. The new slot's loop flag starts
        // false, so keys are ignored until its owner calls setProcLoop.
        if (m_nProcSP < PROCSTACK_MAX) {
            m_nProcStack[m_nProcSP] = proc;
            m_fProcLoop[m_nProcSP] = false;
            m_nProcSP++;
            // Clearing the code keeps a key meant for the previous context from being read by the
            // new one.
            m_nKeycode = 0;         	/** キーコードをリセット */
            // Lower contexts can show through the new one, so the next paint redraws the whole
            // stack.
            setUpdateInside(true);
        }
    }

    /**
     * プロセススタックをPOP
     */
    public void popProc() {

        // Popping an empty stack does nothing. Popped slots keep their old values, but nothing
        // reads above m_nProcSP.
        if (m_nProcSP > 0) {
            m_nProcSP--;
            setUpdateInside(true);
        }
    }

    /**
     * スレッドを起動
     */
    public synchronized void wakeUp() {
        try {
            // Wakes one thread blocked in waitRun. Both methods synchronize on this canvas, which
            // notify requires.
            notify();
        } catch (Exception e) {
            DebugLog.debug("wakeUp:", e.getMessage());
        }
    }

    /**
     * スレッドを停止
     */
    public synchronized void waitRun() {
        try {
            // wait releases this object's monitor, so the synchronized paint and keyPressed can
            // run while a thread is parked here. An interrupt is only logged, and the method
            // returns.
            wait();
        } catch (java.lang.InterruptedException e) {
            DebugLog.debug("waitRun:", e.getMessage());
        }
    }

    /**
     * onDraw to repaint()
     */
    public void repaint() {

        // postInvalidate may be called from any thread. It schedules onDraw on the UI thread.
        postInvalidate();
    }

    /**
     * 再描画を要求し、描画が終わるまで待つ
     */
    public void paintWait(){

        // The flag is set before invalidating, so paint clearing it marks the end of the frame.
        // The caller polls every 40 ms. It must not be the UI thread, because there the loop would
        // block the onDraw that clears the flag. An interrupt ends the wait early.
        setUpdate(true);     		/** 再描画 */
        repaint();

        try {
            while ( isUpdate()  ) {
                Thread.sleep(40L);
                Thread.yield();
}
            return;
        } catch(InterruptedException ex){}
    }

    /**
     * コントロールファイルの取得
     * @param fname ファイル名のアドレス
     * @param mode 鍵ID
     * @param bufMode バッファの取得モード
     * @return ファイルのバイナリ
     */
    public byte[] getControlFile(String fname,int mode,int bufMode) {

        byte[] bbuf = null;

        bbuf = getFileDirect(fname, bufMode);

        // A null or empty buffer is returned unchanged.
        if ((bbuf != null) && (bbuf.length != 0)) {
            /** 暗号化データをマスク解除*/
            if ((mode == 1) && (BSObfuscate.chkObfuscate(bbuf) == false)) {
                // In mode 1, a buffer that fails the check on its contents raises an
                // ERRCODE_TERMINAL error through m_error, and null is returned.
                m_error.procError(new BSException(ErrorCode.ERRCODE_TERMINAL)); /** エラー処理*/
                bbuf = null;
            } else {
                // The return value is ignored, so any decoding happens inside bbuf itself, with
                // mode passed as the key id.
                BSObfuscate.fileDecryption(null,bbuf,0,0,mode);
            }
    	}

        return bbuf;
        }

    /**
     * ファイルの取得
     * @param szSrc ファイル名
     * @param bufMode バッファの取得モード
     * @return ファイルのバイナリ
     */
    public byte[] getFileDirect(String szSrc,int bufMode) {

        byte[] bbuf = null;

        // Data from the fast-boot source is returned as is, with no header parsing and no resetDL.
        if ( m_fb != null ) {
            bbuf = m_fb.getFileDirect(szSrc);
            if ( bbuf != null ) {
                return bbuf;
            }
        }
        // Bit 0 of the buffer mode is always forced on for the download request.
        if (m_async.fileDLRetry(0, szSrc, bufMode | 1)) {
            int nlen = m_dl.getSecSize();

            // With bit 0x0100 set and a size of 0 or less, an empty array is returned instead of
            // null, so an empty file is told apart from a failure. readFaceBin passes 16, which
            // does not set this bit.
            if ((bufMode & 0x0100) != 0 && nlen <= 0) {
                bbuf = new byte[0];
            } else {
                byte[] chkbuf = m_dl.getDLBuf();
                byte[] tmpbuf = null;
                // Responses from the nextsearch script that are shorter than 4 bytes are copied
                // whole and returned before the header test, which reads 4 bytes at offset 0.
                if ((-1 != szSrc.indexOf("r0004/nextsearch.php")) && (chkbuf.length < 4)) {
                    bbuf = new byte[chkbuf.length];
                    System.arraycopy(chkbuf, 0, bbuf, 0, bbuf.length);
                    return bbuf;
                    }

                // When the first int equals this marker and the int at offset 4 is positive, the
                // payload length is read at offset 8 and copied from offset 16. The length must be
                // between 1 and the buffer length minus 16, so a 100-byte buffer allows up to 84.
                // Otherwise bbuf stays null.
                if (843792720 == BSLib.getInt(chkbuf, 0)) {
                    if (BSLib.getInt(chkbuf, 4) > 0) {
                        nlen = BSLib.getInt(chkbuf, 8);
                        if (nlen > 0 && nlen <= chkbuf.length - 16) {
                            tmpbuf = new byte[nlen];
                            System.arraycopy(chkbuf, 16, tmpbuf, 0, nlen);
                            bbuf = tmpbuf;
                        }
                    }
                } else {
                    // A buffer without the marker is copied from its start for getSecSize bytes.
                    bbuf = new byte[nlen];
                    System.arraycopy(chkbuf, 0, bbuf, 0, m_dl.getSecSize());
                }
            }
        }
        // Download state is reset whether the download succeeded or failed.
        m_dl.resetDL();

        return bbuf;
    }

    /**
     * <p>端末情報バイナリの取得</p>
     * @return facebinの戻り値(true:取得ok, false:取得失敗)
     */
    public boolean readFaceBin() {

        byte[] bbuf;
        String szSrc;

        // Blocks while a rotation is being handled, before the download starts.
        waitOnConfigurationChanged();

        szSrc = BSLib.mkFileName(0, 0, m_master, "face");

        // Mode 1 means the face file must pass the content check in getControlFile or an error is
        // raised.
        bbuf = getControlFile(szSrc, 1, 16);

        if ( bbuf != null ) {
            return getFaceInfo(bbuf);
        } else {
            return false;
        }
    }

    /**
     * get info
     * @param binfo binary
     * @return resultinitFaceBin
     */
    private boolean getFaceInfo(byte[] binfo) {

        // The new BSFace stays assigned even when initFaceBin throws. In that case the error is
        // reported and false is returned.
        m_face = new BSFace();
        try {
            m_face.initFaceBin(binfo, m_master);         /** 端末情報バイナリの初期化*/
        } catch(BSException ex) {
            m_error.procError(ex);				/** エラー処理*/
            return false;
        }
        // Only viewer mode 4 keeps the raw face bytes.
        if (m_face.getViewerMode()  == 4) {         /** Facebinをセット*/
            m_face.setFaceBin(binfo);
        }
        return true;
    }

    /**
     * キーの入力状態の監視
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);       /* インブットメソットマネジャーの取得 */
        // The soft keyboard is hidden on every key down, before the key is handled.
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);              /* ソフトキーボード（鍵盤）を消す */

        return keyPressed(keyCode);
    }

    public synchronized boolean keyPressed(int keyCode) {

        int nOperationCode = 0;
        boolean rt = false;

        // Keys count only when the stack is not empty, the top slot's loop flag is set and the
        // title has finished.
        if (m_nProcSP > 0
            && m_fProcLoop[m_nProcSP-1] == true
            && BSTitle.isProcTitleEnd()) {
            nOperationCode = keycodeNativeToEmulation(keyCode);
            if(nOperationCode != 0) {
                nOperationCode = wideKeyTurn(nOperationCode, m_nProcStack[m_nProcSP-1]);
                switch (m_nProcStack[m_nProcSP-1]) {
                case 3:	/* JPEG VIEW */
                    keyPressedJpegview(nOperationCode);
                    break;
                case 4:	/* r0004 VIEW */
                    keyPressedRScrlview(nOperationCode);
                    break;
                case 6:	/* r0004 BALLOON */
                    keyPressedRScrlballoon(nOperationCode);
                    break;
                case 22:
                    /* BunkoView */
                    keyPressedBunkoview(nOperationCode);
                    break;
                case 23:
                    /* BunkoIllust */
                    keyPressedBunkoIllust(nOperationCode);
                    break;
                case 36:
                    /* ズーム */
                    keyPressedZoom(nOperationCode);
                    break;
                }

                    // True for any mapped key, even when the top context has no case here (for
                    // example 1 or 13) and the code is dropped.
                    rt = true;
                }
}

        return rt;
            }

    /**
     * ボタン => オペレーションコード変換
     * @param n 変換前キーコード
     * @return 変換後キーコード
     */
     private int keycodeNativeToEmulation(int n) {

        int rt = 0;

        // Android KEYCODE_0 to KEYCODE_9 (7 to 16) become 110 to 119, so 9 gives 112. The D-pad
        // up, down, left and right keys (19 to 22) become 101 to 104. ENTER (66) and DPAD_CENTER
        // (23) give 105.
        if (n>=7 && n<=16) {
            rt = 110 + (n-7);
        } else if (n==19) {
            rt = 101;
        } else if (n==20) {
            rt = 102;
        } else if (n==21) {
            rt = 103;
        } else if (n==22) {
            rt = 104;
        } else if (n==66 || n==23) {
            rt = 105;
        } else {
            // Menu keys are compared with the ResOptionMenu key codes. An IllegalArgumentException
            // from one of those lookups stops the chain and leaves 0. Unmapped keys return 0,
            // which keyPressed ignores.
            try {
                if (n==ResOptionMenu.EXECUTION.getKeyCode()) {
                    rt = 202;
                } else if (n==ResOptionMenu.MENU.getKeyCode()) {
                    rt = 203;
                } else if (n==ResOptionMenu.MOVE.getKeyCode()) {
                    rt = 204;
                } else if (n==ResOptionMenu.WHOLE_ON.getKeyCode()) {
                    rt = 206;
                } else if (n==ResOptionMenu.SEQUENCE_ON.getKeyCode()) {
                    rt = 207;
                } else if (n==ResOptionMenu.BACK.getKeyCode()) {
                    rt = 201;
                } else if (n==ResOptionMenu.ZOOM.getKeyCode()) {
                    rt = 205;
                }
            } catch (IllegalArgumentException ex) {}
        }

        return rt;
        }

    /**
     * モード毎に操作切替等の処理
     * @param nOpCode   変換前オペレーションコード
     * @param nContext  処理コンテキスト
     * @return 変換後オペレーションコード
     */
    private int wideKeyTurn(int nOpCode, int nContext) {

        // In wide mode, contexts 3, 4, 5, 6 and 22 remap the arrow codes 101 to 104 as 101→103,
        // 102→104, 103→102 and 104→101. The D-pad up key (19→101) therefore acts as 103. Contexts
        // 23 and 36 keep their codes.
        if (m_face.isWideMode()) {
        switch(nContext) {
		case 3:
		case 4:
		case 5:
        	case 6:
		case 22:
			switch(nOpCode) {
			case 101:
			  	nOpCode = 103;
			  	break;
			case 102:
			  	nOpCode = 104;
			  	break;
			case 103:
			  	nOpCode = 102;
			  	break;
			case 104:
			  	nOpCode = 101;
			  	break;
			}
			break;
		}
		}

        return nOpCode;
		}

    /**
     * 漫画用ボタン監視処理
     */
    public void keyPressedJpegview(int keyCode) {

        // Every per-context handler only stores the code for polling. They differ only in which
        // stack context reaches them.
        m_nKeycode = keyCode;
    }
	/**
     * r0004用ボタン監視処理
     */
    private void keyPressedRScrlview(int keyCode) {

        m_nKeycode = keyCode;
		}
	/**
     * r0004用吹き出し表示中のボタン監視処理
     */
    private void keyPressedRScrlballoon(int keyCode) {

        m_nKeycode = keyCode;
    }

    /**
     * BunkoView外部イベントボタン監視処理
     */
    private void keyPressedBunkoview(int keyCode) {

        m_nKeycode = keyCode;
    }

    /**
     * BunkoIllust外部イベントボタン監視処理
     */
    private void keyPressedBunkoIllust(int keyCode) {

        m_nKeycode = keyCode;
    }

    /**
     * zoom
     */
    private void keyPressedZoom(int keyCode) {

        m_nKeycode = keyCode;
    }

    /**
     * onDraw
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Graphics g = graphics;
        // onDraw runs on the UI thread, and the shared Graphics is rebound to this frame's Canvas
        // before painting.
        g.setGraphics(canvas);

        paint(g);
    }

    /**
     * ダイアログ表示
     */
    private boolean showDialog() {

        // The dialog opens after painting, so it appears over the new frame. Title and body are
        // cleared and the flag is reset, so each request opens the dialog once.
        if (isDialogMessageBox()) {
            //Button系
            m_dialog.showDialog(getDialgTitle(), getDialgBody(), getDialgOption(),getDialogIndex());
            setDialgMessage(getDialogIndex(),null,null,null);
            setDialogMessageBox(false);
        }
        return true;
    }
	/**
	 * paint
	 * @param g	Graphics
	 */
	public synchronized void paint(Graphics g) {

        try {
            paint2(g);
            showDialog();
            // An exception in paint2 or showDialog is logged and the flag is still reset, so a
            // caller in paintWait does not keep polling.
            setUpdate(false);           /** 更新フラグのリセット */

        } catch (Exception ex) {
            DebugLog.debug("paint:", ex.getMessage());
            setUpdate(false);
        }
	}

	/**
	 * paint
	 * @param g			Graphics
	 */
	private void paint2(Graphics g) {

		// Normally only the top context is drawn. With an empty stack, paintCore gets -1 and draws
		// nothing. After a push or pop, every slot is drawn from the bottom up, and then the flag
		// is cleared.
		if(!m_fUpdateInside) {
			paintCore(g,getProcSP() - 1);
		} else {
	    	for (int i=0; i<getProcSP(); i++) {
	    		paintCore(g,i);
	    	}
	    	setUpdateInside(false);
		}
	}

 	/**
     * paint core
     * @param g			Graphics
     * @param proc_sp	プロセススタックポインタの会み
     */
	private synchronized void  paintCore(Graphics g,int proc_sp) {
		if (proc_sp < 0) {
			return;
		}

   		// Codes not listed here paint nothing. Contexts 2 and 13 recurse to the slot below them,
   		// so a context under one of them is drawn twice during a full-stack repaint.
   		switch (getProcStack(proc_sp)) {

   		case 1:			/** Title */
		m_title.paintTitle(g, proc_sp);
   			break;
   		case 2:			/** スクロールボックス（コンテキストは作らない）*/
    		paintScrlbox(g, proc_sp);
   			break;
   		case 3:		/** 漫画ビュー */
   			m_koma.paintJpegview(g, proc_sp);
   			break;
   		case 4:	/** r0004 ビュー */
   			m_rscrl.paintRScrlview(g, proc_sp);
   			break;
   		case 5:	/** r0004 表紙イベント */
    		m_rscrl.paintRScrlevent(g, proc_sp);
   			break;
    	case 6:		/** r0004 吹き出し */
   			m_rscrl.paintRScrlballoon(g, proc_sp);
   			break;
   		case 22:		/** BunkoView */
   			m_bunko.paintBunkoview(g, proc_sp);
   			break;
   		case 23:		/** BunkoIllust */
   			m_bunko.paintBunkoIllust(g, proc_sp);
   			break;
   		case 13:		      	/** DL一覧 */
   			paintDL(g, proc_sp);
   			break;
        case 36:				/** ズーム処理中 */
			m_rscrl.paintRScrlZoom(g, proc_sp);
			break;
   		}
   	}

	/**
	 * スクロールボックスをpaint
	 * @param g			Graphics
     * @param proc_sp	プロセススタックポインタの会み
     */
   	private void  paintScrlbox(Graphics g, int proc_sp) {

       	// The error module paints the scroll box before the context underneath is drawn.
       	m_error.paintScrlbox();
    	paintCore(g,proc_sp - 1);	/** 前のプロセスにもペイント指示を出す*/
   	}

	/**
	 * DLをpaint
	 * @param g			Graphics
     * @param proc_sp	プロセススタックポインタの会み
     */
   	private void  paintDL(Graphics g, int proc_sp) {

    	paintCore(g,proc_sp - 1);	/** 前のプロセスにもペイント指示を出す*/
   	}

	/**
     * タイトル画像とバージョンを描画する
     * @param g 		Graphics
     * @param rect 	描画エリア
     * @param offset 	描画場所補正値
     * @param bg		背景を描画
     */
	public void drawTitle(Graphics g, int[] rect, int[] offset, boolean bg) {

		// Clears the area, then anchors the title image 16 px above rect[3] at x 0 and draws the
		// version string from 16 px inside rect[2]. For example, with rect[3] of 800 and an image
		// 100 px high, the image top lands at y 684.
		BSLib.clrOffscr(null, g, rect, offset, bg);
		int nIndex = ResImage.TITLE.ordinal();
        int nPosY = m_BSImage.m_resImg[0][nIndex].getHeight();

	    int y = rect[3] - nPosY - 16;
		BSLib.putResImage(g, m_BSImage.m_resImg[0][nIndex], 0, y, 0, offset[0], offset[1], bg);
        Font font = new Font(15);
        y = (rect[3] - font.getHeight()) - 16;
        BSLib.putString(g, "5.3.10", 0, rect[2] - 16, y, 2, font, offset[0], offset[1], bg);
	}

	/**
	 * A Handler created without a Looper binds to the thread that builds this view, so the posted
	 * task runs there even when showMessage is called from another thread. m_toastMessage is set
	 * before posting so the task can read it.
	 */
	private Handler messageHandler = new Handler();
	String m_toastMessage;
	private Runnable messageThread = new MessageShowTask(this);

	public void showMessage(String message) {

		m_toastMessage = message;
		messageHandler.post(messageThread);
	}

	private Handler progressBarHandler = new Handler();
	boolean m_fShowProgressBar = false;
	private Runnable progressBar = new ProgressDialogTask(this);

	public void showProgressBar(boolean bShowProgress) {

		// The wanted state is stored before posting, for the task that receives this canvas.
		m_fShowProgressBar = bShowProgress;
		progressBarHandler.post(progressBar);
	}

	private Handler menuHandler = new Handler();
	private Runnable menuThread = new CloseOptionsMenuTask(this);

	public void closeOptionMenu() {
		menuHandler.post(menuThread);
	}

	public void waitOnConfigurationChanged(){

		// Saves the update flag, then keeps clearing it every 100 ms while a rotation is being
		// handled, and sets it back to true afterwards if it was true before. Any exception,
		// including an interrupt, ends the wait.
		boolean wasUpdate = false;
		if ( isUpdate() ) {
			wasUpdate = true;
			setUpdate(false);
		}

		while( isOnConfigurationChanged ){
			try {
				Thread.sleep(100L);
				setUpdate(false);
			} catch(Exception ex) {
				break;
			}
		}
		if ( wasUpdate ) {
			setUpdate(wasUpdate);
		}
	}

	/**
	 * 縦横変更
	 * @return 常にfalse
	 */
	private boolean isOnConfigurationChanged = false;
	public boolean onConfigurationChanged() {

		// Stays true until the end of this method, which holds waitOnConfigurationChanged callers
		// in their loop.
		isOnConfigurationChanged = true;

		// Touch scaling and drag are ended and touch input is disabled during the rotation. The
		// matching block below turns touch input back on.
		if (m_Touch != null ) {
			m_Touch.touchRScrlScalingEnd(false);
			m_Touch.stopTouchDragScrl();
			m_Touch.setTouchEventEnable(false);
		}

        // Only viewer mode 3 with rotation support reacts. A rotation menu value of 0 is changed
        // to 1 and the rotation is skipped on that call. Any other value, including the initial
        // -1, runs onConfigurationChanged90.
        switch(m_face != null ? m_face.getViewerMode() : 0)  {
        case 3:
			if ( m_rscrl == null ) break;
			if ( m_face == null ) break;
			if ( m_face.isRotation() == false ) break;
			closeOptionMenu();
			if ( getRotationMenu() == 0 ) {
				setRotationMenu(1);
				break;
			}
			m_rscrl.onConfigurationChanged90();
			break;
		}

		if (m_Touch != null ) {
			m_Touch.pinchEnd();
			m_Touch.stopTouchDragScrl();
			m_Touch.m_syncRScrlProc.setTouchDrag(false);
			m_Touch.setTouchEventEnable(true);
		}

		isOnConfigurationChanged = false;

        return false;
	}

    /**
     * There is no bounds check, so index must be from 0 to 7.
     */
    public int getProcStack(int index) {

        return m_nProcStack[index];
}

    public boolean isProcLoop(int index) {

        return m_fProcLoop[index];
            }

    public void setProcLoop(int index, boolean b) {

        m_fProcLoop[index] = b;
        }

    public int getProcSP() {

        return m_nProcSP;
    }

    /**
     * Synchronized and volatile, so paintWait's polling sees paint's reset.
     */
    public synchronized boolean isUpdate() {

        return this.m_fUpdate;
    }

    public synchronized void setUpdate(boolean m_fUpdate) {

        this.m_fUpdate = m_fUpdate;
    }

    /**
     * Not synchronized, and read only inside paint2.
     */
    public void setUpdateInside(boolean m_fUpdate) {
        this.m_fUpdateInside = m_fUpdate;
    }

    public boolean isOptionMenuVisible() {

        return m_fOptionMenuVisible;
    }

    public void setOptionMenuVisible(boolean m_fOptionMenuVisible) {

        this.m_fOptionMenuVisible = m_fOptionMenuVisible;

        // Hiding the menu also posts the close-menu task to the UI thread.
        if ( !this.m_fOptionMenuVisible ) {
            closeOptionMenu();
        }
    }

    /**
     * ダイアログ表示状態のセット
     * @param b true:ダイアログを表示
     */
    public void setDialogMessageBox(boolean b) {

        this.m_fDialogMessageBox = b;
    }

    /**
     * ダイアログ表示要求
     * @return ダイアログ表示中:true
     */
    public boolean isDialogMessageBox() {

        return m_fDialogMessageBox;
        }

    /**
     * Suspend状態を取得
     * @return Suspend状態
     */
    public boolean isSuspending() {

        return m_fSuspending;
        }

    /**
     * 表示するダイアログの種別
     * @return ダイアログの種別
     */
    public int getDialogIndex() {

        return m_nDialogIndex;
        }

    /**
     * 表示するダイアログの種別のセット
     * @param tmp ダイアログの種別
     */
    public void	setDialogIndex(int tmp) {
        m_nDialogIndex = tmp;
    }

    public String getDialgTitle() {

        return m_strMesboxTitle;
    }

    public String getDialgBody() {

        return m_strMesboxBody;
    }

    public String[] getDialgOption() {

        return m_strMesboxOption;
    }

    /**
     * ダイアログ表示内容をセットする
     * @param       nIndex
     * @param szTitle
     * @param szBody
     * @param aryStrOption
     */
	public void setDialgMessage(int nIndex, String szTitle, String szBody,
			String[] aryStrOption) {
		this.m_nDialogIndex = nIndex;
		this.m_strMesboxTitle = szTitle;
		this.m_strMesboxBody = szBody;
		// The option array is replaced only when a non-null one is passed. The reset in showDialog
		// passes null, so the previous options remain while title and body become null.
		if (aryStrOption != null) {
			if (this.m_strMesboxOption == null
				|| aryStrOption.length != this.m_strMesboxOption.length) {
				this.m_strMesboxOption = new String[aryStrOption.length];
			}
			this.m_strMesboxOption = aryStrOption;
		}
    }

    /**
     * サスペンド状態のセット
     * @param b
     */
    public void setSuspending(boolean b) {

        m_fSuspending = b;
        }

    /**
     * ボタン操作コードを取得する
     * @return ボタン操作コード
     */
    public int getKeyCode() {

        return m_nKeycode;

    }

    /**
     * ボタン操作コードをセットする
     * @param tmp ボタン操作コード
     */
    public void setKeyCode(int tmp) {

        this.m_nKeycode = tmp;

    }

    /**
     * ボタン操作コードをリセットする
     */
    public void resetKeyCode() {

        m_nKeycode = 0;

    }

    public void selectOptionsItemAction(int id) {
        m_ActionOptionMenuCode = id;
    }

    public int getActionOptionMenuCode() {
        return m_ActionOptionMenuCode;
    }

    public void resetActionOptionMenuCode() {
        m_ActionOptionMenuCode = -1;
    }

    public void setInch(int m_inch) {

        this.m_inch = m_inch;

    }

    public int getInch() {

        return m_inch;
}

    /**
     * スクロール状態のセット
     */
    public void setScroll(boolean scroll) {

        m_fScroll = scroll;
        }

    /**
     * スクロール状態の取得
     *
     * @return スクロール状態
     */
    public boolean isScroll() {

        return m_fScroll;
        }

    /**
     * キーの有効/無効のセット
     */
    public void setDisenableKey(boolean disenable) {

        m_fDisenableKey = disenable;
        }

    /**
     * キーの状態取得
     */
    public boolean isDisenableKey() {

        return m_fDisenableKey;
            }

    /**
     * アプリ終了状態を取得
     */
    public boolean isAppFinish() {

        return m_fAppFinish;
    }

    /**
     * 画像の最大拡大率を取得
     */
    public int getScaleMAX() {

        return m_nScaleMAX;
    }

    /**
     * 画像の最大拡大率のセット
     */
    public void setScaleMAX(int tmp) {

        m_nScaleMAX = tmp;
    }

    /**
     * 画像の最小拡大率を取得
     */
    public int getScaleMIN() {

        return m_nScaleMIN;
    }

    /**
     * 画像の最小拡大率のセット
     */
    public void setScaleMIN(int tmp) {

        m_nScaleMIN = tmp;
            }

    /**
     * 連続検索リクエストの取得
     * @return リクエストの有無
     */
    public boolean isNextSearch() {

        return isNextSearch;
    }

    /**
     * 自動しおり保存の情報を取得する
     * @return trueのとき保存なし
     */
    public boolean isDeleteAutoBookmark() {

        return isDeleteAutoBookmark;
    }

    /**
     * 自動しおり保存の有無をセットする
     * @param b
     */
    public void setDeleteAutoBookmark(boolean b) {

        isDeleteAutoBookmark = b;
    }

    /**
     * 回転許可フラグをセット
     */
    public void setRotationable(boolean b) {

        m_fRotationable = b;
    }

    /**
     * 回転許可状態を取得
     */
    public boolean isRotationable() {

        // The rotation flag counts only when face info exists and reports rotation support,
        // otherwise false. The rotation getters below use this result.
        return ( m_face != null && m_face.isRotation() ) ? m_fRotationable : false;
    }

    /**
     * 回転処理状態を設定
     */
    public synchronized void setRotationExec(boolean b) {

        m_fRotaionExec = b;
        }

    /**
     * 回転処理状態を取得
     */
    public synchronized boolean isRotationExec() {

        // Reports false while rotation is not allowed, whatever value setRotationExec stored.
        return ( m_face != null && isRotationable() ) ? m_fRotaionExec : false;
        }

    /**
     * 回転処理開始
     */
    public synchronized void setRotationStart(boolean b) {

        m_fRotaionStart = b;
    }

    /**
     * 回転処理状態を取得
     */
    public synchronized boolean isRotationStart() {

        return ( m_face != null && isRotationable() ) ? m_fRotaionStart : false;
    }

    public void setRScrlRotation(int nRotation) {

        m_nRScrlRotaion = nRotation;
    }

    public int getRScrlRotation() {

        return m_nRScrlRotaion;
    }

    public void setRotationMenu(int nMenu) {

        m_nRotaionMenu = nMenu;
    }

    public int getRotationMenu() {

        return m_nRotaionMenu;
    }

    /**
     * 回転前の確認ダイアログ待機状態の設定
     */
    public synchronized void setRotationWaitProcess(boolean b) {

        m_fRotationWaitProcess = b;
    }

    /**
     * 回転前の確認ダイアログ待機状態の取得
     * @return trueのとき回転後、ダイアログを出す
     */
    public synchronized boolean isRotationWaitProcess() {

        // True only when rotation is allowed and a confirmation dialog is awaited, as stored by
        // setRotationWaitProcess.
        return ( m_face != null && isRotationable() ) ? m_fRotationWaitProcess : false;
    }

    /**
     * ソリューションオプションを取得
     */
    public static SolutionOptions getSulutionOption(){
        // Returns the static option last set by any constructor, or DEFAULT if no constructor has
        // run.
        return solutionOption;
    }

    /**
     * 作品終了通知の許可状態を取得
     * @return false:可能
     */
    public boolean isDisenableNextbookNotifi() {

        return m_fDisenableNextbookNotifi;
        }

    /**
     * 作品終了通知URLをセット
     */
    public void setNSfinishURL(String m_strNSfinishURL) {

        this.m_strNSfinishURL = m_strNSfinishURL;
    }

    public String getNSfinishURL() {

        return m_strNSfinishURL;
    }
}

/** EOF */
