/*
 * Lifecycle states: Layer moves Idle to Running, and moves Idle or Running to Finished or
 * Canceled.
 */
package jp.co.sydatra.ebook.core.animation;

public enum AnimationState {

	Idle,
	Running,
	Finished,
	Canceled
}
