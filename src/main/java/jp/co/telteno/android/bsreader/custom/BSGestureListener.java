/*
 * Passes gestures on a BSView to the current page object from PageManager, through one static
 * instance that is rebuilt when the view changes. Most handlers return true at once while BSView
 * reports a break or sleep thread. State links the callbacks: a double tap is only flagged and is
 * delivered to the page on the next onUp, and the first scroll event records a start X for later
 * ones. Multi-touch or an orientation change blocks scrolling until cleared. Flings and single
 * taps are dropped while the page-move listener reports a move.
 */
package jp.co.telteno.android.bsreader.custom;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.sub20.SubMultiTouch;
import jp.co.telteno.android.bsreader.mode3.util.DialogUtil;
import jp.co.ixvano.ebook.util.DebugLog;

public class BSGestureListener implements
				GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	private static BSGestureListener instance = null;

	private boolean doubleTapFlag = false;
	private float scrollStartX = -1;

	/** Whether the display orientation had been changed. */
	public boolean changedOrientation = false;

	private boolean multitouching = false;

	/* リスナ動作の為のBSView */
	private static BSView bsView = null;

	private BSGestureListener(BSView view) {
		BSGestureListener.bsView = view;
	}

	/**
	 * ジェスチャーリスナをシングルトンとする。
	 * @param view BSView
	 * @return ジェスチャーリスナ
	 */
	public static BSGestureListener getInstance(BSView view) {
		// A new listener replaces the old one when none exists, after clear, or when the given
		// view's hash code differs from the stored view's; otherwise the instance and its flags
		// are kept.
		if (instance == null) {
			instance = new BSGestureListener(view);
		} else if (bsView == null) {
			instance = new BSGestureListener(view);
		} else if (bsView.hashCode() != view.hashCode()) {
			instance = new BSGestureListener(view);
		}
		return instance;
	}

	public boolean onUp(MotionEvent e) {

		if( BSView.isBreakOrSleepThread() ){
			return true;
		}

		DebugLog.info("BSRM3", "CALL onUp");
		changedOrientation = false;
		multitouching = false;
		// -1 marks that no scroll is in progress, as tested by isScrolling and onScroll.
		scrollStartX = -1.0f;

		// The page receives the flagged double tap here, with the up event; a BSException becomes
		// an error dialog, and the flag is cleared afterwards.
		if (doubleTapFlag && isExistPageObject()) {
			try {
				PageManager.getInstance().getCurrent().onDoubleTap(e, bsView);
			} catch (BSException ex) {
				DialogUtil.createErrorDialog(bsView.getContext(), ex);
			}
			doubleTapFlag = false;
		}

		if (isExistPageObject()) {
			return PageManager.getInstance().getCurrent().onUp(e, bsView);
		}

		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		if( BSView.isBreakOrSleepThread() ){
			return true;
		}

		DebugLog.info("BSRM3", "CALL onDown");
		changedOrientation = false;
		bsView.setDistanceXFromOnDown( 0.0f );
		if( isExistPageObject() ){
			bsView.onDownX = PageManager.getInstance().getCurrent().getX();
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		if( BSView.isBreakOrSleepThread() ){
			return true;
		}

		DebugLog.info("BSRM3", "CALL onFling");

		// セグメント移動の場合は切り捨てる
		if( bsView.mOnPageMoveListener!= null && bsView.mOnPageMoveListener.startMovePage() ){
			return false;
		}

		if( e1 == null || e2 == null ){
			return false;
		}

		//フリック中のドラッグはキャンセルする
		bsView.clearRestDistanceShouldMove();

		// A fling shorter than 50 pixels on both axes counts as a tap and goes to the page's
		// onSingleTapConfirmed with the start event.
		if( isCancelFling(e1, e2) ){
			DebugLog.verbose("BSRM3", "th");
			if( isExistPageObject() ){
				return PageManager.getInstance().getCurrent().onSingleTapConfirmed(e1, bsView);
			}
			return false;
		}

		DebugLog.verbose("BSRM3", "fl");
		if( isExistPageObject() ){
			// Only a page at scale 1.0 or less gets the fling, which also marks the unread state
			// for update; a zoomed page returns false.
			if( bsView.getCurrentScale() <= 1.0f ){
				bsView.getMainActivity().mNeedToUpdateUnread = true;
				return PageManager.getInstance().getCurrent().onFling(e1, e2, velocityX, velocityY, bsView);
			}else{
				return false;
			}
		}

		return false;
	}

	private boolean isCancelFling(MotionEvent e1, MotionEvent e2) {

		// Example: a 40 by 60 move stays a fling because Y reaches 50, while 40 by 30 is
		// cancelled.
		int cxMin = 50, cyMin = 50;
		float cx = Math.abs( e1.getX() - e2.getX() );
		float cy = Math.abs( e1.getY() - e2.getY() );

		if( cx < cxMin && cy < cyMin ){
			DebugLog.info("BSRM3", "FLING is CANCELED");
			return true;
		}else{
			return false;
		}
	}

	public boolean isScrolling(){
		return scrollStartX != -1;
	}

	public void clearScrollStartX(){
		scrollStartX = -1;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		DebugLog.info("BSRM3", "CALL onLongPress");
	}

	public void setScrollStartX(float x) {
		scrollStartX = x;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {

		if( BSView.isBreakOrSleepThread() ){
			return true;
		}

		if (!changedOrientation && !multitouching) {
			if( e1 == null || e2 == null ){
				return false;
			}
			// The first event only stores its X and returns false; later events pass that start X
			// and the current X to the page.
			if (scrollStartX == -1) {
				scrollStartX = e2.getX();
			}else {
				float x1 = scrollStartX;
				float x2 = e2.getX();
				if (isExistPageObject()) {
					return PageManager.getInstance().getCurrent().onScroll(x1, x2, distanceX, distanceY, bsView);
				}
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		DebugLog.info("BSRM3", "CALL onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		DebugLog.info("BSRM3", "CALL onSingleTapUp");
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if( BSView.isBreakOrSleepThread() ){
			return true;
		}

		DebugLog.info("BSRM3", "CALL onDoubleTap X:" + e.getX() + " Y: " + e.getY() );
		// Set before the listener check, so with no page-move listener false is returned but onUp
		// still delivers the tap; a starting segment move clears it.
		doubleTapFlag = true;
		if( bsView.mOnPageMoveListener!= null ){
			if( bsView.mOnPageMoveListener.startMovePage() ){
				doubleTapFlag = false;
			}
		}else{
			return false;
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		if( BSView.isBreakOrSleepThread() ){
			return true;
		}

		DebugLog.info("BSRM3", "CALL onDoubleTapEvent");
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if( BSView.isBreakOrSleepThread() ){
			return true;
		}

		DebugLog.info("BSRM3", "CALL onSingleTapConfirmed");

		// セグメント移動中は無視する
		if( bsView.mOnPageMoveListener!= null && bsView.mOnPageMoveListener.startMovePage() ){
			return false;
		}

		if (isExistPageObject()) {
			bsView.getMainActivity().mNeedToUpdateUnread = true;
			return PageManager.getInstance().getCurrent().onSingleTapConfirmed(e, bsView);
		}

		return false;

	}

	/**
	 * Forgets both the instance and the view, so the next getInstance builds a fresh listener.
	 */
	public static void clear() {
		instance = null;
		bsView = null;
	}

	/**
	 * マルチタッチ時の処理
	 * @param event MotionEvent
	 * @param touchSpan SubMultiTouchオブジェクト
	 * @return ページオブジェクトで処理した結果
	 */
	public boolean onMultiTouch(MotionEvent event, SubMultiTouch touchSpan) {

		if( BSView.isBreakOrSleepThread() ){
			// 同期処理中にまだ処理しておくリクエストのみ通しておく
			return true;
		}

		DebugLog.info("BSRM3", "CALL onMultiTouch");
		// Stays true until onUp, so onScroll ignores the rest of this gesture.
		multitouching = true;
		if (isExistPageObject()) {
			return PageManager.getInstance().getCurrent().onMultiTouch(event, touchSpan, bsView);
		}

		return false;
	}

	/**
	 * ページオブジェクトの有無を返す。
	 * @return ページオブジェクトがある場合はtrue
	 */
	private boolean isExistPageObject() {
		if (PageManager.getInstance() != null &&
				PageManager.getInstance().getCurrent() != null) {
			return true;
		}
		return false;
	}

}
