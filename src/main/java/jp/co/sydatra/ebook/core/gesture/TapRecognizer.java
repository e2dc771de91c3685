/*
 * Recognizes a tap or a run of taps: a press records its first event per pointer id in pending. A
 * release either waits for more taps by scheduling a DispatchTask 300 ms ahead or, once enough
 * taps are counted, checks distance and emits EndedResult or a failure. The check compares
 * getPointerCount on the release with the count stored at the first press, so requiredTaps, set
 * through setTapCount, decides how many releases are needed. A multi-tracker group fails the tap
 * through cancelTap.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TapRecognizer extends GestureRecognizer {
	private GestureState state;
	private int requiredTaps;
	private float slop;
	private float maxDistance;
	/**
	 * Maps pointer id to a PendingEvent holding the first Down event and its count; a later Down
	 * for the same id keeps the original.
	 */
	private final HashMap pending;

    public TapRecognizer() {
	    this.state = GestureState.Possible;
	    this.requiredTaps = 1;
	    this.slop = 25;
	    this.maxDistance = 40;
	
	    this.pending = new HashMap();
    }

    @Override
    protected boolean shouldWaitFor(GestureRecognizer r) {
        if (r instanceof TapRecognizer) {
            TapRecognizer t = (TapRecognizer)r;
            // Waits for another tap recognizer that needs no more taps than this one, e.g. a
            // two-tap recognizer waits for a one-tap one.
            return requiredTaps >= t.requiredTaps ? true : false;
        }
        return super.shouldWaitFor(r);
    }

    @Override
    public boolean canRecognizeWith(GestureRecognizer r) {
    	// Only drag may be recognized together with a tap.
    	if (r instanceof DragRecognizer) {
    		// Dragはtapと同時に受け付ける
    		return true;
    	} else {
    		return false;
    	}
    }

    @Override
    protected void onReset() {
	    state = GestureState.Possible;
	
	    Iterator it = pending.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pair = (Map.Entry)it.next();
	        PendingEvent t = (PendingEvent)pair.getValue();
	
	        GestureGlobals.defaultListener.cancel(t.action);
	    }
	    pending.clear();
    }

    public void setSlop(float slop) {
	    this.slop = slop;
    }

    public void setTapCount(int tapCount) {
	    this.requiredTaps = tapCount;
    }

    @Override
    protected void onEvent(TouchEvent e, Collection<TouchEvent> group) {
	    if (group.size() > 1) {
	        int pid = e.getId();
	        // The failure is stamped 300 ms after this event's time.
	        cancelTap(pid, e.getCurrent().getTime() + 300);
	    } else {
	        switch (e.getAction()) {
		        case Down: {
		            if (state == GestureState.Possible) {
		                int pid = e.getId();
		
		                PendingEvent t = (PendingEvent)pending.get(pid);
		                if (t == null) {
		                    t = new PendingEvent();
		                    t.index = e.getPointerCount();
		                    t.event = e;
		                    pending.put(pid, t);
		                }
		            }
		            break;
		        }
		        case Up: {
		            int pid = e.getId();
		            PendingEvent t = (PendingEvent)pending.get(pid);
		            if (t != null && state == GestureState.Possible) {
		                // Example: with requiredTaps 2 and a first press counted 1, the first
		                // release gives 1 + 1 = 2 < 3 and waits; the second, counted 2, gives 3
		                // and is checked.
		                if (e.getPointerCount() + 1 >= t.index + requiredTaps) {
		                    pending.remove(pid);
		
		                    TouchEvent.TouchPoint c = e.getCurrent();
		                    TouchEvent.TouchPoint s = e.getStart();
		                    TouchEvent.TouchPoint s0 = t.event.getStart();
		
		                    float sx = s.getX();
		                    float sy = s.getY();
		                    float cx = c.getX();
		                    float cy = c.getY();
		
		                    float dx0 = cx - sx;
		                    float dy0 = cy - sy;
		                    float dx1 = cx - s0.getX();
		                    float dy1 = cy - s0.getY();
		
		                    // Fails if this touch moved more than slop (25) from its own start, or
		                    // ended more than maxDistance (40) from the first press's start; both
		                    // compare squared distances.
		                    if (dx0 * dx0 + dy0 * dy0 > slop * slop ||
		                            dx1 * dx1 + dy1 * dy1 > maxDistance * maxDistance) {
		                        state = GestureState.Failed;
		                        GestureGlobals.defaultListener.cancel(t.action);
		                        long timestamp = c.getTime();
		                        emitFail(timestamp);
		                    } else {
		                        state = GestureState.Ended;
		                        GestureGlobals.defaultListener.cancel(t.action);
		
		                        long timestamp = c.getTime();
		                        // The reported tap point is where the final touch started.
		                        PointF point = new PointF(sx, sy);
		                        emitResult(new EndedResult(this, timestamp, point));
		                    }
		                } else {
		                    // Each short release moves the deadline to 300 ms after it, replacing
		                    // the earlier task.
		                    long at = e.getCurrent().getTime() + 300;
		                    GestureGlobals.defaultListener.cancel(t.action);
		                    t.action = new DispatchTask(this, pid, at);
		                    GestureGlobals.defaultListener.schedule(t.action, at);
		                }
		            }
		            break;
		        }
		        default:
		            break;
		    }
	    }
    }

	void cancelTap(int pid, long at) {
	    PendingEvent t = (PendingEvent)pending.remove(pid);
	    if (t != null) {
	        GestureGlobals.defaultListener.cancel(t.action);
	    }
	    // Fails and emits even when the pointer had no pending entry.
	    state = GestureState.Failed;
	    emitFail(at);
	}

	private void emitFail(long timestamp) {
	    FailedRecord r = new FailedRecord(this, timestamp);
	    emitResult(r);
	}

    public void setMaxDistance(float distance) {
	    this.maxDistance = distance;
    }

}
