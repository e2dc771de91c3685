/*
 * One line of a laid-out page, taken from DotBookEnginePageEntity.getLineAt and holding a native
 * handle freed in finalize. Its character runs are read by count with getCharacterRunsLength and
 * then one at a time with getCharacterRunAt.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEnginePageLineElement {
	static {
		Library.load();
	}

	@KeepFromShrinking
	private long handle;

	DotBookEnginePageLineElement() {
		this.nativeInitialize();
	}

	@Override
	public void finalize() throws Throwable {
		this.nativeFinalize();
		super.finalize();
	}

	public int getCharacterRunsLength() {
		return this.nativeCharacterRunsLength();
	}

	public DotBookEnginePageCharacterRunElement getCharacterRunAt(
			int index) {
		// No range check here; the index should lie between 0 and getCharacterRunsLength() minus
		// one.
		return this.nativeCharacterRunAt(index,
				DotBookEnginePageCharacterRunElement.class);
	}

	@KeepFromShrinking
	private final native void nativeInitialize();

	@KeepFromShrinking
	private final native void nativeFinalize();

	@KeepFromShrinking
	private final native int nativeCharacterRunsLength();

	@KeepFromShrinking
	private final native DotBookEnginePageCharacterRunElement nativeCharacterRunAt(
			int index, Class elementClass);
}
