/*
 * Lays spreads side by side on a horizontal scroll track and keeps the scroll position on the left
 * edge of one spread. Pan, fling and tap gestures either drive the scroll and drag trackers or
 * call moveNext/movePrevious, whose direction is swapped by isRightBound. flipToNextPage,
 * flipToPreviousPage, navigateToPage and snapToNearestPage move the scroll tracker and then call
 * updateBounds, which refreshes the visible renderers and turns each one's first curl layer by its
 * offset from the scroll position. The shared flags gestureHandled and snapping and the
 * lastScrollTime stamp gate later gesture handling, and each page change is reported through
 * onPagesChanged.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;

import jp.co.sydatra.animation.a.Matrix4;
import jp.co.sydatra.animation.a.MutableVector3;
import jp.co.sydatra.animation.a.Size2;
import jp.co.sydatra.animation.a.Vector2;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;
import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.gesture.DragEvent;
import jp.co.sydatra.ebook.core.gesture.TapEvent;
import jp.co.sydatra.ebook.core.gesture.FlingRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureState;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;
import jp.co.sydatra.ebook.core.gesture.FlingEvent;
import jp.co.sydatra.ebook.core.util.DebugLog;
import jp.co.sydatra.ebook.core.view.layer.PageLayer;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;
import jp.co.sydatra.ebook.core.view.spread.Spread;

public class PageSlideContainer extends SequentialContainer {

	public PageSlideContainer(ContainerCallbacks callbacks) {
		super(callbacks);
	}

	// Perspective matrix rotated around the Y axis by the turn progress
	private void applyPageCurl(PageLayer layer, float pageWidth, float pageHeight, float progress) {
		// The -1/(4*pageWidth) entry adds perspective scaled to the page width; for a width of 500
		// it is -0.0005.
		Matrix4 m = new Matrix4(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, -1/(4*pageWidth), 0, 0, 0, 1 });
		// The clamps let right-bound pages turn only for negative progress (progress -0.5 gives 90
		// degrees) and left-bound pages only for positive progress (0.5 gives -90). The translate
		// pairs move the pivot to x = pageWidth or x = 0, at half height.
		if(pageContainer.isRightBound()) {
			m.rotate(Math.max(0, Math.min(-180.0f * progress, 180.0f)), 0, 1, 0);
			m.translate(-pageWidth, -pageHeight/2, 0);
			m.translateHomogeneous(pageWidth, pageHeight/2, 0);
		}else {
			m.rotate(Math.max(-180.0f, Math.min(-180.0f * progress, 0)), 0, 1, 0);
			m.translate(0, -pageHeight/2, 0);
			m.translateHomogeneous(0, pageHeight/2, 0);
		}
		layer.setTransform(m);
	}

	private void snapToNearestPage() {
		int index = getCurrentPageIndex();
		// A negative index leaves the scroll position and the snapping flag untouched.
		if(index < 0)
			return;
		snapping = false;
		// Running scroll animations are dropped so the jump below is not overridden.
		scrollLayer.removeAllAnimations();
		float nextX = pageContainer.getSpread(index).getDisplayRect().left;
		scrollTracker.jumpTo(nextX, 0.0f);
		updateBounds();
		// The position is always re-aligned, but listeners hear only of a real index change.
		if(this.currentPageIndex == index)
			return;
		Spread spread = pageContainer.getSpread(index);
		setCurrentPage(index);
		callbacks.onPagesChanged(spread.getPageIndices(), getDisplayPageIndex());
	}

	@Override
	public int handleFling(FlingRecognizer recognizer, FlingEvent event) {
		// A nonzero result from the superclass is returned unchanged.
		int result = super.handleFling(recognizer, event);
		if (result == 0) {
			// A gesture already consumed, or a drag still under way, returns -1 and does not turn
			// the page.
			if (gestureHandled || isDragging()) {
				return -1;
			}
			switch (event.getState()) {
			case Ended:
				float x = event.getOriginPoint().x;
				float y = event.getOriginPoint().y;

				// Positive x maps to 2 and negative x to 1; the vertical codes are set but only 1
				// and 2 act below.
				int direction = 0;
				if (event.getCurrentPoint().x > 0)
					direction = 2;
				else if (event.getCurrentPoint().x < 0)
					direction = 1;
				else if (event.getCurrentPoint().y > 0)
					direction = 4;
				else if (event.getCurrentPoint().y < 0)
					direction = 8;

				// Because movePrevious and moveNext swap again when right-bound, a negative-x
				// fling reaches flipToNextPage and a positive-x fling reaches flipToPreviousPage
				// in both bindings. Only the code given to onTouchMove (6 or 4) differs.
				if (direction == 1) {
					if (pageContainer.isRightBound()) {
						if (callbacks.onTouchMove(6,
								direction, x, y)) {
							movePrevious(true);
							result = 6;
						}
					} else {
						if (callbacks.onTouchMove(4,
								direction, x, y)) {
							moveNext(true);
							result = 4;
						}
					}
				} else if (direction == 2) {
					if (pageContainer.isRightBound()) {
						if (callbacks.onTouchMove(4,
								direction, x, y)) {
							moveNext(true);
							result = 4;
						}
					} else {
						if (callbacks.onTouchMove(6,
								direction, x, y)) {
							movePrevious(true);
							result = 6;
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public int handlePan(PanRecognizer recognizer, DragEvent event) {
		int result = super.handlePan(recognizer, event);
		if (result != 0)
			return result;

		PointF delta = event.getCurrentPoint();
		boolean zooming = getScale() > 1.0f;

		float x = event.getOriginPoint().x;
		float y = event.getOriginPoint().y;
		// The drag is inverted and divided by the zoom, so a finger moving 100 px right at scale 2
		// gives deltaX -50 and direction bit 2. Vertical motion counts only while zoomed.
		float deltaX = -delta.x / getScale();
		float deltaY = zooming ? -delta.y / getScale() : 0;

		int direction = 0;
		if (deltaX > 0) {
			direction |= 1;
		} else if (deltaX < 0) {
			direction |= 2;
		}
		if (deltaY > 0) {
			direction |= 4;
		} else if (deltaY < 0) {
			direction |= 8;
		}

		switch (event.getState()) {
		case Began:
			// Began clears gestureHandled, so each new pan can act again.
			result = 11;
			gestureHandled = false;
			scrollTracker.startDrag(deltaX, deltaY, event.getTimestamp());
			dragTracker.startDrag(deltaX, deltaY, event.getTimestamp());
			break;
		case Changed:
			if (!gestureHandled) {
				if (!zooming) {
					float newX = dragTracker.getPosition().getX() + deltaX;
					// Pulling past the first spread (newX < 0) or past the last spread's maximum
					// asks onFling with code 0. Right binding swaps whether onPause or onUpdate
					// follows.
					if (newX < 0 && currentPageIndex == 0) {
						if (callbacks.onFling(0,
								direction, x, y)) {
							if (pageContainer.isRightBound()) {
								callbacks.onPause();
							} else {
								callbacks.onUpdate();
							}
							snapToNearestPage();
							// Setting gestureHandled blocks the rest of this gesture until the next Began
							// clears it.
							gestureHandled = true;
							return -1;
						}
					} else if (newX > dragTracker.getMaxPosition().getWidth()
							&& currentPageIndex == pageContainer.getSpreadCount() - 1) {
						if (callbacks.onFling(0,
								direction, x, y)) {
							if (pageContainer.isRightBound()) {
								callbacks.onUpdate();
							} else {
								callbacks.onPause();
							}
							snapToNearestPage();
							gestureHandled = true;
							return -1;
						}
					}
				}
				// Each move is tracked only if the callback accepts code 11.
				if (callbacks.onFling(11, direction, x, y)) {
					result = 11;
					scrollTracker.moveDrag(deltaX, deltaY, event.getTimestamp());
					dragTracker.moveDrag(deltaX, deltaY, event.getTimestamp());
				}
			}
			break;
		case Ended:
			if (!gestureHandled
					&& callbacks.onFling(11, direction, x,
							y)) {
				scrollTracker.endDrag(deltaX, deltaY, event.getTimestamp());
				dragTracker.endDrag(deltaX, deltaY, event.getTimestamp());

				// A slow release (speed under 5) snaps at once; faster ones are left to settle
				// later through onIdle.
				if(!snapping && Math.abs(dragTracker.getVelocity().getX()) < 5.0f) {
					notifyScrollChanged();
				}
			}
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public int handleTap(TapRecognizer recognizer, TapEvent event) {
		int result = super.handleTap(recognizer, event);
		// Taps stamped before the last snap started (see lastScrollTime) are ignored.
		if (result == 0 && !isDragging() && !isAnimating()
				&& event.getTimestamp() >= lastScrollTime
				&& event.getState() == GestureState.Ended) {
			// The view is split into thirds; at a width of 900, taps with x < 300 or x > 600 turn
			// pages and the middle third leaves the result at 0.
			float margin = getViewSize().getWidth() / 3;
			float x = event.getPoint().x;
			float y = event.getPoint().y;
			if (x < margin) {
				// Left-bound, the left third goes back (6); right-bound it goes forward (4). The
				// right third is the mirror image.
				if (!pageContainer.isRightBound()) {
					// -1 means the callback accepted but no page was turned. If the callback
					// declines, 6 or 4 is still returned without moving.
					if (callbacks.onTouchUp(6, x, y)
							&& !movePrevious(true)) {
						return -1;
					}
					return 6;
				}
				if (callbacks.onTouchUp(4, x, y)
						&& !moveNext(true)) {
					return -1;
				}
				result = 4;
			} else if (x > margin * 2) {
				if (pageContainer.isRightBound()) {
					if (callbacks.onTouchUp(6, x, y)
							&& !movePrevious(true)) {
						return -1;
					}
					return 6;
				}
				if (callbacks.onTouchUp(4, x, y)
						&& !moveNext(true)) {
					return -1;
				}
				result = 4;
			}
		}
		return result;
	}

	@Override
	public boolean navigateToPage(int pageIndex) {
		DebugLog.log("navigatePageIndex: " + pageIndex);
		// The index is checked against book pages, then mapped to the spread that holds it.
		if (pageContainer == null || pageIndex < 0 || pageIndex >= pageContainer.getBookPageCount())
			return false;
		dragTracker.stop();
		// gestureHandled stops an ongoing drag from acting after the jump.
		gestureHandled = true;
		final int index = pageContainer.findSpreadIndex(pageIndex);
		final Spread spread = pageContainer.getSpread(index);
		// Animation is turned off so the jump shows at once; the matching commit comes after
		// setCurrentPage.
		Transaction.begin().setEnabled(false);
		PageRenderer lastLayer = getCurrentRenderer();
		// The current renderer is taken out of pages before clearPageViews and is handed to
		// createRenderer.
		if (lastLayer != null)
			pages.remove(lastLayer);
		// The previous renderer is passed to bindPageView along with the spread index.
		final PageRenderer newLayer = pageContainer.bindPageView(index, lastLayer, this);
		clearPageViews();
		getScrollLayer().addSublayer(newLayer);
		pages.add(newLayer);
		float nextX = pageContainer.getSpread(index).getDisplayRect().left;
		scrollTracker.jumpTo(nextX, 0.0f);
		// A drag that is not animating is ended so it does not move the new position.
		if (isDragging() && !isAnimating())
			endDrag();

		updateBounds();
		setCurrentPage(index);
		Transaction.commit();
		callbacks.onPagesChanged(spread.getPageIndices(), getDisplayPageIndex());
		return true;
	}

	@Override
	public boolean moveNext(boolean animate) {
		if (pageContainer != null) {
			// Right-bound, "next" moves to a lower spread index through flipToPreviousPage.
			if (pageContainer.isRightBound()) {
				if (flipToPreviousPage(animate))
					return true;
			} else {
				if (flipToNextPage(animate))
					return true;
			}
			// onPause follows only when no spread could be reached; movePrevious uses onUpdate in
			// the same case.
			callbacks.onPause();
		}
		return false;
	}

	@Override
	public boolean movePrevious(boolean animate) {
		if (pageContainer != null) {
			if (pageContainer.isRightBound()) {
				if (flipToNextPage(animate))
					return true;
			} else {
				if (flipToPreviousPage(animate))
					return true;
			}
			callbacks.onUpdate();
		}
		return false;
	}

	public boolean flipToNextPage(boolean animate) {
		if (pageContainer != null) {
			float currentX = scrollTracker.getPosition().getX();
			// Takes the first spread from index 1 upward whose left edge is past the scroll x.
			// With edges 0, 1000 and 2000 and x = 1000, spread 2 is chosen.
			for (int i = 1; i < pageContainer.getSpreadCount(); i++) {
				Spread spread = pageContainer.getSpread(i);
				if (spread.getDisplayRect().left > currentX) {
					float nextCenterX = spread.getDisplayRect().left;
					// The animate flag decides whether this jump is animated.
					Transaction.begin().setEnabled(animate);
					scrollTracker.jumpTo(nextCenterX, 0);
					updateBounds();
					Transaction.commit();
					gestureHandled = true;
					setCurrentPage(i);
					callbacks.onPagesChanged(spread.getPageIndices(),
							getDisplayPageIndex());
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public boolean flipToPreviousPage(boolean animate) {
		if (pageContainer != null) {
			float currentX = scrollTracker.getPosition().getX();
			// Scans down from the second-to-last spread and takes the first left edge below the
			// scroll x, which is the nearest spread behind.
			for (int i = pageContainer.getSpreadCount() - 2; i >= 0; i--) {
				Spread spread = pageContainer.getSpread(i);
				if (spread.getDisplayRect().left < currentX) {
					final float prevCenterX = spread.getDisplayRect().left;
					Transaction.begin().setEnabled(animate);
					scrollTracker.jumpTo(prevCenterX, 0);
					updateBounds();
					Transaction.commit();
					gestureHandled = true;
					setCurrentPage(i);
					callbacks.onPagesChanged(spread.getPageIndices(),
							getDisplayPageIndex());
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public void resetScrollPosition() {
		scrollTracker.jumpTo(getSpreadPosition(0), 0);
	}

	@Override
	public int getCurrentPageIndex() {
		if (pageContainer == null)
			return 0;
		float pageWidth = getViewSize().getWidth();
		float scrollX = scrollTracker.getPosition().getX();
		// The viewport centre decides: with width 800 and scroll x 1000 the centre is 1400. The
		// spread containing it wins; otherwise the spread with the smallest gap to it. With no
		// spreads, 0 is returned.
		float centerX = scrollX + pageWidth / 2;
		float minDistanceX = Float.MAX_VALUE;
		int nearestIndex = 0;
		for (Spread spread : pageContainer.getSpreads()) {
			RectF rect = spread.getDisplayRect();
			if (rect.left <= centerX && centerX <= rect.right) {
				return spread.getIndex();
			}
			float distanceX = centerX < rect.left ? rect.left - centerX
					: centerX - rect.right;
			if (distanceX < minDistanceX) {
				nearestIndex = spread.getIndex();
				minDistanceX = distanceX;
			}
		}
		return nearestIndex;
	}

	@Override
	public void snapToPosition() {
		if(!isDragging()) {
			// Bounds are refreshed without animation, and only when no drag is active.
			Transaction.begin().setEnabled(false);
			updateBounds();
			Transaction.commit();
		}
	}

	@Override
	public void onIdle() {
		if(!isDragging()) {
			snapToNearestPage();
			// The stamp makes handleTap ignore taps whose timestamp is older than this snap.
			lastScrollTime = SystemClock.uptimeMillis();
		}
	}

	@Override
	public void applyDragOffset() {
		if(!snapping && isDragging()) {
			Vector2 p = dragTracker.getPosition();
			// pendingOffset is added to the tracked drag position before scrolling.
			float x = p.getX() + pendingOffset[0];
			float y = p.getY() + pendingOffset[1];
			scrollLayer.scrollTo(x, y);
		}
	}

	@Override
	public void notifyScrollChanged() {
		if(!snapping && isDragging()) {
			snapToNearestPage();
			lastScrollTime = SystemClock.uptimeMillis();
		}
	}

	@Override
	public void updateBounds()
	{
		final Size2 pageSize = getViewSize();
		final float w = pageSize.getWidth();
		final float h = pageSize.getHeight();
		final Vector2 p = scrollTracker.getPosition();

		// Covers one view width before the scroll x to two widths after it: at x = 1000 and w =
		// 800 that is 200 to 2600.
		bounds.set(p.getX() - w, p.getY(), p.getX() + w * 2, p.getY() + h);
		super.refreshPages(bounds);

		for(final PageRenderer pageLayer : pages)
		{
			final Size2 s = getSpreadSize(pageLayer);
			final float lw = s.getWidth();
			final float lh = s.getHeight();
			// Offset is the scroll distance past the spread's left edge in spread widths; at
			// scroll 1400, left 1000 and width 800 it is 0.5.
			final float offset = (p.getX() - pageLayer.getSpread().getDisplayRect().left) / lw;
			applyPageCurl(pageLayer.getCurlLayers()[0], lw, lh, offset);

			final MutableVector3 pos = new MutableVector3(pageLayer.getPosition());
			if(pageContainer.isRightBound()) {
				// Z is set to 1 only while the offset is strictly between 0 and one width on the
				// turning side, and 0 otherwise.
				pos.setZ((offset < 0 && offset > -1.0f) ? 1 : 0);
			}else {
				pos.setZ((offset < 1.0f && offset > 0) ? 1 : 0);
			}
			pageLayer.setPosition(pos);
		}
		// onLoaded is called after each bounds update, including ones with nothing new to show.
		callbacks.onLoaded();
	}
}
