/*
 * Tracks a single-finger touch whose getPointerCount() is 2 as a swipe: it begins on that touch's
 * press or once it moves 25 pixels from its start, reports each later move as Changed, and ends
 * when the touch lifts. Every transition goes through emitSwipe, which rewrites startPoint and
 * delta before emitting a SnapshotResult. A release with any other count replaces the pending
 * FailTask with one due 300 ms later, and the count-2 release that ends the swipe cancels it.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

import java.util.Collection;

public class DoubleTapRecognizer extends GestureRecognizer {
	/**
	 * Task scheduled on GestureGlobals.defaultListener after a release; the old one is cancelled
	 * before a new one is scheduled, so only one is outstanding.
	 */
	Runnable failTask;
	GestureState state;
	/**
	 * Start position and offset of the latest emitted swipe; only emitSwipe writes them, since
	 * SnapshotResult carries just the state and time.
	 */
	final PointF startPoint;
	final PointF delta;

    public DoubleTapRecognizer() {
	    this.state = GestureState.Possible;

	    this.startPoint = new PointF();
	    this.delta = new PointF();
    }

    @Override
    protected void onReset() {
	    state = GestureState.Possible;
    }

    @Override
    protected void onEvent(TouchEvent e, Collection<TouchEvent> group) {
	    // Events from a multi-tracker group are ignored entirely, so the state only moves while
	    // exactly one tracker is live.
	    if (group.size() != 1) {
		    return;
	    }
	
	    switch (e.getAction()) {
	    	case Down:{
				if (e.getPointerCount() == 2) {
				    // ゆっくりの２回目のタップの場合
				    if (state == GestureState.Possible)
				    {
				        state = GestureState.Began;
				        emitSwipe(e, GestureState.Began);
				    }
				}
			    break;
	    	}
	    	case Move:{
	    		if (e.getPointerCount() == 2) {
		            switch (state) {
			            case Possible:{
		                    TouchEvent.TouchPoint c = e.getCurrent();
		                    TouchEvent.TouchPoint s = e.getStart();
		
				            float dx = c.getX() - s.getX();
				            float dy = c.getY() - s.getY();
				            // Comparing squared distance against 25 squared avoids a square root:
				            // a move of (15, 20) gives 225 + 400 = 625 and begins the swipe.
				            if ((dx * dx + dy * dy) >= (25 * 25)) {
				                state = GestureState.Began;
				                emitSwipe(e, GestureState.Began);
				            }
				            break;
			            }
		                case Began:{
		                    state = GestureState.Changed;
		                    emitSwipe(e, GestureState.Changed);
		                    break;
		                }
			            case Changed:{
		                    emitSwipe(e, GestureState.Changed);
		                    break;
		                }
		                default:
		                	// ステートをチェックしているので条件には当てはまらないはず
		                    break;
		            }
	    		}
	            break;
	        }
	        case Up:{
	        	if (e.getPointerCount() == 2) {
			        if (group.size() == 1 && group.contains(e)) {
			            if (state == GestureState.Began || state == GestureState.Changed) {
		                    GestureGlobals.defaultListener.cancel(failTask);
			                state = GestureState.Ended;
			                emitSwipe(e, GestureState.Ended);
			            }
			        }
	        	} else {
	        		// Example: a release at time 1000 schedules the FailTask for 1300; a later
	        		// release before then replaces it with a new deadline.
	        		long at = e.getCurrent().getTime() + 300;
	                GestureGlobals.defaultListener.cancel(failTask);
	                failTask = new FailTask(this, at);
	                GestureGlobals.defaultListener.schedule(failTask, at);
	        	}
	        	break;
	        }
	        case Cancel:{
			    if (group.size() == 1 && group.contains(e)) {
			        if (state == GestureState.Began || state == GestureState.Changed) {
			            // Failure is reported through emitTimeout with the cancel time rather than
			            // through emitSwipe, so startPoint and delta keep their last values.
			            state = GestureState.Failed;
			            emitTimeout(e.getCurrent().getTime());
			        }
			    }
			    break;
	        }
	        default:
	        	break;
	    }
    }

	void emitTimeout(long timestamp) {
	    FailedStateResult r = new FailedStateResult(this, timestamp);
	    emitResult(r);
	}

	private void emitSwipe(TouchEvent e, GestureState state) {
	    TouchEvent.TouchPoint c = e.getCurrent();
	    TouchEvent.TouchPoint s = e.getStart();

	    long timestamp = c.getTime();
	
		startPoint.set(s.getX(), s.getY());
		delta.set(c.getX() - s.getX(), c.getY() - s.getY());

		SnapshotResult r = new SnapshotResult(this, state, timestamp);
	    emitResult(r);
	}

}
