package jp.co.telteno.android.bsreader.extentiondata;

/**
 * A mutable int handed to the extension data parsers so that they can return a second value.
 */
public class PointerInt {

	private int value;

	public PointerInt(int value) {
		this.value = value;
	}

	public int get() {
		return value;
	}

	public void set(int value) {
		this.value = value;
	}
}
