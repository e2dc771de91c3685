/*
 * Page direction choice for ReflowOptions.direction; getValue gives 0 for Left and 1 for Right.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

public enum PageSide {
	Left(0),

	Right(1);

	private PageSide(int value) {
		this.value = value;
	}

	@KeepFromShrinking
	public int getValue() {
		return value;
	}

	private int value;
}
