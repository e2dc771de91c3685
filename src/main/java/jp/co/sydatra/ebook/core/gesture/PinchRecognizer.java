/*
 * Recognizes a two-finger pinch from the whole tracker group: it begins when a press makes the
 * group exactly two, reports Changed on moves while two remain, and ends when a press or release
 * leaves a different count. emitPinch sets the state and records, for the first two events in
 * group iteration order, their current positions in startPoints and their offsets from their
 * starts in lastPoints. It then emits a MultiTouchRecordImpl, and anything unexpected goes to
 * fail.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

import java.util.Collection;
import java.util.Iterator;

public class PinchRecognizer extends GestureRecognizer {
	private GestureState state;
	final PointF[] startPoints;
	private final PointF[] lastPoints;

    public PinchRecognizer() {
	    this.state = GestureState.Possible;
	    this.startPoints = new PointF[] { new PointF(), new PointF() };
	    this.lastPoints = new PointF[] { new PointF(), new PointF() };
    }

    @Override
    protected boolean shouldWaitFor(GestureRecognizer r) {
    	// Runs alongside drag and pan and waits for all others.
    	if ((r instanceof DragRecognizer) || (r instanceof PanRecognizer)) {
    		return false;
    	}
    	return true;
    }

    @Override
    protected void onReset() {
	    state = GestureState.Possible;
    }

    @Override
    protected void onEvent(TouchEvent e, Collection<TouchEvent> group) {
        switch (e.getAction()) {
	        case Down:{
		        switch (state) {
			        case Changed:{
			            if (group.size() != 2) {
			                emitPinch(group, GestureState.Ended);
			            }
			            break;
			        }
			        case Possible:{
			            if (group.size() == 2) {
			                emitPinch(group, GestureState.Began);
			            }
			            break;
			        }
			        default:
			            // 別の行動をしているので無視
			            break;
		        }
		        break;
	        }
	        case Move:{
		        if (state == GestureState.Began || state == GestureState.Changed) {
		            if (group.size() == 2) {
		                state = GestureState.Changed;
		                emitPinch(group, GestureState.Changed);
		            }
		        }
		        break;
	        }
	        case Up:{
		        if (state == GestureState.Changed) {
		            if (group.size() != 2) {
		                emitPinch(group, GestureState.Ended);
		            } else {
		            	// A release that still leaves two trackers in the group fails the pinch
		            	// instead of ending it.
		            	fail(e.getCurrent().getTime());
		            }
		        } else {
	            	// Releasing before the first Changed move, for example right after Began,
	            	// fails.
	            	fail(e.getCurrent().getTime());
		        }
		        break;
	        }
	        default:
	        	// Cancel and any other action always fail.
	        	fail(e.getCurrent().getTime());
		        break;
	    }
	}

	private void fail(long timestamp) {
	    state = GestureState.Failed;
	    FailedResult r = new FailedResult(this, timestamp);
	    emitResult(r);
	}

	private void emitPinch(Collection<TouchEvent> group, GestureState state) {
	    this.state = state;
	
	    int N = 0;
	
	    Iterator<TouchEvent> it = group.iterator();
	    // With a group of one, only index 0 is rewritten and index 1 keeps its previous values.
	    while (it.hasNext() && N < 2) {
	        TouchEvent e = it.next();

	        TouchEvent.TouchPoint t0 = e.getCurrent();
	        TouchEvent.TouchPoint t1 = e.getStart();
	
	        startPoints[N].set(t0.getX(), t0.getY());
	        lastPoints[N].set(t0.getX() - t1.getX(), t0.getY() - t1.getY());
	
	        N++;
	    }
	
	    it = group.iterator();
        // Requires a non-empty group; the timestamp comes from the first event in iteration order.
        long timestamp = it.next().getCurrent().getTime();
	
	    MultiTouchRecordImpl r = new MultiTouchRecordImpl(this, state, timestamp);
	    emitResult(r);
	}
}
