package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;

import jp.co.sydatra.animation.a.Matrix4;
import jp.co.sydatra.animation.a.MutableVector3;
import jp.co.sydatra.animation.a.Rect2;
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
import jp.co.sydatra.ebook.core.util.DebugLog;
import jp.co.sydatra.ebook.core.view.layer.PageLayer;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;
import jp.co.sydatra.ebook.core.view.spread.Spread;

public class PageCurlContainer extends SequentialContainer {

	public PageCurlContainer(ContainerCallbacks callbacks) {
		super(callbacks);
	}

	@Override
	public int handlePageTouch(FlingRecognizer flipRecognizer, TouchEvent e) {
		int res = super.handlePageTouch(flipRecognizer, e);
		if (res == 0) {
			// Touches are swallowed with -1 while a turn or drag is under way.
			if (turnInProgress || isDragging()) {
				return -1;
			} else {
				switch (e.getPhase()) {
				case Ended:
					float touchX = e.getPosition().x;
					float touchY = e.getPosition().y;
					
					// direction bit flags derived from the touch delta
					int direction;
					// Horizontal delta takes priority; only directions 1 and 2 below start a page
					// turn.
					if (e.getDelta().x > 0.0f)
						direction = 2;
					else if (e.getDelta().x < 0.0f)
						direction = 1;
					else if (e.getDelta().y > 0.0f)
						direction = 4;
					else if (e.getDelta().y < 0.0f)
						direction = 8;
					else
						direction = 0;
					
					if (direction == 1) {
						if (book.isRightToLeft()) {
							if (callbacks.onTouchMove(6, direction, touchX, touchY)) {
								flipPrevious(true);
								res = 6;
							}
						} else {
							if (callbacks.onTouchMove(4, direction, touchX, touchY)) {
								flipNext(true);
								res = 4;
							}
						}
					} else if (direction == 2) {
						if (book.isRightToLeft()) {
							if (callbacks.onTouchMove(4, direction, touchX, touchY)) {
								flipNext(true);
								res = 4;
							}
						} else {
							if (callbacks.onTouchMove(6, direction, touchX, touchY)) {
								flipPrevious(true);
								res = 6;
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
		return res;
	}

	@Override
	public int handleScrollGesture(PanRecognizer scrollRecognizer, DragEvent e) {
		int res = super.handleScrollGesture(scrollRecognizer, e);
		if (res != 0) {
			return res;
		} else {
			PointF delta = e.getDelta();
			// Vertical scrolling only happens when zoomed in. The deltas are negated and divided
			// by the scale, so they are in page units.
			boolean vertical = getScale() > 1.0f;
			
			float touchX = e.getPosition().x;
			float touchY = e.getPosition().y;
			float deltaX = -delta.x / scaleHelper.getScale();
			float deltaY = vertical ? -delta.y / scaleHelper.getScale() : 0.0f;
			
			// direction bit flags derived from the scroll delta
			int direction = 0;
			if (deltaX > 0.0f)
				direction |= 1;
			else if (deltaX < 0.0f)
				direction |= 2;
			if (deltaY > 0.0f)
				direction |= 4;
			else if (deltaY < 0.0f)
				direction |= 8;
			
			switch (e.getPhase()) {
			case Began:
				turnInProgress = false;
				dragStarted = false;
				flipPending = false;
				scrollTracker.begin(deltaX, deltaY, e.getTime());
				dragTracker.begin(deltaX, deltaY, e.getTime());
				return 11;
			case Changed:
				if (!turnInProgress) {
					if (!vertical) {
						float position = dragTracker.getPosition().getX() + deltaX;
						// Dragging past the first or last spread is reported as an overscroll.
						// Right-to-left books swap which end calls onPause and which calls
						// onUpdate.
						if (position < 0.0f && currentIndex == 0) {
							if (callbacks.onTouchUp(0, direction, touchX, touchY)) {
								if (book.isRightToLeft())
									callbacks.onPause();
								else
									callbacks.onUpdate();
								commitPageChange();
								turnInProgress = true;
								return -1;
							}
						} else if (position > dragTracker.getMaxPosition().getX()
								&& currentIndex == book.getSpreadCount() - 1
								&& callbacks.onTouchUp(0, direction, touchX, touchY)) {
							if (book.isRightToLeft())
								callbacks.onUpdate();
							else
								callbacks.onPause();
							commitPageChange();
							turnInProgress = true;
							return -1;
						}
					}
					if (callbacks.onTouchUp(11, direction, touchX, touchY)) {
						scrollTracker.update(deltaX, deltaY, e.getTime());
						dragTracker.update(deltaX, deltaY, e.getTime());
						return 11;
					}
				}
				break;
			case Ended:
				if (!turnInProgress) {
					if (callbacks.onTouchUp(11, direction,
							touchX, touchY)) {
						scrollTracker.end(deltaX, deltaY, e.getTime());
						dragTracker.end(deltaX, deltaY, e.getTime());
						if (!settled) {
							// A release slower than 5 snaps to the centred spread right away.
							if (Math.abs(dragTracker.getVelocity().getX()) < 5.0f) {
								finishAnimation();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
		return res;
	}

	@Override
	public int handleFlingGesture(TapRecognizer fillingRecognizer, FlingEvent e) {
		int res = super.handleFlingGesture(fillingRecognizer, e);
		// The time check ignores taps older than the last page commit, which onDragStart and
		// finishAnimation record.
		if (res == 0 && !isDragging() && !isAnimating() && e.getTime() >= lastUpdateTime
				&& e.getState() == GestureState.Ended) {
			float scroll = ((ExtendedLayerController) this.scrollLayer.getController()).getBounds().getSize().getWidth() / 3.0f;
			float x = e.getPosition().x;
			float y = e.getPosition().y;

			// The width is split into thirds. Edge thirds turn pages, with sides swapped for
			// right-to-left books; the middle third leaves res unchanged.
			if (x < scroll) {
				if (!book.isRightToLeft()) {
					if (callbacks.onTouchUp(6, x, y) && !flipPrevious(true)) {
						return -1;
					}
					return 6;
				} else {
					if (callbacks.onTouchUp(4, x, y) && !flipNext(true)) {
						return -1;
					}
					res = 4;
				}
			} else if (x > scroll * 2.0f) {
				if (book.isRightToLeft()) {
					if (callbacks.onTouchUp(6, x, y) && !flipPrevious(true)) {
						return -1;
					}
					return 6;
				} else {
					if (callbacks.onTouchUp(4, x, y) && !flipNext(true)) {
						return -1;
					}
					res = 4;
				}
			}
		}
		return res;
	}

	@Override
	public boolean navigateToPage(final int pageIndex) {
		DebugLog.log("navigatePageIndex: " + pageIndex);
		// An out-of-range page index or a missing book leaves the view untouched.
		if (book == null || pageIndex < 0 || pageIndex >= book.getPageCount())
			return false;

		dragTracker.reset();
		turnInProgress = true;

		int destSpreadIndex = book.findSpreadIndex(pageIndex);
		Spread destSpread = book.getSpread(destSpreadIndex);

		// Animations are disabled so the jump to the target spread is instant.
		Transaction.begin().setEnabled(false);
		PageRenderer existing = getCurrentRenderer();
		if (existing != null)
			pageRenderers.remove(existing);
		PageRenderer renderer = book.createRenderer(destSpreadIndex, existing, this);
		clearRenderers();
		getRootLayer().addSublayer(renderer);
		pageRenderers.add(renderer);
		scrollTracker.setOffset(book.getSpread(destSpreadIndex).getDisplayRect().left, 0.0f);
		if (isDragging() && !flipAnimator.isFinished())
			cancelDrag();
		layoutPages();
		setCurrentPage(destSpreadIndex);
		Transaction.commit();

		callbacks.onPagesChanged(destSpread.getPageIndices(), getViewportIndex());

		return true;
	}

	@Override
	public boolean flipNext(boolean animation) {
		if (book == null)
			return false;

		if (book.isRightToLeft()) {
			if (slideBackward(animation))
				return true;
		} else {
			if (slideForward(animation))
				return true;
		}
		// No further spread was found in this direction, so the end is reported through onPause.
		callbacks.onPause();
		return false;
	}

	@Override
	public boolean flipPrevious(boolean animation) {
		if (book == null)
			return false;

		if (book.isRightToLeft()) {
			if (slideForward(animation))
				return true;
		} else {
			if (slideBackward(animation))
				return true;
		}
		callbacks.onUpdate();
		return false;
	}

	public boolean slideForward(boolean animation) {
		if (book == null)
			return false;

		float position = scrollTracker.getPosition().getX();
		// This picks the first spread whose left edge lies beyond the current position. Spread 0
		// is never a forward target.
		for (int i = 1; i < book.getSpreadCount(); i++) {
			Spread spread = book.getSpread(i);
			if (spread.getDisplayRect().left > position) {
				float destPosition = spread.getDisplayRect().left;

				Transaction.begin().setEnabled(animation);
				scrollTracker.setOffset(destPosition, 0.0f);
				layoutPages();
				Transaction.commit();

				turnInProgress = true;

				setCurrentPage(i);
				callbacks.onPagesChanged(spread.getPageIndices(), getViewportIndex());
				return true;
			}
		}
		return false;
	}

	public boolean slideBackward(boolean animation) {
		if (book == null)
			return false;

		float position = scrollTracker.getPosition().getX();
		// This searches downward for the nearest spread starting before the current position.
		for (int i = book.getSpreadCount() - 2; i >= 0; i--) {
			Spread spread = book.getSpread(i);
			if (spread.getDisplayRect().left < position) {
				float destPosition = spread.getDisplayRect().left;

				Transaction.begin().setEnabled(animation);
				scrollTracker.setOffset(destPosition, 0.0f);
				layoutPages();
				Transaction.commit();

				turnInProgress = true;

				setCurrentPage(i);
				callbacks.onPagesChanged(spread.getPageIndices(), getViewportIndex());
				return true;
			}
		}
		return false;
	}

	@Override
	public void scrollToFirstPage() {
		scrollTracker.setPosition(book.getSpreadOffsets()[0], 0.0f);
	}

	@Override
	public void advanceAnimation() {
		if (!settled) {
			if (isDragging()) {
				Vector2 point = dragTracker.getPosition();

				float x = point.getX() + dragOffset[0];
				float y = point.getY() + dragOffset[1];

				scrollLayer.scrollTo(x, y);
			}
		}
	}

	@Override
	public void finishAnimation() {
		if (!settled) {
			if (isDragging()) {
				commitPageChange();
				lastUpdateTime = SystemClock.uptimeMillis();
			}
		}
	}

	@Override
	public int findCenteredPageIndex() {
		if (book == null)
			return 0;

		float width = ((ExtendedLayerController) scrollLayer.getController()).getBounds().getSize().getWidth();
		float scrollLeft = scrollTracker.getPosition().getX();
		// Despite its name, this is the viewport centre. The first spread containing it wins;
		// otherwise the spread whose nearer edge is closest wins, and ties keep the earlier
		// spread. With no spreads the result is 0.
		float scrollRight = scrollLeft + width / 2.0f;

		int index = 0;
		float minDelta = Float.MAX_VALUE;
		for (Spread spread : book.getSpreads()) {
			RectF dispRect = spread.getDisplayRect();
			if (dispRect.left <= scrollRight && scrollRight <= dispRect.right) {
				return spread.getIndex();
			} else {
				float delta;
				if (scrollRight < dispRect.left)
					delta = dispRect.left - scrollRight;
				else
					delta = scrollRight - dispRect.right;
				if (delta < minDelta) {
					index = spread.getIndex();
					minDelta = delta;
				}
			}
		}
		return index;
	}

	@Override
	public void layoutPages() {
		Size2 size = ((ExtendedLayerController) scrollLayer.getController()).getBounds()
				.getSize();
		float width = size.getWidth();
		float height = size.getHeight();
		
		Vector2 point = scrollTracker.getPosition();
		// The refresh area reaches one width past each side of the scroll position, so the
		// neighbours being curled are loaded too.
		bounds.set(point.getX() - width, point.getY(), point.getX() + width, height + point.getY());
		super.refreshPages(bounds);

		for (PageRenderer pageRenderer : pageRenderers) {
			// This is the scroll offset relative to the spread's left edge, in page widths. For
			// example, scroll 1200, left 1000 and width 800 give 0.25.
			float relativeX = (point.getX() - pageRenderer.getSpread().getDisplayRect().left)
					/ width;
			applyCurlTransform(pageRenderer.getCurlLayers()[0], relativeX, true);
			applyCurlTransform(pageRenderer.getCurlLayers()[1], relativeX, false);
			MutableVector3 offset = new MutableVector3(pageRenderer.getTransform());
			// Only the spread within half a width of the scroll position is lifted in Z, so it
			// draws above its neighbours.
			offset.setZ(-0.5f < relativeX && relativeX < 0.5f ? 1.0f : 0.0f);
			pageRenderer.setOffset(offset);
		}
		
		callbacks.onLoaded();
	}

	@Override
	public void updateLayoutIfIdle() {
		if (!isDragging()) {
			Transaction.begin().setEnabled(false);
			layoutPages();
			Transaction.commit();
		}
	}

	@Override
	public void onDragStart() {
		commitPageChange();
		lastUpdateTime = SystemClock.uptimeMillis();
	}

	private void commitPageChange() {
		int index = findCenteredPageIndex();
		// This only re-snaps when the centred spread differs. Running animations are dropped
		// first, so the snapped offset is not overridden.
		if (currentIndex != index && index >= 0) {
			settled = false;
			scrollLayer.removeAllAnimations();

			scrollTracker.setOffset(book.getSpread(index).getDisplayRect().left, 0.0f);
			layoutPages();

			Spread spread = book.getSpread(index);
			setCurrentPage(index);
			callbacks.onPagesChanged(spread.getPageIndices(), getViewportIndex());
		}
	}

	/**
	 * Rotates one half of a spread about its hinge. The left half pivots on its right edge and the
	 * right half on its left edge, both at mid-height, so the two halves meet at the fold.
	 */
	private void applyCurlTransform(PageLayer layer, float relativeX, boolean isLeft) {
		Rect2 bounds = layer.getBounds();
		float width = bounds.getSize().getWidth();
		float height = bounds.getSize().getHeight();
		// perspective projection depending on the page width
		Matrix4 transform = new Matrix4(new float[] { 1, 0, 0, 0, 0, 1, 0,
				0, 0, 0, 1, -1 / (width * 4), 0, 0, 0, 1 });
		if (isLeft) {
			// The left half only turns when relativeX is negative and is clamped to 0..180
			// degrees; relativeX -0.5 gives 90.
			transform.rotate(Math.max(0, Math.min(-180 * relativeX, 180)), 0, 1, 0);
			transform.translate(-width, -height / 2, 0);
			transform.translateHomogeneous(width, height / 2, 0);
		} else {
			// The right half only turns when relativeX is positive and is clamped to -180..0
			// degrees; relativeX 0.25 gives -45.
			transform.rotate(Math.max(-180, Math.min(-180 * relativeX, 0)), 0, 1, 0);
			transform.translate(0, -height / 2, 0);
			transform.translateHomogeneous(0, height / 2, 0);
		}
		layer.setTransform(transform);
	}
}
