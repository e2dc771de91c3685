package jp.co.sydatra.dotbookengine.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading the native DotBook engine library: the engine classes are served by the
 * DotBook stand-in shadows in jp.co.sydatra.dotbookengine.engine, so there is nothing to load.
 */
@Implements(Library.class)
public class ShadowDotBookLibrary {

	@Implementation
	protected static void load() {
	}
}
