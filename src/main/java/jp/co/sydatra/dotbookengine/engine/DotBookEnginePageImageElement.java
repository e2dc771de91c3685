/*
 * One image placed on a laid-out page: its Rect2 on the page, its href string, and a list of
 * MapArea regions read by count and index. The image rectangle and each MapArea are built by
 * native code from the Class objects passed in.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEnginePageImageElement {
	static {
		Library.load();
	}

	@KeepFromShrinking
	private long handle;

	DotBookEnginePageImageElement() {
		this.nativeInitialize();
	}

	@Override
	public void finalize() throws Throwable {
		this.nativeFinalize();
		super.finalize();
	}

	public int getMapAreasLength() {
		return this.nativeMapAreasLength();
	}

	public MapArea getMapAreaAt(int index) {
		// MapArea.class and Rect2.class both go in, since each MapArea carries a Rect2; valid
		// indices are 0 to getMapAreasLength() minus one.
		return this.nativeMapAreaAt(index, MapArea.class, Rect2.class);
	}

	public Rect2 getImageRect() {
		return this.nativeImageRect(Rect2.class);
	}

	public String getHref() {
		return this.nativeHref();
	}

	@KeepFromShrinking
	private final native void nativeInitialize();

	@KeepFromShrinking
	private final native void nativeFinalize();

	@KeepFromShrinking
	private final native int nativeMapAreasLength();

	@KeepFromShrinking
	private final native MapArea nativeMapAreaAt(int index, Class mapAreaClass,
			Class rectClass);

	@KeepFromShrinking
	private final native Rect2 nativeImageRect(Class rectClass);

	@KeepFromShrinking
	private final native String nativeHref();
}
