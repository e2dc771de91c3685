package jp.co.sydatra.ebook.core.gesture;

// Ordinal lookup tables for switches over the axis, touch action and gesture state enums.
class GestureSwitchMaps {

	/**
	 * Slots are 1-based so that 0 marks an enum constant with no case.
	 */
	static final int[] axisMap = new int[PanGesture.Axis.values().length];
	static final int[] actionMap;
	static final int[] stateMap;


	static {
		// A constant missing at run time throws NoSuchFieldError; its slot then stays 0 and falls
		// to default.
		try {
			axisMap[PanGesture.Axis.HorizontalOnly.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			axisMap[PanGesture.Axis.VerticalOnly.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			axisMap[PanGesture.Axis.Dual.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		actionMap = new int[TouchTracker.Action.values().length];
		try {
			actionMap[TouchTracker.Action.Down.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			actionMap[TouchTracker.Action.Move.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			actionMap[TouchTracker.Action.Up.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// Only Possible is mapped, so every other state reads 0.
		stateMap = new int[GestureState.values().length];
		try {
			stateMap[GestureState.Possible.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
	}

}
