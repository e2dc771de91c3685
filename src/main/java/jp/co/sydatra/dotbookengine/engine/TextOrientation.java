package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

/**
 * The direction a book's text runs in.
 */
public enum TextOrientation {
	Horizontal(0),
	Vertical(1);

	private TextOrientation(int value) {
		this.value = value;
	}

	/**
	 * Maps 0 or 1 to its constant; any other value throws IllegalArgumentException.
	 */
	@KeepFromShrinking
	public static TextOrientation fromValue(int value) {
		for (TextOrientation target : TextOrientation.values()) {
			if (target.value == value) {
				return target;
			}
		}
		throw new IllegalArgumentException();
	}

	@KeepFromShrinking
	public int getValue() {
		return value;
	}

	private int value;
}
