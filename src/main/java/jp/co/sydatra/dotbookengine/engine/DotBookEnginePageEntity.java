/*
 * Laid-out content of one page, obtained from DotBookEnginePage.entitize or the reflower. Lines
 * are walked with getLinesLength and getLineAt, each line down into character runs and their
 * characters; images are read the same way through getImagesLength and getImageAt. render hands
 * the page to a DotBookEngineRendering through native code.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.animation.a.Color2;
import jp.co.sydatra.dotbookengine.library.Library;

public class DotBookEnginePageEntity {
	static {
		Library.load();
	}

	@KeepFromShrinking
	private long handle;

	DotBookEnginePageEntity() {
		this.nativeInitialize();
	}

	@Override
	public void finalize() throws Throwable {
		this.nativeFinalize();
		super.finalize();
	}

	public int getLinesLength() {
		return this.nativeLinesLength();
	}

	public DotBookEnginePageLineElement getLineAt(int index) {
		// Valid indices run from 0 to getLinesLength() minus one; the Java side does no range
		// check, so an out-of-range index reaches native code as is.
		return this.nativeLineAt(index, DotBookEnginePageLineElement.class);
	}

	public int getImagesLength() {
		return this.nativeImagesLength();
	}

	public DotBookEnginePageImageElement getImageAt(int index) {
		// Same contract as getLineAt, bounded by getImagesLength() instead.
		return this.nativeImageAt(index, DotBookEnginePageImageElement.class);
	}

	public void render(DotBookEngineRendering rendering) {
		this.nativeRender(rendering);
	}

	@KeepFromShrinking
	private final native void nativeInitialize();

	@KeepFromShrinking
	private final native void nativeFinalize();

	@KeepFromShrinking
	private final native int nativeLinesLength();

	@KeepFromShrinking
	private final native DotBookEnginePageLineElement nativeLineAt(int index,
			Class elementClass);

	@KeepFromShrinking
	private final native int nativeImagesLength();

	@KeepFromShrinking
	private final native DotBookEnginePageImageElement nativeImageAt(int index,
			Class elementClass);

	@KeepFromShrinking
	private final native int nativePathsLength();

	@KeepFromShrinking
	private final native DotBookEnginePagePathElement nativePathAt(int index,
			Class elementClass);

	@KeepFromShrinking
	private final native Color2 nativeBackgroundColor(Class colorClass);

	@KeepFromShrinking
	private final native void nativeRender(DotBookEngineRendering rendering);
}
