package jp.co.telteno.android.bsreader.rscrl;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreaderfors.BSCanvas;

/**
 * The two-entry arrays indexed by m_nRScrlBank form a double buffer. The current page is at index
 * m_nRScrlBank and the page being preloaded is at m_nRScrlBank ^ 1, so XOR with 1 always flips
 * between 0 and 1.
 */
public class BSRScrl implements BSDef {

    private int     m_nScrlCount;
    private int     m_nScrlTime;
    private boolean m_fScrollBack;
    private boolean m_fEvent;
    private int     m_nEventNo;
    private int     m_nEventParam;
    private int     m_nEventCount;
    private int     m_nEventCount2;
    private int     m_nEventTime;
    private int     m_nEventVibration;
    private boolean m_fEventTimerFirst;
    private int     m_nEventBkltSpeed;
    private int     m_nEventBkltCount;
    private boolean m_fEventBkltWithVib;
    private boolean m_fEventDispDisenable;
    private boolean m_fEventReady;
    private int     m_nEventHead;
    private int     m_nEventcodeDependFrame;
    private int     m_nEventcodeId;
    private int     m_nEventcodeParam;
    
    private int     m_nRScrlBank;
    private BSCanvasImage   m_BSImage;
    private BSFace          m_face;
    private BSTouch         m_Touch;
    
    public boolean[]    m_fEnableOffscr;       //  オフスクリーンが使える状態かどうか。ページ送り関連
    private int[][]     m_ptPageOff;           //  表示を開始する位置を指定する
    private int[]       m_nFrameNo;            //  表示コマ番号
    protected int       m_nFrameMax;           //  総コマ数
    public int[]        m_ptScrlBegin;     //  スクロール開始位置
    private int[]       m_ptScrlEnd;       //  スクロール終了位置
    private int[]       m_ptScrlBeginDisp; //  表示領域上でのスクロール開始位置
    private int[]       m_ptScrlEndDisp;   //  表示領域上でのスクロール終了位置
    private int[]       m_ptScrlDisp;      //  表示領域上での現在のスクロール位置
    private int[]       m_rcRealDisp;      //  実際の画面の大きさ
    private int[]       m_rcDisp;          //  表示領域を決めるための矩形
    private int[]       m_rcScrDisp;

    private boolean     m_fRScrlSeqScrl;        //  連続スクロール中
    
    private int[]       m_rcZoomDisp;      //  表示領域
    private int         m_nScale;
    private int         m_nScaleFit;
    
    private int         m_nMaterialSize;
    private byte[]      m_pbMaterialbuf;
    
    private byte[]		m_pbPage;
    private AbstractBSCanvas	m_canvas;
    private RscrlExtentionData m_rscrlExtensionData;
    private BSMenu m_menu;

    private boolean m_fRScrlSecScrlEndMes;  //  ファイル末メッセージ表示中
    private boolean m_fRScrlSecScrlBeginMes;//  ファイル先頭メッセージ表示中
    

    private AbstractBSDL    m_dl;
    private BSMedia         m_media;
    
    private int             m_rgbPageBack;
    
    private byte[]      m_bInsideFlg;       //  インサイドイベントを処理/未処理のフラグ 1=処理済み
    
    
    /**
     * When false, the image is rendered but not marked for display and no repaint is requested.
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
     * Returns false, with scrolling left off, when the next bank has no usable offscreen. Mode 0
     * takes the scroll time from the current page's frame, mode 1 from the next page's frame, and
     * mode 2 keeps the distance-based time.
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

            // Scroll duration comes from the on-screen distance. For example, a distance of 1000
            // gives (1000 >> 2) / 48 = 5 frames. The result is then held between 4 and 64.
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
                    // This frame-specific time replaces the distance-based one, and the 4..64
                    // limits above do not apply to it. For example, 12 gives 12 * 100 / 48 = 25
                    // frames.
                    m_nScrlTime = comic_scrl_frame * 100 / 48;
                }
            }

            rc = true;
        }

        return rc;
    }
    
    /**
     * Both endpoints are converted with the current bank, so begin and end are in the same display
     * coordinates even though the end offset comes from the next bank.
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
                // These key codes cancel the scroll in its current direction. Setting the count to
                // m_nScrlTime makes this frame draw the end position, and the next call finishes
                // the scroll.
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

                // Linear interpolation from begin to end. For example, with begin 0, end 300,
                // m_nScrlTime 10 and m_nScrlCount 5, the result is 150. The count runs from 1 up
                // to m_nScrlTime, so the last step lands exactly on m_ptScrlEnd.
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
               	// The order matters here. The banks are flipped before the render, so the page
               	// drawn is the one just scrolled to. nextRScrlFrame then preloads into the newly
               	// freed bank. Inside events are checked after the flip, so they test the new
               	// page's position.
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
     * Nothing is redrawn while a rotation runs. The point is copied before being handed to
     * setPageOffset, and frameNo is passed where other callers pass a bank index.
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
            m_nFrameNo[m_nRScrlBank] = getPeriStepRScrlSeqScrl();
        }
    }

    protected void nextRScrlFrame()
    {
        int comicFrame;
        int[] point = new int[2];
        int now = m_nRScrlBank;
        int next = m_nRScrlBank ^ 1;

        // The return value is the frame number plus one, and 0 means the next page has no frame.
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
            
            // With a single frame the preloaded bank is still marked unusable.
            if(m_nFrameMax == 1)
                m_fEnableOffscr[next] = false;
        }
        else
        {
            //  オフスクリーンを使用不可能とする
            m_fEnableOffscr[next] = false;
        }
    }
    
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
            // Converts from the one-based value back to the frame number.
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
     * Every event field is reset first, so no values carry over from a previous event. The return
     * value is true only for types that need the event procedure loop. Sound types are handled
     * right here.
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
                // The parameter is in units of 100 ms, so 5 gives 500.
                m_nEventTime = param * 100;
                m_fEvent = true;
                break;
    
            case    9:  //  EVENTTYPE_BACKLIGHT:
                // Parameter bits are packed as follows: bit 0 turns on vibration, bits 1-2 give
                // the speed, and bits 4-7 give the count minus one. For example, 0x35 gives
                // vibration on, speed 2 and count 4.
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
                // The low byte is the 1-based material number and the next byte holds the sound
                // flags.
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


            // Drops the event when the device lacks the feature it needs. With m_nEventNo at 0 it
            // is not marked ready below.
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

    private void readyRScrlevent()
    {
        // An event waits while the file-begin or file-end message is showing. The ready flag is
        // cleared before running, so each event is processed only once.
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
     * Runs as procedure 5, polling every 40 ms until m_fEvent goes false. The flash and backlight
     * cases leave m_fEvent alone here, so the loop keeps running while it stays true. The option
     * menu is restored and the procedure popped even after an interrupt.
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
    
    public void paintRScrlevent(Graphics graphics, int rotate)
    {
        // Types 12 and 14 clear m_fEvent before acting but are still drawn through here.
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
                        // The shake offset is twice m_nEventVibration. It is applied along x in
                        // wide mode and along y otherwise.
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
        
    private void rscrlPhoneToEvent(int no)
    {
    	if(getScrlMatrial(no)){             
            String matstr = null;
            try{
            	// Decodes the first m_nMaterialSize bytes with the platform default charset. The
            	// buffer is released afterwards either way.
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
     * The material number is 1-based, so 0 means no sound to load. In that case only flag bit 0x80
     * has an effect, and it stops the current sound. Flag bit 0x10 selects full volume; otherwise
     * the low nibble plus one gives a volume from 1 to 16.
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
                
                // The material is decrypted in place before setupSound. Playback starts only when
                // setup succeeds and sound is enabled.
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
     * Marks each inside event as done in m_bInsideFlg once it fires, so it is not fired again on
     * later scrolls. It returns the result of setupRScrlevent, or false when nothing fires or a
     * continuous scroll is running.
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

            // The scan runs from the last registered event down to index 0. Matches without frame
            // dependence do not stop it, so a lower index that also matches gets the final word on
            // the event code.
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
                        // At least half of the event area must be visible. For example, an event
                        // of 100x40 = 4000 fires when 2000 or more of it intersects the display.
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
     * Runs procedure 6 until its loop flag is cleared, polling every 40 ms. It returns true
     * whenever setup succeeded, even when the loop ends through an interrupt, and exitRScrlballoon
     * always runs before the pop.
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

                        // When a message box or dialog selection takes this pass, key checks and
                        // the option menu are skipped for it.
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
}
