/*
 * Turns Android MotionEvents into per-pointer TouchEventImpl trackers and hands each changed
 * tracker to the DispatcherListener together with an unmodifiable view of all live trackers.
 * onTouchEvent updates trackers by pointer id and marks them moved, and flushTrackers or
 * dispatchTracker then delivers them and clears the flag. Releases that stay within 25 pixels of
 * their start are kept in recentPoints, with a ProcessTask posted on GestureGlobals.handler for
 * 300 ms after the release. A new press near one of them gets a count one higher than the stored
 * id, so repeated presses in one spot get rising counts.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.view.MotionEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GestureDispatcher2 {
	/**
	 * Live trackers keyed by pointer id; ACTION_DOWN, ACTION_UP and ACTION_CANCEL each leave it
	 * empty.
	 */
	private final HashMap trackers;
	/**
	 * Recent short releases as DelayedAction entries, matched by position only and never by
	 * pointer id.
	 */
	private final HashSet recentPoints;
	private DispatcherListener listener;

    public GestureDispatcher2() {
	    this(null);
    }

    public GestureDispatcher2(DispatcherListener l) {
	    this.trackers = new HashMap();
	    this.recentPoints = new HashSet();
	    listener = l;
    }
	
	private DelayedAction findNearby(float x, float y) {
	    Iterator it = recentPoints.iterator();
	    while (it.hasNext()) {
	        DelayedAction e = (DelayedAction)it.next();
	
	        float dx = x - e.x;
	        float dy = y - e.y;
	
	        // 625 is 25 squared, so a press within 25 pixels of a stored release matches; the
	        // match is removed so it feeds at most one press. Returning right after the remove
	        // keeps the iterator from advancing over a modified set.
	        if (dx * dx + dy * dy <= 625) {
	            recentPoints.remove(e);
	            return e;
	        }
	    }
	    return null;
	}

	private void flushTrackers() {
	    if (listener != null) {
	        Iterator it = trackers.entrySet().iterator();
	        while (it.hasNext()) {
	            Map.Entry pair = (Map.Entry)it.next();
	            TouchEventImpl e = (TouchEventImpl)pair.getValue();
	
	            // Only trackers flagged as moved are sent, and each flag is cleared after sending,
	            // so the next flush skips them unless they change again.
	            if (e.isMoved()) {
	                Collection c = Collections.unmodifiableCollection(trackers.values());
	                listener.onJobResult(e, c);
	                e.setMoved(false);
	            }
	        }
	    } else {
	        // With no listener the flags are still cleared, so events from before setListener are
	        // not replayed later.
	        Iterator it = trackers.entrySet().iterator();
	        while (it.hasNext()) {
	            Map.Entry pair = (Map.Entry)it.next();
	            TouchEventImpl e = (TouchEventImpl)pair.getValue();
	
	            e.setMoved(false);
	        }
	    }
	}

	void removeRecent(DelayedAction e) {
	    if (e != null) {
	        // Removing the posted callback first keeps the ProcessTask from running for an entry
	        // that is being dropped.
	        if (e.action != null) {
	            GestureGlobals.handler.removeCallbacks(e.action);
	            e.action = null;
	        }
	        recentPoints.remove(e);
	    }
	}
	
	private void dispatchTracker(TouchEventImpl e) {
	    if (listener != null) {
	        Collection c = Collections.unmodifiableCollection(trackers.values());
	        listener.onJobResult(e, c);
	        e.setMoved(false);
	    }
	}

	private void addRecent(TouchEvent e) {
	    float x = e.getCurrent().getX();
	    float y = e.getCurrent().getY();
	    float dx = x - e.getStart().getX();
	    float dy = y - e.getStart().getY();
	
	    // Only releases within 25 pixels of where they started are stored; a drag of (20, 20)
	    // gives 800 > 625 and is skipped.
	    if (dx * dx + dy * dy <= 625) {
	        DelayedAction d = new DelayedAction();
	        // Storing the release's count lets the next nearby Down use count + 1, so a second
	        // press becomes 2 and a third 3.
	        d.id = e.getPointerCount();
	        d.x = x;
	        d.y = y;
	        d.action = new ProcessTask(this, d);
	        GestureGlobals.handler.postAtTime(d.action, e.getCurrent().getTime() + 300);
	        recentPoints.add(d);
	    }
	}

	private static boolean updateTracker(TouchEventImpl t, MotionEvent event, int index) {
	    boolean ret = false;
	    float x = event.getX(index);
	    float y = event.getY(index);
	    float p = event.getPressure(index);
	    // The event time is stored only when position or pressure changes, so an unchanged pointer
	    // keeps its older time.
	    long time = event.getEventTime();
	
	    TouchEvent.TouchPoint c = t.getCurrent();
	    // Returns true only on an actual change, which decides whether a tracker is re-sent on a
	    // move.
	    if (c.getX() != x  ||  c.getY() != y  ||  c.getPressure() != p) {
	        t.setX(x);
	        t.setY(y);
	        t.setPressure(p);
	        t.setTime(time);
	        ret = true;
	    }
	    return ret;
	}

	public void onTouchEvent(MotionEvent event) {
	    int action = event.getAction();
	    int actionCode = action & MotionEvent.ACTION_MASK;
	
	    switch (actionCode) {
	        case MotionEvent.ACTION_DOWN: {
	            // キャンセルの送信
	            for (Map.Entry pair : (Set<Map.Entry>)trackers.entrySet()) {
	                TouchEventImpl e = (TouchEventImpl)pair.getValue();
	                TouchEvent.TouchAction a = e.getAction();
	                if (a != TouchEvent.TouchAction.Up && a != TouchEvent.TouchAction.Cancel) {
	                    e.setAction(TouchEvent.TouchAction.Cancel);
	                    e.setMoved(true);
	                }
	            }
	            flushTrackers();
	            trackers.clear();

	            // The pointer index is decoded from the action bits, and the press position is
	            // matched against recent releases before the tracker is created.
	            int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            DelayedAction d = findNearby(event.getX(index), event.getY(index));
	            int pid = event.getPointerId(index);
	            TouchEventImpl t = new TouchEventImpl(
	                    pid,
	                    TouchEvent.TouchAction.Down,
	                    d != null ? d.id + 1 : 1,
	                    event.getX(index),
	                    event.getY(index),
	                    event.getPressure(index),
	                    event.getEventTime());
	            trackers.put(pid, t);
	            dispatchTracker(t);
	            break;
	        }
	        case MotionEvent.ACTION_POINTER_DOWN: {
	            int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            DelayedAction d = findNearby(event.getX(index), event.getY(index));
	            int pid = event.getPointerId(index);
	            TouchEventImpl t = new TouchEventImpl(
	                    pid,
	                    TouchEvent.TouchAction.Down,
	                    d != null ? d.id + 1 : 1,
	                    event.getX(index),
	                    event.getY(index),
	                    event.getPressure(index),
	                    event.getEventTime());
	            trackers.put(pid, t);
	            dispatchTracker(t);
	            break;
	        }
	        case MotionEvent.ACTION_MOVE: {
	            for (int i = 0; i < event.getPointerCount(); i++) {
	                int pid = event.getPointerId(i);
	                TouchEventImpl t = (TouchEventImpl)trackers.get(pid);
	                if (t != null) {
	                    TouchEvent.TouchAction a = t.getAction();
	                    if (a != TouchEvent.TouchAction.Up && a != TouchEvent.TouchAction.Cancel) {
	                        if (updateTracker(t, event, i)) {
	                            t.setAction(TouchEvent.TouchAction.Move);
	                            t.setMoved(true);
	                        }
	                    }
	                }
	            }
	            flushTrackers();
	            break;
	        }
	        case MotionEvent.ACTION_CANCEL: {
	            // キャンセルの送信
	            for (Map.Entry pair : (Set<Map.Entry>)trackers.entrySet()) {
	                TouchEventImpl e = (TouchEventImpl)pair.getValue();
	                TouchEvent.TouchAction a = e.getAction();
	                if (a != TouchEvent.TouchAction.Up && a != TouchEvent.TouchAction.Cancel) {
	                    e.setAction(TouchEvent.TouchAction.Cancel);
	                    e.setMoved(true);
	                }
	            }
	            flushTrackers();
	            trackers.clear();
	            // A cancel also forgets recent releases, so the next press starts counting from 1.
	            recentPoints.clear();
	            break;
	        }
	        case MotionEvent.ACTION_UP: {
	            // Final positions are applied first without changing the action, so the Up
	            // delivered next carries the release coordinates.
	            for (int i = 0; i < event.getPointerCount(); i++)
	            {
	                int pid = event.getPointerId(i);
	                TouchEventImpl t = (TouchEventImpl)trackers.get(pid);
	                if (t != null) {
	                    TouchEvent.TouchAction a = t.getAction();
	                    if (a != TouchEvent.TouchAction.Up && a != TouchEvent.TouchAction.Cancel) {
	                        if (updateTracker(t, event, i)) {
	                            t.setMoved(true);
	                        }
	                    }
	                }
	            }

	            for (Map.Entry pair : (Set<Map.Entry>)trackers.entrySet()) {
	                TouchEventImpl e = (TouchEventImpl)pair.getValue();
	                TouchEvent.TouchAction a = e.getAction();
	                if (a != TouchEvent.TouchAction.Up && a != TouchEvent.TouchAction.Cancel) {
	                    e.setAction(TouchEvent.TouchAction.Up);
	                    e.setMoved(true);
	                }
	            }
	            flushTrackers();

	            // Each released tracker is offered to addRecent after delivery, and then the map
	            // is emptied.
	            for (Map.Entry pair : (Set<Map.Entry>)trackers.entrySet()) {
	                TouchEvent e = (TouchEvent)pair.getValue();
	                addRecent(e);
	            }
	
	            trackers.clear();
	            break;
	        }
	        case MotionEvent.ACTION_POINTER_UP: {
	            // ACTION_UP と同じ処理だが、
	            // 残ったtrackerに対応するTouchEvent.Actionを送る必要はなし
	
	            int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	
	            int pid = event.getPointerId(index);
	            // The tracker is removed before dispatch, so the group handed to the listener
	            // holds only the remaining pointers, not the one being lifted.
	            TouchEventImpl t = (TouchEventImpl)trackers.remove(pid);
	            if (t != null) {
	                TouchEvent.TouchAction a = t.getAction();
	                if (a != TouchEvent.TouchAction.Up && a != TouchEvent.TouchAction.Cancel) {
	                    updateTracker(t, event, index);
	                    t.setAction(TouchEvent.TouchAction.Up);
	                    t.setMoved(true);
	                    dispatchTracker(t);
	                }
	                // addRecent runs even for a tracker that was already Up or Cancel.
	                addRecent(t);
	            }
	            break;
	        }
	        default:
	            break;
	    }
	}

	public void setListener(DispatcherListener l) {
	    listener = l;
	}
}
