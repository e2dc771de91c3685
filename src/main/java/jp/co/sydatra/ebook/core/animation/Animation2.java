/*
 * Timing contract a layer polls each frame: a begin time, checks for being active or finished at a
 * time, and a lifecycle state.
 */
package jp.co.sydatra.ebook.core.animation;

public interface Animation2 {

	public long getBeginTime();
	
	public void setBeginTime(long beginTime);
	
	public boolean isActiveAt(long now);
	
	public boolean isFinishedAt(long now);
	
	public AnimationState getState();
}
