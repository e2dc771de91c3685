/*
 * Tracks one animation's timing, a start time, a duration and a speed multiplier, to decide
 * whether it is active or finished at a given time. State changes are reported to a host listener
 * when one is present: Running adds the animation, Finished removes it with true, Canceled removes
 * it with false, and Idle does nothing.
 */
package jp.co.sydatra.ebook.core.animation;

public class Animator implements Animation2, StatefulAnimation
{
	private AnimationHost listener;
	
	private long startTime;
	private long duration;
	private float speed = 1;
	private AnimationState state = AnimationState.Idle;

	public float getSpeed()
	{
		return this.speed;
	}

	public void setSpeed(float speed)
	{
		this.speed = speed;
	}
	
	public void setDuration(long duration){
		this.duration = duration;
	}	
	
	@Override
	public void setState(AnimationState state)
	  {
	    this.state = state;
	    if (this.listener != null) {
	      switch (state)
	      {
	      case Idle: 
	        break;
	      case Running: 
	        this.listener.addAnimation(this);
	        break;
	      case Finished: 
	        this.listener.removeAnimation(this, true);
	        break;
	      case Canceled: 
	        this.listener.removeAnimation(this, false);
	      }
	    }  
	  }

	
	public long getDuration() {
		return this.duration;
	}

	@Override
	public void setBeginTime(long time) {
		this.startTime = time;
	}	

	@Override
	public AnimationState getState() {
		return this.state;
	}

	@Override
	public boolean isActiveAt(long time) {
		// Active from the start time inclusive until the finish check passes.
		if ((time >= this.startTime) && (!isFinishedAt(time))) {
			return true;
		}
		return false;
	}

	@Override
	public long getBeginTime() {
		return this.startTime;
	}

	// The effective duration is scaled by the speed factor
	@Override
	public boolean isFinishedAt(long time) {
	    // Example: start 100, duration 300 and speed 2 give an end of 700; time 700 is still
	    // active and time 701 is finished.
	    if ((this.duration != Float.POSITIVE_INFINITY) && (time > this.startTime + (long)(this.duration * this.speed))) {
	      return true;
	    }
	    return false;
	}

	public Animator(long startTime, long duration)
	{
		this.startTime = startTime;
		this.duration = duration;
		
	}

	public Animator() {
		// Start and duration are both zero, so the animation counts as finished at any time after
		// 0.
		this(0, 0);
	}

}
