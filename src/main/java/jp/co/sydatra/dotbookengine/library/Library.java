package jp.co.sydatra.dotbookengine.library;

/**
 * Loads the DotBook engine's native library once, before any engine class calls into it.
 */
public final class Library {

	private static boolean loaded = false;

	private Library() {
	}

	public static synchronized void load() {
		if (!loaded) {
			System.loadLibrary("dotbookengine");
			loaded = true;
		}
	}
}
