package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;

import jp.co.sydatra.animation.a.Size2;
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
	public int handleTapEvent(FlingRecognizer recognizer, TouchEvent event) {
		// スーパークラスのタッチイベント処理
		int index = super.handleTapEvent(recognizer, event);
		// The superclass left the tap unhandled (0). The edge code comes only from the sign of the
		// delta: x is checked before y.
		if (index == 0) {
			// 移動方向を判定
			final PointF delta = event.getDelta();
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
	public int handleDragEvent(PanRecognizer recognizer, DragEvent event) {
		// スーパークラスのドラッグ処理
		int index = super.handleDragEvent(recognizer, event);
		if (index == 0) {
			final PointF offset = event.getDelta();
			final float x = event.getPosition().x;
			final float y = event.getPosition().y;
			final float s = scaleProvider.getScale();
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
			// Began clears flipping so each new gesture can trigger edge handling again, and
			// returns 11 so the caller treats the drag as taken.
			case Began:
				// フリップ許可フラグをリセット
				flipping = false;
				
				// 開始位置
				startOffset.begin(dx, dy, event.getTime());
				
				// ドラッグ量
				dragOffset.begin(dx, dy, event.getTime());
				
				// 最後のイベントを返したい
				index = 11;
				break;
			case Changed:
				// Once an edge flip has fired, later Changed events of the same gesture skip all
				// of this and return 0.
				if (!flipping) {
					// スナップ処理
					if (!isVertical()) {
						// Edge checks run only in horizontal layout. An x at or below 0 while dx <
						// 0 is one end; an x at or beyond getPageBounds()[0] while dx > 0 is the
						// other. isRtl swaps which one counts as the first page.
						final float x1 = layer.getPosition().getX(); // 現在の位置を取得
						if (x1 <= 0 && dx < 0) { // 左端
							if (snapper.isHit(0, direction, x, y)) {
								if (pageProvider.isRtl()) {
									snapper.notifyLastPage();
								} else {
									snapper.notifyFirstPage();
								}
								
								// フリップ許可
								flipping = true;
								
								// Both offsets are closed before returning -1, so no more drag
								// builds up after the end-of-book notice.
								startOffset.end(dx, dy, event.getTime());
								
								// ドラッグ量を表示先頭位置で初期化
								dragOffset.end(dx, dy, event.getTime());
								
								// 最後のイベントを返したい
								return -1;
							}
						} else if (x1 >= pageProvider.getPageBounds()[0] && dx > 0) { // 右端
							if (snapper.isHit(0, direction, x, y)) {
								if (pageProvider.isRtl()) {
									snapper.notifyFirstPage();
								} else {
									snapper.notifyLastPage();
								}
								
								// フリップ許可
								flipping = true;
								
								startOffset.end(dx, dy, event.getTime());
								
								// ドラッグ量を表示先頭位置で初期化
								dragOffset.end(dx, dy, event.getTime());
								
								// 最後のイベントを返したい
								return -1;
							}
						}
					}
					
					// エッジヒット判定
					if (snapper.isHit(11, direction, x, y)) {
						startOffset.update(dx, dy, event.getTime());
						
						// ドラッグ量、エッジヒット中は常に反映する
						dragOffset.update(dx, dy, event.getTime());
						
						// 最後のイベントを返したい
						return 11;
					}
				}
				break;
			// Ended always snaps back to the current snap index first. The offsets are finished
			// only when no edge flip fired in this gesture.
			case Ended:
				// 現在のインデックスに戻す
				snapper.snapTo(getSnapIndex(), getSnapDuration());
				
				// エッジヒット判定（判定した方向のみアニメーションを行う）
				if (!flipping && snapper.isHit(11, direction, x, y)) {
					startOffset.end(dx, dy, event.getTime());
					
					// ドラッグ量、最後の位置に補正する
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
			// Flings change pages only in horizontal layout, with no animation running, and only
			// on Ended when velocity reaches minFlingSpeed.
			if (!isVertical() && !isAnimating()) { // 垂直スクロールではフリックページ移動をしない
				// 速度が下限以上の場合のみ
				if (event.getVelocity() >= minFlingSpeed && event.getState() == GestureState.Ended) {
					final float screenWidth = ((ExtendedLayerController) layer.getController()).getContent().getSize().getWidth();
					// The view is split into thirds. For example, width 900 gives edge 300: x <
					// 300 is the left third, x > 600 the right third, and the middle keeps index
					// 0.
					final float edge = screenWidth / 3;
					final float x = event.getPosition().x;
					final float y = event.getPosition().y;
					
					if (x < edge) {
						if (pageProvider.isRtl()) {
							// In the left third RTL moves forward (4) and LTR moves backward (6);
							// the right third is the mirror. -1 is returned only when the hit test
							// passes and the move fails.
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
		if (pageProvider == null || index < 0 || index >= pageProvider.getPageCount()) return false;
		startOffset.reset(); // 初期化
		dragOffset.reset(); // 初期化
		
		flipping = true; // ページ遷移された場合も移動フラグを ON に
		int navigateSpreadIndex = pageProvider.getSpreadIndex(index);
		Spread spread = pageProvider.getSpread(navigateSpreadIndex);
		
		// アニメーションなしでページを描画
		Transaction.begin().setEnabled(false);
		// The current renderer is taken out of pageViews first, so clearPageViews does not act on
		// it; it is then handed to createPageView.
		PageRenderer oldPageView = getCurrentPage();
		if (oldPageView != null) pageViews.remove(oldPageView); // 現在のページをリストから外す
		PageRenderer pageView = pageProvider.createPageView(navigateSpreadIndex, oldPageView, this);
		clearPageViews(); // ページを全て削除
		getContentLayer().addSublayer(pageView); // 新しいページを配置
		pageViews.add(pageView);
		Transaction.commit();
		
		// The layer, both offset origins and the bounds all take the spread's x before snapping,
		// so the next drag starts from the new position.
		final float x = spread.getOffset()[0];
		layer.setPosition(x, 0);
		startOffset.setOrigin(x, 0);
		dragOffset.setOrigin(x, 0);
		updateBounds(); // 境界を更新
		snapper.snapTo(spread.getSnapIndex(), getSnapDuration()); // スナップさせる
		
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
	 * 次のページが存在するとき、表示位置をずらす。
	 * 
	 * @return 次のページが存在しないときはfalse、存在するときはtrue
	 */
	public boolean scrollToNextPage(boolean animation) {
		if (pageProvider == null) return false;
		float x;
		
		// 現在の中央位置
		float centerX = 0.5f * ((ExtendedLayerController)layer.getController()).getContent().getSize().getWidth();
		
		final float view_x = layer.getPosition().getX();
		final float view_center_x = centerX + view_x;
		
		// 2番目のスプレッドから順に、表示領域の中心と現在の中心位置を比較して移動先を決める。
		for (int i = 1; i < pageProvider.getSpreadCount(); i++){
			Spread spread = pageProvider.getSpread(i);
			if (spread.getDisplayRect().centerX() > view_center_x){
				x = spread.getDisplayRect().centerX() - centerX;
				
				if (animation) { // アニメーションオン
					layer.setPositionAnimated(x, 0);
				} else {
					layer.setPosition(x, 0);
				}
				
				flipping = true; // ページ遷移された場合も移動フラグを ON に
				startOffset.setOrigin(x, 0);
				dragOffset.setOrigin(x, 0);
				updateBounds();
				snapper.snapTo(spread.getSnapIndex(), getSnapDuration());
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
		if (pageProvider == null) return false;
		float x;
		
		// 現在の中央位置
		float centerX = 0.5f * ((ExtendedLayerController)layer.getController()).getContent().getSize().getWidth();
		
		final float view_x = layer.getPosition().getX();
		final float view_center_x = centerX + view_x;
		
		// This mirrors scrollToNextPage. The search runs down from the second-to-last spread, so
		// the last spread is never previous.
		for (int i = pageProvider.getSpreadCount() - 2; i >= 0; i--){
			Spread spread = pageProvider.getSpread(i);
			if (spread.getDisplayRect().centerX() < view_center_x){
				x = spread.getDisplayRect().centerX() - centerX;
				
				if (animation) { // アニメーションオン
					layer.setPositionAnimated(x, 0);
				} else {
					layer.setPosition(x, 0);
				}
				
				flipping = true; // ページ遷移された場合も移動フラグを ON に
				startOffset.setOrigin(x, 0);
				dragOffset.setOrigin(x, 0);
				updateBounds();
				snapper.snapTo(spread.getSnapIndex(), getSnapDuration());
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
		// The horizontal limit is the page bound and the vertical limit is 0. pageProvider must be
		// non-null here.
		this.startOffset.setLimit(pageProvider.getPageBounds()[0], 0);
		this.dragOffset.setLimit(pageProvider.getPageBounds()[0], 0);
	}
	
	/**
	 * 現在の中心に表示されているページのインデックスを返す。
	 */
	@Override
	public int getCurrentPageIndex() {
		if (pageProvider == null) return 0;
		Size2 size = ((ExtendedLayerController)layer.getController()).getContent().getSize();
		// The view centre is converted to content coordinates and only x is used. A spread
		// containing x wins at once. Otherwise the nearest spread by gap wins, with ties going to
		// the earlier spread. The result is 0 with no provider or no spreads.
		Vector2 viewRect = new Vector2(size.getWidth() / 2, size.getHeight() / 2);
		Vector2 converted = layer.convertPointToLayer(viewRect, layer.getController()); // コンテンツの座標が取得できるように変換
		float x = converted.getX();
		float y = converted.getY();
		
		int i = 0;
		float m = Float.MAX_VALUE;
		for (Spread spread : pageProvider.getSpreads()) {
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
	public void settlePage() {
		if (!isVertical()) { // 垂直スクロールではアニメーションさせない
			// 位置をリセット
			Vector2 position = this.startOffset.getPosition();
			layer.setPosition(position.getX(), position.getY());
			updateBounds(); // 可視ページを更新する。
			
			// 次のページにスナップさせる
			snapper.snapTo(getSnapIndex(), getSnapDuration());
		}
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
		// Only vertical layout applies the drag. offsets adds back the zoom correction taken out
		// in updateScrollOffset.
		if (isVertical()) {
			Vector2 position = this.dragOffset.getPosition();
			float x = position.getX() + offsets[0];
			float y = position.getY() + offsets[1];
			layer.setPosition(x, y);
			updateBounds(); // 可視ページを更新する。
		}
	}
	
	/**
	 * 現在のページにスナップさせる。
	 */
	@Override
	public void notifyPageChanged() {
		// スナップさせる
		snapper.snapTo(getSnapIndex(), getSnapDuration());
	}
	
	/**
	 * 可視ページ番号を更新する。
	 */
	@Override
	public void updateBounds() {
		Size2 size = ((ExtendedLayerController)layer.getController()).getContent().getSize();
		float width = size.getWidth();
		float height = size.getHeight();
		Vector2 position = layer.getPosition();
		// The range runs from one view width before the layer x to two widths after it. For
		// example, x 1000 and width 800 give 200..2600. Pages are refreshed before the snapper.
		bounds.set(position.getX() - width, position.getY(),
				position.getX() + width * 2, position.getY() + height);
		super.refreshPages(bounds);
		snapper.refresh();
	}
	
	/**
	 * 拡大率に応じてスクロール範囲とオフセットを更新する。
	 */
	@Override
	protected void updateScrollOffset(int orientation) {
		final float s = scaleProvider.getScale(); // 拡大率によるズレ補正
		final Size2 size = ((ExtendedLayerController)layer.getController()).getContent().getSize();
		// The drag limit grows by width * (1 - 1/s). For example, bound 3000, width 800 and scale
		// 2 give 3400. Scales below 1 are clamped, so the limit never falls below the page bound.
		float a = pageProvider.getPageBounds()[0] + size.getWidth() * (1 - 1 / Math.max(s, 1));
		float b = pageProvider.getPageBounds()[1];
		float c = b + size.getHeight() * (1 - 1 / Math.max(s, 1));
		dragOffset.setLimit(a, c);
		
		Vector2 position = layer.getPosition();
		float x = position.getX();
		float y = position.getY();
		// Above scale 1, offsets hold the converted layer position divided by the scale. The drag
		// origin excludes them here, and applyDragOffset adds them back.
		if (s > 1.0f) {
			Vector2 p = layer.convertPointFromLayer(position, layer.getController());
			a = p.getX() / s;
			c = p.getY() / s;
			offsets[0] = a;
			offsets[1] = c;
		} else {
			offsets[0] = 0;
			offsets[1] = 0;
		}
		
		dragOffset.setOrigin(x - offsets[0], y - offsets[1]);
	}
}
