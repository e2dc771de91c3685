/*
 * Lifecycle states of an Animation2; takeState resets any of them to Detached.
 */
package jp.co.sydatra.animation.layer;

public enum AnimationState {
	Detached, Waiting, Running, Finished
};
