/*
 * Runs the timed page effects of the bunko reader and dispatches the numeric link codes attached
 * to pages. setupBunkoPageEvent arms an effect from a command number, and then each tick calls
 * bunkoPageEvent to advance it and paintBunkoEvent to draw the shaken or darkened frame. The
 * effect ends when its timer runs out, which clears m_fEvent. execBunkoEvent decodes a link code
 * into a page jump, an illustration, a URL, mail, phone, BGM or SE action. Two fixed-size page
 * stacks give back and forward navigation. A separate countdown drives auto-advance to the next
 * step.
 */
package jp.co.telteno.android.bsreader.bunko;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

public class BSBunkoEvent implements BSDef {

	//	BunkoHistpry定数
	public static final int BUNKO_HIS_MAX			= 10;			//履歴最大数

	/**
	 * Index into the two history arrays for the forward stack; BUNKO_HIS_BACK selects the back
	 * stack.
	 */
	public static final int BUNKO_HIS_FORE			= 0;			//対象(前方)
	public static final int BUNKO_HIS_BACK			= 1;			//対象(後方)

	private AbstractBSCanvas	 m_canvas	= null;
	private BSMedia			 m_media	= null;
	private BSBunko			 m_bunko	= null;
	
	
	private BSCanvasImage m_BSImage	= null;

	//	背景イラスト管理
	public BSBunkoIllust m_bunkoIllust	= null;

	//	コマイベント
	private boolean	m_fEvent;						//イベント進行中
	private int		m_nEventNo;						//処理番号
	private int		m_nEventTime;					//イベント時間
	private int		m_nEventCount;					//イベントタイマ
	private int		m_nEventVibration;				//バイブ動作状態
	private int		m_nEventBkltSpeed;				//バックライト点滅速度
	private int		m_nEventBkltCount;				//バックライト点滅回数
	private boolean	m_fEventTimerFirst;				//コマイベント初回タイマ
	private boolean	m_fEventBkltWithVib;			//バックライトイベント時にバイブも起動する
	private boolean	m_fEventDispDisenable;			//コマイベントでの非表示状態を許可
	private int		m_nEventCount2;					//点滅回数カウンタ

	/**
	 * Element [code] holds how many entries of arrayBunkoHistory[code] are in use, from 0 to
	 * BUNKO_HIS_MAX. The constructor replaces both initial arrays.
	 */
	private int[]	arrayBunkoHistoryCount	 = new int[2];
	private int[][]	arrayBunkoHistory		 = new int[2][BUNKO_HIS_MAX];



	public BSBunkoEvent(AbstractBSCanvas canvas,BSBunko bunko) {

		this.m_canvas = canvas;
		this.m_bunko =  bunko;
		this.m_media = m_canvas.m_media;
		m_BSImage	= m_canvas.m_BSImage;
		// Must run after m_BSImage is set. It allocates the off-screen buffer with the cutout size
		// that getAllDispSize writes into m_rcDisp, and the darkened backlight frame is drawn into
		// that buffer later.
		m_nScale = m_canvas.m_BSImage.getScale();
		
		m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, new int[4]);
        m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
        m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();

		// The history now comes from m_bmk, so it replaces the empty arrays created by the field
		// initializers.
		arrayBunkoHistoryCount = m_canvas.m_bmk.getBunkoHistoryCount();
		arrayBunkoHistory = m_canvas.m_bmk.getBunkoHistory();
	}

	//	コマイベントの準備
	protected boolean setupBunkoPageEvent(int nCommand, int nRet) {
		// Every effect field is reset first, so a command of 0 or an unknown command leaves no
		// effect running and returns false.
		m_fEvent = false;
		m_nEventNo = 0;						//処理番号
		m_nEventTime = 0;					//イベント時間
		m_nEventCount = 0;					//イベントタイマ
		m_nEventVibration = 0;				//バイブ動作状態
		m_nEventBkltSpeed = 0;				//バックライト点滅速度
		m_nEventBkltCount = 0;				//バックライト点滅回数
		m_fEventBkltWithVib = false;
		m_fEventDispDisenable = false;		//非表示を許可しない
		
		if(nCommand != 0){
			m_nEventNo = nCommand;
			// Makes the first tick of the effect do its one-time setup: redrawing the page and
			// starting vibration or the backlight frame.
			m_fEventTimerFirst = true;
			switch(m_nEventNo) {
			case 1:		//バイブ/500ms
				m_nEventTime = 500;
				m_fEvent = true;
				break;
			case 2:		//バイブ/1000ms
				m_nEventTime = 1000;
				m_fEvent = true;
				break;
			case 3:		//バイブ/100ms
				m_nEventTime = 100;
				m_fEvent = true;
				break;
			case 4:		//バイブ/300ms
				m_nEventTime = 300;
				m_fEvent = true;
				break;
			case 7:		//URL
				// A URL command acts at once and leaves m_fEvent false, so there is nothing to run
				// on later ticks.
				bunkoUrlJump(nRet);
				break;
			case 8:
			case 10:
			case 11:
				// The parameter is in 100 ms units, so nRet = 15 gives a 1500 ms effect.
				m_nEventTime = nRet * 100;
				m_fEvent = true;
				break;
			case 9:		//バックライト
				// Unpacks the bits of nRet. For example, 0x35 gives bit 0 = 1 (vibrate too), speed
				// (0x35&0x06)>>1 = 2, and count (0x30>>4)+1 = 4 flashes.
				m_fEventBkltWithVib = BSLib.int2bool((nRet&0x01)>>0);			//バックライトにバイブ処理を加えるか
				m_nEventBkltSpeed = (nRet&0x06)>>1;								//点滅のスピード
				m_nEventBkltCount = ((nRet&0xf0)>>4) + 1;						//点滅する回数
				m_fEvent = true;
				break;
			default:
				break;
			}

			switch (m_nEventNo) {
			case 9:
				// A backlight effect is dropped when backlight is disabled and no vibration was
				// asked for. Command 11 is dropped when vibration is disabled, because it has no
				// screen shake to show.
				if (!m_fEventBkltWithVib && !m_media.isBacklightEnable())
				m_fEvent = false;
				break;
			case 11:
				if(!m_media.isVibrationEnable()){
					m_fEvent = false;
				}
				break;
			default:
				break;
			}
		}
		
		return m_fEvent;
	}

	protected boolean isEvent() {
		return m_fEvent;
	}

	private int[] m_rcScrDisp			 = new int[4];		//画像の表示位置
	private int[] m_rcDisp				 = new int[4];		//画像の切り出し位置
	private int		m_nScale					 = 100;
	
	
	protected boolean paintBunkoEvent(Graphics graphics, boolean erase) {
		
		boolean fResult = false;

		if(m_fEvent){
			
			switch (m_nEventNo) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 9:		//バックライト効果
			case 10:
			case 11:
				// The shake goes on axis 0 in wide mode and on axis 1 otherwise. m_nEventVibration
				// alternates between 1 and -1, so the frame moves by 2 or -2 pixels, and by 0 once
				// the effect ends.
				int[] offset = new int[2];
				if(m_canvas.m_face.isWideMode())	//ワイドモード
				{
					offset[0] = 2 * m_nEventVibration;
				}
				else
				{
					offset[1] = 2 * m_nEventVibration;
				}
				
				// m_fEventDispDisenable flips while a backlight effect runs. When it is set, the
				// darkened copy in the buffer is drawn instead of the live image.
				if (!m_fEventDispDisenable){ 
					BSLib.copyWide(graphics, m_canvas.m_BSImage.m_imgDisp,
							 offset,
							 m_rcDisp,
							 m_rcScrDisp,
							 m_nScale,
							 true);
				}else if (m_BSImage.m_graBf != null) {
					//	暗転中はバッファを描画
					BSLib.copyWide(graphics, m_BSImage.m_imgBf, offset, m_rcDisp, m_rcScrDisp, m_nScale, true);
				} else {
					//	非表示
				    BSLib.fillOffscr(null, graphics, 0x808080, m_rcDisp, m_rcScrDisp, erase);
				}
				break;
			default:
				// Any other active command is drawn without an offset.
				BSLib.copyWide(graphics, m_canvas.m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp, m_nScale, true);
				break;
			}
			// Returns true whenever an effect is active, telling the caller that this method did
			// the drawing.
			fResult = true;
		}
		
		return fResult;
	}

	//	コマイベントの進行
	protected boolean bunkoPageEvent() {

		boolean fResult = false;

		if(m_fEvent){						//イベント進行中
			
			switch (m_nEventNo) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 10:
			case 11:
				bunkoVibrationEvent();
				break;
			case 9:		//バックライト効果
				bunkoBacklightEvent();
				break;
			default:
				break;
			}
			// Called on every tick while an effect runs.
			m_canvas.resetKeyCode();

			fResult = true;
		}
		return fResult;
	}

	//	バイブ・画面ブレ
	private void bunkoVibrationEvent() {
		    if(m_fEventTimerFirst){
			m_fEventTimerFirst = false;
			// On the first tick the page is redrawn before vibration starts, so the shaken frame
			// starts from the current page.
			m_bunko.drawBunko();

			//	Eventタイマー開始直後にバイブレーション開始する
			if(m_media.isVibrationEnable()){
				// Command 10 shakes the screen without vibrating, and command 11 vibrates without
				// shaking.
				if( m_nEventNo == 10 ){
					//	バイブなし
					;
				}else{
					m_media.startVibration(m_nEventTime);
				}
			}
		    
		    //	11は画面ブレなし
			if(m_nEventNo != 11){

			m_nEventVibration = 1;
		    }
		} else {
			if(m_nEventNo != 11){
			m_nEventVibration *= -1;
			}
		}
		// Each call counts as 100 ms. A 500 ms effect therefore ends on its fifth call and then
		// puts the offset back to 0.
		m_nEventCount += 100;
		if(m_nEventTime <= m_nEventCount){
			if(m_media.isVibrationEnable()){
				if( m_nEventNo != 10 ){
					m_media.stopVibration();
				}
			}
			m_fEvent = false;
			m_nEventVibration = 0;
		}

		// Requests a repaint on every tick so that paintBunkoEvent shows the new offset.
		m_canvas.setUpdate(true); 
	}

	//	外部ブラウザ呼び出し
	private void bunkoUrlJump(int urlIndex) {
		String urlname = m_bunko.getBunkoString(urlIndex);
	    
	    if( urlname != null ){
			m_canvas.m_menu.urlJump(urlname);
			m_canvas.setUpdate(true); 
	    }
	}

	//	バックライト
	private void bunkoBacklightEvent() {
		if(m_fEventTimerFirst){
			int nEventTime = 0;
			m_fEventTimerFirst = false;

			//	イベントタイマー
			m_nEventTime = BKLT_SPDTBL[m_nEventBkltSpeed];			//	バックライト点滅のスピード

			//	イベント全体の時間
			nEventTime = BKLT_SPDTBL[m_nEventBkltSpeed] * m_nEventBkltCount * 2;

			m_bunko.drawBunko();
			if(m_media.isBacklightEnable()){
				m_fEventDispDisenable = false;

				// Renders the darkened version of the current display into m_graBf once, and
				// paintBunkoEvent shows it whenever the display is switched off.
				BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);
			}

			//	バックライト効果にバイブを付加する場合
			if(m_media.isVibrationEnable() && m_fEventBkltWithVib){
				m_media.startVibration(nEventTime + 1000);
			}

			if(m_fEventBkltWithVib){
				m_nEventVibration = 1;
			}
			m_nEventCount2 = 0;
		}else{
			if(m_fEventBkltWithVib){
				m_nEventVibration *= -1;
			}
		}
		// The backlight timer steps by 50 per tick, while the vibration effect steps by 100.
		m_nEventCount += 50;

		if(m_nEventCount >= m_nEventTime)
		{
			// m_nEventCount2 counts half-cycles. With 4 flashes the display toggles on half-cycles
			// 1 to 7, and the effect ends at half-cycle 8.
			m_nEventCount2++;
			m_nEventCount = 0;

			if(m_nEventCount2 < (m_nEventBkltCount * 2)){
				if(m_media.isBacklightEnable()){
					// XOR with true flips between the live image and the darkened buffer image.
					m_fEventDispDisenable = m_fEventDispDisenable ^ true;
				}
			} else {
				//	バックライト効果にバイブを付加する場合
				if(m_media.isVibrationEnable() && m_fEventBkltWithVib){
					m_media.stopVibration();
				}
				m_fEvent = false;
				m_nEventVibration = 0;
			}
		}

		m_canvas.setUpdate(true); 
	}

	//	メール起動
	private boolean bunkoMailTo(int mailIndex) {
		// Returns false only when no string exists at that index.
		boolean fResult = true;

	    String mail = m_bunko.getBunkoString(mailIndex);
	    
	    if( mail == null ){
	        fResult = false;
	    }else{
	    	m_canvas.m_menu.mailTo(mail);
	        m_canvas.setUpdate(true); 
	    }

		return fResult;
	}

	//	電話起動
	private boolean bunkoPhoneTo(int phoneIndex) {
		boolean fResult = true;

	    String tel = m_bunko.getBunkoString(phoneIndex);
	    
	    if( tel == null ){
	        fResult = false;
	    }else{
	    	m_canvas.m_menu.phoneTo(tel);
	        m_canvas.setUpdate(true); 
	    }

		return fResult;
	}

	//	履歴によるコマ移動
	protected boolean execEventBunkoHistory(int nHis, int nCurKoma, boolean fFirstpage) {

		boolean fResult = false;

		// A pop of -1 means the stack is empty, and then nothing happens.
		int nJumpKoma = this.popBunkoHistory(nHis);							//	履歴の取得
			if(nJumpKoma != -1){
				// When fFirstpage is true the jump happens even if the stored page is the current
				// one.
				if(fFirstpage || nJumpKoma != nCurKoma){						//	現在ページではないこと
					m_bunko.bunkoKomajump(nJumpKoma);
					m_canvas.setUpdate(true); 
					// Moves the current page onto the opposite stack so the move can be reversed.
					// Going back pushes it onto the forward stack, and going forward pushes it
					// onto the back stack.
					if(nHis == BUNKO_HIS_FORE){
						this.pushBunkoHistory(BUNKO_HIS_BACK, nCurKoma);			//	Foreから移動した場合は、現在ページをBackスタックへ
					}else{
						this.pushBunkoHistory(BUNKO_HIS_FORE, nCurKoma);			//	Backから移動した場合は、現在ページをForeスタックへ
					}
					fResult = true;
				}
			}
		return fResult;
	}
	//------------------------------
	//	@description : 各情報へ遷移
	//	@param   nJumpKoma : 遷移先コマ、9999より大きければコマンド
	//	@param   nCurKoma : 現在表示されているコマ
	//	@return 成否
	//------------------------------
	protected boolean execBunkoEvent(int nJumpKoma, int nCurKoma) {

		boolean fResult = true;

		if ( 1 <= nJumpKoma && nJumpKoma <= 9999 ) {					//	コマジャンプ
			// Link codes count from 1, so code 5 jumps to page index 4. A code equal to the
			// current page, or past getFileMax, does nothing but still returns true.
			nJumpKoma--;									//	1がページ先頭指定なので-1する
			if(nJumpKoma < m_canvas.m_face.getFileMax() && nJumpKoma != nCurKoma){	//	現在ページではないこと
				m_bunko.bunkoKomajump(nJumpKoma);
				m_canvas.setUpdate(true); 
				// A normal jump starts a new path, so the forward stack is cleared before the
				// current page goes onto the back stack.
				this.clrBunkoHistory(BUNKO_HIS_FORE);						//	通常ページ移動場合はFore履歴を初期化
				this.pushBunkoHistory(BUNKO_HIS_BACK, nCurKoma);			//	現在ページをpush
			}
		}
		else if ( 10001 <= nJumpKoma && nJumpKoma <= 19999) {	//	背景イラスト表示関係
			// The illustration handler is created on first use only, and code 10001 maps to index
			// 0.
			if(m_bunkoIllust == null) m_bunkoIllust = new BSBunkoIllust(m_canvas,m_bunko);
			m_bunkoIllust.procBunkoIllust(nJumpKoma - 10001);
			m_canvas.setUpdate(true); 
		}
		else if (nJumpKoma == 20000) {										//	戻るリンクタグ
			this.execEventBunkoHistory(BUNKO_HIS_BACK, nCurKoma, false);
		}
		else if (nJumpKoma == 20001) {										//	進むリンクタグ
			this.execEventBunkoHistory(BUNKO_HIS_FORE, nCurKoma, false);
		}
		else if (30001 <= nJumpKoma && nJumpKoma <= 30999) {				//	外部ページへの遷移
			// Code 30005 opens the URL string at index 4.
			this.bunkoUrlJump(nJumpKoma - 30001);
		}
		else if (nJumpKoma == 31000) {									//	BGM停止
			int nNo = m_bunko.m_bunkoSnd.getBunkoPlayBgmNo();
			// The sound is stopped only when getBunkoPlayBgmNo returns 0.
			if(nNo == 0){
				m_media.stopSound();
			}
		}
		else if (31001 <= nJumpKoma && nJumpKoma <= 31007) {				//	SE開始
			// Codes 31001 to 31007 play SE numbers 1 to 7 once. Codes 31008 to 31015 play SE
			// numbers 1 to 8 with looping.
			if(!m_bunko.setupBunkoSE(nJumpKoma - 31001 + 1, 1, false)){
				fResult = false;
			}
		}
		else if(31008 <= nJumpKoma && nJumpKoma <= 31015){	//	SE開始(ループ)
			if(!m_bunko.setupBunkoSE(nJumpKoma - 31008 + 1, 1, true)){
				fResult = false;
			}
		}
		else if(32000 <= nJumpKoma && nJumpKoma <= 32999) {		//	メール起動
			if(!bunkoMailTo(nJumpKoma - 32000))
				fResult = false;
		}
		else if(33000 <= nJumpKoma && nJumpKoma <= 33999) {		//	電話起動
			if(!bunkoPhoneTo(nJumpKoma - 33000))
				fResult = false;
		}
		else {
			// Codes outside every range, such as 0, 10000 or 30000, return false.
			fResult = false;
		}

		return fResult;
	}
	
	public void paintBunkoIllust(Graphics graphics,int no, boolean erase){
		m_bunkoIllust.paintBunkoIllust(graphics, no, erase);
	}

	//	//////////////////////////////////////////////////
	//	履歴スタック制御
	//	//////////////////////////////////////////////////
	protected void clrBunkoHistory(int nCode) {
		// Any code other than the two stack indices clears both stacks.
		if (nCode == BUNKO_HIS_BACK || nCode == BUNKO_HIS_FORE){
			arrayBunkoHistoryCount[nCode] = 0;
		} else {
			arrayBunkoHistoryCount[BUNKO_HIS_BACK] = 0;
			arrayBunkoHistoryCount[BUNKO_HIS_FORE] = 0;
		}
	}

	private void pushBunkoHistory(int nCode, int nKoma) {
		if(arrayBunkoHistoryCount[nCode] < BUNKO_HIS_MAX){
			arrayBunkoHistory[nCode][arrayBunkoHistoryCount[nCode]] = nKoma;
			arrayBunkoHistoryCount[nCode]++;
		}
		else{
			//	満杯なら最古の履歴を捨てる
			for(int i=1; i<BUNKO_HIS_MAX; i++){
				arrayBunkoHistory[nCode][i-1] = arrayBunkoHistory[nCode][i];
			}
			arrayBunkoHistory[nCode][BUNKO_HIS_MAX - 1] = nKoma;
		}
	}

	private int popBunkoHistory(int nCode) {
		int nKoma;
		if(arrayBunkoHistoryCount[nCode] == 0){
			nKoma = -1;
		} else {
			// Stacks are last-in first-out. The top entry is at index count minus 1.
			nKoma = arrayBunkoHistory[nCode][arrayBunkoHistoryCount[nCode] - 1];
			arrayBunkoHistoryCount[nCode]--;
		}
		return nKoma;
	}

	//	自動再生待機時間(ms)、255はサウンド終了待ち
	private int m_nBunkoWaitTimeAutoStep;
	//---------------------------------------------
	//	@description コマ自動再生待機設定
	//	@param   nWaitTime	時間設定値(1-240:100ms単位、255:サウンド終了待ち)
	//	@param   bWaitSkip	スキップ時は待機しない
	//	@return  待機を設定したか
	//---------------------------------------------
	protected boolean setupBunkoWaitTimeAutoStep(int nWaitTime, boolean bWaitSkip) {
		boolean fResult = false;

		// Any earlier wait is cancelled. Values from 241 to 254, or above 255, set no wait and
		// return false.
		m_nBunkoWaitTimeAutoStep = 0;
		if ( nWaitTime == 0 )
		{
			//	0であれば何もしない
		}
		else if ( nWaitTime <= 240 )
		{
			if ( bWaitSkip == false ){
				//	待機タイマの初期化
				m_nBunkoWaitTimeAutoStep = nWaitTime * 100;
				fResult = true;
			}
		}
		else if ( nWaitTime == 255 )
		{
			//	サウンド有無の確認
			if(m_media.isSoundEnable()){			//	音声有効
				// Serves as a marker for waiting on sound. A timed wait is always a multiple of 20
				// as it counts down, so it can never equal 255.
				m_nBunkoWaitTimeAutoStep = 255;
				fResult = true;
			}
		}

		return fResult;
	}
	//---------------------------------------------
	//	@description 待機タイマカウンタ
	//	@return  次のステップへ進んだか
	//---------------------------------------------
	protected boolean bunkoWaitTimeAutoStep() {
		boolean fResult = false;

		if ( m_nBunkoWaitTimeAutoStep != 0 )
		{
			if ( m_nBunkoWaitTimeAutoStep == 255 ){
				//	サウンド再生終了で進む
				if(m_media.getPlayloop() <= 0 || m_media.isReleasePlayer()){
					m_nBunkoWaitTimeAutoStep = 0;
					m_bunko.bunkoNextstep(true);
					fResult = true;
				}
			} 
			else {
				// Each call counts as 40 ms. A setting of 30 gives 3000 ms and advances on the
				// 75th call.
				m_nBunkoWaitTimeAutoStep -= 40;
				if( m_nBunkoWaitTimeAutoStep <= 0 )
				{
					m_nBunkoWaitTimeAutoStep = 0;
					m_bunko.bunkoNextstep(true);
					fResult = true;
				}
			}

		}

		return fResult;
	}
	//---------------------------------------------
	//	@description 待機タイマをリセットする
	//---------------------------------------------
	protected void resetBunkoWaitTimeAutoStep() {
		m_nBunkoWaitTimeAutoStep = 0;
	}

	//	公開関数
	public boolean isKomaEvent(){
		return m_fEvent;
	}

	//	公開関数
	public boolean isBackLink(){
		boolean fRet = false;
		if(arrayBunkoHistoryCount[BUNKO_HIS_BACK] != 0){
			fRet = true;								//	履歴あり
		}
		return fRet;
	}

	//	公開関数
	public int getBunkLinkBack(int nCurKoma){
		// Moves the history back as execEventBunkoHistory does, but without jumping. The caller
		// gets the page to show, or -1 when the back stack is empty.
		int nJumpKoma = this.popBunkoHistory(BUNKO_HIS_BACK);						//	履歴の取得
		if(nJumpKoma != -1){
			this.pushBunkoHistory(BUNKO_HIS_FORE, nCurKoma);						//	現在ページをフォワードスタックへ
		}

		return nJumpKoma;
	}
	
    public int[][] getBunkoHistoryData(){
        // Returns the history array object itself, so changes the caller makes affect this
        // object's stacks.
        return arrayBunkoHistory;
    }
}
