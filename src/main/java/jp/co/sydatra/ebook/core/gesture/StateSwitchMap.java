package jp.co.sydatra.ebook.core.gesture;

// Ordinal lookup table for switches over the gesture state.
class StateSwitchMap {

	/**
	 * 0 means no case; Failed, Ended and Began map to 1 to 3.
	 */
	static final int[] stateMap = new int[GestureState.values().length];


	static {
		// A constant missing at run time leaves its slot 0.
		try {
			stateMap[GestureState.Failed.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			stateMap[GestureState.Ended.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			stateMap[GestureState.Began.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
	
}
