/*
 * Text direction choice for ReflowOptions.writingMode; getValue gives 0 for Horizontal and 1 for
 * Vertical.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

public enum WritingMode {
	Horizontal(0),

	Vertical(1);

	private WritingMode(int value) {
		this.value = value;
	}

	@KeepFromShrinking
	public int getValue() {
		return value;
	}

	private int value;
}
