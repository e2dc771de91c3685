/*
 * Reference point for SeekableStream.seek, each constant tied to an int.
 */
package jp.co.sydatra.dotbookengine.stream;

import jp.co.sydatra.annotation.proguard.KeepFromObfuscation;
import jp.co.sydatra.annotation.proguard.KeepFromShrinking;

public enum SeekOrigin {
	FromBegin(0), FromCurrent(1), FromEnd(2);

	private SeekOrigin(int value) {
		this.value = value;
	}

	@KeepFromShrinking
	@KeepFromObfuscation
	public static SeekOrigin fromValue(int value) {
		// Linear scan: 0, 1 and 2 give FromBegin, FromCurrent and FromEnd, and anything else, such
		// as -1, throws IllegalArgumentException.
		for (SeekOrigin target : SeekOrigin.values()) {
			if (target.value == value) {
				return target;
			}
		}
		throw new IllegalArgumentException();
	}

	private int value;
}
