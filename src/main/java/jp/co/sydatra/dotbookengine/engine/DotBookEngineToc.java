/*
 * Table of contents returned by DotBookEngine.getToc, backed by a native handle released in
 * finalize. Entries are read as a list: getElementsLength for the count, then getElementAt with an
 * index from 0 to count minus one, each returned as a TocElement built from the passed class.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEngineToc {
	static {
		Library.load();
	}

	@KeepFromShrinking
	private long handle;

	DotBookEngineToc() {
		this.nativeInitialize();
	}

	@Override
	public void finalize() throws Throwable {
		this.nativeFinalize();
		super.finalize();
	}

	public int getElementsLength() {
		return this.nativeElementsLength();
	}

	public TocElement getElementAt(int index) {
		return this.nativeElementAt(index, TocElement.class);
	}

	@KeepFromShrinking
	private final native void nativeInitialize();

	@KeepFromShrinking
	private final native void nativeFinalize();

	@KeepFromShrinking
	private final native int nativeElementsLength();

	@KeepFromShrinking
	private final native TocElement nativeElementAt(int index,
			Class elementClass);
}
