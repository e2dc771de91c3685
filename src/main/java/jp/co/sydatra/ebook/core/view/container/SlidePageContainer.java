package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;

import jp.co.sydatra.animation.a.Size2;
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
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;
import jp.co.sydatra.ebook.core.view.spread.Spread;

/**
 * スライドページコンテナ
 */
public class SlidePageContainer extends SequentialContainer {
	/**
	 * コンストラクタ
	 * @param callbacks
	 */
	public SlidePageContainer(ContainerCallbacks callbacks) {
		super(callbacks);
	}
	
	/**
	 * タッチイベントハンドラ
	 * @param recognizer
	 * @param event
	 * @return スナップインデックス
	 */
	@Override
	public int handleFling(FlingRecognizer recognizer, FlingEvent event) {
		// スーパークラスのタッチイベント処理
		int index = super.handleFling(recognizer, event);
		// The superclass left the tap unhandled (0). The edge code comes only from the sign of the
		// delta: x is checked before y.
		if (index == 0) {
			// 移動方向を判定
			final PointF delta = event.getCurrentPoint();
			final int edge;
			if (delta.x > 0) {
				edge = 2;
			} else if (delta.x < 0) {
				edge = 1;
			} else if (delta.y > 0) {
				edge = 4;
			} else if (delta.y < 0) {
				edge = 8;
			} else {
				edge = 0;
			}
			// A horizontal delta gives -1. A vertical or zero delta keeps 0.
			if (edge == 2 || edge == 1) {
				index = -1;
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
			final float x = event.getOriginPoint().x;
			final float y = event.getOriginPoint().y;
			final float s = getScale();
			// The screen delta is negated and divided by the scale to get content units. For
			// example, a finger moving 30 px right at scale 1.5 gives dx = -20. The vertical part
			// counts only in vertical layout.
			final float dx = -offset.x / s;
			final float dy = isVertical() ? - offset.y / s : 0;
			// Direction bits: 1 for dx > 0, 2 for dx < 0, then 4 or 8 is OR'ed in for the sign of
			// dy. For example, dx < 0 with dy > 0 gives 6.
			int direction = (dx > 0) ? 1 :
					(dx < 0) ? 2 : 0;
			if (dy > 0) {
				direction = direction | 4;
			} else if (dy < 0) {
				direction = direction | 8;
			}
			
			switch (event.getState()) {
			// Began clears gestureHandled so each new gesture can trigger edge handling again, and
			// returns 11 so the caller treats the drag as taken.
			case Began:
				// フリップ許可フラグをリセット
				gestureHandled = false;
				
				// 開始位置
				scrollTracker.startDrag(dx, dy, event.getTimestamp());
				
				// ドラッグ量
				dragTracker.startDrag(dx, dy, event.getTimestamp());
				
				// 最後のイベントを返したい
				index = 11;
				break;
			case Changed:
				// Once an edge flip has fired, later Changed events of the same gesture skip all
				// of this and return 0.
				if (!gestureHandled) {
					// スナップ処理
					if (!isVertical()) {
						// Edge checks run only in horizontal layout. An x at or below 0 while dx <
						// 0 is one end; an x at or beyond getPageBounds()[0] while dx > 0 is the
						// other. isRtl swaps which one counts as the first page.
						final float x1 = scrollLayer.asLayer().getX(); // 現在の位置を取得
						if (x1 <= 0 && dx < 0) { // 左端
							if (callbacks.onFling(0, direction, x, y)) {
								if (pageContainer.isRightBound()) {
									callbacks.onPause();
								} else {
									callbacks.onUpdate();
								}
								
								// フリップ許可
								gestureHandled = true;
								
								// Both pendingOffset are closed before returning -1, so no more drag
								// builds up after the end-of-book notice.
								scrollTracker.endDrag(dx, dy, event.getTimestamp());
								
								// ドラッグ量を表示先頭位置で初期化
								dragTracker.endDrag(dx, dy, event.getTimestamp());
								
								// 最後のイベントを返したい
								return -1;
							}
						} else if (x1 >= pageContainer.getOverflow()[0] && dx > 0) { // 右端
							if (callbacks.onFling(0, direction, x, y)) {
								if (pageContainer.isRightBound()) {
									callbacks.onUpdate();
								} else {
									callbacks.onPause();
								}
								
								// フリップ許可
								gestureHandled = true;
								
								scrollTracker.endDrag(dx, dy, event.getTimestamp());
								
								// ドラッグ量を表示先頭位置で初期化
								dragTracker.endDrag(dx, dy, event.getTimestamp());
								
								// 最後のイベントを返したい
								return -1;
							}
						}
					}
					
					// エッジヒット判定
					if (callbacks.onFling(11, direction, x, y)) {
						scrollTracker.moveDrag(dx, dy, event.getTimestamp());
						
						// ドラッグ量、エッジヒット中は常に反映する
						dragTracker.moveDrag(dx, dy, event.getTimestamp());
						
						// 最後のイベントを返したい
						return 11;
					}
				}
				break;
			// Ended always snaps back to the current snap index first. The pendingOffset are finished
			// only when no edge flip fired in this gesture.
			case Ended:
				// 現在のインデックスに戻す
				snapTo(getSnapIndex(), getSnapDuration());
				
				// エッジヒット判定（判定した方向のみアニメーションを行う）
				if (!gestureHandled && callbacks.onFling(11, direction, x, y)) {
					scrollTracker.endDrag(dx, dy, event.getTimestamp());
					
					// ドラッグ量、最後の位置に補正する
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
			// Flings change pages only in horizontal layout, with no animation running, and only
			// on Ended when velocity reaches minFlingSpeed.
			if (!isVertical() && !isAnimating()) { // 垂直スクロールではフリックページ移動をしない
				// 速度が下限以上の場合のみ
				if (event.getState() == GestureState.Ended) {
					final float screenWidth = getViewSize().getWidth();
					// The view is split into thirds. For example, width 900 gives edge 300: x <
					// 300 is the left third, x > 600 the right third, and the middle keeps index
					// 0.
					final float edge = screenWidth / 3;
					final float x = event.getPoint().x;
					final float y = event.getPoint().y;
					
					if (x < edge) {
						if (pageContainer.isRightBound()) {
							// In the left third RTL moves forward (4) and LTR moves backward (6);
							// the right third is the mirror. -1 is returned only when the hit test
							// passes and the move fails.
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
		if (pageContainer == null || index < 0 || index >= pageContainer.getBookPageCount()) return false;
		scrollTracker.stop(); // 初期化
		dragTracker.stop(); // 初期化
		
		gestureHandled = true; // ページ遷移された場合も移動フラグを ON に
		int navigateSpreadIndex = pageContainer.findSpreadIndex(index);
		Spread spread = pageContainer.getSpread(navigateSpreadIndex);
		
		// アニメーションなしでページを描画
		Transaction.begin().setEnabled(false);
		// The current renderer is taken out of pages first, so clearPageViews does not act on
		// it; it is then handed to createPageView.
		PageRenderer oldPageView = getCurrentRenderer();
		if (oldPageView != null) pages.remove(oldPageView); // 現在のページをリストから外す
		PageRenderer pageView = pageContainer.bindPageView(navigateSpreadIndex, oldPageView, this);
		clearPageViews(); // ページを全て削除
		getScrollLayer().addSublayer(pageView); // 新しいページを配置
		pages.add(pageView);
		Transaction.commit();
		
		// The layer, both offset origins and the bounds all take the spread's x before snapping,
		// so the next drag starts from the new position.
		final float x = spread.getOffset()[0];
		scrollLayer.scrollTo(x, 0);
		scrollTracker.jumpTo(x, 0);
		dragTracker.jumpTo(x, 0);
		updateBounds(); // 境界を更新
		snapTo(spread.getIndex(), getSnapDuration()); // スナップさせる
		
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
			if (pageContainer.isRightBound()) {
				result = scrollToPreviousPage(animation);
			} else {
				result = scrollToNextPage(animation);
			}
			
			if (!result) {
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
	 * 次のページが存在するとき、表示位置をずらす。
	 * 
	 * @return 次のページが存在しないときはfalse、存在するときはtrue
	 */
	public boolean scrollToNextPage(boolean animation) {
		if (pageContainer == null) return false;
		float x;
		
		// 現在の中央位置
		float centerX = 0.5f * getViewSize().getWidth();
		
		final float view_x = scrollLayer.asLayer().getX();
		final float view_center_x = centerX + view_x;
		
		// 2番目のスプレッドから順に、表示領域の中心と現在の中心位置を比較して移動先を決める。
		for (int i = 1; i < pageContainer.getSpreadCount(); i++){
			Spread spread = pageContainer.getSpread(i);
			if (spread.getDisplayRect().centerX() > view_center_x){
				x = spread.getDisplayRect().centerX() - centerX;
				
				if (animation) { // アニメーションオン
					scrollLayer.animateTo(x, 0);
				} else {
					scrollLayer.scrollTo(x, 0);
				}
				
				gestureHandled = true; // ページ遷移された場合も移動フラグを ON に
				scrollTracker.jumpTo(x, 0);
				dragTracker.jumpTo(x, 0);
				updateBounds();
				snapTo(spread.getIndex(), getSnapDuration());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 前のページが存在するとき、表示位置をずらす。
	 * 
	 * @return 前のページが存在しないときはfalse、存在するときはtrue
	 */
	public boolean scrollToPreviousPage(boolean animation) {
		if (pageContainer == null) return false;
		float x;
		
		// 現在の中央位置
		float centerX = 0.5f * getViewSize().getWidth();
		
		final float view_x = scrollLayer.asLayer().getX();
		final float view_center_x = centerX + view_x;
		
		// This mirrors scrollToNextPage. The search runs down from the second-to-last spread, so
		// the last spread is never previous.
		for (int i = pageContainer.getSpreadCount() - 2; i >= 0; i--){
			Spread spread = pageContainer.getSpread(i);
			if (spread.getDisplayRect().centerX() < view_center_x){
				x = spread.getDisplayRect().centerX() - centerX;
				
				if (animation) { // アニメーションオン
					scrollLayer.animateTo(x, 0);
				} else {
					scrollLayer.scrollTo(x, 0);
				}
				
				gestureHandled = true; // ページ遷移された場合も移動フラグを ON に
				scrollTracker.jumpTo(x, 0);
				dragTracker.jumpTo(x, 0);
				updateBounds();
				snapTo(spread.getIndex(), getSnapDuration());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * スクロール位置をリセットします。
	 */
	@Override
	public void resetScrollPosition() {
		// The horizontal limit is the page bound and the vertical limit is 0. pageContainer must be
		// non-null here.
		this.scrollTracker.setMaxPosition(pageContainer.getOverflow()[0], 0);
		this.dragTracker.setMaxPosition(pageContainer.getOverflow()[0], 0);
	}
	
	/**
	 * 現在の中心に表示されているページのインデックスを返す。
	 */
	@Override
	public int getCurrentPageIndex() {
		if (pageContainer == null) return 0;
		Size2 size = getViewSize();
		// The view centre is converted to content coordinates and only x is used. A spread
		// containing x wins at once. Otherwise the nearest spread by gap wins, with ties going to
		// the earlier spread. The result is 0 with no provider or no spreads.
		Vector2 viewRect = new Vector2(size.getWidth() / 2, size.getHeight() / 2);
		Vector2 converted = convertToContent(viewRect); // コンテンツの座標が取得できるように変換
		float x = converted.getX();
		float y = converted.getY();
		
		int i = 0;
		float m = Float.MAX_VALUE;
		for (Spread spread : pageContainer.getSpreads()) {
			float left = spread.getOffset()[0];
			float right = left + spread.getSize()[0];
			
			// 内部の点ならば以降の処理を行う必要がない。
			if (left <= x && x <= right) {
				return spread.getIndex();
			}
			
			// 点とスプレッドの距離を計算する。
			float distance = ((x < left) ? (left - x) : (x - right));
			if (distance < m) {
				m = distance;
				i = spread.getIndex();
			}
		}
		return i;
	}
	
	/**
	 * オフセット（位置）を解決する
	 */
	@Override
	public void snapToPosition() {
		if (!isVertical()) { // 垂直スクロールではアニメーションさせない
			// 位置をリセット
			Vector2 position = this.scrollTracker.getPosition();
			scrollLayer.scrollTo(position.getX(), position.getY());
			updateBounds(); // 可視ページを更新する。
			
			// 次のページにスナップさせる
			snapTo(getSnapIndex(), getSnapDuration());
		}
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
		// Only vertical layout applies the drag. pendingOffset adds back the zoom correction taken out
		// in updateScrollOffset.
		if (isVertical()) {
			Vector2 position = this.dragTracker.getPosition();
			float x = position.getX() + pendingOffset[0];
			float y = position.getY() + pendingOffset[1];
			scrollLayer.scrollTo(x, y);
			updateBounds(); // 可視ページを更新する。
		}
	}
	
	/**
	 * 現在のページにスナップさせる。
	 */
	@Override
	public void notifyScrollChanged() {
		// スナップさせる
		snapTo(getSnapIndex(), getSnapDuration());
	}
	
	/**
	 * 可視ページ番号を更新する。
	 */
	@Override
	public void updateBounds() {
		Size2 size = getViewSize();
		float width = size.getWidth();
		float height = size.getHeight();
		Vector2 position = scrollLayer.asLayer();
		// The range runs from one view width before the layer x to two widths after it. For
		// example, x 1000 and width 800 give 200..2600. Pages are refreshed before the snapper.
		bounds.set(position.getX() - width, position.getY(),
				position.getX() + width * 2, position.getY() + height);
		super.refreshPages(bounds);
		callbacks.onLoaded();
	}
	
	/**
	 * 拡大率に応じてスクロール範囲とオフセットを更新する。
	 */
	@Override
	protected void updateContentOffset(int orientation) {
		final float s = getScale(); // 拡大率によるズレ補正
		final Size2 size = getViewSize();
		// The drag limit grows by width * (1 - 1/s). For example, bound 3000, width 800 and scale
		// 2 give 3400. Scales below 1 are clamped, so the limit never falls below the page bound.
		float a = pageContainer.getOverflow()[0] + size.getWidth() * (1 - 1 / Math.max(s, 1));
		float b = pageContainer.getOverflow()[1];
		float c = b + size.getHeight() * (1 - 1 / Math.max(s, 1));
		dragTracker.setMaxPosition(a, c);
		
		Vector2 position = scrollLayer.asLayer();
		float x = position.getX();
		float y = position.getY();
		// Above scale 1, pendingOffset hold the converted layer position divided by the scale. The drag
		// origin excludes them here, and applyDragOffset adds them back.
		if (s > 1.0f) {
			Vector2 p = convertToScreen(position);
			a = p.getX() / s;
			c = p.getY() / s;
			pendingOffset[0] = a;
			pendingOffset[1] = c;
		} else {
			pendingOffset[0] = 0;
			pendingOffset[1] = 0;
		}
		
		dragTracker.jumpTo(x - pendingOffset[0], y - pendingOffset[1]);
	}
}
