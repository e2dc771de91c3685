package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreaderfors.BSCanvas;

/**
 * Ｒスクロール部分.
 */
public class BSRScrl implements BSDef {

    // ======================================================================
    //
    // 変数
    //
    // ======================================================================
    /** 親画面.
     */
    private AbstractBSViewer m_parent;
    /** Ｒスクロール処理に共通する情報.
     */
    private AbstractBSCanvas m_canvas;
    /** マスター.
     */
    private BSComposite m_master;
    /** 非同期処理.
     */
    private AbstractBSAsync m_async;
    /** イメージ処理.
     */
    private BSCanvasImage m_BSImage;
    /** タッチ処理.
     */
    private BSTouch m_Touch;
    /** エラー処理.
     */
    private BSError m_error;
    /** メニュー処理.
     */
    private BSMenu m_menu;
    /** ブックマーク処理.
     */
    private BSBookmark m_bmk;
    /**
     * This is only created when the face reports extension 50, so every use checks it for null.
     */
    private RscrlExtentionData m_rscrlExtensionData;
    /** ファイル情報.
     */
    private BSFace m_face;
    /** 拡張ページ処理.
     */
    private ExtentionPage m_rscrlExtentionPage;
    /** ズーム処理.
     */
    public BSRScrlZoom m_rscrlZoom;
    /** キャッシュ処理.
     */
    public BSRScrlImageCash m_rscrlImgCash;
    /** 表示処理から抜けたか？.
     */
    private boolean m_fRScrlViewerResult;
    /** ブックマークから再開したか？.
     */
    private boolean m_fRScrlResumeBookmark;
    /** スクロール終了後にスクロールおしもどし実行フラグ.
     */
    private boolean m_fScrollBack;
    /** plane描画状態.
     */
    private int m_nPlaneRenderStep;
    /** 現在どのpageを表示しているか.
     */
    private int m_nPageNo;
    /** 紙面の拡大率(%).
     *  見開き表示時は100(%)扱い.
     */
    private int m_nZoom;
    /** ズーム対象のページ番号.
     */
    private int m_nZoomPage;
    /** ページのframe数.
     */
    protected int m_nFrameMax;
    /** 展開中の吹き出番号.
     */
    private int m_nExpandBallonNo;
    /** フレーム連続表示.
     */
    private boolean m_fRScrlSeqScrl;
    /**
     * Cleared to 0 when the content ends.
     */
    private int m_nEventNo;
    /** イベントのタイトル.
     *  バイナリデータ(一時用)
     */
    private int m_nEventcodeId;
    /** イベントのパラメータ.
     *  バイナリデータ(一時用)
     */
    private int m_nEventcodeParam;
    /** 吹き出しのクリック結果.
     */
    public int m_nBalloonIndex;

    /**
     * Selects one of the two slots in the per-bank arrays such as m_ptPageOff and m_fEnableOffscr.
     */
    private int m_nRScrlBank;

    /**
     * System time in ms of the last key event accepted by isRepeatedlyKeyEvent.
     */
    private long m_nRScrlKeyDownEventTime;

    /**
     * Cleared together with m_nRScrlWaitTimeAutoStep when the content ends.
     */
    private boolean m_fRScrlSndEndAutoStep;
    private int m_nRScrlWaitTimeAutoStep;
    // -------------------------------------------------------------
    // Ｒスクロール用オブジェクト
    // -------------------------------------------------------------
    /** 背景表示領域.
     */
    private int[] m_rcRealDisp;
    /** 描画領域.
     */
    private int[] m_rcScrDisp;
    /** 画面表示領域.
     */
    private int[] m_rcDisp;
    /** ズーム表示領域.
     */
    private int[] m_rcZoomDisp;
    /** ページ画像データ support BS.
     */
    private byte m_pbPage[];
    /** オフスクリーンのイメージが有効かそうでないか.
     */
    public boolean[] m_fEnableOffscr;
    /** 現在表示しているページ内でのオフセット位置.
     */
    private int m_ptPageOff[][];
    /** ページ抽出開始位置.
     */
    private int m_ptDispOff[][];
    /** 現在表示しているframe番号.
     */
    private int m_nFrameNo[];
    /** フレームすべてを表示したときのRect.
     */
    private int m_rcFrameAll[];
    /** レンダリングの優先順位.
     */
    private byte[] m_bRenderPri;

    private byte[] m_bRenderFlg;

    // -------------------------------------------------------------
    // ページ情報
    // -------------------------------------------------------------
    /** ページ内吹き出しデータリスト.
     */
    private byte[] m_bBalloonList;
    /** ページ内吹き出しデータ属性.
     */
    private byte[] m_bBalloonAtr;
    /** ページ内吹き出しデータパラメータ.
     */
    private byte[] m_bBalloonParam;
    /** 非表示吹き出しの表示フラグ.
     */
    private byte[] m_bInsideFlg;
    // -------------------------------------------------------------
    // スクロール用
    // -------------------------------------------------------------
    /** ダブルタッチの終了位置.
     */
    private int[] m_ptTouchDoubleEndPoint;
    /** スクロール開始位置【ページ内部座標】.
     * Viewフレーム左上を（０、０）とするオフセット座標
     */
    public int[] m_ptScrlBegin;
    /** スクロール終了位置【ページ内部座標】.
     * Viewフレーム左上を（０、０）とするオフセット座標
     */
    private int[] m_ptScrlEnd;
    /** スクロール開始位置【ディスプレイ座標】.
     */
    private int[] m_ptScrlBeginDisp;
    /** スクロール終了位置【ディスプレイ座標】.
     */
    private int[] m_ptScrlEndDisp;
    /** 現在のスクロール位置【ディスプレイ座標】.
     */
    private int[] m_ptScrlDisp;
    /** ページ表示平面バッファアドレス.
     */
    private int[] m_nPlaneAdr;
    /** ページ平面情報ロード位置.
     */
    public int[][] m_rcPlaneRect;
    /** ページ平面ブロックの大きさ.
     */
    private int[][] m_szPlaneBlk;
    /** ページ平面属性.
     */
    private int[] m_nPlaneAtr;
    /** ページ平面展開数.
     */
    private int[] m_nPlaneRenderCount;
    /** 現在ページ(見開きの場合は左右両方)画像のページ平面座標.
     */
    private int[] m_nPlaneRenderOff;

    /** セカンドスクロールの通知を出すかのフラグ.
     */
    private boolean m_fRScrlSecScrlEndMes;
    /**
     * Set when a bookmark jump turns sequence scroll on; m_fRScrlSecScrlEndMes is set when it
     * turns off.
     */
    private boolean m_fRScrlSecScrlBeginMes;

    /** Ｒスクロール拡大時のRect.
     */
    private int m_rcZoomPlaneRect[];
    /** Ｒスクロール拡大時のＩＤ.
     */
    private int m_nZoomPlaneAdr[];
    /** ブロック大きさ.
     */
    private int m_szZoomBlock[];

    /** ScaleFitの比率(%).
     */
    private int m_nScaleFit;
    /** 現在の表示倍率.
     */
    private int m_nScale;
    private int[] m_ptPageOffBkup;
    /** ブックマーク再開時の座標.
     */
    private int[] m_ptRScrlResumePageOff;

    /** セカンドスクロール呼びアイコン.
     */
    private short[] m_nSeqscrlIconId;
    /** 向きごとのセカンドスクロール呼びアイコンID.
     */
    private final int m_nSeqScrolIconID[][];
    /** 左綴じかどうか.
     */
    private boolean m_fLeftBinding;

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
            // The menu code is an ordinal of ResOptionMenu, and a negative value means no action
            // is pending. The code is reset at the end, so each action is handled once.
            switch (ResOptionMenu.values()[code]) {
                case MOVE:
                    if (!m_face.isDisenableMoveMenu()) {
                        // When procMovemenu reports a move, the screen is redrawn only after any
                        // rotation has finished.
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
                                // With a master, the table-of-contents target is resolved by the
                                // master from view mode, page and frame. Without one, the menu's
                                // page number is 1-based, so page 3 becomes index 2.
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

    public void rscrlUseBookmarkJump(BookmarkDetail bkdetail) {
        if (m_master != null) {
            ((BSCanvas) m_canvas).m_parent.setIsContentFinished(false);
            // 外部連携用にコンテンツは読了途中であることを通知する.
            saveBookmark(0, true);
        }
        int iResult = 0;
        // A null detail means the jump uses the bookmark settings already stored in m_bmk. A
        // detail that cannot be applied is treated like result 1.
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
            // Result 1 means the bookmark cannot be shown in this segment, so the segment is
            // changed with code 4.
            if (m_master.chengeSegment(4)) {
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
        boolean bkmkScrlFlag = m_bmk.isBkmkScrlFlag();
        boolean secScrlMessage = false;
        // The second-scroll message is raised only when the bookmark's scroll mode differs from
        // the current one. The flag is set after the jump, so it applies to the restored page.
        if( m_fRScrlSeqScrl != bkmkScrlFlag ){
            m_fRScrlSeqScrl = bkmkScrlFlag;
            secScrlMessage = true;
        }

        // The condition flags are restored before the jump so the jump runs with the bookmark's
        // conditions.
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
            // A result of 0 from checkSegmentJump sends the jump through a segment change (code
            // 3). If that change is refused, the index is mapped into the current segment by
            // getSegmentPageNo and the jump stays local.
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
        // Jumping to the page already shown is skipped, except when the file has a single page;
        // then the jump still runs, so the page is set up again from frame 0.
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
        // Key events less than 2000 ms after the last accepted one are dropped. The stored time
        // moves only when an event is accepted, so a held key cannot extend the window: accepted
        // at 0 ms, ignored at 1500 ms, accepted again at 2100 ms.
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
        // The key code is returned unchanged.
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

        // While rotation is running, moving to the next page is refused. The option menu has
        // already been closed at that point.
        if (m_canvas.isRotationExec() == true) { // 画面回転処理中のときは処理をしない
            return fResult;
        }

        // Touch is off while the page is swapped, so a second page turn cannot start partway
        // through.
        m_Touch.setTouchEventEnable(false);

        // 最終ページ以外か?
        if (m_face.getFileMax() - 1 > m_nPageNo) {
            // 次ページ
            Boolean errorDetectAtJumping = false;
            m_canvas.setRotationWaitProcess(true);
            // The sequence-scroll mode is captured before the new page is set up, so
            // setRScrlSecScrlMesable can compare the new page against the mode that was in effect
            // before the move.
            currentSeqScrlStatus = m_fRScrlSeqScrl;
            int jumpPage = m_nPageNo + 1;
            // 次ページを取得して、終わるまで待つ
            iResult = m_async.asyncGetFile(jumpPage, false);
            // Result 0 means the page must be waited for behind a progress bar, and 1 means it can
            // be used at once. Any other value is passed to BSException as the error code, and the
            // current page stays on screen.
            if (iResult == 0 || iResult == 1) {
                if (iResult == 0) {
                    try {
                        m_canvas.showProgressBar(true); // プログレスバーを出す
                        errorDetectAtJumping = m_async.asyncWait(jumpPage, true);
                        // If asyncWait returns false, touch is turned back on and the move is
                        // abandoned before any page state changes.
                        if (errorDetectAtJumping == false) {
                            m_Touch.setTouchEventEnable(true);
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
                return fResult;
            }
            // ページ設定
            if (!setupRScrlPage(jumpPage)) {
                // エラー
                m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
                return fResult;
            }
            // A new page starts at frame 0 and steps forward.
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
                // After a successful segment change, bookmark saving is turned off, the current
                // process level is popped, and m_fRScrlViewerResult is set to true. Exiting from
                // the menu sets it to false instead.
                setProcLoop(getProcSP() - 1, false);
                m_fRScrlViewerResult = true;
            }
            fResult = true;
        } else {
            // At the end of the whole content, the auto-step and event state is cleared so nothing
            // advances after onContentFinish.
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
                        return fResult;
                    }
                } finally {
                    m_canvas.showProgressBar(false); // プログレスバーを消す
                }
            } else if (iResult == 1) {
                m_canvas.showProgressBar(false); // プログレスバーを消す
            } else {
                m_error.procError(new BSException(iResult));
                return fResult;
            }
            // ページ設定
            if (!setupRScrlPage(prevPageNo)) {
                // エラー
                m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
                return fResult;
            }
            // フレーム設定
            if (m_Touch.m_fTouchPrev) {
                setupRScrlFrame(m_nRScrlBank, 0, 1);
            } else {
                setupRScrlFrame(m_nRScrlBank, m_nFrameMax - 1, -1);
                // When the current scale is below the fit scale, the start frame is found again
                // from the page offset. The search receives a new two-element array filled from
                // the bank's offset.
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
            // On the first page of the first segment there is no page to go back to. Only
            // nextRScrlFrame runs, and the method returns true.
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
        // Rows are scroll directions, and the columns hold the cursor icon, two turn icons and the
        // page icon. Rows 1 and 3 have only a cursor icon, and their other columns hold 0.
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
        // The current scale and the fit scale both start at the image scale, and the maximum zoom
        // is twice that: a scale of 80 allows up to 160.
        m_nScale = m_nScaleFit = m_BSImage.getScale();
        BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);
        // 拡大率最大値代入
        m_canvas.setScaleMAX(m_nScale * 2);

        try {
            // If creating graphics fails, initialization stops before any buffer is allocated.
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
        // -1 means no page is zoomed.
        m_nZoomPage = -1;

        m_fLeftBinding = m_face.isLeftBinding();


        // Without a master, the start position comes straight from the bookmark. With one, status
        // 0 resumes from the startup segment's bookmark, and status 4 always counts as a resume.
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
            int[] setupStart = m_master.setupStartPosition(m_face.getFileMax(), m_bmk);
            // A null start position fails initialization. Otherwise the array holds page, frame, x
            // offset and y offset in that order.
            if (setupStart == null) {
                return false;
            }
            m_nPageNo = setupStart[0];				// 先頭ページNo
            m_nFrameNo[0] = setupStart[1];			// 開始フレーム
            m_ptPageOff[0][0] = setupStart[2];
            m_ptPageOff[0][1] = setupStart[3];
        }

        // The condition flags are loaded only after the start position is known.
        if( m_rscrlExtensionData != null ) {
            m_rscrlExtensionData.loadConditionFlag( m_bmk.getBkmkConditionFlag() );
        }

        return true;
    }
}
