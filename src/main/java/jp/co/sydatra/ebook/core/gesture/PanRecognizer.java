/*
 * Recognizes a one-finger pan, optionally locked to one axis by PanMode. A move from Possible is
 * passed to classify, which keeps waiting inside slop, then begins or fails depending on
 * direction; later moves are Changed and the release is Ended. Each report goes through emitPan,
 * which sets lastPoint to the start position, fills the shared delta with the mode-projected
 * offset from the start, computes velocity from the previous event, and emits a StateSnapshot.
 * With setEnabled(true), a press begins the pan at once and skips slop.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

import java.util.Collection;

public class PanRecognizer extends GestureRecognizer {
	private GestureState state;
	private PanMode mode;
	/**
	 * False by default, so a pan normally needs the finger to pass slop first.
	 */
	private boolean enabled;
	private float slop;
	/**
	 * Holds the touch's start position for the latest report.
	 */
	final PointF lastPoint;
	private final PointF delta;
	/**
	 * Pixels per second between the last two events of the latest report.
	 */
	final PointF velocity;

    public PanRecognizer() {
	    this.state = GestureState.Possible;
	    this.mode = PanMode.Dual;
	    this.enabled = false;
	    this.slop = 25;

	    this.lastPoint = new PointF();
	    this.delta = new PointF();
	    this.velocity = new PointF();
    }

    @Override
    protected boolean shouldWaitFor(GestureRecognizer r) {
    	// Runs alongside pinch, fling and drag recognizers and waits for every other kind.
    	if (r instanceof PinchRecognizer) {
    		return false;
    	}
    	if (r instanceof FlingRecognizer) {
    		// Flinglとは同時に発火
    		return false;
    	} else if (r instanceof DragRecognizer) {
    		return false;
    	} else {
    		return true;
    	}
    }

    @Override
    protected void onReset() {
	    state = GestureState.Possible;
    }

    @Override
    protected void onEvent(TouchEvent e, Collection<TouchEvent> group) {
	    // A group of more than one tracker, or an event whose count is above 1, is ignored and
	    // leaves the state as it was.
	    if (group.size() > 1 || e.getPointerCount() > 1) {
	        // 複数に分岐したのでノーカウント
	        return;
	    }
	
	    switch (e.getAction()) {
	    	case Down: {
	            if (state == GestureState.Possible && enabled) {
		            state = GestureState.Began;
		            emitPan(e, GestureState.Began);
	            }
		        break;
	        }
	        case Move: {
	            switch (state) {
		            case Possible: {
	                    // classify may return Failed as well as Began; either is emitted, so a pan
	                    // against the allowed axis reports failure on its first deciding move.
	                    state = classify(e, mode, slop);
	                    if (state != GestureState.Possible) {
	                        emitPan(e, state);
	                    }
	                    break;
	                }
	                case Began: {
	                    state = GestureState.Changed;
	                    emitPan(e, GestureState.Changed);
	                    break;
	                }
		            case Changed: {
	                    emitPan(e, GestureState.Changed);
	                    break;
	                }
	                default:
	                    break;
	            }
	            break;
	        }
	        case Up: {
	            // Only ends when the released tracker is still in the group passed with it.
	            if (group.size() == 1 && group.contains(e)) {
	                if (state == GestureState.Began || state == GestureState.Changed) {
	                    state = GestureState.Ended;
	                    emitPan(e, GestureState.Ended);
	                }
	                //ignore: unattended pointers
	            }
	            break;
	        }
	        case Cancel: {
	            if (group.size() == 1 && group.contains(e)) {
	                if (state == GestureState.Began || state == GestureState.Changed) {
	                    state = GestureState.Failed;
	                    TouchEvent.TouchPoint c = e.getCurrent();
                        TouchEvent.TouchPoint s = e.getStart();

                        long timestamp = c.getTime();

                        PointF point = new PointF(
                                s.getX(),
                                s.getY());
                        // The failure carries the start position rather than a delta, and velocity
                        // is not updated.
                        FailedPointResult r = new FailedPointResult(this, timestamp, point);
                        emitResult(r);
	                }
	                //ignore: unattended pointers
	            }
	            break;
	        }
	        default:
	            break;
	    }
    }

    private static GestureState classify(TouchEvent e, PanMode mode, float slop) {
        // The default of Failed covers axis-locked modes whose dominant direction is wrong.
        GestureState ret = GestureState.Failed;

        switch (mode){
	        case VerticalOnly: {
	            TouchEvent.TouchPoint c = e.getCurrent();
	            TouchEvent.TouchPoint s = e.getStart();
	
	            float dx = c.getX() - s.getX();
	            float dy = c.getY() - s.getY();
	            if (dx * dx + dy * dy < slop * slop) {
	            	// Slopより移動量が小さい場合
	                return GestureState.Possible;
	            }
	            
	            // Example with slop 25: dx = 10, dy = 30 gives 1000, at least 625, and |10| < |30|
	            // begins a vertical pan; equal magnitudes fail.
	            if (Math.abs(dx) < Math.abs(dy)) {
	                ret = GestureState.Began;
	            }
	            break;
	        }

	        case HorizontalOnly: {
	            TouchEvent.TouchPoint c = e.getCurrent();
	            TouchEvent.TouchPoint s = e.getStart();
	
	            float dx = c.getX() - s.getX();
	            float dy = c.getY() - s.getY();
	            if (dx * dx + dy * dy < slop * slop) {
	            	// Slopより移動量が小さい場合
	                return GestureState.Possible;
	            }
	            
	            // dx = 30, dy = 10 passes slop and begins; dx = 10, dy = 30 fails.
	            if (Math.abs(dx) > Math.abs(dy)) {
	            	// 垂直方向よりは移動幅が大きければ OK
	                ret = GestureState.Began;
	            }
	            break;
	        }

	        case Dual: {
	            TouchEvent.TouchPoint c = e.getCurrent();
	            TouchEvent.TouchPoint s = e.getStart();
	
	            float dx = c.getX() - s.getX();
	            float dy = c.getY() - s.getY();
	            if (dx * dx + dy * dy < slop * slop) {
	            	// Slopより移動量が小さい場合
	                return GestureState.Possible;
	            }
	            
	            ret = GestureState.Began;
	            break;
	        }
	        default:
	            break;
        }
	
	    return ret;
    }

	/**
	 * Returns the delta field itself rather than a new PointF, so each call overwrites the
	 * previous result.
	 */
	private PointF computeDelta(TouchEvent.TouchPoint c, TouchEvent.TouchPoint s, PanMode mode) {
	    switch (mode) {
	        case HorizontalOnly:
	            delta.set(c.getX() - s.getX(), 0);
	            break;
	
	        case VerticalOnly:
	            delta.set(0, c.getY() - s.getY());
	            break;
	
	        default:
	            delta.set(c.getX() - s.getX(), c.getY() - s.getY());
	            break;
	    }
	    return delta;
	}

	private void emitPan(TouchEvent e, GestureState state) {
	    TouchEvent.TouchPoint c = e.getCurrent();
	    TouchEvent.TouchPoint s = e.getStart();
	    TouchEvent.TouchPoint l = e.getPrevious();

	    long timestamp = c.getTime();
	
	    lastPoint.set(s.getX(), s.getY());
	
	    PointF trans = computeDelta(c, s, mode);
	
	    // Example: moving 12 pixels right in 16 ms gives vx = 12 * 1000 / 16 = 750 pixels per
	    // second; a zero or negative dt sets velocity to zero.
	    long dt = timestamp - l.getTime();
	    if (dt > 0) {
	        float vx = ((c.getX() - l.getX()) * 1000.f / dt);
	        float vy = ((c.getY() - l.getY()) * 1000.f / dt);
	
	        velocity.set(vx, vy);
	    } else {
	        // 前回との差がなかった場合
	        velocity.set(0, 0);
	    }

	    StateSnapshot r = new StateSnapshot(this, state, timestamp, trans);
	    emitResult(r);
	}

    public void setSlop(int slop) {
	    this.slop = slop;
    }

    public void setMode(PanMode mode) {
	    this.mode = mode;
    }

    public void setEnabled(boolean enabled) {
	    this.enabled = enabled;
    }

}
