/*
 * Runs the timed effect or action attached to one koma step. setupKomaEvent or setupKomaEvent2
 * turns an event number and its step parameter into timer fields. komaEvent is then called once
 * per tick to advance a vibration shake, a backlight flash or a koma jump. paintKomaEvent draws
 * the display image shifted by the shake offset, or swapped to a backlight buffer. The three
 * methods share m_fEvent: setup sets it, komaEvent clears it when the effect ends, and paint draws
 * only while it is set. URL, phone, mail, sound and condition-flag events act at once during setup
 * and leave m_fEvent false.
 */
package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

/**
 * KomaEventクラス.<br>
 * KomaVibrationEvent、KomaBacklightEventを制御する.<br>
 *
 */
public class BSKomaEvent implements BSDef{

	/** ステップステートメント：実行フラグ.<br> */
	private boolean m_fEvent;
	/** ステップステートメント：実行種別.<br> */
	private int m_nEventNo;
	/** ステップステートメント：イベント時間.<br> */
	private int m_nEventTime;
	/** ステップステートメント：タイマーカウント.<br> */
	private int m_nEventCount;
	/** ステップステートメント：タイマーカウント.<br> */
	private int m_nEventCount2;
	/** ステップステートメント：振動オフセット.<br> */
	private int m_nEventVibration;
	/** ステップステートメント：バックライトスピード.<br> */
	private int m_nEventBkltSpeed;
	/** ステップステートメント：バックライトカウント.<br> */
	private int m_nEventBkltCount;
	/** ステップステートメント：バックライト時の振動有無.<br> */
	private boolean m_fEventBkltWithVib;

	/** ステップステートメント：タイマー初回フラグ.<br> */
	private boolean m_fEventTimerFirst;
	/** ステップステートメント：描画禁止フラグ.<br> */
	private boolean m_fEventDispDisenable;

	/** ViewerCanvas.<br> */
	private AbstractBSCanvas m_canvas = null;
	/** BSCanvasImage.<br> */
	private BSCanvasImage m_BSImage = null;
	/** Koma.<br> */
	private BSKoma m_koma = null;
	/** Media.<br> */
	private BSMedia m_media = null;
	/** スクリーンサイズ.<br> */
	private int m_rcScrDisp[] = new int[4];
	/** 原寸イメージの描画範囲.<br> */
	private int m_rcDisp[] = new int[4];
	/** 原寸イメージとの拡大率.<br> */
	private int m_nScale = 100;

	
	/*########################
	// コンストラクタ
	########################*/
	/**
	 * コンストラクタ
	 * @param canvas - ViewerCanvas
	 * @param koma Koma
	 */
	public BSKomaEvent( AbstractBSCanvas canvas, BSKoma koma )
	{
		// The image, media and canvas references are shared with the canvas rather than owned
		// here.
		m_canvas = canvas;
		m_BSImage = m_canvas.m_BSImage;
		m_media = m_canvas.m_media;
		m_koma = koma;

		// 表示範囲関連情報を取得
		//---------------------------------------------------------------------
		m_canvas.m_BSImage.getAllDispSize( m_rcDisp, m_rcScrDisp, new int[4] );
		// Caches the display range (m_rcDisp) and screen range (m_rcScrDisp) filled by the call
		// above, plus the scale, for every later copyWide call.
		m_nScale = m_canvas.m_BSImage.getScale();

		//---------------------------------------------------------------------
		// 振動・バックライト描画用バッファの生成
		//---------------------------------------------------------------------
		m_BSImage.m_imgBf = Image.createImage( m_rcDisp[2],  m_rcDisp[3] );
		// The buffer matches the display range, m_rcDisp[2] by m_rcDisp[3]; backlightOffscr draws
		// into it, and paint shows it while m_fEventDispDisenable is set.
		m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();
	}


	/*########################
	// イベント生成
	########################*/
	/**
	 * 次イベントのセットアップ(次ページ)
	 * @param nEventCount int - イベント種別
	 * @return boolean - true:セットアップ済み, false:無し
	 */
	protected boolean setupKomaEvent( int nEventCount )
	{
		boolean fRet = true;
		// Cleared first so that a hot-rect koma also ends with no active event.
		m_fEvent = false;

		//---------------------------------------------------------------------
		// hotRectでなければセットアップする
		//---------------------------------------------------------------------
		if (!m_koma.isKomaHotRect()) {
			// Hot-rect komas skip event setup entirely and return false.
			fRet = setupKomaEvent2( nEventCount );
		}
		else {
			fRet = false;
		}
		return fRet;
	}

	/**
	 * 次イベントのセットアップ(位置コマンド)
	 * @param nEventCount int - イベント種別
	 * @return boolean - true:セットアップ済み, false:無し
	 */
	protected boolean setupKomaEvent2( int nEventCount )
	{
		// Every timer field is reset so nothing from the previous event carries over; an event
		// number of 0 returns false right after this reset.
		m_fEvent = false;

		// パラメータ初期化
		m_nEventNo = m_nEventTime = m_nEventCount = m_nEventVibration = 0;
		m_nEventBkltSpeed = m_nEventBkltCount = 0;
		m_fEventBkltWithVib = false;
		m_fEventDispDisenable = false;

		// ネタ切れ？
		if( nEventCount != 0 ){

			m_nEventNo = nEventCount;

			//-----------------------------------------------------------------
			// イベント制御
			//-----------------------------------------------------------------
			// 初回フラグ変更
			m_fEventTimerFirst = true;

			// ステップステートメントのイベントパラメータを取得
			int param = m_koma.getKomaStepEvtParam();
			
			// Duration events store their length in milliseconds in m_nEventTime and set m_fEvent;
			// event numbers not listed leave it false.
			switch( m_nEventNo ){
			// 0.5秒振動
			case 1:
				m_nEventTime = 500;
				m_fEvent = true;
				break;

			// 1秒振動
			case 2:
				m_nEventTime = 1000;
				m_fEvent = true;
				break;

			// 0.1秒振動
			case 3:
				m_nEventTime = 100;
				m_fEvent = true;
				break;

			// 0.3秒振動
			case 4:
				m_nEventTime = 300;
				m_fEvent = true;
				break;

			// ジャンプ - URL指定
			case 7:
				// Acts immediately, so m_fEvent stays false and the caller sees no running event.
				komaUrlJump( param );
				m_canvas.setUpdate(true);
				break;

			// 振動：パラメータ×100ミリ秒
			case 8:
			case 10:
			case 11:
				// The parameter counts tenths of a second: 5 gives 500 ms.
				m_nEventTime = param * 100;
				m_fEvent = true;
				break;

			// バックライト
			case 9:
				// bit0:バイブあわせ, bit1-2:スピード, bit4-7:連続回数-1
				m_fEventBkltWithVib = BSLib.int2bool( (param & 0x01) >> 0 );
				// For example, param 0x35 gives vibration on (bit 0), speed (0x04 >> 1) = 2, and
				// count (0x30 >> 4) + 1 = 4.
				m_nEventBkltSpeed = (param & 0x06) >> 1;
				m_nEventBkltCount = ((param & 0xf0) >> 4) + 1;
				m_fEvent = true;
				break;

			// ジャンプ - コマ指定
			case 12:
				// Only flags the event here; komaEvent performs the jump on the next tick.
				m_fEvent = true;
				break;

			// サウンド
			case 13:
				// The low byte is the sound index and the next byte is the mode: 0x0112 plays
				// index 0x12 with mode 1.
				m_koma.m_komaSnd.startKomaSound( param & 0xFF, (param >> 8) & 0xFF );
				break;

			// 条件フラグ
			case 15:
				if(m_koma.m_komaExtensionData  != null){
					m_koma.m_komaExtensionData.updateConditionFlag( param );
				}
				break;

			// 電話
			case 17:
				komaPhoneTo( param );
				m_canvas.setUpdate(true);
				break;

			// メール
			case 18:
				komaMailTo( param );
				m_canvas.setUpdate(true);
				break;

			default:
				break;
			}

			// バックライト・バイブが使えない場合は無効
			switch( m_nEventNo ){
				case 9:
					// A backlight event stays active without backlight support if it also
					// vibrates.
					if( !m_fEventBkltWithVib && !m_media.isBacklightEnable() ){
						m_fEvent = false;
					}
					break;

				case 11:
					// Only event 11 is dropped when vibration is unavailable; the other vibration
					// events still shake the screen.
					if( !m_media.isVibrationEnable() ){
						m_fEvent = false;
					}
					break;

				default:
					break;
			}
		}
		return m_fEvent;
	}


	/*########################
	// イベント実行: 描画関連
	########################*/
	/**
	 * イベントの実行(描画)
	 * @param g Graphics - 描画先Graphics
	 * @param isForceFill boolean - fillOffscrに渡す塗りつぶしフラグ
	 * @return boolean - true:描画済, false:無し
	 */
	protected boolean paintKomaEvent( Graphics g, boolean isForceFill )
	{
		boolean fRet = true;

		// Returns false when no event is running, so the caller paints normally.
		if( m_fEvent ){

			// 振動・バックライト描画の場合
			switch( m_nEventNo )
			{

			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 9:
			case 10:
			case 11:
				// Holds the {dx, dy} shift: wide mode shakes horizontally, otherwise vertically,
				// by twice the offset, either 2 or -2 pixels.
				int[] rcTmpDisp = new int[2];

				// 振動方向にずらして描画
				if(m_canvas.m_face.isWideMode())
				{
					rcTmpDisp[0] = m_nEventVibration * 2; 
				}
				else
				{
					rcTmpDisp[1] = m_nEventVibration * 2; 
				}
				
				// The backlight toggle switches between the normal display image and the prepared
				// buffer.
				if( !m_fEventDispDisenable ){
					BSLib.copyWide( g, m_canvas.m_BSImage.m_imgDisp, rcTmpDisp, m_rcDisp, m_rcScrDisp, m_nScale, true );
				} else {
					// If the buffer's graphics is missing, the area is filled grey instead.
					if( m_BSImage.m_graBf != null ){
						BSLib.copyWide( g, m_BSImage.m_imgBf, rcTmpDisp, m_rcDisp, m_rcScrDisp, m_nScale, true );
					} else {
						// 灰色で塗りつぶし
						BSLib.fillOffscr( null, g, 0x808080, m_rcDisp, m_rcScrDisp, isForceFill );
					}
				}			
				break;

			default:
				// 通常描画
				BSLib.copyWide( g, m_canvas.m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp, m_nScale, true);
				break;
			}
		}
		else {
			fRet = false;
		}
		return fRet;
	}


	/*########################
	// イベント実行: 実行タイマー制御
	########################*/
	/**
	 * イベントの実行(タイマー制御)
	 * @return boolean - true:処理中、false:処理終了
	 */
	protected boolean komaEvent(){

		boolean fRet = true;

		if( m_fEvent ){

			// 種別に応じて処理分岐
			switch( m_nEventNo ){

			// 振動
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 10:
			case 11:
				// The option menu stays hidden while the effect runs and is shown again once
				// m_fEvent is false.
				m_canvas.setOptionMenuVisible(false);
				komaVibrationEvent();
				break;

			// バックライト
			case 9:
				m_canvas.setOptionMenuVisible(false);
				komaBacklightEvent();
				break;

			// コマ指定ジャンプ
			case 12:
				// Cleared before jumping so the jump runs only once; the jump target is the same
				// step parameter that setup read.
				m_fEvent = false;
				m_koma.resetKomaStepNo();
				m_koma.jpegKomajump( m_koma.getKomaStepEvtParam() );
				m_canvas.setUpdate(true);
				break;

			default:
				break;
			}
			m_canvas.resetKeyCode();
		}
		else { m_canvas.setOptionMenuVisible(true);
			fRet = false;
		}
		return fRet;
	}


	/*########################
	// 実行: 振動制御.
	########################*/
	/**
	 * イベント制御：振動
	 */
	private void komaVibrationEvent(){

		//-------------------------------------------------------------
		// 振動開始
		//-------------------------------------------------------------
		if( m_fEventTimerFirst ){
			// 反転用パラメータをセットアップ
			m_fEventTimerFirst = false;

			// 振動開始
			if( m_media.isVibrationEnable() && m_nEventNo != 10 ){
				// Device vibration starts once for the whole duration; event 10 only shakes the
				// screen.
				m_media.startVibration( m_nEventTime );
			}

			// タイプ別パラメータセット
			if( m_nEventNo != 11 ){
				// Event 11 leaves the offset at 0, so it vibrates the device without moving the
				// image.
				m_nEventVibration = 1;
			}
		}

		//-------------------------------------------------------------
		// 振動方向を反転
		//-------------------------------------------------------------
		else {
			if( m_nEventNo != 11 ){
				// The sign flips on every tick, giving offsets of 1, -1, 1 and so on.
				m_nEventVibration *= -1;
			}
		}

		//-------------------------------------------------------------
		// 振動時間チェック：設定時間を超えたら振動終了
		//-------------------------------------------------------------
		m_nEventCount += 100;
		// Each call counts as 100 ms: event 1 (500 ms) ends on the fifth call.
		if( m_nEventTime <= m_nEventCount ){

			// 振動停止
			if( m_media.isVibrationEnable() && m_nEventNo != 10 ){
				 m_media.stopVibration();
			}
			m_fEvent = false;
			m_nEventVibration = 0;
		}

		//-------------------------------------------------------------
		// 描画要求
		//-------------------------------------------------------------
		m_canvas.setUpdate(true);
	}


	/*########################
	// イベント実行: ジャンプ制御
	########################*/
	/**
	 * イベント制御：コマジャンプ：URL
	 */
	private void komaUrlJump(int initSwfId )
	{
		// The step parameter selects a program entry; a null result means nothing to open.
		String url = m_canvas.m_prog.getProgUrl(initSwfId);
		
		if (url != null)
		{
			if ( m_koma.m_komaExtensionData != null )
			{
				// When extension data exists and checkFileVersionOver(5, 0) holds,
				// createSendDataUrl rewrites the URL first.
				if ( m_canvas.m_face.checkFileVersionOver(5, 0) )
				{
					url = m_koma.m_komaExtensionData.createSendDataUrl(url);
				}
			}
			m_canvas.m_menu.urlJump( url );
		}
	}
	
	private void komaPhoneTo(int initSwfId)
	{
		String value = m_canvas.m_prog.getProgUrl(initSwfId);
		if (value != null)
		{
			m_canvas.m_menu.phoneTo(value);
		}
	}
	
	private void komaMailTo(int initSwfId)
	{
		String value = m_canvas.m_prog.getProgUrl(initSwfId);
		if (value != null)
		{
			m_canvas.m_menu.mailTo(value);
		}
	}

	
	/*########################
	// イベント実行: バックライト制御
	########################*/
	/**
	 * イベント制御：背光
	 */
	private void komaBacklightEvent(){

		//-------------------------------------------------------------
		// バックライト：パラメータセットアップ
		//-------------------------------------------------------------
		if( m_fEventTimerFirst ){
			// 反転用パラメータをセットアップ
			m_fEventTimerFirst = false;

			//-------------------------------------------------------------
			// BL描画時間
			//-------------------------------------------------------------
			m_nEventTime = BKLT_SPDTBL[m_nEventBkltSpeed];
			// Each flash has an on phase and an off phase, hence the factor of 2: with a table
			// entry of 200 and a count of 4, this gives 1600 ms, and vibration runs for 2600 ms.
			int vibTime = BKLT_SPDTBL[m_nEventBkltSpeed] * m_nEventBkltCount * 2;

			//-------------------------------------------------------------
			// バックライト：バックライト処理
			//-------------------------------------------------------------
			if( m_media.isBacklightEnable() ){
				m_fEventDispDisenable = false;
				// Renders the backlit version of the display image into the buffer once, for paint
				// to show.
				BSLib.backlightOffscr( m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp );
			}

			//-------------------------------------------------------------
			// バックライト：バイブアリの場合のパラメータをセット
			//-------------------------------------------------------------
			if( m_media.isVibrationEnable() && m_fEventBkltWithVib ){
				m_media.startVibration( vibTime+1000 );
			}
			if( m_fEventBkltWithVib ){
				m_nEventVibration = 1;
			}

			//-------------------------------------------------------------
			// BSEvent管理用パラメータ
			//-------------------------------------------------------------
			m_nEventCount2 = 0;
		}

		//-------------------------------------------------------------
		// 振動方向を反転
		//-------------------------------------------------------------
		else if( m_fEventBkltWithVib ){
			m_nEventVibration *= -1;
		}

		//-------------------------------------------------------------
		// 点灯時間チェック：
		//		BK描画時間を超えると画面を戻す
		//-------------------------------------------------------------
		m_nEventCount += 50;
		// Each call counts as 50 ms, so a phase of 200 ms ends on every fourth call.
		if( m_nEventCount >= m_nEventTime ){

			m_nEventCount2 ++;		//描写回数カウントアップ
			m_nEventCount = 0;

			//-----------------------------------------------------------------
			// 描画回数チェック：
			//		最後まで描画サイクルを回したら終わる
			//-----------------------------------------------------------------
			if( m_nEventCount2 < m_nEventBkltCount * 2 ){

				//-------------------------------------------------------------
				// バックライトイベント：
				//		m_fEventDispDisenable を活用して BSEventでの描画時のオフスクリーン描画とオンスク描画の切り替えをする
				//-------------------------------------------------------------
				if( m_media.isBacklightEnable() ){
					// With a count of 4, phases 1 to 7 toggle the view and phase 8 ends the event.
					m_fEventDispDisenable = (m_fEventDispDisenable ^ true);
				}
			}

			//-------------------------------------------------------------
			// 最終回：イベント終了判定：
			//-------------------------------------------------------------
			else {
				//-------------------------------------------------------------
				// バイブリセット
				//-------------------------------------------------------------
				if( m_media.isVibrationEnable() && m_fEventBkltWithVib ){
					m_media.stopVibration();
				}

				m_media.isBacklightEnable();

				// Once this is cleared, paint returns false and the display returns to normal
				// drawing.
				m_fEvent = false;
				m_nEventVibration = 0;
			}
		}

		//-------------------------------------------------------------
		// 描画要求
		//-------------------------------------------------------------
		m_canvas.setUpdate(true);
	}

	/**
	 * Lets the caller check whether an effect is still running.
	 */
	public boolean isKomaEvent(){
		return m_fEvent;
	}
}
