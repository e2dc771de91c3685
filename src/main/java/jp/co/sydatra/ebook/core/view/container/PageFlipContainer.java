package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;

import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;
import jp.co.sydatra.ebook.core.gesture.FlingRecognizer;
import jp.co.sydatra.ebook.core.gesture.FlingRecognizer.TouchEvent;
import jp.co.sydatra.ebook.core.gesture.GestureRecognizer.GestureState;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer.DragEvent;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer.FlingEvent;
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
	public int handleTapEvent(FlingRecognizer recognizer, TouchEvent event) {
		// スーパークラスのフリップ処理
		int index = super.handleTapEvent(recognizer, event);
		if (index == 0) {
			switch (event.getState()) {
			case Ended:
				final PointF offset = event.getDelta();
				if (offset.x != 0) {
					// A horizontal swipe while zoomed in or mid-flip is consumed with -1. A
					// negative x delta goes to the next page, which is edge 6 in RTL and 4
					// otherwise.
					if (scaleProvider.getScale() > 1.0f || flipping) return -1; // 拡大中はフリップしない
					if (offset.x < 0) {
						// 次のページへ
						final int edge = pageProvider.isRtl() ? 6 : 4;
						// If canSwipe refuses, the tap is consumed with -1 and no page changes.
						if (snapper.canSwipe(edge, 2, event.getPosition().x, event.getPosition().y)) {
							scrollToNextPage(true);
							index = edge;
						} else {
							return -1;
						}
					} else {
						// 前のページへ
						final int edge = pageProvider.isRtl() ? 4 : 6;
						if (snapper.canSwipe(edge, 1, event.getPosition().x, event.getPosition().y)) {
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
	public int handleDragEvent(PanRecognizer recognizer, DragEvent event) {
		// スーパークラスのドラッグ処理
		int index = super.handleDragEvent(recognizer, event);
		if (index == 0) {
			final PointF offset = event.getDelta();
			// Panning is allowed only above zoom level 1. At level 1 a drag only probes the first
			// and last spread on Began.
			boolean canScroll = (getZoomLevel() > 1.0f);
			
			final float x = event.getPosition().x;
			final float y = event.getPosition().y;
			final float dx = -offset.x / scaleProvider.getScale();
			final float dy = -offset.y / scaleProvider.getScale();
			int direction = dx > 0 ? 1 : dx < 0 ? 2 : 0;
			if (dy > 0) {
				direction |= 4;
			} else if (dy < 0) {
				direction |= 8;
			}
			
			switch (event.getState()) {
			case Began:
				// At the first or last spread, a drag outward notifies the snapper and may set
				// flipping. The break skips the reset below, so that flag survives the gesture.
				if (!canScroll) {
					int page = getCurrentPageIndex(); // 現在のスプレッド
					if (page == 0 && dx < 0) { // 先頭
						if (snapper.isHit(0, direction, x, y)) {
							if (pageProvider.isRtl()) {
								snapper.notifyLastPage();
							} else {
								snapper.notifyFirstPage();
							}
							
							// フリップ許可
							flipping = true;
						}
						break;
					} else if (page == pageProvider.getSpreadCount() - 1 && dx > 0) { // 末尾
						if (snapper.isHit(0, direction, x, y)) {
							if (pageProvider.isRtl()) {
								snapper.notifyFirstPage();
							} else {
								snapper.notifyLastPage();
							}
							
							// フリップ許可
							flipping = true;
						}
						break;
					}
				}
				
				// フリップ許可フラグを明示的にリセット
				flipping = false;
				
				if (canScroll) {
					// ドラッグ量
					dragOffset.begin(dx, dy, event.getTime());
					
					// 最後のイベントを返したい
					index = 11;
				}
				break;
			case Changed:
				if (canScroll && !flipping && snapper.isHit(11, direction, x, y)) {
					// ドラッグ量
					dragOffset.update(dx, dy, event.getTime());
					
					// 最後のイベントを返したい
					index = 11;
				}
				break;
			case Ended:
				if (canScroll && !flipping && snapper.isHit(11, direction, x, y)) {
					// ドラッグ量を最後の位置に補正する
					dragOffset.end(dx, dy, event.getTime());
					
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
	public int handleFlingEvent(TapRecognizer recognizer, FlingEvent event) {
		// スーパークラスのフリック処理
		int index = super.handleFlingEvent(recognizer, event);
		if (index == 0) {
			// Zoomed-in flings return 0 unchanged, leaving the gesture to panning.
			if (getZoomLevel() > 1.0f) return index;
			if (event.getState() == GestureState.Ended) {
				final float screenWidth = ((ExtendedLayerController) layer.getController()).getContent().getSize().getWidth();
				// The thirds and the 4/6 mapping match the slide container.
				final float edge = screenWidth / 3;
				final float x = event.getPosition().x;
				final float y = event.getPosition().y;
				
				if (x < edge) {
					if (pageProvider.isRtl()) {
						if (snapper.isHit(4, x, y) && !moveForward(true)) {
							return -1;
						}
						index = 4;
					} else {
						if (snapper.isHit(6, x, y) && !moveBackward(true)) {
							return -1;
						}
						index = 6;
					}
				} else if (x > edge * 2) {
					if (pageProvider.isRtl()) {
						if (snapper.isHit(6, x, y) && !moveBackward(true)) {
							return -1;
						}
						index = 6;
					} else {
						if (snapper.isHit(4, x, y) && !moveForward(true)) {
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
		// pageProvider must be non-null here.
		if (index < 0 || index >= pageProvider.getPageCount()) return false;
		dragOffset.reset(); // 初期化
		
		flipping = true; // ページ遷移された場合も移動フラグを ON に
		int navigateSpreadIndex = pageProvider.getSpreadIndex(index);
		
		// アニメーションなしでページを描画
		Transaction.begin().setEnabled(false);
		// The new renderer goes to the head of pageViews, so getCurrentPageIndex reports the
		// target spread at once; older renderers stay in the list.
		PageRenderer pageView = addPageView(navigateSpreadIndex); // 次のページ
		layer.setPosition(0, 0);
		dragOffset.setOrigin(0, 0);
		if (isVertical() && !flipAnimator.isRunning()) {
			realignPages(); // ページの位置を中央に調整
		}
		Transaction.commit();
		
		snapper.snapTo(getSnapIndex(), getSnapDuration()); // スナップさせる
		
		return true;
	}
	
	/**
	 * 次のページを表示する。
	 * 
	 * @return 指定のページが存在しないときはfalse、存在するときはtrue
	 */
	@Override
	public boolean moveForward(boolean animation) {
		boolean result = false;
		if (pageProvider != null) {
			if (pageProvider.isRtl()) {
				result = scrollToPreviousPage(animation);
			} else {
				result = scrollToNextPage(animation);
			}
			
			if (!result) {
				snapper.notifyLastPage();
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
	public boolean moveBackward(boolean animation) {
		boolean result = false;
		if (pageProvider != null) {
			if (pageProvider.isRtl()) {
				result = scrollToNextPage(animation);
			} else {
				result = scrollToPreviousPage(animation);
			}
			
			
			if (!result) {
				snapper.notifyFirstPage();
			}
		}
		
		return result;
	}
	
	/**
	 * レンダラーを追加します。
	 */
	@Override
	public PageRenderer addPageView(int spreadIndex) {
		// Only the newest renderer keeps a flip callback; the older ones have theirs cleared
		// first.
		for (PageRenderer view : pageViews) {
			view.setFlipCallback(null);
		}
		
		final PageRenderer pageView = pageProvider.createPageView(spreadIndex, null, this);
		pageView.setFlipCallback(new PageFlipListener(this, pageView));
		
		// アニメーションなしで追加する。
		Transaction.begin().setEnabled(false);
		pageView.setOpacity(0.0f);
		layer.addSublayer(pageView);
		// The head of pageViews is what getCurrentPageIndex reads as the current spread.
		pageViews.add(0, pageView); // 先頭に追加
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
		if (pageProvider != null) {
			// Next is counted from the head renderer's spread, not from the layer position.
			final int next = getCurrentPageIndex() + 1;
			if (next < pageProvider.getSpreadCount()) {
				Spread spread = pageProvider.getSpread(next);
				
				flipping = true; // ページ遷移された場合も移動フラグを ON に
				addPageView(next);
				snapper.snapTo(spread.getSnapIndex(), getSnapDuration());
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
		if (pageProvider != null) {
			final int previous = getCurrentPageIndex() - 1;
			if (previous >= 0) {
				Spread spread = pageProvider.getSpread(previous);
				
				flipping = true; // ページ遷移された場合も移動フラグを ON に
				addPageView(previous);
				snapper.snapTo(spread.getSnapIndex(), getSnapDuration());
				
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
		while (!pageViews.isEmpty()) {
			// ページを解放する。
			PageRenderer view = pageViews.remove();
			view.release();
		}
	}
	
	/**
	 * 現在表示しているスプレッドのインデックスを返す。
	 */
	@Override
	public int getCurrentPageIndex() {
		// An empty list reports spread 0.
		return pageViews.size() == 0 ? 0 : pageViews.getFirst().getSpread().getIndex();
	}
	
	/**
	 * オフセット（位置）を解決する
	 */
	@Override
	public void settlePage() {
	}
	
	/**
	 * 現在のスプレッドの位置にスナップさせる。
	 */
	@Override
	public void notifyPageChanged() {
		// While zoomed in, the layer keeps its panned position.
		if (scaleProvider.getScale() > 1.0f) return;
		layer.removeAllAnimations(); // アニメの停止
		
		final int page = getCurrentPageIndex(); // 現在のページ
		final Spread spread = pageProvider.getSpread(page);
		final float x = spread.getOffset()[0];
		layer.setPositionAnimated(x, 0);
		dragOffset.setOrigin(x, 0);
		
		snapper.snapTo(getSnapIndex(), getSnapDuration());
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
	public void onCancelGesture() {
		// Left in empty to no-op.
	}
	
	/**
	 * 再生中のジェスチャーのオフセットを適用する。
	 */
	@Override
	public void applyDragOffset() {
		// The drag is not applied while flipAnimator runs, so it cannot move the layer during a
		// flip.
		if (!flipAnimator.isRunning()) {
			Vector2 position = this.dragOffset.getPosition();
			float x = position.getX() + offsets[0];
			float y = position.getY() + offsets[1];
			layer.setPosition(x, y);
		}
	}
}
