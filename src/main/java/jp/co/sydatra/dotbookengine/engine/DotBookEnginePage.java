/*
 * One native page position, handed out only inside this package or by native code, since the
 * constructor is package-private; finalize frees the native side. entitize turns it into a
 * DotBookEnginePageEntity for a given reflow, and getCharacterIndex reports its long character
 * index.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEnginePage {
	static {
		Library.load();
	}

	@KeepFromShrinking
	private long handle;

	DotBookEnginePage() {
		this.nativeInitialize();
	}

	@Override
	public void finalize() throws Throwable {
		this.nativeFinalize();
		super.finalize();
	}

	public DotBookEnginePageEntity entitize(DotBookEngineReflow reflow) {
		return this.nativeEntitize(reflow, DotBookEnginePageEntity.class);
	}

	public long getCharacterIndex() {
		return this.nativeCharacterIndex();
	}

	@KeepFromShrinking
	private final native void nativeInitialize();

	@KeepFromShrinking
	private final native void nativeFinalize();

	@KeepFromShrinking
	private final native DotBookEnginePageEntity nativeEntitize(
			DotBookEngineReflow reflow, Class entityClass);

	@KeepFromShrinking
	private final native long nativeCharacterIndex();
}
