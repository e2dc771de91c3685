package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreaderfors.BSCanvas;

public class BSRScrl implements BSDef
{
	private AbstractBSCanvas       m_canvas;
	private BSFace                 m_face;
	private BSCanvasImage          m_BSImage;
	private BSTouch                m_Touch;
	private BSMenu                 m_menu;			//for ballooLink
	private BSBookmark             m_bmk;
	private BSMedia                m_media;
	private RscrlExtentionData     m_rscrlExtensionData;    // 右方向スクロール拡張データ
	private ExtentionPage          m_rscrlExtentionPage;    // 右方向スクロール展開ページ

	private int[]      m_rcRealDisp;								// 表示ＢＧ矩形
	private int[]      m_rcScrDisp;								// スクリーンサイズ
	private int[]      m_rcDisp;								// 表示ＢＧ矩形
	private int[] m_rcZoomDisp;

	private byte[]     m_pbPage;				// ページリソース
	public  boolean[]  m_fEnableOffscr;		// OFFSCREENバッファ有効
	private int[][]    m_ptPageOff;				// ページ表示オフセット
	private int[]      m_nFrameNo;					// ページコマ番号
			
	private int       m_nEventHead;				// イベントテーブルファイル先頭

	private byte[]     m_bBalloonList;			// 吹き出しリスト
	private byte[] m_bBalloonAtr;			// 吹き出しアトリビュート
	public  int        m_nBalloonIndex;			// 吹き出しＩＮＤＥＸ
	public  int        m_nBalloonListCount;		// 吹き出しリスト数
	
	// ﾊﾞｲﾌﾞ
 	private int       m_nEventTime;				// イベント時間
 	private int       m_nEventVibration;		// バイブレーション状態値
 		
	// ﾊﾞｯｸﾗｲﾄ
 	private boolean   m_fEventDispDisenable;
 
	// アイコンクリック効果
	private boolean   m_fClickFrameBlink;			// 吹き出しＦＲＡＭＥ表示
	
	// 擬似イベント
	private boolean   m_fEvent;				// イベント有効
	private int       m_nEventNo;				// イベント種別
	private boolean   m_fEventTimerFirst;		// イベントタイマ一発目
	private int       m_nEventCount;			// イベントカウンタ
	private int       m_nEventCount2;			// イベントカウンタ２
 		
 	// ﾊﾞｯｸﾗｲﾄ
	private int       m_nEventBkltSpeed;		// ﾊﾞｯｸﾗｲﾄ速度
	private int       m_nEventBkltCount;		// ﾊﾞｯｸﾗｲﾄ回数
	private boolean   m_fEventBkltWithVib;		// 同時バイブレーション
 	
	// イベントコード
	private int       m_nEventcodeId;
	private int       m_nEventcodeParam;
	private int       m_nEventcodeDependFrame; // フレーム依存型判断用
	
	private int       m_nPageNo;						// 表示ページ番号

	private boolean   m_fEventReady;					// 内部状態イベント有効

	protected boolean m_fBlnEndKey;							// 終了キー有効		
	protected int     m_nBlnEndKey;							// 終了キー値

	private int       m_nRScrlBank;					// 表示バンク番号

	// 右からスクロール用シーケンススクロール用変数
	private boolean   m_fRScrlSeqScrl;				// スクロール中か
	private boolean   m_fRScrlSecScrlEndMes;		// スクロール終了通知用ﾌﾗｸﾞ
	private boolean   m_fRScrlSecScrlBeginMes;		// スクロール開始通知用ﾌﾗｸﾞ

	private int       m_nScale;						// 現在の表示倍率サイズ

	private int       m_nScaleFit;					// フィットサイズ表示倍率

	private byte[]  m_pbMaterialbuf;
	private int     m_nMaterialSize;

	private byte[] m_bInsideFlg;					// 各ポイントの内外判定 IN:1  OUT:0 
	
	private long     m_lnRScrlSeqScrlIconTime; //時間カウント
	
	public int[][] m_rcPlaneRect; // ブック：ページ全体矩形
	
	private int m_nExpandBallonNo; // 展開ページ用ブロック保存。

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
				// The visibility test uses the page-scale rectangle, and scaling to m_nScale
				// happens only afterwards for drawing.
				if ( BSLib.intersectRect(rcIns,rcTmp,rcFrame)) // 画面内に掛かる場合のみ描画
				{
					int amplitude;

					if( m_fClickFrameBlink ){
						// m_fClickFrameBlink toggles the frame between full (255) and zero
						// amplitude, producing the blink.
						amplitude = 255;
					}else{
						amplitude = 0;
					}
					
					// フレーム描画
					BSLib.zoomRECT(rcFrame, rcFrame, m_nScale, 0);
					BSLib.frameOffscr(rcFrame,pgs,amplitude,m_rcDisp,m_rcScrDisp,fDrawBack);
				}

				// The clip is widened to the full screen for drawing and reset with null here, so
				// the two calls must stay paired.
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
		// All click balloons are filled, but only while the current balloon is itself a click
		// event. m_nBalloonIndex must be a valid index.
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
	
	private int getScrlEventCount(int dwOff) {
		int nCount = 0;
		int nSec;
		if (m_nEventHead != 0) {
			// 指定イベント有無チェック
			nSec = BSLib.getInt(m_pbPage,m_nEventHead+dwOff);
			if (nSec + m_nEventHead != 0) {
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
		int nDevOf;
		int nDef = 0;
		int nEventSize;

		if (m_nEventHead != 0)
		{
			nDevOf = m_nEventHead+
			BSLib.getInt(m_pbPage,m_nEventHead + dwOff);

			if (nDevOf != 0)
			{
				int nCnt = BSLib.getInt(m_pbPage,nDevOf);

				// An index at or beyond the stored count yields 0, which every caller treats as
				// "no such event".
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

					// Each record follows the 4-byte count, and its size depends on the file
					// version in viewer mode 3: 10, 11 from 3.1, 12 from 4.0 and 14 from 5.0. For
					// example, index 2 with 12-byte records starts at nDevOf+28. If the size rules
					// change, getScrlEventCode's field offsets must change with them.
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
		boolean fSuc = false;

		// The fields are cleared first, so a failed lookup leaves id, parameter and frame
		// dependency at 0 rather than the previous event's values.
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
					// From file version 4.0 the byte at +11 is the high byte of the parameter, so
					// 0x34 at +9 and 0x12 at +11 give 0x1234.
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
		int dwDev;
		int dwDevOff;
		int dwOff;

		dwOff = 0;
		dwDev = BSLib.getInt(m_pbPage,m_nEventHead+0);
		if (dwDev != 0)
		{
			// Table entries are 4-byte ints, and both the table and the stored offsets are
			// relative to m_nEventHead.
			dwDevOff = dwDev+nMatNo*4+m_nEventHead;
			dwOff = BSLib.getInt(m_pbPage,dwDevOff);
		}
		
		return dwOff;
	}


 	// マテリアル取得
 	private boolean getScrlMatrial(int nMatNo)
 	{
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
 		if (m_fEventTimerFirst)				// イベント1回目か
 		{
 			m_fEventTimerFirst = false;
 			
 			// ﾊﾞｯｸﾗｲﾄ効果計算
 			m_nEventTime = BKLT_SPDTBL[m_nEventBkltSpeed];	// 速度からイベントの効果時間
 			// m_nEventCount2 first holds the whole blink time, with two phases per blink. For
 			// example, time 200 and 3 blinks give 1200, and vibration then runs for 1200+1000. It
 			// is then reset to 0 and reused as the phase counter.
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
 			// The event ends after m_nEventBkltCount*2 phases, and the display state flips at each
 			// phase boundary.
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
		ScrlParams info = getRScrlSaveInfo();
 		
 		// info is null when no page is loaded, and then nothing is saved.
 		if( info != null)
 		{
 			// A finished content is saved at page 0, frame 0, but keeps its condition flags,
 			// scroll state and offset.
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
 		// This needs a loaded page, because info is null otherwise.
 		ScrlParams info = getRScrlSaveInfo();
 		return m_bmk.createSaveRScrlBookmarkDetail( info.pageNo, info.frameNo, info.conditionFlag, info.seqScroll, info.offset);
 	}
 	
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
				// While an expanded page is shown, the saved frame and offset are those of the
				// base page at level 0. The byte cast keeps only -128..127.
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

		// The offset is converted to fit scale, then clamped to the page edges and overrun limits
		// at that scale.
		BSRScrlZoom.getRScrlZoomOffset( ptFit, m_rcDisp, nFrame, m_nScaleFit);

		BSLib.zoomScrtoDisp( rcZoomDisp, m_rcDisp, m_nScaleFit,0);

		// 座標補正
		rscrlGetPageEdgePos( m_rcPlaneRect[0], rcZoomDisp, ptFit, ptFit);
		rscrlGetPageOverOffset( ptFit,rcZoomDisp);

		// 設定
		BSLib.copyPOINT( ptDst, ptFit);
	}


 	private void rscrlExpandPage( int nIndex)
 	{
 		if( m_rscrlExtentionPage != null && nIndex <= m_rscrlExtentionPage.getExtentionPageCount())
 		{
 			//回転処理中は展開しない
 			if( m_canvas.isRotationExec()) return;

 			boolean fbackSeqScrl = m_fRScrlSeqScrl;

 			// Rotation is held and touch is disabled until the redraw finishes. Both branches
 			// below must re-enable them.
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

 			// nIndex is 1-based, as the bound check against the page count shows, and it is stored
 			// 0-based.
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

 			// The following page is rebuilt only when returning to the base page number.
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
 		 			// The end key is enabled with value 105 only when the balloon list was
 		 			// rebuilt.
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


 	private boolean rscrlScalingPage( int nPageNo,boolean nextPageCreate)
 	{
 		boolean fSuc = false;

 		if( createRScrlScalingPage( nPageNo, nextPageCreate))
 		{
 			//ページ画像作成
 			int nPageZoom = chkZoomPage(m_nScale);
 			// A zoomed page image is built only on the return path with nextPageCreate set and a
 			// positive zoom level. Otherwise the normal page image is built.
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


}
