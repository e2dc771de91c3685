/*
 * Shared singleton that throws IllegalArgumentException when a value lies outside an inclusive
 * min..max range.
 */
package jp.co.ixvano.ebook.bookmark;

public class RangeChecker {
	private static RangeChecker instance = null;

	public static RangeChecker getInstance() {
		if (instance == null) {
			instance = new RangeChecker();
		}
		return instance;
	}

	/**
	 * Both bounds are inclusive: with 0 and 0xFFFF, 0xFFFF passes and 0x10000 throws.
	 */
	public void checkRange(int min, int max, int value)
	{
		if ( value  < min || value > max )throw new IllegalArgumentException("Out of Bound !");
	}
	public void checkRange(long min, long max, long value)
	{
		if ( value < min || value > max )throw new IllegalArgumentException("Out of Bound !");
	}

}
