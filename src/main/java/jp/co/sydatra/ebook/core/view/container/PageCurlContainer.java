/*
 * Turns pan, fling and tap gestures into page turns for a page-curl reader view. Each settled move
 * jumps the scroll position to the left edge of a spread's display rect and then calls
 * updateBounds. updateBounds rotates each renderer's two curl layers about the Y axis by how far
 * the scroll position is from that spread. handleFling and handleTap call moveNext or
 * movePrevious, which choose slideForward or slideBackward by pageContainer.isRightBound().
 * Settling goes through commitPageChange, and changed pages are reported via
 * callbacks.onPagesChanged. The shared flags gestureHandled and snapping stop later gesture phases
 * from acting on a gesture again.
 */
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
import jp.co.sydatra.ebook.core.gesture.FlingEvent;
import jp.co.sydatra.ebook.core.gesture.GestureState;
import jp.co.sydatra.ebook.core.gesture.PanRecognizer;
import jp.co.sydatra.ebook.core.gesture.DragEvent;
import jp.co.sydatra.ebook.core.gesture.TapRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapEvent;
import jp.co.sydatra.ebook.core.util.DebugLog;
import jp.co.sydatra.ebook.core.view.layer.PageLayer;
import jp.co.sydatra.ebook.core.view.layer.PageRenderer;
import jp.co.sydatra.ebook.core.view.spread.Spread;

public class PageCurlContainer extends SequentialContainer {

	public PageCurlContainer(ContainerCallbacks callbacks) {
		super(callbacks);
	}

	@Override
	public int handleFling(FlingRecognizer flipRecognizer, FlingEvent e) {
		int res = super.handleFling(flipRecognizer, e);
		// The curl logic runs only when the superclass returned 0; a fling that comes after the
		// pan already acted, or during a drag, returns -1.
		if (res == 0) {
			if (gestureHandled || isDragging()) {
				return -1;
			} else {
				switch (e.getState()) {
				case Ended:
					float touchX = e.getOriginPoint().x;
					float touchY = e.getOriginPoint().y;
					
					// direction bit flags derived from the touch delta
					int direction;
					// A horizontal sign wins over a vertical one: a current x of 12 gives 2
					// whatever y is, and only directions 1 and 2 can lead to a page move below.
					if (e.getCurrentPoint().x > 0.0f)
						direction = 2;
					else if (e.getCurrentPoint().x < 0.0f)
						direction = 1;
					else if (e.getCurrentPoint().y > 0.0f)
						direction = 4;
					else if (e.getCurrentPoint().y < 0.0f)
						direction = 8;
					else
						direction = 0;
					
					// Direction 1 goes to the previous spread in a right-bound book and to the
					// next spread otherwise, and direction 2 does the reverse; if
					// callbacks.onTouchMove refuses, res stays 0.
					if (direction == 1) {
						if (pageContainer.isRightBound()) {
							if (callbacks.onTouchMove(6, direction, touchX, touchY)) {
								movePrevious(true);
								res = 6;
							}
						} else {
							if (callbacks.onTouchMove(4, direction, touchX, touchY)) {
								moveNext(true);
								res = 4;
							}
						}
					} else if (direction == 2) {
						if (pageContainer.isRightBound()) {
							if (callbacks.onTouchMove(4, direction, touchX, touchY)) {
								moveNext(true);
								res = 4;
							}
						} else {
							if (callbacks.onTouchMove(6, direction, touchX, touchY)) {
								movePrevious(true);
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
	public int handlePan(PanRecognizer scrollRecognizer, DragEvent e) {
		int res = super.handlePan(scrollRecognizer, e);
		if (res != 0) {
			return res;
		} else {
			PointF delta = e.getCurrentPoint();
			// Vertical movement is tracked only when zoomed past scale 1; at scale 1 deltaY is 0,
			// so flags 4 and 8 are never set.
			boolean vertical = getScale() > 1.0f;
			
			float touchX = e.getOriginPoint().x;
			float touchY = e.getOriginPoint().y;
			// The delta is negated and divided by the scale, so a 40 px drag to the right at scale
			// 2 gives deltaX -20 and sets flag 2.
			float deltaX = -delta.x / getScale();
			float deltaY = vertical ? -delta.y / getScale() : 0.0f;
			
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
			
			switch (e.getState()) {
			case Began:
				// The per-gesture flags are reset, and both trackers start from the same delta so
				// their positions stay in step.
				gestureHandled = false;
				dragStarted = false;
				flipPending = false;
				scrollTracker.startDrag(deltaX, deltaY, e.getTimestamp());
				dragTracker.startDrag(deltaX, deltaY, e.getTimestamp());
				return 11;
			case Changed:
				if (!gestureHandled) {
					if (!vertical) {
						// position is where this drag step would land. Below 0 on the first
						// spread, or past the max width on the last spread, means pulling beyond
						// an end of the book. If onFling(0, ...) agrees, onPause or onUpdate is
						// called by binding, commitPageChange snaps back, and gestureHandled makes
						// later events ignored.
						float position = dragTracker.getPosition().getX() + deltaX;
						if (position < 0.0f && currentPageIndex == 0) {
							if (callbacks.onFling(0, direction, touchX, touchY)) {
								if (pageContainer.isRightBound())
									callbacks.onPause();
								else
									callbacks.onUpdate();
								commitPageChange();
								gestureHandled = true;
								return -1;
							}
						} else if (position > dragTracker.getMaxPosition().getWidth()
								&& currentPageIndex == pageContainer.getSpreadCount() - 1
								&& callbacks.onFling(0, direction, touchX, touchY)) {
							if (pageContainer.isRightBound())
								callbacks.onUpdate();
							else
								callbacks.onPause();
							commitPageChange();
							gestureHandled = true;
							return -1;
						}
					}
					// For an ordinary drag step, both trackers advance only if
					// callbacks.onFling(11, ...) accepts it.
					if (callbacks.onFling(11, direction, touchX, touchY)) {
						scrollTracker.moveDrag(deltaX, deltaY, e.getTimestamp());
						dragTracker.moveDrag(deltaX, deltaY, e.getTimestamp());
						return 11;
					}
				}
				break;
			case Ended:
				if (!gestureHandled) {
					if (callbacks.onFling(11, direction, touchX, touchY)) {
						scrollTracker.endDrag(deltaX, deltaY, e.getTimestamp());
						dragTracker.endDrag(deltaX, deltaY, e.getTimestamp());
						// If not snapping and the horizontal release velocity is under 5, the
						// position is settled at once; a faster release is not settled here.
						if (!snapping) {
							if (Math.abs(dragTracker.getVelocity().getX()) < 5.0f) {
								notifyScrollChanged();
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
	public int handleTap(TapRecognizer fillingRecognizer, TapEvent e) {
		int res = super.handleTap(fillingRecognizer, e);
		// Taps act only when idle, on the Ended state, and with a timestamp not earlier than
		// lastScrollTime, so a tap stamped before the last settle is ignored.
		if (res == 0 && !isDragging() && !isAnimating() && e.getTimestamp() >= lastScrollTime
				&& e.getState() == GestureState.Ended) {
			// The view is split into thirds: on a 900-wide view, x < 300 is the left zone and x >
			// 600 the right zone, and the middle third leaves res unchanged.
			float scroll = getViewSize().getWidth() / 3.0f;
			float x = e.getPoint().x;
			float y = e.getPoint().y;

			if (x < scroll) {
				if (!pageContainer.isRightBound()) {
					// -1 means the callback allowed the move but no spread was left in that
					// direction; if the callback refuses, 6 is still returned.
					if (callbacks.onTouchUp(6, x, y) && !movePrevious(true)) {
						return -1;
					}
					return 6;
				} else {
					if (callbacks.onTouchUp(4, x, y) && !moveNext(true)) {
						return -1;
					}
					res = 4;
				}
			} else if (x > scroll * 2.0f) {
				if (pageContainer.isRightBound()) {
					if (callbacks.onTouchUp(6, x, y) && !movePrevious(true)) {
						return -1;
					}
					return 6;
				} else {
					if (callbacks.onTouchUp(4, x, y) && !moveNext(true)) {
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
		// An out-of-range page index or a missing pageContainer leaves the view untouched.
		if (pageContainer == null || pageIndex < 0 || pageIndex >= pageContainer.getBookPageCount())
			return false;

		// Stopping the drag tracker and setting gestureHandled keeps an ongoing pan from moving
		// the view after the jump.
		dragTracker.stop();
		gestureHandled = true;

		int destSpreadIndex = pageContainer.findSpreadIndex(pageIndex);
		Spread destSpread = pageContainer.getSpread(destSpreadIndex);

		// With animations disabled the jump is immediate. The current renderer is taken out of
		// pages before bindPageView gets it as existing, then all page views are cleared and only
		// the new renderer is added.
		Transaction.begin().setEnabled(false);
		PageRenderer existing = getCurrentRenderer();
		if (existing != null)
			pages.remove(existing);
		PageRenderer renderer = pageContainer.bindPageView(destSpreadIndex, existing, this);
		clearPageViews();
		getScrollLayer().addSublayer(renderer);
		pages.add(renderer);
		scrollTracker.jumpTo(pageContainer.getSpread(destSpreadIndex).getDisplayRect().left, 0.0f);
		if (isDragging() && isAnimating())
			endDrag();
		updateBounds();
		setCurrentPage(destSpreadIndex);
		Transaction.commit();

		callbacks.onPagesChanged(destSpread.getPageIndices(), getDisplayPageIndex());

		return true;
	}

	@Override
	public boolean moveNext(boolean animation) {
		if (pageContainer == null)
			return false;

		// In a right-bound book, next means sliding backward in scroll position; if no spread is
		// left, onPause is called and false returned.
		if (pageContainer.isRightBound()) {
			if (slideBackward(animation))
				return true;
		} else {
			if (slideForward(animation))
				return true;
		}
		callbacks.onPause();
		return false;
	}

	@Override
	public boolean movePrevious(boolean animation) {
		if (pageContainer == null)
			return false;

		// Mirrors moveNext, with onUpdate as the callback when no move is possible.
		if (pageContainer.isRightBound()) {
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
		if (pageContainer == null)
			return false;

		// Scans up from index 1 for the first spread whose left edge lies right of the position.
		// With lefts 0, 800 and 1600 and position 800, spread 1 fails the strict test and spread 2
		// is chosen.
		float position = scrollTracker.getPosition().getX();
		for (int i = 1; i < pageContainer.getSpreadCount(); i++) {
			Spread spread = pageContainer.getSpread(i);
			if (spread.getDisplayRect().left > position) {
				float destPosition = spread.getDisplayRect().left;

				// The jump and updateBounds share one transaction, enabled only when animation is
				// requested.
				Transaction.begin().setEnabled(animation);
				scrollTracker.jumpTo(destPosition, 0.0f);
				updateBounds();
				Transaction.commit();

				gestureHandled = true;

				setCurrentPage(i);
				callbacks.onPagesChanged(spread.getPageIndices(), getDisplayPageIndex());
				return true;
			}
		}
		return false;
	}

	public boolean slideBackward(boolean animation) {
		if (pageContainer == null)
			return false;

		float position = scrollTracker.getPosition().getX();
		// Scans down from the second-to-last spread for the first left edge below the position.
		// With lefts 0, 800 and 1600 and position 1600, i starts at 1 and picks spread 1; the last
		// spread is never a target here.
		for (int i = pageContainer.getSpreadCount() - 2; i >= 0; i--) {
			Spread spread = pageContainer.getSpread(i);
			if (spread.getDisplayRect().left < position) {
				float destPosition = spread.getDisplayRect().left;

				Transaction.begin().setEnabled(animation);
				scrollTracker.jumpTo(destPosition, 0.0f);
				updateBounds();
				Transaction.commit();

				gestureHandled = true;

				setCurrentPage(i);
				callbacks.onPagesChanged(spread.getPageIndices(), getDisplayPageIndex());
				return true;
			}
		}
		return false;
	}

	@Override
	public void resetScrollPosition() {
		scrollTracker.jumpTo(getSpreadPosition(0), 0.0f);
	}

	@Override
	public void applyDragOffset() {
		// While dragging and not snapping, the scroll layer follows the drag tracker offset by
		// pendingOffset, whose element 0 is x and element 1 is y.
		if (!snapping) {
			if (isDragging()) {
				Vector2 point = dragTracker.getPosition();

				float x = point.getX() + pendingOffset[0];
				float y = point.getY() + pendingOffset[1];

				scrollLayer.scrollTo(x, y);
			}
		}
	}

	@Override
	public void notifyScrollChanged() {
		if (!snapping) {
			if (isDragging()) {
				commitPageChange();
				// lastScrollTime is the threshold handleTap compares tap timestamps against.
				lastScrollTime = SystemClock.uptimeMillis();
			}
		}
	}

	@Override
	public int getCurrentPageIndex() {
		if (pageContainer == null)
			return 0;

		// The probe point is half a view width right of the scroll position. The first spread
		// containing it wins; otherwise the nearest by gap wins, and 0 is returned when there are
		// no spreads. With width 800 and scroll 1000, the probe 1400 falls in a spread spanning
		// 800 to 1600.
		float width = getViewSize().getWidth();
		float scrollLeft = scrollTracker.getPosition().getX();
		float scrollRight = scrollLeft + width / 2.0f;

		int index = 0;
		float minDelta = Float.MAX_VALUE;
		for (Spread spread : pageContainer.getSpreads()) {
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
	public void updateBounds() {
		Size2 size = getViewSize();
		float width = size.getWidth();
		float height = size.getHeight();
		
		Vector2 point = scrollTracker.getPosition();
		// bounds reach one view width either side of the scroll position, so the neighbouring
		// spreads are refreshed too.
		bounds.set(point.getX() - width, point.getY(), point.getX() + width, height + point.getY());
		super.refreshPages(bounds);

		for (PageRenderer pageRenderer : pages) {
			// relativeX is the offset from this spread in view widths: width 800, position 1600
			// and left 800 give 1, and an aligned spread gives 0.
			float relativeX = (point.getX() - pageRenderer.getSpread().getDisplayRect().left)
					/ width;
			applyCurlTransform(pageRenderer.getCurlLayers()[0], relativeX, true);
			applyCurlTransform(pageRenderer.getCurlLayers()[1], relativeX, false);
			MutableVector3 offset = new MutableVector3(pageRenderer.getPosition());
			// Spreads within half a width of the position get z 1, and all others get z 0.
			offset.setZ(-0.5f < relativeX && relativeX < 0.5f ? 1.0f : 0.0f);
			pageRenderer.setPosition(offset);
		}
		
		callbacks.onLoaded();
	}

	@Override
	public void snapToPosition() {
		if (!isDragging()) {
			// Outside a drag, the layout is redone at once with animations disabled.
			Transaction.begin().setEnabled(false);
			updateBounds();
			Transaction.commit();
		}
	}

	@Override
	public void onIdle() {
		// Like notifyScrollChanged, but without the drag and snapping checks.
		commitPageChange();
		lastScrollTime = SystemClock.uptimeMillis();
	}

	private void commitPageChange() {
		int index = getCurrentPageIndex();
		// Running animations are dropped first, so the snapped offset is not overridden. The pages
		// are reported only when the centred spread differs.
		if (index >= 0) {
			snapping = false;
			scrollLayer.removeAllAnimations();

			// Even when the index is unchanged, the position snaps to the spread's left edge and
			// the bounds are recomputed before the early return.
			scrollTracker.jumpTo(pageContainer.getSpread(index).getDisplayRect().left, 0.0f);
			updateBounds();
			if (currentPageIndex == index)
				return;

			Spread spread = pageContainer.getSpread(index);
			setCurrentPage(index);
			callbacks.onPagesChanged(spread.getPageIndices(), getDisplayPageIndex());
		}
	}

	private void applyCurlTransform(PageLayer layer, float relativeX, boolean isLeft) {
		Rect2 bounds = layer.getBounds();
		float width = bounds.getSize().getWidth();
		float height = bounds.getSize().getHeight();
		// perspective projection depending on the page width
		Matrix4 transform = new Matrix4(new float[] { 1, 0, 0, 0, 0, 1, 0,
				0, 0, 0, 1, -1 / (width * 4), 0, 0, 0, 1 });
		if (isLeft) {
			// The left layer's angle is -180*relativeX clamped to 0..180: relativeX -0.5 gives 90,
			// and any positive relativeX gives 0.
			transform.rotate(Math.max(0, Math.min(-180 * relativeX, 180)), 0, 1, 0);
			transform.translate(-width, -height / 2, 0);
			transform.translateHomogeneous(width, height / 2, 0);
		} else {
			// The right layer clamps the same angle to -180..0: relativeX 0.5 gives -90, and any
			// negative relativeX gives 0, so for a given sign only one half turns.
			transform.rotate(Math.max(-180, Math.min(-180 * relativeX, 0)), 0, 1, 0);
			transform.translate(0, -height / 2, 0);
			transform.translateHomogeneous(0, height / 2, 0);
		}
		layer.setTransform(transform);
	}
}
