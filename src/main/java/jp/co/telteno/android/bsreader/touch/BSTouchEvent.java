/*
 * Turns raw MotionEvents into gestures (down, single and double tap, long press, scroll, swipe,
 * pinch) and reports each through an abstract onBS callback. onTouchEvent picks a handler by
 * masked action. The handler reads and updates the gesture state m_nEvent and the saved down,
 * scroll and tap copies, then returns an ACTION_ code. touchActionEvent calls the matching
 * callback, then either ends the gesture when the state is EVENT_FINISH or saves the current event
 * as the next scroll baseline. The tap-confirm and long-press handlers are scheduled on a fresh
 * down and cancelled when a gesture ends.
 */
package jp.co.telteno.android.bsreader.touch;

import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;

/** <summary>BSタッチ処理クラス。</summary> */
@SuppressWarnings("unused")
public abstract class BSTouchEvent {

	// アクション取得
	private static final int ACTION_DOWN				= 1; // ダウン
	private static final int ACTION_SINGLETAP_UP		= 2; // シングルタップアップ
	private static final int ACTION_SINGLETAP_END		= 3; // シングルタップ確定
	private static final int ACTION_DOUBLETAP_DOWN		= 4; // ダブルタッチのダウン
	private static final int ACTION_DOUBLETAP_UP		= 5; // ダブルタッチのアップ
	private static final int ACTION_PRESSLONG			= 6; // 長押し
	private static final int ACTION_SCROLL_MOVE			= 7; // スクロール移動。
	private static final int ACTION_SCROLL_UP			= 8; // スクロール終了
	private static final int ACTION_SWIPE				= 9; // スワイプ
	private static final int ACTION_PINCH_DOWN			=10; // ピンチ開始
	private static final int ACTION_PINCH_MOVE			=11; // ピンチ移動
	private static final int ACTION_PINCH_PUP			=12; // ピンチしてるポイントが離れる
	private static final int ACTION_PINCH_UP			=13; // ピンチ終了
	private static final int ACTION_NONE				= 0; //アクション未定

	// イベント
	private static final int EVENT_NONE					= 0; //未設定
	private static final int EVENT_DOWN					= 1; //ダウン
	private static final int EVENT_PRESSLONG			= 2; //長押し
	private static final int EVENT_PINCH				= 3; //ピンチ
	private static final int EVENT_SCROLL				= 4; //スクロール。
	private static final int EVENT_SINGLETAP			= 5; //シングルタッチ
	private static final int EVENT_DOUBLETAP			= 6; //ダブルタッチ
	private static final int EVENT_FINISH				= 7; //イベント終了

	// 1インチのミリ数
	private final static float RANGE_INCH_MM			= 25.4f;
	// Swipe なのかスクロールかの判断用スクロール開始距離(mm)
	private final static int RANGE_SWIPE_MM				= 11;
	// タップ判定の範囲(mm)
	private final static int RANGE_TAP_MM				= 2;

	// 時間(ミリ秒)
	private final static int TIME_TAP					= 200;
	/**
	 * After scrolling, a release within 200 ms of the first down can count as a swipe.
	 */
	private final static int TIME_SWIPE					= 200;
	/**
	 * touchMove compares elapsed time against the same 1000 ms.
	 */
	public  final static int TIME_PRESSLONG				= 1000;

	private TapConfirmHandler		m_SingleTapHandler	= null;	// 単体タップ用
	/**
	 * Package-private, like down, tap and m_nEvent, so other classes in this package can reach
	 * them.
	 */
	LongPressHandler				m_PressLongHandler	= null;	// ロングプレス用

	// 現在の情報。
	MotionEvent            			down				= null;	//押し下げ情報
	/**
	 * Holds the previous event: touchActionEvent replaces it after every action that does not
	 * finish the gesture.
	 */
	private MotionEvent				scroll				= null;	//スクロールの時の前情報
	MotionEvent 					tap					= null;	// Tap
	/**
	 * Gesture state; handlers read it to choose an action and set it to EVENT_FINISH to end the
	 * gesture.
	 */
	int								m_nEvent			= EVENT_NONE;//処理中タッチイベントタイプ

	private final int				RANGE_TAP;				// タップ判定の範囲(ピクセル)
	private final int				RANGE_SWIPE;			// Swipe なのかスクロールかの判断用スクロール開始距離(ピクセル)

	public BSTouchEvent(AbstractBSCanvas bsc) {
		m_SingleTapHandler = new TapConfirmHandler(this);
		m_PressLongHandler = new LongPressHandler(this);

		// ピクセルで設定
		float inch = bsc.getInch();

		// 指定の mm算出
		RANGE_TAP 	= (int)(inch / RANGE_INCH_MM * RANGE_TAP_MM); // タップ判定の範囲
		// With getInch() returning 254, RANGE_TAP is (int)(254/25.4*2) = 20 and RANGE_SWIPE is 110
		// pixels.
		RANGE_SWIPE	= (int)(inch / RANGE_INCH_MM * RANGE_SWIPE_MM);// Swipe なのかスクロールかの判断用スクロール開始距離
	}

	/**
	 * タッチイベント
	 */
	public boolean onTouchEvent(MotionEvent ev) {

		int nAction = ACTION_NONE;

		// Masking drops the pointer-index bits, so a down or up of any secondary pointer matches
		// the POINTER_1 cases. Any other masked action, such as cancel, leaves ACTION_NONE and
		// still reaches onBSNone.
		switch ( ev.getAction()  & MotionEvent.ACTION_MASK )
		{
		case MotionEvent.ACTION_DOWN: 			// 押さえた。
			nAction = this.touchPressed(ev);
			break;

		case MotionEvent.ACTION_POINTER_1_DOWN:	// マルチポイントでの押下。
			nAction = this.touchMultiPressed( ev );
			break;

		case MotionEvent.ACTION_MOVE:			// 移動。
			nAction = this.touchMove(ev);
			break;

		case MotionEvent.ACTION_POINTER_1_UP:	// マルチポイントのどちらかが離された。
			nAction = this.touchMultiReleased(ev);
			break;

		case MotionEvent.ACTION_UP:				// 最後に離された
			nAction = this.touchReleased(ev);
			break;

		default:
		}

		// 各アクション処理
		this.touchActionEvent( nAction, ev );

		// Always reports the event as consumed.
		return true;
	}


	/** <summary>ダウン処理。</summary> */
	private int touchPressed(MotionEvent ev) {

		int nReturn = ACTION_DOWN;

		// 現在の開始を設定。
		if (down != null) down.recycle();
		// A copy is kept because the framework may reuse ev after dispatch; the previous copy is
		// recycled first.
		down = MotionEvent.obtain(ev);

		// A pending tap confirm means a recent release; if that release left EVENT_SINGLETAP, this
		// down becomes a double-tap down and no new tap or long-press handling is scheduled.
		if (m_SingleTapHandler.isIdle() == false) {

			// ダブルタッチのダウン。
			if(m_nEvent == EVENT_SINGLETAP) {

				m_SingleTapHandler.cancelTapConfirm();
				m_nEvent = EVENT_DOUBLETAP;
				nReturn = ACTION_DOUBLETAP_DOWN;

				return nReturn;
			} else {
				m_SingleTapHandler.cancelTapConfirm();
			}
		}

		// A fresh down restarts both the tap-confirm and the long-press handling.
		m_SingleTapHandler.scheduleTapConfirm();

		m_PressLongHandler.postLongPress();

		m_nEvent = EVENT_DOWN;

		return nReturn;
	}

	/** <summary>マルチポイント。</summary> */
	private int touchMultiPressed(MotionEvent ev) {

		int nReturn = ACTION_NONE;

		// 押し下げ情報がなければ処理しない
		if( down == null )
		{
			return nReturn;
		}

		// ２タッチポインタあるか
		if (BSMultiTouch.chkMultiPoint(ev)) {

			//	ピンチ開始
			m_nEvent = EVENT_PINCH;

			nReturn = ACTION_PINCH_DOWN;
		}

		return nReturn;
	}

	/** <summary>移動処理。</summary> */
	private int touchMove(MotionEvent ev) {

		int nReturn = ACTION_NONE;

		// 押し下げ情報がなければ処理しない
		if( down == null )
		{
			return nReturn;
		}

		// マルチタッチの処理
		if (m_nEvent == EVENT_PINCH)
		{
			nReturn = ACTION_PINCH_MOVE;
			return nReturn;
		}

		// スクロール中
		if(m_nEvent == EVENT_SCROLL)
		{
			nReturn = ACTION_SCROLL_MOVE;
			return nReturn;
		}

		Coordinate dragStart = new Coordinate(down);
		Coordinate offset    = dragStart.getOffset(ev);

		// スクロール開始。
		if (offset.getMoveDistance() > RANGE_TAP)
		{
			// Moving beyond RANGE_TAP starts a scroll and seeds scroll with the down copy, so the
			// first onBSScroll measures from the press point.
			m_nEvent = EVENT_SCROLL;


			if (scroll != null) scroll.recycle();
			scroll = MotionEvent.obtain(down);
			nReturn = ACTION_SCROLL_MOVE;
		}
		else {

			// getDownTime is the time of the gesture's first down, so this is the total hold time;
			// the long press fires only on a move within tap range.
			long time = ev.getEventTime() - ev.getDownTime();

			// 押し下げの確認。
			if (time >= 1000) {
				m_nEvent = EVENT_PRESSLONG;
				nReturn = ACTION_PRESSLONG;
			}
		}

		return nReturn;
	}

	private int touchMultiReleased(MotionEvent ev) {

		int nReturn = ACTION_NONE;

		// 押し下げ情報がなければ処理しない
		if( down == null )
		{
			return nReturn;
		}

		// The state stays EVENT_PINCH, so the final ACTION_UP ends the gesture as ACTION_PINCH_UP.
		if (m_nEvent == EVENT_PINCH) {

			nReturn =  ACTION_PINCH_PUP;

		}

		return nReturn;
	}


	/** <summary>単体のアップ処理。</summary> */
	private int touchReleased(MotionEvent ev) {

		int nReturn = ACTION_NONE;

		// 押し下げ情報がなければ処理しない
		if( down == null )
		{
			return nReturn;
		}

		// 長押しの場合
		if(m_nEvent == EVENT_PRESSLONG)
		{
			// The release reports ACTION_PRESSLONG again, so onBSLongPress also receives this
			// event.
			m_nEvent = EVENT_FINISH;

			// 長押しではここに入る
			return ACTION_PRESSLONG;
		}

		if (m_nEvent == EVENT_PINCH) {

			m_nEvent = EVENT_FINISH;

			return ACTION_PINCH_UP;
		}

		Coordinate dragStart		= new Coordinate(down);
		Coordinate offsetEvent		= dragStart.getOffset(ev);
		long lTimeDelta 		=ev.getEventTime() - ev.getDownTime();

		// スクロールの場合
		if(m_nEvent == EVENT_SCROLL) {

			// スワイプ。
			if(offsetEvent.getMoveDistance() >= RANGE_SWIPE && lTimeDelta <= TIME_SWIPE) {
				// A swipe needs both distance and speed: with RANGE_SWIPE 110, 120 px in 150 ms is
				// a swipe, but the same distance in 250 ms ends as ACTION_SCROLL_UP.
				m_nEvent = EVENT_FINISH;
				nReturn = ACTION_SWIPE;
			}
			else {
				m_nEvent = EVENT_FINISH;
				nReturn = ACTION_SCROLL_UP;
			}
		}
		// ダブルタップアップ。
		else if(m_nEvent == EVENT_DOUBLETAP) {

			m_nEvent = EVENT_FINISH;
			nReturn = ACTION_DOUBLETAP_UP;
		}
		else {

			// シングルタッチの確定を行う。
			if(m_SingleTapHandler.isIdle())
			{
				// An idle handler means the confirm delay already elapsed during the press, so the
				// tap is confirmed at once. Otherwise the state becomes EVENT_SINGLETAP and a down
				// before the confirm arrives becomes a double tap.
				m_nEvent = EVENT_FINISH;
				nReturn = ACTION_SINGLETAP_END;
			}
			else
			{
				m_nEvent = EVENT_SINGLETAP;

				tap = MotionEvent.obtain(ev);
				nReturn = ACTION_SINGLETAP_UP;
			}
		}
		return nReturn;
	}

	/** <summary>各アクションのイベント処理。</summary> */
	private void touchActionEvent(int nAction, MotionEvent ev) {

		// 各アクションを処理
		switch (nAction)
		{
		// ACTION_NONE still calls onBSNone, e.g. for moves that stay within tap range.
		case ACTION_NONE: 			onBSNone(ev);break;
		case ACTION_DOWN: 			// ダウン
			onBSDown(ev);
			break;
		case ACTION_SINGLETAP_UP: 	// シングルタップアップ
			onBSSingleTapUp(ev);
			break;
		case ACTION_SINGLETAP_END: 	// シングルタップ確定
			onBSSingleTapConfirmed(ev);
			break;
		case ACTION_DOUBLETAP_DOWN: // ダブルタッチのダウン
			onBSDoubleTapDown(ev);
			break;
		case ACTION_DOUBLETAP_UP: 	// ダブルタッチのアップ
			onBSDoubleTapUp(ev);
			break;
		case ACTION_PRESSLONG: 		// 長押し
			onBSLongPress(ev);
			break;
		case ACTION_SCROLL_MOVE:	// スクロール移動
			onBSScroll(scroll, ev);
			break;
		case ACTION_SCROLL_UP: 		// スクロール終了
			onBSScrollEnd(scroll, ev);
			break;
		case ACTION_SWIPE: 			// スワイプ
			// The swipe callback gets the original down copy, not the previous event.
			onBSSwipe(down, ev);
			break;
		case ACTION_PINCH_DOWN:		// 複数Pointの処理開始。
			onBSPinchStart(ev);
			break;
		case ACTION_PINCH_MOVE:		// 複数Pointの処理中。
			onBSPinched(ev);
			break;
		case ACTION_PINCH_PUP:		// 複数Pointの片方が離れた。
			onBSPinchPointUp(ev);
			break;
		case ACTION_PINCH_UP:		// 複数Pointの終了。
			onBSPinchEnd(ev);
			break;
		}

		// 終了状態。
		if(m_nEvent == EVENT_FINISH)
		{
			//イベント終了
			touchActionFinish();

			//タッチスレッド停止
			m_SingleTapHandler.cancelTapConfirm();
			// Cancelling both handlers stops them from acting on a gesture whose copies were just
			// recycled.
			m_PressLongHandler.cancelLongPress();

			// Touch終了
			onBSTouchFinish();
		}
		// 次のスクロール位置の設定
		else
		{
			// The baseline is refreshed after every non-finishing action, so the next onBSScroll
			// gets the previous event and the current one.
			if (scroll != null) scroll.recycle();
			scroll = MotionEvent.obtain(ev);
		}
	}
	/**シングルに戻る * */
	final void touchActionFinish() {
		// Recycles all three copies and resets the state to EVENT_NONE, so the next down starts a
		// new gesture.
		if (tap != null) {
			tap.recycle();
			tap = null;
		}
		if (down != null) {
			down.recycle();
			down = null;
		}
		if (scroll != null) {
			scroll.recycle();
			scroll = null;
		}
		m_nEvent = EVENT_NONE;
	}

	/**
	 * 処理中のTouchイベントを停止する。
	 */
	public void stopTouchEvent() {

		// タッチ情報の破棄
		touchActionFinish();

		//タッチスレッド停止
		m_SingleTapHandler.cancelTapConfirm();
		// Same cleanup order as the finish path in touchActionEvent; callable from outside to
		// abort a gesture in progress.
		m_PressLongHandler.cancelLongPress();

		// Touch終了
		onBSTouchFinish();
	}


	/**
	 * Touch処理　終了
	 */
	public abstract void onBSTouchFinish();


	public abstract void onBSNone(MotionEvent ev);
	public abstract void onBSDown(MotionEvent ev);										// 1
	public abstract void onBSSingleTapUp(MotionEvent ev); 								// 2
	public abstract void onBSSingleTapConfirmed(MotionEvent ev); 						// 3
	public abstract void onBSDoubleTapDown(MotionEvent ev);								// 4
	public abstract void onBSDoubleTapUp(MotionEvent ev);								// 5
	public abstract void onBSLongPress(MotionEvent e);									// 6

	/**
	 * first is the previous event, which on the first call is the down copy.
	 */
	public abstract void onBSScroll(MotionEvent first , MotionEvent ev);				// 7: スクロール移動。

	public abstract void onBSScrollEnd(MotionEvent first,MotionEvent ev); 				// 8

	/**
	 * The down and scroll copies passed to the end callbacks are recycled right after they return,
	 * so implementations must not keep them.
	 */
	public abstract void onBSSwipe(MotionEvent down, MotionEvent ev);					// 9

	public abstract void onBSPinchStart(MotionEvent ev);			// ダウン	10

	public abstract void onBSPinched(MotionEvent ev);
	public abstract void onBSPinchPointUp(MotionEvent ev);

	public abstract void onBSPinchEnd(MotionEvent ev);											// アップ	13

}
