/*
 * Maps each TouchAction ordinal to a case number: Down 1, Move 2, Up 3, Cancel 4, and 0 for any
 * other constant.
 */
package jp.co.sydatra.ebook.core.gesture;

// Ordinal lookup table for switches over the touch action.
class PhaseSwitchMap {

	static final int[] actionMap = new int[TouchEvent.TouchAction.values().length];


	static {
		// Each entry has its own try, so one missing constant does not skip the rest.
		try {
			actionMap[TouchEvent.TouchAction.Down.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			actionMap[TouchEvent.TouchAction.Move.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			actionMap[TouchEvent.TouchAction.Up.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			actionMap[TouchEvent.TouchAction.Cancel.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
	}
	
	
}
