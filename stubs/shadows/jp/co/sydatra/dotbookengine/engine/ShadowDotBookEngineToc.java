package jp.co.sydatra.dotbookengine.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native DotBook table of contents (see ShadowDotBookEngine): the stand-in
 * cannot read the book's own contents list, so it has no entries.
 */
@Implements(DotBookEngineToc.class)
public class ShadowDotBookEngineToc {

	@Implementation
	protected void nativeInitialize() {
	}

	@Implementation
	protected void nativeFinalize() {
	}

	@Implementation
	protected int nativeElementsLength() {
		return 0;
	}

	@Implementation
	protected TocElement nativeElementAt(int index, Class elementClass) {
		throw new IndexOutOfBoundsException("no entry " + index);
	}
}
