/*
 * Static arrays translate PanMode, TouchAction and GestureState ordinals into case numbers from 1,
 * leaving 0 for unlisted constants; each array has one slot per enum constant.
 */
package jp.co.sydatra.ebook.core.gesture;

// Ordinal lookup tables for switches over the axis, touch action and gesture state enums.
class GestureSwitchMaps {

	static final int[] axisMap = new int[PanMode.values().length];
	static final int[] actionMap;
	static final int[] stateMap;


	static {
		// Separate catches keep one missing constant from stopping the remaining entries.
		try {
			axisMap[PanMode.HorizontalOnly.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			axisMap[PanMode.VerticalOnly.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			axisMap[PanMode.Dual.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		actionMap = new int[TouchEvent.TouchAction.values().length];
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
		stateMap = new int[GestureState.values().length];
		try {
			// Only Possible gets a number, so every other GestureState reads 0.
			stateMap[GestureState.Possible.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
	}

}
