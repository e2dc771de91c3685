/*
 * Steps through reflowed content: each next call takes a reflow and optionally a page to restore
 * from, and returns a page entity and page position as a Pair. getFragmentAbsoluteIndex maps an
 * href to a long absolute index.
 */
package jp.co.sydatra.dotbookengine.engine;

import android.util.Pair;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEngineReflower {
	static {
		Library.load();
	}

	@KeepFromShrinking
	private long handle;

	DotBookEngineReflower() {
		this.nativeInitialize();
	}

	@Override
	public void finalize() throws Throwable {
		this.nativeFinalize();
		super.finalize();
	}

	public long getFragmentAbsoluteIndex(String href) {
		return this.nativeFragmentAbsoluteIndex(href);
	}

	public Pair<DotBookEnginePageEntity, DotBookEnginePage> next(
			DotBookEngineReflow reflow, DotBookEnginePage restore,
			boolean entity, boolean page) {
		// A false flag sends null in place of that class, so only requested classes reach native
		// code; next(r, null, true, false) passes just DotBookEnginePageEntity.class. The array
		// must hold at least two elements, or the indexing below throws.
		Object[] results = this.nativeNext(reflow, restore,
				(entity) ? DotBookEnginePageEntity.class : null,
				(page) ? DotBookEnginePage.class : null, Object.class);
		return new Pair<DotBookEnginePageEntity, DotBookEnginePage>(
				(DotBookEnginePageEntity) results[0],
				(DotBookEnginePage) results[1]);
	}

	@KeepFromShrinking
	private final native void nativeInitialize();

	@KeepFromShrinking
	private final native void nativeFinalize();

	@KeepFromShrinking
	private native long nativeFragmentAbsoluteIndex(String href);

	@KeepFromShrinking
	private native Object[] nativeNext(DotBookEngineReflow reflow,
			DotBookEnginePage restore, Class entityClass, Class pageClass,
			Class ret);
}
