/*
 * One run of characters within a line, reached through
 * DotBookEnginePageLineElement.getCharacterRunAt. Callers read getCharactersLength and then call
 * getCharacterAt for each index from 0 to that length minus one; getHref gives the run's href
 * string.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEnginePageCharacterRunElement {
	static {
		Library.load();
	}

	@KeepFromShrinking
	private long handle;

	DotBookEnginePageCharacterRunElement() {
		this.nativeInitialize();
	}

	@Override
	public void finalize() throws Throwable {
		this.nativeFinalize();
		super.finalize();
	}

	public int getCharactersLength() {
		return this.nativeCharactersLength();
	}

	public CharacterLocation getCharacterAt(int index) {
		// Both classes are passed because the returned CharacterLocation holds a Rect2 that native
		// code must also build; the index is not range-checked here.
		return this.nativeCharacterAt(index, CharacterLocation.class,
				Rect2.class);
	}

	public String getHref() {
		return this.nativeHref();
	}

	@KeepFromShrinking
	private final native void nativeInitialize();

	@KeepFromShrinking
	private final native void nativeFinalize();

	@KeepFromShrinking
	private final native int nativeCharactersLength();

	@KeepFromShrinking
	private final native CharacterLocation nativeCharacterAt(int index,
			Class locationClass, Class rectClass);

	@KeepFromShrinking
	private final native String nativeHref();
}
