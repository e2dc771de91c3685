/*
 * Recognizes a press-and-hold followed by a drag: each Down schedules a DeferredCallTask holdDelay
 * (500 ms) ahead, and startHold, when run for that pointer, moves the state to Began and emits a
 * BeganTouchRecord. Until the hold is reached, moving beyond slop from the start fails the
 * gesture; after it, moves accumulate into translation and are emitted as Changed, and the release
 * as Ended. Pending tasks live per pointer id in pointers and are cancelled on Up, Cancel and
 * onReset so that none is left scheduled for a finished touch.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DragRecognizer extends GestureRecognizer {
	private GestureState state;
	private float slop;
	/**
	 * Maps pointer id to PendingPress; an entry still in the map with a null pendingTask has
	 * passed startHold.
	 */
	private final HashMap pointers;
	/**
	 * Running sum of frame-to-frame moves since the last onReset, not a distance measured from the
	 * start point.
	 */
	private final PointF translation;
	private long holdDelay;

    public DragRecognizer() {
	    this.state = GestureState.Possible;
	    this.slop = 25;
	    this.holdDelay = 500;
	    this.pointers = new HashMap();
	    this.translation = new PointF();
    }

    @Override
    protected boolean shouldWaitFor(GestureRecognizer r) {
	    // Waits for every other recognizer except a pinch, which may run alongside.
	    return (r instanceof PinchRecognizer) ? false : true;
    }

    @Override
    protected void onReset() {
	    state = GestureState.Possible;
	    Iterator it = pointers.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pair = (Map.Entry)it.next();
	        PendingPress t = (PendingPress)pair.getValue();
	        GestureGlobals.defaultListener.cancel(t.pendingTask);
	    }
	    pointers.clear();
	    translation.set(0, 0);
    }

	@Override
	protected void onEvent(TouchEvent e, Collection<TouchEvent> group) {
	    // A second live tracker fails the drag, and a FailedTouchRecord is emitted again for every
	    // event while the group stays larger than one.
	    if (group.size() > 1) {
	    	// 複数に分岐したのでノーカウント
	    	state = GestureState.Failed;
	    	emitStart(e);
	    } else {
		    switch (e.getAction()) {
			    case Down:{
			        int tid = e.getId();
			        PendingPress t = (PendingPress)pointers.get(tid);
			        // A repeated Down for the same id reuses the entry but restarts its hold timer
			        // from this press.
			        if (t != null) {
			            GestureGlobals.defaultListener.cancel(t.pendingTask);
			            t.pendingTask = null;
			        } else {
			            t = new PendingPress();
			        }
			
			        TouchEvent.TouchPoint p = e.getCurrent();
			        t.point.set(p.getX(), p.getY());
			
			        // Example: a press at time 2000 with the default holdDelay schedules the hold
			        // for 2500.
			        long at = p.getTime() + holdDelay;
			        t.pendingTask = new DeferredCallTask(this, tid, at);
			        GestureGlobals.defaultListener.schedule(t.pendingTask, at);
			
			        pointers.put(tid, t);
			        break;
			    }
			    case Move:{
			        int tid = e.getId();
			        PendingPress t = (PendingPress)pointers.get(tid);
			        if (t != null) {
			            if (t.pendingTask == null) {
			                if (state == GestureState.Began || state == GestureState.Changed) {
			                    state = GestureState.Changed;
			                    TouchEvent.TouchPoint c = e.getCurrent();
			                    TouchEvent.TouchPoint l = e.getPrevious();
			                    translation.x += c.getX() - l.getX();
			                    translation.y += c.getY() - l.getY();
			                    emitMove(e, GestureState.Changed);
			                }
			            } else {
			                // Before the hold fires, the finger may wander up to slop (25) pixels
			                // from its start; isWithin treats exactly 25 as still inside.
			                if (!isWithin(e, slop)) {
			                    state = GestureState.Failed;
			                    emitStart(e);
			                }
			            }
			        }
			        break;
			    }
			    case Up:{
			        int tid = e.getId();
			        PendingPress t = (PendingPress)pointers.remove(tid);
			        if (t != null) {
			            if (t.pendingTask == null) {
			                if (state == GestureState.Began || state == GestureState.Changed) {
			                    state = GestureState.Ended;
			                    TouchEvent.TouchPoint c = e.getCurrent();
			                    TouchEvent.TouchPoint l = e.getPrevious();
			                    translation.x += c.getX() - l.getX();
			                    translation.y += c.getY() - l.getY();
			                    emitMove(e, GestureState.Ended);
			                }
			            } else {
			                // Lifting before the hold ends the press without emitting any result.
			                GestureGlobals.defaultListener.cancel(t.pendingTask);
			                t.pendingTask = null;
			            }
			        }
			        break;
			    }
			    case Cancel:{
			        int tid = e.getId();
			        PendingPress t = (PendingPress)pointers.remove(tid);
			        if (t != null) {
			            if (t.pendingTask == null) {
			                if (state == GestureState.Began || state == GestureState.Changed) {
			                    state = GestureState.Failed;
			                    emitStart(e);
			                }
			            } else {
			                GestureGlobals.defaultListener.cancel(t.pendingTask);
			                t.pendingTask = null;
			            }
			        }
			        break;
			    }
			    default:
			        break;
		    }
		}
	}

    public void setSlop(float slop) {
	    this.slop = slop;
    }

    void startHold(int tid, long at) {
        PendingPress t = (PendingPress)pointers.get(tid);
        if (t != null) {
            if (t.pendingTask != null) {
                GestureGlobals.defaultListener.cancel(t.pendingTask);
                t.pendingTask = null;
            }
	        // New PointF copies are made so later changes to the entry or to translation do not
	        // alter the emitted record.
	        PointF origin = new PointF(t.point.x, t.point.y);
	        
	        PointF trans = new PointF(translation.x, translation.y);
            // Only a hold reached while the state is still Possible starts the gesture; other
            // holds just clear their timers.
            if (state == GestureState.Possible) {
                state = GestureState.Began;
                emitResult(new BeganTouchRecord(this, at, origin, trans));
            }
        }
    }
	
	private static boolean isWithin(TouchEvent e, float slop) {
	    TouchEvent.TouchPoint c = e.getCurrent();
	    TouchEvent.TouchPoint s = e.getStart();
	
	    float dx = c.getX() - s.getX();
	    float dy = c.getY() - s.getY();
	    return (dx * dx + dy * dy) <= (slop * slop);
	}

	private void emitStart(TouchEvent e) {
	    TouchEvent.TouchPoint c = e.getCurrent();
	    TouchEvent.TouchPoint s = e.getStart();

	    long timestamp = c.getTime();
	
	    PointF point = new PointF(
	            s.getX(),
	            s.getY());
	    FailedTouchRecord r = new FailedTouchRecord(this, timestamp, point);
	    emitResult(r);
	}

	private void emitMove(TouchEvent e, GestureState state) {
	    TouchEvent.TouchPoint c = e.getCurrent();
	    TouchEvent.TouchPoint s = e.getStart();

	    long timestamp = c.getTime();

	    PointF point = new PointF(
	            s.getX(),
	            s.getY());
	
	    PointF trans = new PointF(
	            translation.x,
	            translation.y);
	    TouchRecordData r = new TouchRecordData(this, state, timestamp, point, trans);
	    emitResult(r);
	}

}
