/*
 * Turns raw touch input for the reader canvas into page drags, inertial flick scrolling, pinch
 * zoom, swipes and key presses. onTouchEvent rejects touches while input is disabled or the canvas
 * is busy, refreshes per-touch state in init, then hands the event to the BSTouchEvent base. Each
 * onBS* hook copies the event into event1/event2, runs the action object built in createTouchClass
 * with the current process code, and recycles the copies. The drag helpers share m_syncRScrlProc,
 * m_rcDisp, m_rcPlaneRect, the move history ring and m_ptAfterMove; a release that starts inertia
 * keeps stepping through delayed handler messages until the speed decays. In wide mode, points,
 * rects and directions are swapped or rotated so the clamping and page checks always work in the
 * portrait frame.
 */
package jp.co.telteno.android.bsreader.touch;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bunko.BSBunkoIllust;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.rscrl.BSRScrl;
import jp.co.telteno.android.bsreader.rscrl.BSRScrlZoom;
import jp.co.telteno.android.bsreader.util.SynchronizedProc;

/*******************************************************************
 * class BStouch
 * 
 * 【説明】
 * タッチイベントを司るクラスです
 * 
 *
 *******************************************************************/

public class BSTouch extends BSTouchEvent implements BSDef {
	/**
	 * Swipe directions in the order right, up, left, down; wideKeyTurn rotates them by one step
	 * for wide mode.
	 */
	private static final int	SWIPE_RIGHT			= 0;
	private static final int	SWIPE_UP			= 1;
	private static final int	SWIPE_LEFT			= 2;
	private static final int	SWIPE_DOWN			= 3;

	/**
	 * Marks a swipe direction that should raise no key in onSwipeToKeypressed.
	 */
	private static final int	KEY_NULL			= -1;
	private static final int	TIME_PRESSLONG_ZOOM	= 500;
	/**
	 * Divided by 3 when passed to the timers, so inertia steps are scheduled 20 ms apart.
	 */
	private static final int	MOVE_AFTER_TIMEOUT	= 60;
	/**
	 * In dragScrollAfterInterval, history older than this many milliseconds ends the search for
	 * the velocity sample.
	 */
	private static final int	MOVE_AFTER_TIME_INTERVAL	= 100;
	/**
	 * Size of the move history ring used to measure flick speed.
	 */
	private static final int	MOVE_AFTER_STACK	= 5;

	
	/**
	 * Zoom limits and the base zoom, all as percentages (100 is unzoomed), because drag offsets
	 * are divided by m_nScale/100 and pinch results are clamped to the MAX and MIN values.
	 */
	int					m_nScaleMAX;
	int					m_nScale;
	int					m_nScaleMIN;

	/** タッチ開始 */
	private IdleTouchAction				m_none = null;
	/** タッチ操作開始 */
	private TouchStartAction				m_down = null;
	/** シングルタップ時 */
	TapTouchAction				m_stap = null;
	/** ダブルタップ時 */
	private PinchTouchAction				m_dtap = null;
	/** ロングタップ時 */
	private LongPressAction				m_long = null;
	/** スクロール時 */
	private DragTouchAction				m_scroll = null;
	/** スクロール終了時 */
	private DragReleaseAction				m_scrollEnd = null;
	/** スワイプ時 */
	private SwipeTouchAction				m_swipe = null;
	/** ピンチ開始時 */
	private MultiTouchAction			m_pinchStart = null; 
	/** ピンチ中 */
	private PinchScalingAction				m_pinch = null;
	/** ピンチ上げた時 */
	private PinchScaleAction				m_pinchUp = null; 
	/** ピンチイベント終了 */
	private PinchScaleEndAction			m_pinchEnd = null; 
	/** タッチ終了 */
	private TouchResetAction				m_finish = null;
	
	/** タッチによるスクロールの非同期処理 */
	public SynchronizedProc		m_syncRScrlProc = null;

	
	/**
	 * Tracks the two pointers of a pinch; pinchRScrlScaling asks it for the scale factor and the
	 * zoom centre.
	 */
	BSMultiTouch		m_multi = null;

	
	AbstractBSCanvas				m_canvas = null;
	Activity			m_parent = null;
	BSRScrl				m_rscrl = null;
	private BSBunkoIllust		m_bunkoIll = null;

	private Display	m_Display = null;

	/**
	 * Taken from the book or face in init and combined with m_fWideMode to decide which edge of
	 * the page leads to the previous or next page.
	 */
	boolean				m_fLeftBinding = false;
	boolean				m_fWideMode = false;
	boolean				m_fRScrlSeqScrl = false;				//スクロール中によるタッチイベントキャンセルの為の変数
	
	private int					m_nProc = 0;
	
	/** タッチ可否フラグ */
	private boolean						m_fTouchEventEnable = false;
	/** ドラッグイベント可否フラグ */
	boolean						m_fTouchDragEnable = true;
	/** ピンチイベント可否フラグ */
	private boolean						m_fTouchPinchEnable = true;
	/** タッチ操作開始フラグ */
	private volatile boolean							m_ftouchStart = false;
	/**
	 * Set when a release starts inertial scrolling and cleared once the decayed speed drops below
	 * 5 in both axes, or when a new touch interrupts it.
	 */
	private boolean						m_fdragScrollAfter = false;
	
	boolean						m_fMultiTouch = false;
	boolean						m_fZoomButtonLongPress = false;
	boolean						m_fBalloonDrag = false;
	boolean						m_fLongPress = false;
	/**
	 * Slots of m_flMoveStackTime that hold 0 count as empty in dragScrollAfterInterval.
	 */
	long						m_flLongTouchTime = 0;					//マルチタッチの時開始時間
	long[]						m_flMoveStackTime =new long[MOVE_AFTER_STACK];//ドラッグの為に移動距離入力
	int[][]						m_ptMoveStackPoint = new int[MOVE_AFTER_STACK][2];
	/**
	 * Index of the next slot setMoveStack will write; the newest sample sits one slot before it.
	 */
	int							m_nMoveStack = 0;

	/**
	 * Copies made by copyMotionEvent or MotionEvent.obtain, valid only while one action runs;
	 * recycleEvent releases them and sets them to null.
	 */
	MotionEvent					event1 = null;								//タッチイベント
	MotionEvent					event2 = null;								//タッチイベント２点目
	/**
	 * Indexes 2 and 3 are the width and height used to mirror coordinates in wide mode and to size
	 * the pinch calculation.
	 */
	int[]						m_rcRealDisp = new int[4];			//タッチのより新しいサイズ取得するの変数
	private int[]						m_rcDisp = new int[4];				//現在表示範囲
	int[]						m_rcPlaneRect = new int[4];			//最大表示範囲
	/**
	 * Set by dragScrollChangePage when a drag runs past a page edge; while either flag is set, new
	 * touches are refused and drag rendering stops.
	 */
	public boolean						m_fTouchPrev = false;
	public boolean						m_fTouchNext = false;
	private int[]						m_dragPaintScrl = new int[2];
	private int[]						m_ptAfterMove = new int[2];
	Coordinate						m_touchAfterCoor = null;
	Coordinate						m_touchBeforeCoor = null;
	
	/**
	 * Key code queued for keyPressed(); 0 means nothing is pending.
	 */
	int							m_nTouchEndKey = 0;
	
	
	/*************************************************************************
	 * function  BSTouch(BSCanvas)
	 * 
	 * 機能：コンストラクタ
	 * 
	 * [引数]：表示メインクラス(BSCanvas)
	 * 
	 * [戻値]：なし
	 *************************************************************************/
	public BSTouch( AbstractBSCanvas lpCanvas ) {
		// Must run before the Activity cast below; the canvas context has to be an Activity or the
		// cast throws.
		super( lpCanvas );
	
		m_canvas = lpCanvas;
		m_parent = (Activity)m_canvas.getContext();
		m_Display = m_parent.getWindowManager().getDefaultDisplay();

		createTouchClass();
		
		m_syncRScrlProc = new SynchronizedProc();							//非同期処理の為のクラス
	}

	
	/*************************************************************************
	 * function  onTouchEvent()
	 * 
	 * 機能：タッチイベントを受け取るオーバーライドの関数
	 * 
	 * [引数]:	
	 *		MotionEvent	イベント情報
	 * 
	 * [戻値]:	true		処理した
	 * 			false		処理しない
	 *************************************************************************/

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The busy-state checks apply only before a touch has started, so a gesture already in
		// progress is not cut off by a page flip, rotation, open menu or app exit.
		if( !isTouchEventEnable()
			|| (!isTouchStart() && (m_fTouchNext || m_fTouchPrev ) )
			|| (!isTouchStart() && m_canvas.isRotationExec())
			|| (!isTouchStart() && m_canvas.getActionOptionMenuCode() != -1)
			|| (!isTouchStart() && m_canvas.isAppFinish()) )
			return false;
		
		// A new touch stops any running inertia at once, finishing both the page and illustration
		// variants before the new gesture is handled.
		if( m_fdragScrollAfter )
		{
			dragScrollAfterMove( true );
			dragScrollBunkoIllustAfterMove( true );
		}
		
		// init returns false while the scroller reports isEventReady, and the event is then
		// refused.
		if( init() ){
			if( m_canvas.m_face != null && m_canvas.m_face.isRotation() ){
				// When the display orientation differs from the scroller's rotation, the touch is
				// always dropped. If the two rotations have the same parity (both even or both
				// odd), the Activity is told about a configuration change first.
				int srot = m_Display.getOrientation();
				//ポートレートのみでのローテーション検出
				if( m_canvas.getRScrlRotation() != srot ){
					if( m_canvas.getRScrlRotation() % 2 == srot % 2)
						m_parent.onConfigurationChanged(m_parent.getResources().getConfiguration() );
					//強制で、タッチを止める
					return false;
				}
			}
			super.onTouchEvent(event);
			return true;
		}
		
		return false;
	}

	@Override
	public void onBSNone( MotionEvent e ){
		if( e != null ){
			// The copy is mirrored in wide mode, so action objects read portrait-frame coordinates
			// from event1.
			event1 = copyMotionEvent(e);
			m_none.touchAction( m_nProc );
			// Recycled right after the action runs, so actions must not keep event1 past
			// touchAction.
			recycleEvent();
		}
	}
	
	@Override
	public void onBSDown( MotionEvent e ){
		if( e != null ){
			event1 = copyMotionEvent(e);
			m_down.touchAction( m_nProc );
			recycleEvent();
		}
	}
	
	@Override
	/*************************************************************************
	 * function  onBSSingleTapUp()
	 * 
	 * 機能：ただのタップイベントはOFFにする
	 * 
	 * [引数]：なし
	 * 
	 * [戻値]：なし
	 *************************************************************************/
    public void onBSSingleTapUp( MotionEvent e ){
	}
	
	@Override
	public void onBSSingleTapConfirmed( MotionEvent e ){
		if( e != null && isTouchEventEnable() ){
			event1 = copyMotionEvent(e);
			m_stap.touchAction( m_nProc );
			recycleEvent();
		}
	}
	
	@Override
	public void onBSDoubleTapDown( MotionEvent e ){
		//ダブルタップのOFFの為に重要
	}
	
	@Override
	public void onBSDoubleTapUp( MotionEvent e ){
		if( e != null && isTouchEventEnable() ){
			event1 = copyMotionEvent(e);
			m_dtap.touchAction( m_nProc );
			recycleEvent();
		}
	}
	
	@Override
	public void onBSLongPress( MotionEvent e ){
		// Ignored while the canvas is auto-scrolling, as are drags and pinch steps.
		if( e != null && !m_canvas.isScroll() ){
			event1 = copyMotionEvent(e);
			m_long.touchAction( m_nProc );
			recycleEvent();
		}
	}
	
	@Override
	public void onBSScroll( MotionEvent e1, MotionEvent e2 ){
		if( e1 != null && e2 != null && !m_canvas.isScroll() ){
			event1 = copyMotionEvent(e1);
			// Both ends of the gesture are copied, because drag and swipe actions compare event1
			// with event2.
			event2 = copyMotionEvent(e2);
			
			m_scroll.touchAction( m_nProc );
			recycleEvent();
		}
	}

	@Override
	public void onBSScrollEnd( MotionEvent e1, MotionEvent e2 ){
		if( e1 != null && e2 != null ){
			event1 = copyMotionEvent(e1);
			event2 = copyMotionEvent(e2);
			m_scrollEnd.touchAction( m_nProc );
			recycleEvent();
		}
	}
	
	@Override
	public void onBSSwipe( MotionEvent e1, MotionEvent e2 ){
		if( e1 != null && e2 != null ){
			event1 = copyMotionEvent(e1);
			event2 = copyMotionEvent(e2);
			m_swipe.touchAction( m_nProc );
			recycleEvent();
		}
	}
	@Override
	public void onBSPinchStart( MotionEvent event ){
		if( event != null && !m_canvas.isScroll() && m_multi != null )
		{
			// Pinch hooks use MotionEvent.obtain directly, so unlike the other hooks their copies
			// are never mirrored in wide mode.
			event1 = MotionEvent.obtain(event);
			if( m_pinchStart != null)
				m_pinchStart.touchAction( m_nProc );
			recycleEvent();
		}
	}
	
	@Override
	public void onBSPinched( MotionEvent event ){
		if( event != null && !m_canvas.isScroll() )
		{
			event1 = MotionEvent.obtain(event);
			if( m_pinch != null)
				m_pinch.touchAction( m_nProc );
			recycleEvent();
		}
	}
	@Override
	public void onBSPinchPointUp( MotionEvent event ){
		if( event != null)
		{
			event1 = MotionEvent.obtain(event);
			if( m_pinchUp != null)
				m_pinchUp.touchAction( m_nProc );
			recycleEvent();
		}
	}
	/**
	 * Receives no event, so the end action must rely on state stored earlier.
	 */
	@Override
	public void onBSPinchEnd( MotionEvent event ){
		if( m_pinchEnd != null)
			m_pinchEnd.touchAction( m_nProc );
	}
	@Override
	public void onBSTouchFinish(){
		m_finish.touchAction( m_nProc );
	}
	
	/*************************************************************************
	 * function  touchMoveRScrlDrag()
	 * 
	 * 機能：スクロールのドラッグ呼ぶタイミングで呼ぶ
	 * 
	 * [引数]：なし
	 * 
	 * [戻値]：なし
	 *************************************************************************/
    final void touchMoveRScrlDrag()
	{
		// chgRScrlSeqScrl is called only when sequential scrolling is not already known to be on.
		// Dragging is skipped once a page flip has been triggered.
		if( m_fRScrlSeqScrl || m_rscrl.chgRScrlSeqScrl() )
		{
			if( !m_fTouchPrev && !m_fTouchNext )
				dragScrollRScrl();
		}
	}

	/*************************************************************************
	 * function  dragScrollRScrl()
	 * 
	 * 機能：スクロール用ドラッグの処理
	 * 
	 * [引数]：なし
	 * 
	 * [戻値]：なし
	 *************************************************************************/
	private void dragScrollRScrl(){
		if( m_rscrl == null )
			return;
		
		// The drag step runs only while isProcJudge reports false; otherwise this move is dropped.
		if( !m_syncRScrlProc.isProcJudge() ){
		
			int lpRScrlBank = m_rscrl.getRScrlBank();
			
			int[] lpScrlPoint = new int[2] ;
			
			setupTouchRScrlScroll( lpScrlPoint, lpRScrlBank );
			
			// Finger offset converted to page units: with scroll begin (100,200), offset (30,-40)
			// and scale 200, the paint point is (115,180).
			int[] lpPaint = new int[] {lpScrlPoint[0] + ( (m_touchAfterCoor.getX() * 100) / m_nScale),
								lpScrlPoint[1] + ( (m_touchAfterCoor.getY() * 100) / m_nScale)};
			
			int[] localDisp = new int[4];
			int[] localMaxR = new int[4];

			// Converted to the portrait frame so the clamps below work on index 1 as the vertical
			// axis in both modes.
			widePointTurn( lpPaint, lpPaint );
			wideRectTurn( localDisp, m_rcDisp );
			wideRectTurn( localMaxR, m_rcPlaneRect );
			
			// Keeps the view inside the page vertically: with plane top 0, plane height 1000 and
			// view height 400, a y of 700 becomes 600.
			if( lpPaint[1] < localMaxR[1]){
				lpPaint[1] = localMaxR[1];
			}else if( (lpPaint[1] + localDisp[3])
					> (localMaxR[1] + localMaxR[3]) ){
				lpPaint[1] = (localMaxR[1] + localMaxR[3]) - localDisp[3];
			}
			
			// A page shorter than the view is centred instead: plane height 300 and view height
			// 400 give y = 0 + (300-400)/2 = -50.
			if( (localMaxR[3] < localDisp[3]) ){
				lpPaint[1] = localMaxR[1] + ((localMaxR[3] - localDisp[3]) / 2);
			}
			
			// Horizontal position is only limited at the first and last page here, so a drag can
			// reach past an inner page edge and trigger a page change when released. The full
			// clamp below applies only during inertia.
			lpPaint[0] = dragScrollRScrlTopandEndPage(lpPaint[0], localMaxR[0], localMaxR[2], localDisp[2] );
			if( m_fdragScrollAfter ){
				if( lpPaint[0] < localMaxR[0]){
					lpPaint[0] = localMaxR[0];
				}else if( (lpPaint[0] + localDisp[2])
						> (localMaxR[0] + localMaxR[2]) ){
					lpPaint[0] = (localMaxR[0] + localMaxR[2]) - localDisp[2];
				}
				
				if( (localMaxR[2] < localDisp[2]) ){
					lpPaint[0] = localMaxR[0] + ((localMaxR[2] - localDisp[2]) / 2);
				}
			}
			
			// Swapping the axes again returns the point to the screen frame before it is stored
			// and rendered.
			widePointTurn( lpPaint, lpPaint );
			
			BSLib.setPOINT( m_dragPaintScrl, lpPaint[0], lpPaint[1] );
			
			//Rendering
			m_rscrl.dragScrollRScrlRender( m_dragPaintScrl, lpRScrlBank, false );
		}
	}
	
	/**
	 * ドラッグスクロール用座標情報を元にrscrlの情報と設定します
	 * @param outScrollPoint 座標点情報
	 * @param lpRBank 座標取得に必要のバック情報です
	 */
	private void setupTouchRScrlScroll( int[] outScrollPoint, int lpRBank )
	{
		// The bank not currently shown, marked for offscreen drawing during the drag.
		int rbank = lpRBank ^ 1;
		// View size and scale are read only when the drag starts; later steps and inertia keep the
		// values captured here.
		if( !m_syncRScrlProc.getTouchDrag() )
		{
			m_nScale = m_rscrl.getScale();
			m_rcDisp = m_rscrl.getDisp();
			BSLib.zoomScrtoDisp( m_rcDisp, m_rcDisp, m_nScale, 0 );
		}
		m_rscrl.m_fEnableOffscr[rbank] = true;
		m_rscrl.setupRScrlScrollPage();
		BSLib.copyPOINT( outScrollPoint, m_rscrl.m_ptScrlBegin );	//移動距離
		// Stays true until the drag ends, which also stops the next step from reloading m_rcDisp.
		m_syncRScrlProc.setTouchDrag( true );
		m_canvas.m_dl.setDLThreadWaitFlag( true );
		
		setScrollFlag( false );
		m_canvas.resetKeyCode();
	}
	
	/**
	 * Limits one coordinate at the book's first and last page. src is the view position, disp and
	 * disps the page origin and size, and dispm the view size. When the view is wider than the
	 * page, half the excess becomes extra slack (localdisp).
	 */
	private int dragScrollRScrlTopandEndPage(int src, int disp, int disps, int dispm )
	{
		if( !m_rscrl.rscrlIsExpandingPage())
		{
			int localPage = m_rscrl.getRScrlPageNo();
			int localPagemax = m_canvas.m_face.getFileMax();

			boolean isRightP = false;
			//まずポートレートモードから計算
			if( m_fWideMode )
				isRightP = !m_fLeftBinding ? true : false;
			else 
				isRightP = m_fLeftBinding;
		
			int localdisp = 0;
			if( dispm > disps )
				localdisp = (dispm - disps) / 2;
		
			// On the edge that has no further page, the view may not pass the page's far side plus
			// the slack. On the opposite end it may not pass the near side minus the slack.
			if( (!isRightP 
					&& localPage <= 0)
				||( isRightP 
						&& localPage >= localPagemax - 1 ) )
			{
				if( (src + dispm) > (disp + disps + localdisp) )
					src = (disp + disps) - dispm + localdisp;
			}
			else if( (isRightP 
						&& localPage <= 0)		//ポートレート
			||( !isRightP 
					&& localPage >= localPagemax - 1 ))
			{
				if( src  < (disp - localdisp) )
					src = disp - localdisp;
			}
		}
		
		return src;
	}

	/**
	 * ドラッグ完了処理
	 * @return 自動スクロールの処理を行う場合 true
	 */
	final boolean dragScrollRScrlEnd()
	{
		// Returns true only for a single-finger drag that flipped no page and is not already in
		// inertia. The caller then starts inertia while the touch-drag flag stays set.
		boolean fRet = false;
	
		if( m_rscrl != null && m_syncRScrlProc.getTouchDrag() )
		{
			int lpRScrlBank = m_rscrl.getRScrlBank();
			// Offscreen drawing is turned off for both banks, because the drag may have drawn to
			// either.
			m_rscrl.m_fEnableOffscr[lpRScrlBank] = false;
			m_rscrl.m_fEnableOffscr[lpRScrlBank ^ 1] = false;
		
			m_canvas.m_dl.setDLThreadWaitFlag( false );
		
			//当たり判定開始
			widePointTurn( m_dragPaintScrl, m_dragPaintScrl );
			// The page-over check works in the portrait frame, so the point is turned before and
			// after it.
			m_dragPaintScrl[0] = dragScrollCheckPageOver();
		
			widePointTurn( m_dragPaintScrl, m_dragPaintScrl );
		
			// A flip was triggered: any pending balloon drag is answered with BACK, and the drag
			// ends without inertia.
			if( m_fTouchNext || m_fTouchPrev ){
				if( m_fBalloonDrag ){
					setKeyPressed(ResOptionMenu.BACK.getKeyCode());
					m_fBalloonDrag = false;
				}
				
				m_syncRScrlProc.setTouchDrag( false );
				m_rscrl.dragScrollRScrlRenderEnd( m_dragPaintScrl, lpRScrlBank );
				return fRet;
			}
		
			if( m_fMultiTouch || m_fdragScrollAfter  ){
				m_syncRScrlProc.setTouchDrag( false );
				m_rscrl.dragScrollRScrlRenderEnd( m_dragPaintScrl, lpRScrlBank );
			}else{
				m_rscrl.dragScrollRScrlRenderEnd( m_dragPaintScrl, lpRScrlBank );
				return true;
			}
		}
		return fRet;
	}

	/**
	 * Decides what a released drag does horizontally. Going past an edge by more than half the
	 * view width asks for a page change; going past by less snaps back to the edge. Example with
	 * view width 400, page x 0, width 1000: x >= 800 flips forward (posi 0), 601..799 becomes 600,
	 * x <= -200 flips the other way (posi 1), and -199..-1 becomes 0.
	 */
	private int dragScrollCheckPageOver()
	{
		int[] localDisp = new int[4];
		int[] localMaxR = new int[4];
		
		wideRectTurn( localDisp, m_rcDisp );
		wideRectTurn( localMaxR, m_rcPlaneRect );
		
		int lpPaintX = m_dragPaintScrl[0];
		int localW = localDisp[2];
		int localX = localMaxR[0];
		int localMW = localMaxR[2];
		
		int localDiviX = localW / 2;
		if( localMW < localW )
			localDiviX += (localW - localMW) / 2;
		
		if( lpPaintX + localW >= ( (localX + localMW) + localDiviX) )
		{
			int changedX = dragScrollChangePage( lpPaintX, localX, localMW, localW, 0 );
			//ページ切替で位置が変わらない場合はそのまま返す
			if( changedX == lpPaintX )
				return changedX;
			lpPaintX = changedX;
		}else if( (lpPaintX + localW ) > (localX + localMW ) )
		{
			lpPaintX = ( localX + localMW ) - localW;
		}else
		{
			if( lpPaintX <= ( localX - localDiviX) ){
				int changedX = dragScrollChangePage( lpPaintX, localX, localMW, localW, 1);
				if( changedX == lpPaintX )
					return changedX;
				lpPaintX = changedX;
			}
			 else if( lpPaintX < localX )
				 lpPaintX = localX;
		}
		// A page narrower than the view is always centred, whatever happened above.
		if( localMW < localW )
			lpPaintX = localX + ((localMW - localW) / 2);
		
		return lpPaintX;
	}

	/**
	 * Chooses previous or next from the orientation, binding and drag side: screenRot = (wide ? 2
	 * : 0) + (left binding ? 2 : 0) + posi, modulo 4. Portrait, right binding, posi 0 gives 0,
	 * which means previous. Wide with left binding gives 4 + posi, so the same as portrait with
	 * right binding. At the first or last page no flip can happen, so src is pinned to the
	 * matching edge.
	 */
	private int dragScrollChangePage( int src, int disp, int disps, int dispm, int posi )
	{
		int screenRot = 0;
		int localPage = m_rscrl.getRScrlPageNo();
		int localPagemax = m_canvas.m_face.getFileMax();
		
		if( m_fWideMode )
			screenRot += 2;
		
		screenRot += ( m_fLeftBinding ? 2 : 0);
		screenRot += posi;
		screenRot %= 4;
		
		switch( screenRot )
		{
		case 0:		//上位置
			m_fTouchPrev = true;
			if( localPage <= 0 ){
				src = ( disp + disps ) - dispm;
			}
			break;
		case 1:		//下位置
			m_fTouchNext = true;
			// Pre-decrement turns the file count into the last index, so with 10 files this tests
			// localPage >= 9.
			if( --localPagemax <= localPage )	//localPage - 1 = ページ最大値
			{
				src = disp;
			}
			break;
		case 2:		//左位置
			m_fTouchNext = true;
			if( --localPagemax <= localPage ){	//localPage - 1 = ページ最大値
				src = ( disp + disps ) - dispm;
			}
			break;
		case 3:		//右位置
			m_fTouchPrev = true;
			if( localPage <= 0 ){
				src = disp;
			}
			break;
		default:
			break;
		}
		
		return src;
	}

	final void dragScrollReleasedRScrl( MotionEvent event ) {
		// Release handling applies only in sequential scroll mode, and only when the drag did not
		// already trigger a flip.
		if( m_fRScrlSeqScrl ){
			if( !m_fTouchNext && !m_fTouchPrev)
				m_fdragScrollAfter = dragScrollRScrlEnd();
		}
	}	
	
	/**
	 * Starts inertia after a release. Speed is the distance from the history sample to the release
	 * point, scaled to 60 ms: 120 px over 40 ms gives 180 per step. The first step runs now, and
	 * later steps are posted every 20 ms.
	 */
	final boolean dragScrollRScrlAfter( MotionEvent event ) {
		if( m_fdragScrollAfter ){
			dragScrollAfterInterval( event );
			
			// m_nMoveStack was just moved to the chosen sample, so this is the time since that
			// sample.
			float dCurrentTime = event.getEventTime() - m_flMoveStackTime[ m_nMoveStack ];
			if( dCurrentTime > 0 ){
				int[] lpMoveDist = new int[2];
				lpMoveDist[0] = (int)m_touchAfterCoor.getX();
				lpMoveDist[1] = (int)m_touchAfterCoor.getY();
				m_ptAfterMove[0] = (lpMoveDist[0] * 60) / (int)dCurrentTime;
				m_ptAfterMove[1] = (lpMoveDist[1] * 60) / (int)dCurrentTime;
				if( dragScrollAfterMove( false ))
				{
					SetRScrlTimer( MOVE_AFTER_TIMEOUT / 3);
				}
			}else{
				// A zero or negative interval gives no usable speed, so inertia ends at once.
				m_fdragScrollAfter = false;
				dragScrollAfterBalloon();
				System.gc();
			}
		}
		return true;
	}

	private boolean dragScrollAfterInterval( MotionEvent event ) {
		// Starts one slot before the next write position, which is the newest sample. Adding
		// MOVE_AFTER_STACK keeps the modulo from going negative.
		int nBaseNo = m_nMoveStack - 1 + MOVE_AFTER_STACK;
		
		//新しい履歴から順に調べる
		for( int i = 0; i < MOVE_AFTER_STACK; ++i ){
			// Walks newest to oldest and keeps the last non-empty slot seen. It stops at the first
			// slot older than 100 ms, otherwise it ends on the oldest recorded one.
			int nResNo = (nBaseNo - i) % MOVE_AFTER_STACK;
			if( m_flMoveStackTime[nResNo] != 0 )
			{
				m_nMoveStack = nResNo;		//　正しい位置にセット
				if( event.getEventTime() - m_flMoveStackTime[nResNo] > MOVE_AFTER_TIME_INTERVAL )		//100ms間以内の履歴を探す
					break;
			}
		}
		
		// The offset from the chosen sample to the current event becomes the flick distance.
		m_touchBeforeCoor = new Coordinate( m_ptMoveStackPoint[m_nMoveStack][0], m_ptMoveStackPoint[m_nMoveStack][1] );
		if( m_touchBeforeCoor != null )
		    m_touchAfterCoor = m_touchBeforeCoor.getOffset( event );
		
		return true;
	}

	/**
	 * ドラッグ処理です
	 * @param nTimerNum 指定時間によって自動処理します
	 */
	private void SetRScrlTimer( long nTimerNum )
	{
		final long intervalPeriod = nTimerNum;
		// Posts one message after the given delay to a handler bound to this object.
		Handler timerResource = new DragScrollHandler(this, nTimerNum);
		Message msg = timerResource.obtainMessage( 0 );
		
		timerResource.sendMessageDelayed( msg, intervalPeriod);
	}
	
	/**
	 * 滑っりフリック処理です (非同期処理) 
	 * @param isStepFinish ステップ処理が完了してるかを判定します
	 * @return 完了フラグ
	 */
	final synchronized boolean dragScrollAfterMove( boolean isStepFinish )
	{
		if( m_rscrl == null || m_canvas.m_rscrl == null )
			return false;
		
		int[] localPoint = new int[2];
		BSLib.copyPOINT( localPoint, m_ptAfterMove );
		
		// Decayed into a copy, because dragScrollAfter still has to read the undecayed
		// m_ptAfterMove.
		localPoint[0] *= 0.9;
		localPoint[1] *= 0.9;
		if( Math.abs(localPoint[0]) < 5 && Math.abs(localPoint[1]) < 5 ){
			isStepFinish = true;
		}

		dragScrollAfter( isStepFinish );
		
		m_ptAfterMove = localPoint;
		if( isStepFinish ){
			m_fdragScrollAfter = false;
			dragScrollAfterBalloon();
			System.gc();
		}else
		{
			return true;
		}
		return false;
	}
	
	private void dragScrollAfter( boolean isStepFinish ) {
		if( m_fdragScrollAfter ){
		
			m_touchAfterCoor = null;
			// The current speed is used as a finger offset from the drag start captured in
			// setupTouchRScrlScroll.
			m_touchAfterCoor = new Coordinate( m_ptAfterMove[0], m_ptAfterMove[1] );
						
			if( isStepFinish )
			{
				dragScrollRScrlEnd();
			}else
			{
				dragScrollRScrl();
			}
		
			if( isStepFinish ){
				// Asks the scroller to check for its next step once inertia has finished.
				m_rscrl.getNextStepRScrlSeqScrl();		//次ステップチェック
			}
		}
	}
	
	/**
	 * After a balloon drag, selects the first balloon from the current index onward that reports a
	 * click event. When none does, or the list cannot be built, BACK is pressed instead.
	 */
	private void dragScrollAfterBalloon(){
		if( m_fBalloonDrag ){
			m_fBalloonDrag = false;
			
			if( m_rscrl.createRScrlballoonList( false, false ) ){
				for( int nBalloonIndex = m_rscrl.m_nBalloonIndex; nBalloonIndex < m_rscrl.m_nBalloonListCount; ++nBalloonIndex){
					if( m_rscrl.isScrlBalloonClickEvent( nBalloonIndex ) )			//ターゲット示す
					{
						m_rscrl.m_nBalloonIndex = nBalloonIndex;
						return;
					}
				}
			}
			
			keyPressed( ResOptionMenu.BACK.getKeyCode() );
		}
	}
	
	/**
	 * ドラッグスクロール情報を停止します
	 */
	private void stopDrabScrllRScrl()
	{
		//まず、タッチシングの処理がある場合すぐ停止
		if( m_syncRScrlProc.getTouchDrag() )
			dragScrollRScrlEnd();
		
		if( m_fdragScrollAfter )
			dragScrollAfterMove( true );
	}
	
	final synchronized void pinchRScrlScaling( MotionEvent event )
	{
		//ピンチ操作移動
		if( m_canvas.isRotationExec() || !m_fMultiTouch || m_syncRScrlProc.isProcJudge() )
			return;
		
		m_syncRScrlProc.setTouchDrag( true );
		m_canvas.m_dl.setDLThreadWaitFlag( true );
		
		// The pinch factor as a percentage; factors below 0.01 truncate to 0 and are ignored.
		int nScale = (int)(m_multi.getMultiMoveScale( event, m_rcRealDisp[2], m_rcRealDisp[3], m_fWideMode ) * 100);
		
		if( nScale != 0 )
		{
			// Applied to the base m_nScale, not to the scroller's current scale: a factor of 1.5
			// at base 200 gives 300, then clamped to the MIN and MAX limits.
			nScale = (nScale * m_nScale) / 100;
			if( nScale > m_nScaleMAX  ){
				nScale = m_nScaleMAX;
			}else if( nScale < m_nScaleMIN ){
				nScale = m_nScaleMIN;
			}
			
			int nCurScale = m_rscrl.getScale();
			if( nCurScale != nScale )
			{
				int nRBank = m_rscrl.getRScrlBank();
				int pageOffset[] = m_rscrl.getPageOffset( nRBank );
				// pageOffset is adjusted around the pinch centre for the change from the old to
				// the new scale, then the page is reset to it.
				BSRScrlZoom.getRScrlZoomPointOffset( pageOffset, m_multi.getCenterPoint(), nCurScale, nScale );
				m_rscrl.resetRScrlPage( pageOffset, nScale );
				
				m_canvas.setUpdate(true);
				m_canvas.repaint();
				
			}
		}
	}
	
	/**
	 * ピンチ操作終わりに呼ばれます
	 */
	public void pinchEnd()
	{
		// Only acts if a pinch is still active. Scaling ends without a repaint, sequential scroll
		// is matched to the scale, zoom mode is left, and the canvas takes over the final scale.
		if( m_fMultiTouch )
		{
			touchRScrlScalingEnd( false );
			touchRScrlScalingSeqScrl();
			m_rscrl.exitRScrlZoom();
			m_canvas.m_nScale = m_rscrl.getScale();
		}
	}
	
	/**
	 * マルチタッチイベント　完了します
	 */
	public void touchRScrlScalingEnd()
	{
		touchRScrlScalingEnd( true );
	}
	/**
	 * マルチタッチイベント　完了します
	 * @param isPaint 完了後に繰り返しを必要かを判定し行います
	 */
	public void touchRScrlScalingEnd( boolean isPaint )
	{
		// Releases the drag lock and the download thread wait set during pinch or drag, and clears
		// multi-touch. Repainting is optional so callers can skip it.
		m_syncRScrlProc.setTouchDrag( false );
		if( m_canvas.m_dl != null )
			m_canvas.m_dl.setDLThreadWaitFlag( false );
		m_fMultiTouch = false;
		if( isPaint )
		{
			m_canvas.setUpdate( true );
			m_canvas.repaint();
		}
	}
	
	/**
	 * シーケンシャルスクロール判定を処理します
	 */
	final void touchRScrlScalingSeqScrl()
	{
		// Sequential scroll must be off at the minimum scale and on above it. The change call is
		// made only when the current mode disagrees.
		if( m_nScale == m_nScaleMIN )
		{
			if( m_fRScrlSeqScrl )
				m_rscrl.chgRScrlSeqScrl();
		}else
		{
			if( !m_fRScrlSeqScrl )
				m_rscrl.chgRScrlSeqScrl();
		}
	}
	
	/**
	 * ドラッグスクロール用ドラッグの処理
	 */
	final void dragScrollBunkoIllust()
	{
		// Runs only with an illustration present, when the process below the top of the canvas
		// stack is looping, and while the proc judge allows it.
		if( m_bunkoIll != null && m_canvas.isProcLoop( m_canvas.getProcSP() - 1) && !m_syncRScrlProc.isProcJudge() )
		{
			int[] lpScrlPoint = new int[2] ;
			setupTouchBunkoIllust( lpScrlPoint );
			
			int[] lpPaint = new int[2];
			
			// Offsets are scaled only when isZoom reports other than 1; otherwise the finger
			// offset is used unchanged.
			if( BSLib.isZoom(m_nScale) != 1 )
			{
				lpPaint[0] = lpScrlPoint[0] + (( m_touchAfterCoor.getX() * 100 ) / m_nScale );
				lpPaint[1] = lpScrlPoint[1] + (( m_touchAfterCoor.getY() * 100 ) / m_nScale );
			}else
			{
				lpPaint[0] = lpScrlPoint[0] + m_touchAfterCoor.getX();
				lpPaint[1] = lpScrlPoint[1] + m_touchAfterCoor.getY();
			}
			
			int[] localDisp = new int[4];
			int[] localMaxR = new int[4];
			
			widePointTurn( lpPaint, lpPaint );
			wideRectTurn( localDisp, m_rcDisp );
			wideRectTurn( localMaxR, m_rcPlaneRect );

			// Clamped on both axes to the illustration bounds, then centred on any axis where the
			// illustration is smaller than the view, as in dragScrollRScrl.
			if( lpPaint[0] < localMaxR[0]){
				lpPaint[0] = localMaxR[0];
			}else if( (lpPaint[0] + localDisp[2])
					> (localMaxR[0] + localMaxR[2]) ){
				lpPaint[0] = (localMaxR[0] + localMaxR[2]) - localDisp[2];
			}
			
			if( lpPaint[1] < localMaxR[1]){
				lpPaint[1] = localMaxR[1];
			}else if( (lpPaint[1] + localDisp[3])
					> (localMaxR[1] + localMaxR[3]) ){
				lpPaint[1] = (localMaxR[1] + localMaxR[3]) - localDisp[3];
			}
			
			if( localMaxR[2] < localDisp[2] ){
				lpPaint[0] = localMaxR[0] + ((localMaxR[2] - localDisp[2]) / 2);
			}
			if( localMaxR[3] < localDisp[3] ){
				lpPaint[1] = localMaxR[1] + ((localMaxR[3] - localDisp[3]) / 2);
			}
			
			widePointTurn( lpPaint, lpPaint );
			
			BSLib.setPOINT( m_dragPaintScrl, lpPaint[0], lpPaint[1] );
			
			m_bunkoIll.drawIllustImage( m_dragPaintScrl );
		}
	}

	private void setupTouchBunkoIllust( int[] outScrollPoint)
	{
		// Display and illustration bounds are captured at drag start only, and later steps reuse
		// them.
		if( !m_syncRScrlProc.getTouchDrag() )
		{
			m_rcDisp = m_canvas.m_BSImage.getDisp();
			BSLib.zoomScrtoDisp( m_rcDisp, m_rcDisp, m_nScale, 3);
			m_bunkoIll.getIllustSize(m_rcPlaneRect);
		}
		
		m_bunkoIll.getIllustPoint(outScrollPoint);
	
		m_syncRScrlProc.setTouchDrag( true );
		m_canvas.m_dl.setDLThreadWaitFlag( true );
		
		setScrollFlag( false );
		m_canvas.resetKeyCode();
	}
	
	/**
	 * Unlike the page version, this always clears the touch-drag flag. It returns true only when
	 * inertia was not already running, so a release starts inertia but an inertia finish does not
	 * start it again.
	 */
	private boolean dragScrollBunkoIllustEnd( )
	{
		boolean fRet = false;
		
		if( m_bunkoIll != null && m_syncRScrlProc.getTouchDrag() )
		{
			m_canvas.m_dl.setDLThreadWaitFlag( false );
			m_syncRScrlProc.setTouchDrag( false );
			if( !m_fdragScrollAfter )
				fRet = true;
		}
		return fRet;
	}

	final void dragScrollReleasedBunkoIllust() {
		m_fdragScrollAfter = dragScrollBunkoIllustEnd();
	}	
	/**
	 * Same speed measurement as dragScrollRScrlAfter, applied to the illustration; there is no
	 * balloon handling on early exit.
	 */
	boolean dragScrollBunkoIllustAfter( MotionEvent event ) {
		if( m_fdragScrollAfter ){
			dragScrollAfterInterval( event );
			
			float dCurrentTime = event.getEventTime() - m_flMoveStackTime[ m_nMoveStack ];
			if( dCurrentTime > 0 ){
				int[] lpMoveDist = new int[2];
				lpMoveDist[0] = (int)m_touchAfterCoor.getX();
				lpMoveDist[1] = (int)m_touchAfterCoor.getY();
				m_ptAfterMove[0] = (lpMoveDist[0] * 60) / (int)dCurrentTime;
				m_ptAfterMove[1] = (lpMoveDist[1] * 60) / (int)dCurrentTime;
				if( dragScrollBunkoIllustAfterMove( false ))
				{
					SetBunkoIllustTimer( MOVE_AFTER_TIMEOUT / 3);
				}
			}else{
				
				m_fdragScrollAfter = false;
				System.gc();
			}
		}
		return true;
	}
	private void SetBunkoIllustTimer( long nTimerNum )
	{
		final long intervalPeriod = nTimerNum;
		Handler timerResource = new DragScrollBunkoIllustHandler(this, nTimerNum);
		Message msg = timerResource.obtainMessage( 0 );
		
		timerResource.sendMessageDelayed( msg, intervalPeriod);
	}
	/**
	 * Illustration version of the inertia step: speed decays by 0.9 and stops below 5 in both
	 * axes. Returns true only while more steps should follow.
	 */
	final synchronized boolean dragScrollBunkoIllustAfterMove( boolean isStepFinish )
	{
		if( m_bunkoIll == null || getBunkoIllustClass() == null )
			return false;
		
		int[] localPoint = new int[2];
		BSLib.copyPOINT( localPoint, m_ptAfterMove );
		
		localPoint[0] *= 0.9;
		localPoint[1] *= 0.9;
		if( Math.abs(localPoint[0]) < 5 && Math.abs(localPoint[1]) < 5 ){
			isStepFinish = true;
		}

		dragScrollBunkoIllustAfter( isStepFinish );
		
		m_ptAfterMove = localPoint;
		if( isStepFinish ){
			m_fdragScrollAfter = false;
			System.gc();
		}else
		{
			return true;
		}
		return false;
	}
	private void dragScrollBunkoIllustAfter( boolean isStepFinish ) {
		if( m_fdragScrollAfter ){
		
			if( isStepFinish )
			{
				dragScrollBunkoIllustEnd();
			}else
			{
				// The current speed is used as the finger offset from the illustration point.
				m_touchAfterCoor = null;
				m_touchAfterCoor = new Coordinate( m_ptAfterMove[0], m_ptAfterMove[1] );
				dragScrollBunkoIllust();
			}
		}
	}
	private void stopDrabScrllBunkoIllust()
	{
		//まず、タッチシングの処理がある場合すぐ停止
		if( m_syncRScrlProc.getTouchDrag() )
			dragScrollBunkoIllustEnd();
		
		if( m_fdragScrollAfter )
			dragScrollBunkoIllustAfterMove( true );
	}

	/**
	 * タッチイベント可否を操作します
	 */
	public void setTouchEventEnable( boolean fEnable )
	{
		//強制終了まで待つ
		while( isTouchStart() ){
			try{
				Thread.sleep( 40 );
				
			}catch( Exception e )
			{
				break;
			}
		}
		setTouchEventEnableFlag( fEnable );
		
		// Disabling also closes any pinch without a repaint and stops drags and inertia.
		if( !fEnable ){
			touchRScrlScalingEnd( false );
			stopTouchDragScrl();
		}
	}
	
	/**
	 * ドラッグ済操作を停止します
	 */
	public void stopTouchDragScrl()
	{
		// Releases the download thread wait first if the canvas is auto-scrolling, then stops page
		// drags, then illustration drags, and finally resets the base class's touch state.
		if( m_canvas.m_rscrl != null ){
			if( m_canvas.isScroll() )
			{
				m_canvas.m_dl.setDLThreadWaitFlag( false );
			}
			stopDrabScrllRScrl();
		}
		
		if( getBunkoIllustClass() != null )
		{
			stopDrabScrllBunkoIllust();
		}
		
		super.stopTouchEvent();
	}

	/**
	 * ドラッグ機能の設定します
	 */
	public void setTouchDragEnable( boolean fEnable )
	{
		m_fTouchDragEnable = fEnable;
		
	}
	
	final boolean isTouchPinchEnable()
	{
		// Disabling drag also disables pinch, whatever the pinch flag says.
		if( !m_fTouchDragEnable )
			return false;
		
		return m_fTouchPinchEnable;
	}

	/**
	 * ・タッチ際のイベント生成
	 */
	private void createTouchClass()
	{
		m_none = new IdleTouchAction( this );
		m_down = new TouchStartAction( this );
		m_stap = new TapTouchAction( this );
		m_dtap = new PinchTouchAction( this );
		m_long = new LongPressAction( this );
		m_scroll = new DragTouchAction( this );
		m_scrollEnd = new DragReleaseAction( this );
		m_swipe = new SwipeTouchAction( this );
		m_finish = new TouchResetAction( this );
		m_multi = new BSMultiTouch();
		m_pinchStart = new MultiTouchAction( this );
		m_pinch = new PinchScalingAction( this );
		m_pinchUp = new PinchScaleAction( this );
		m_pinchEnd = new PinchScaleEndAction( this );
	}
	
	/**
	 * データの処理開始
	 * @return 特定条件でシャットダウンにする為の条件必要
	 */
	private boolean init()
	{
		// Reads the process at the top of the canvas stack and the current scroller and
		// illustration again for each touch. The binding falls back to false when neither source
		// sets it.
		int nProcStack = m_canvas.getProcSP();
		boolean fRet = false;  
		m_nProc = m_canvas.getProcStack( nProcStack - 1 );
		m_rscrl = m_canvas.m_rscrl;
		m_bunkoIll = getBunkoIllustClass();
		
		m_fRScrlSeqScrl = false;
		m_fLeftBinding = false;
		
		if( m_rscrl != null )
		{
			if( m_rscrl.isEventReady() )
				return fRet;
			
			m_fRScrlSeqScrl = m_rscrl.isRScrlSeqScrl();
			m_fLeftBinding = m_canvas.m_face.isLeftBinding(); 
		}
		
		if( m_canvas.m_bunko != null )
		{
			// Book binding takes priority over the face's binding when both exist.
			m_fLeftBinding = m_canvas.m_bunko.isLeftBinding();
		}
		
		return true;
	}
	
	/**
	 * キーイベント発行の為に保存
	 * @param nKeyCode キーコード
	 */
	public void setKeyPressed( int nKeyCode )
	{
		// Wide mode remaps vertical keys to horizontal ones, so that down becomes left and up
		// becomes right.
		if( m_fWideMode )
		{
			if( nKeyCode == KeyEvent.KEYCODE_DPAD_DOWN )
				nKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			else if( nKeyCode == KeyEvent.KEYCODE_DPAD_UP )
				nKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		m_nTouchEndKey = nKeyCode;
	}
	
	/**
	 * キーイベント発行
	 * @param nKeyCode 指定のキーコード
	 */
	public void keyPressed( int nKeyCode )
	{
		// Queues the code and sends it at once; the pending code is 0 again afterwards.
		setKeyPressed(nKeyCode);
		keyPressed();
		m_nTouchEndKey = 0;	//リセット
	}
	
	/**
	 * 前キー値の操作
	 */
	public synchronized void keyPressed()
	{				
		m_canvas.keyPressed( m_nTouchEndKey);
		m_nTouchEndKey = 0;
	}
	
	/**
	 * ドラッグ位置情報を保存するのメソッド
	 * @param event タッチイベント
	 */
	final void setMoveStack( MotionEvent event )
	{
		// Writes the current slot and then advances, wrapping after slot 4, so the ring always
		// holds the last five move samples.
		m_ptMoveStackPoint[ m_nMoveStack ][0] = (int)event.getX();
		m_ptMoveStackPoint[ m_nMoveStack ][1] = (int)event.getY();
		m_flMoveStackTime[ m_nMoveStack ] = event.getEventTime();
		
		if( m_nMoveStack < MOVE_AFTER_STACK - 1 )
			++m_nMoveStack;
		else
			m_nMoveStack = 0;	
	}
	
	/**
	 * タッチイベントを併送に保護すためのコピー
	 * 回避策
	 * @param event イベント
	 * @return イベントコピー
	 */
	private MotionEvent copyMotionEvent( MotionEvent event )
	{
		// In wide mode the copy is mirrored across the real display: on an 800x480 display, a
		// touch at (100,50) becomes (700,430).
		MotionEvent ev = MotionEvent.obtain(event);
		if( m_fWideMode ) {
			ev.setLocation( m_rcRealDisp[2] - (int)event.getX(), m_rcRealDisp[3] - (int)event.getY() );
		}
		return ev;
	}
	
	/**
	 * EventをＧＣに明示的な戻すのメソッド
	 */
	private void recycleEvent()
	{
		if( event1 != null ){
			event1.recycle();
			event1 = null;
		}
		
		if( event2 != null ){
			event2.recycle();
			event2 = null;
		}
	}

	/**
	 * スワイプ時処理のキーイベント発行の判定処理します (UIモード対応)
	 * @param nType 発行のスワイプ式
	 * @param nKeyR 右式の時の発行のキーコード
	 * @param nKeyU 上式の時の発行のキーコード
	 * @param nKeyL 左式の時の発行のキーコード
	 * @param nKeyD 下式の時の発行のキーコード
	 */
	final void onSwipeToKeypressed( int nType, int nKeyR, int nKeyU, int nKeyL, int nKeyD )
	{
		// The direction is rotated for wide mode first, then the matching key is queued unless it
		// is KEY_NULL. Nothing is sent here; keyPressed() sends it later.
		switch( wideKeyTurn( nType ) )
		{
		case SWIPE_RIGHT:
			if( nKeyR != KEY_NULL )
				setKeyPressed( nKeyR );
			break;
		case SWIPE_UP:
			if( nKeyU != KEY_NULL )
				setKeyPressed( nKeyU );
			break;
		case SWIPE_LEFT:
			if( nKeyL != KEY_NULL )
				setKeyPressed( nKeyL );
			break;
		case SWIPE_DOWN:
			if( nKeyD != KEY_NULL )
				setKeyPressed( nKeyD );
			break;
		default:
			break;
		}
	}

	/**
	 * ワイドモード（横画面）向けの座標を操作する
	 * @param outCoor　座標出力変数 (Vert状態による)
	 * @param lpCoor　処理対象の座標 (Wide状態による)
	 */
	private void widePointTurn( int[] outCoor, int[] lpCoor ){
		if( m_fWideMode ) {
			// Copying first lets the same array be passed as both input and output without losing
			// a coordinate during the swap.
			int[] localPoint = new int[2];
			BSLib.copyPOINT( localPoint, lpCoor );
			
			outCoor[0] = localPoint[1];
			outCoor[1] = localPoint[0];
		}else
			BSLib.copyPOINT( outCoor, lpCoor );
	}

	/**
	 * ワイドモード（横画面）向けの領域を操作する + Wide(Vert -> Wide)
	 * @param outCoor　領域出力変数 (Vert状態)
	 * @param lpCoor　処理対象の領域 (Wide状態)
	 */
	private void wideRectTurn( int[] outCoor, int[] lpCoor ){
		if( m_fWideMode ) {
			int[] localRect = new int[4];
			BSLib.copyRECT( localRect, lpCoor );
			
			// Swaps x with y and width with height, which is its own inverse, so one call works
			// for both directions.
			outCoor[0] = localRect[1];
			outCoor[1] = localRect[0];
			outCoor[2] = localRect[3];
			outCoor[3] = localRect[2];
		}else
			BSLib.copyRECT( outCoor, lpCoor );
	}
	
	/**
	 * ワイドモード（横画面）向けのキーコードを操作する (UIモード対応)
	 * 
	 * @param nKeyCode キーコード
	 * @return 指定のキーコード
	 */
	final int wideKeyTurn( int nKeyCode )
	{
		if( m_fWideMode )
		{
			// Rotates a direction one step: right becomes down, up becomes right, left becomes up
			// and down becomes left, which is (n + 3) % 4. Values outside 0..3 are returned
			// unchanged.
			switch( nKeyCode )
			{
			default:
				break;
			case SWIPE_RIGHT:
				nKeyCode = SWIPE_DOWN;
				break;
			case SWIPE_UP:
				nKeyCode = SWIPE_RIGHT;
				break;
			case SWIPE_LEFT:
				nKeyCode = SWIPE_UP;
				break;
			case SWIPE_DOWN:
				nKeyCode = SWIPE_LEFT;
				break;
			}
		}

		return nKeyCode;
	}
	
	private BSBunkoIllust getBunkoIllustClass(){
		// Returns null when any link in the chain is missing, so callers can test it to see
		// whether an illustration is showing.
		if( m_canvas.m_bunko != null && m_canvas.m_bunko.m_bunkoEvt != null
			&& m_canvas.m_bunko.m_bunkoEvt.m_bunkoIllust != null )
		{
			return m_canvas.m_bunko.m_bunkoEvt.m_bunkoIllust;
		}else{
			return null;
		}
	}
	
	/**
	 * スクロール状態設定を設定します
	 * @param fScl スクロール可否フラグ
	 */
	private void setScrollFlag( boolean fScl )
	{
		m_canvas.setScroll( fScl );
	}	
	
	/**
	 * マルチタッチ判定を行います
	 * @return ture マルチタッチ発動中の時
	 */
	public boolean isMultiTouch()
	{
		return m_fMultiTouch;
	}
	
	/**
	 * スクロール中、回転実行されたとき呼ばれるタッチのリセット等しています
	 * @return　正常実行
	 */
	public boolean onTouchRScrlRotaiton()
	{
		// Waits for any touch in progress, disables input, and clears the stored drag coordinates.
		// Touch stays disabled until the enable flag is set again.
		setTouchEventEnable(false);
		resetTouchEvent();
		return true;
	}
	
	private void resetTouchEvent()
	{
		m_touchBeforeCoor = null;
		m_touchAfterCoor = null;
		
		m_fZoomButtonLongPress = false;
	}
	
	public synchronized boolean isTouchEventEnable() 
	{
		return m_fTouchEventEnable;
	}

	private synchronized void setTouchEventEnableFlag(boolean fTouchEventEnable) {
		this.m_fTouchEventEnable = fTouchEventEnable;
	}

	public boolean isTouchStart() {
		return m_ftouchStart;
	}

	final void setTouchStart(boolean m_ftouchStart) {
		this.m_ftouchStart = m_ftouchStart;
	}
	
}
