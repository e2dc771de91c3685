/*
 * Flips between spreads by stacking a new page renderer at the head of pages for each move; the
 * head renderer's spread counts as the current one. The fling, pan and tap handlers first defer to
 * the base class and act only when it returns 0. At scale 1, a horizontal fling, or a tap in the
 * outer thirds of the view, asks callbacks for approval and then moves; pans scroll the layer
 * through dragTracker only when zoomed. gestureHandled is shared across these paths: every page
 * move sets it, and Began clears it except for an outward drag at the first or last spread. While
 * it is set, later pan steps and flings are ignored.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;

import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;
import jp.co.sydatra.ebook.core.gesture.FlingRecognizer;
import jp.co.sydatra.ebook.core.gesture.FlingEvent;
import jp.co.sydatra.ebook.core.gesture.GestureState;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer;
import jp.co.sydatra.ebook.core.gesture.DragEvent;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapEvent;
import jp.co.sydatra.ebook.core.util.DebugLog;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;
import jp.co.sydatra.ebook.core.view.spread.Spread;

/**
 * フリップアニメーションコンテナ
 */
public class PageFlipContainer extends BaseContainer {
	/**
	 * コンストラクタ
	 * @param callbacks
	 */
	public PageFlipContainer(ContainerCallbacks callbacks) {
		super(callbacks);
	}
	
	/**
	 * タッチイベントハンドラ
	 * @param recognizer
	 * @param event
	 * @return
	 */
	@Override
	public int handleFling(FlingRecognizer recognizer, FlingEvent event) {
		// スーパークラスのフリップ処理
		int index = super.handleFling(recognizer, event);
		// A nonzero result from the base class means it consumed the fling, and that value is
		// passed through unchanged.
		if (index == 0) {
			switch (event.getState()) {
			case Ended:
				final PointF offset = event.getCurrentPoint();
				if (offset.x != 0) {
					// The -1 also covers a fling after a pan that already moved a page or raised
					// an edge notice, since both set gestureHandled.
					if (getScale() > 1.0f || gestureHandled) return -1; // 拡大中はフリップしない
					if (offset.x < 0) {
						// 次のページへ
						final int edge = pageContainer.isRightBound() ? 6 : 4;
						// A leftward fling (negative x) always targets spread index + 1. The
						// callback gets edge 6 in a right-bound book or 4 otherwise, with
						// direction 2, and a false answer cancels the move with -1.
						if (callbacks.onTouchMove(edge, 2, event.getOriginPoint().x, event.getOriginPoint().y)) {
							scrollToNextPage(true);
							// The edge code, 4 or 6, becomes the return value, the same codes
							// handleTap returns.
							index = edge;
						} else {
							return -1;
						}
					} else {
						// 前のページへ
						final int edge = pageContainer.isRightBound() ? 4 : 6;
						// Mirror case: a rightward fling targets spread index - 1 and reports
						// direction 1, with the edge codes swapped.
						if (callbacks.onTouchMove(edge, 1, event.getOriginPoint().x, event.getOriginPoint().y)) {
							scrollToPreviousPage(true);
							index = edge;
						} else {
							return -1;
						}
					}
				}
				break;
			default:
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * ドラッグイベントハンドラ
	 * @param recognizer
	 * @param event
	 * @return スナップインデックス
	 */
	@Override
	public int handlePan(PanRecognizer recognizer, DragEvent event) {
		// スーパークラスのドラッグ処理
		int index = super.handlePan(recognizer, event);
		if (index == 0) {
			final PointF offset = event.getCurrentPoint();
			boolean canScroll = (getScale() > 1.0f);
			
			final float x = event.getOriginPoint().x;
			final float y = event.getOriginPoint().y;
			// Offsets are negated and divided by the scale: at scale 2, a finger move of +40 px in
			// x gives dx = -20.
			final float dx = -offset.x / getScale();
			final float dy = -offset.y / getScale();
			// Direction bits are 1 when dx > 0 and 2 when dx < 0, with 4 or 8 OR-ed in for dy; the
			// example above with no vertical move gives 2.
			int direction = dx > 0 ? 1 : dx < 0 ? 2 : 0;
			if (dy > 0) {
				direction |= 4;
			} else if (dy < 0) {
				direction |= 8;
			}
			
			switch (event.getState()) {
			case Began:
				// At the first or last spread, a drag outward notifies the snapper and may set
				// gestureHandled. The break skips the reset below, so that flag survives the gesture.
				if (!canScroll) {
					int page = getCurrentPageIndex(); // 現在のスプレッド
					if (page == 0 && dx < 0) { // 先頭
						if (callbacks.onFling(0, direction, x, y)) {
							// This matches moveNext: at spread 0 a right-bound book reports
							// onPause, as moveNext does when scrollToPreviousPage fails there;
							// otherwise it reports onUpdate.
							if (pageContainer.isRightBound()) {
								callbacks.onPause();
							} else {
								callbacks.onUpdate();
							}
							
							// フリップ許可
							gestureHandled = true;
						}
						break;
					} else if (page == pageContainer.getSpreadCount() - 1 && dx > 0) { // 末尾
						if (callbacks.onFling(0, direction, x, y)) {
							if (pageContainer.isRightBound()) {
								callbacks.onUpdate();
							} else {
								callbacks.onPause();
							}
							
							// フリップ許可
							gestureHandled = true;
						}
						break;
					}
				}
				
				// フリップ許可フラグを明示的にリセット
				gestureHandled = false;
				
				// Only a zoomed view pans; at scale 1 the drag serves only the edge check above,
				// and the method returns 0.
				if (canScroll) {
					// ドラッグ量
					dragTracker.startDrag(dx, dy, event.getTimestamp());
					
					// 最後のイベントを返したい
					index = 11;
				}
				break;
			case Changed:
				// Each Changed or Ended step needs the callback to approve code 11 before
				// dragTracker moves, so a declined step leaves the tracker where it was.
				if (canScroll && !gestureHandled && callbacks.onFling(11, direction, x, y)) {
					// ドラッグ量
					dragTracker.moveDrag(dx, dy, event.getTimestamp());
					
					// 最後のイベントを返したい
					index = 11;
				}
				break;
			case Ended:
				if (canScroll && !gestureHandled && callbacks.onFling(11, direction, x, y)) {
					// ドラッグ量を最後の位置に補正する
					dragTracker.endDrag(dx, dy, event.getTimestamp());
					
					// 最後のイベントを返したい
					index = 11;
				}
				break;
			default:
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * フリックイベントハンドラ
	 * @param recognizer
	 * @param event
	 * @return
	 */
	@Override
	public int handleTap(TapRecognizer recognizer, TapEvent event) {
		// スーパークラスのフリック処理
		int index = super.handleTap(recognizer, event);
		if (index == 0) {
			if (getScale() > 1.0f) return index;
			if (event.getState() == GestureState.Ended) {
				final float screenWidth = getViewSize().getWidth();
				// Taps are split into thirds of the view width: at 900 px, x < 300 is the left
				// zone, x > 600 is the right zone, and the middle third returns 0.
				final float edge = screenWidth / 3;
				final float x = event.getPoint().x;
				final float y = event.getPoint().y;
				
				if (x < edge) {
					if (pageContainer.isRightBound()) {
						// If the callback declines, no move happens but 4 is still returned; -1
						// comes only when the callback approves and no spread remains to move to.
						if (callbacks.onTouchUp(4, x, y) && !moveNext(true)) {
							return -1;
						}
						index = 4;
					} else {
						if (callbacks.onTouchUp(6, x, y) && !movePrevious(true)) {
							return -1;
						}
						index = 6;
					}
				} else if (x > edge * 2) {
					// In a left-bound book the zones swap, so the right third moves forward.
					if (pageContainer.isRightBound()) {
						if (callbacks.onTouchUp(6, x, y) && !movePrevious(true)) {
							return -1;
						}
						index = 6;
					} else {
						if (callbacks.onTouchUp(4, x, y) && !moveNext(true)) {
							return -1;
						}
						index = 4;
					}
				}
			}
		}
		
		return index;
	}
	
	/**
	 * 指定のインデックスのページにジャンプする。
	 * @param index ページインデックス
	 * @return ページ遷移に成功したらtrue、ページが存在しない場合はfalse
	 */
	@Override
	public boolean navigateToPage(int index) {
		DebugLog.log("navigatePageIndex: " + index);
		// pageContainer must be non-null here.
		if (index < 0 || index >= pageContainer.getBookPageCount()) return false;
		dragTracker.stop(); // 初期化
		
		gestureHandled = true; // ページ遷移された場合も移動フラグを ON に
		int navigateSpreadIndex = pageContainer.findSpreadIndex(index);
		
		// アニメーションなしでページを描画
		Transaction.begin().setEnabled(false);
		// The new renderer goes to the head of pages, so getCurrentPageIndex reports the
		// target spread at once; older renderers stay in the list.
		PageRenderer pageView = addPageView(navigateSpreadIndex); // 次のページ
		// Unlike notifyScrollChanged, the jump resets both the layer and dragTracker to 0,0
		// instead of to the spread offset.
		scrollLayer.scrollTo(0, 0);
		dragTracker.jumpTo(0, 0);
		if (isVertical() && !isAnimating()) {
			realignPages(); // ページの位置を中央に調整
		}
		Transaction.commit();
		
		// The snap runs after the commit, so it is outside the transaction that disabled
		// animation.
		snapTo(getSnapIndex(), getSnapDuration()); // スナップさせる
		
		return true;
	}
	
	/**
	 * 次のページを表示する。
	 * 
	 * @return 指定のページが存在しないときはfalse、存在するときはtrue
	 */
	@Override
	public boolean moveNext(boolean animation) {
		boolean result = false;
		if (pageContainer != null) {
			// In a right-bound book, next means the lower spread index, so a failure at spread 0
			// triggers onPause.
			if (pageContainer.isRightBound()) {
				result = scrollToPreviousPage(animation);
			} else {
				result = scrollToNextPage(animation);
			}
			
			if (!result) {
				// onPause reports that moveNext found no spread; movePrevious reports its own
				// failure through onUpdate instead.
				callbacks.onPause();
			}
		}
		
		return result;
	}
	
	/**
	 * 前のページを表示する。
	 * 
	 * @return 指定のページが存在しないときはfalse、存在するときはtrue
	 */
	@Override
	public boolean movePrevious(boolean animation) {
		boolean result = false;
		if (pageContainer != null) {
			if (pageContainer.isRightBound()) {
				result = scrollToNextPage(animation);
			} else {
				result = scrollToPreviousPage(animation);
			}
			
			
			if (!result) {
				callbacks.onUpdate();
			}
		}
		
		return result;
	}
	
	/**
	 * レンダラーを追加します。
	 */
	@Override
	public PageRenderer addPageView(int spreadIndex) {
		// Only the newest renderer keeps a PageFlipListener; earlier ones stay in pages and on the
		// layer but lose their listener.
		for (PageRenderer view : pages) {
			view.setListener(null);
		}
		
		final PageRenderer pageView = pageContainer.bindPageView(spreadIndex, null, this);
		pageView.setListener(new PageFlipListener(this, pageView));
		
		// アニメーションなしで追加する。
		Transaction.begin().setEnabled(false);
		// Opacity 0 is set while animation is disabled, so it applies at once instead of
		// animating.
		pageView.setOpacity(0.0f);
		scrollLayer.addSublayer(pageView);
		// The head of pages is what getCurrentPageIndex reads as the current spread.
		pages.add(0, pageView); // 先頭に追加
		Transaction.commit();
		return pageView;
	}
	
	/**
	 * 次のページが存在するとき、表示位置をずらす。
	 * 
	 * @return 次のページが存在しないときはfalse、存在するときはtrue
	 */
	public boolean scrollToNextPage(boolean animation) {
		boolean result = false;
		if (pageContainer != null) {
			// With 5 spreads, current 3 gives next 4 and moves; current 4 gives 5 and returns
			// false without touching gestureHandled.
			final int next = getCurrentPageIndex() + 1;
			if (next < pageContainer.getSpreadCount()) {
				Spread spread = pageContainer.getSpread(next);
				
				gestureHandled = true; // ページ遷移された場合も移動フラグを ON に
				addPageView(next);
				snapTo(spread.getIndex(), getSnapDuration());
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 前のページが存在するとき、表示位置をずらす。
	 * 
	 * @return 前のページが存在しないときはfalse、存在するときはtrue
	 */
	public boolean scrollToPreviousPage(boolean animation) {
		boolean result = false;
		if (pageContainer != null) {
			// At spread 0, previous is -1, so nothing changes and false is returned.
			final int previous = getCurrentPageIndex() - 1;
			if (previous >= 0) {
				Spread spread = pageContainer.getSpread(previous);
				
				gestureHandled = true; // ページ遷移された場合も移動フラグを ON に
				addPageView(previous);
				snapTo(spread.getIndex(), getSnapDuration());
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * スクロール位置をリセットします。
	 */
	@Override
	public void resetScrollPosition() {
		// Left in empty to no-op.
	}
	
	/**
	 * ビューリストをクリアします。
	 */
	@Override
	public void clearPageViews() {
		// Drains the whole stack, including the older renderers that addPageView leaves behind,
		// and releases each one.
		while (!pages.isEmpty()) {
			// ページを解放する。
			PageRenderer view = pages.remove();
			view.release();
		}
	}
	
	/**
	 * 現在表示しているスプレッドのインデックスを返す。
	 */
	@Override
	public int getCurrentPageIndex() {
		// With no renderer yet, spread 0 is reported, so scrollToPreviousPage fails and
		// scrollToNextPage targets spread 1.
		return pages.size() == 0 ? 0 : pages.getFirst().getSpread().getIndex();
	}
	
	/**
	 * オフセット（位置）を解決する
	 */
	@Override
	public void snapToPosition() {
	}
	
	/**
	 * 現在のスプレッドの位置にスナップさせる。
	 */
	@Override
	public void notifyScrollChanged() {
		// While zoomed, the layer keeps its panned position and no snap happens.
		if (getScale() > 1.0f) return;
		scrollLayer.removeAllAnimations(); // アニメの停止
		
		final int page = getCurrentPageIndex(); // 現在のページ
		final Spread spread = pageContainer.getSpread(page);
		// Only the horizontal offset of the spread is used, with y forced to 0; dragTracker gets
		// the same target, so later drags start from there.
		final float x = spread.getOffset()[0];
		scrollLayer.animateTo(x, 0);
		dragTracker.jumpTo(x, 0);
		
		snapTo(getSnapIndex(), getSnapDuration());
	}
	
	/**
	 * 境界を更新します。
	 */
	@Override
	public void updateBounds() {
		// Left in empty to no-op.
	}
	
	/**
	 * ジェスチャーのキャンセルを解除する。
	 */
	@Override
	public void onIdle() {
		// Left in empty to no-op.
	}
	
	/**
	 * 再生中のジェスチャーのオフセットを適用する。
	 */
	@Override
	public void applyDragOffset() {
		// Skipped while an animation runs; otherwise pendingOffset is added to the tracker
		// position before the layer scrolls.
		if (!isAnimating()) {
			Vector2 position = this.dragTracker.getPosition();
			float x = position.getX() + pendingOffset[0];
			float y = position.getY() + pendingOffset[1];
			scrollLayer.scrollTo(x, y);
		}
	}
}
