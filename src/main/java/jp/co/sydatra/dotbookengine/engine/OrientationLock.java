/*
 * Orientation choice for ReflowOptions, each carrying an int read through getValue: Auto -1,
 * FixedLandscape 0, FixedPortrait 1.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

public enum OrientationLock {
	Auto(-1),

	FixedLandscape(0),

	FixedPortrait(1);

	private OrientationLock(int value) {
		this.value = value;
	}

	@KeepFromShrinking
	public int getValue() {
		return value;
	}

	private int value;
}
