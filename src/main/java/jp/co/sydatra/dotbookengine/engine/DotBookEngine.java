/*
 * Java side of a native book engine, tied to it through nativePointer: the constructor creates the
 * native object and finalize releases it. A caller opens content from a SeekableStream, then reads
 * its properties, table of contents, landmark absolute indices and keyword matches, or calls
 * reflow to get a DotBookEngineReflower. Every public method forwards to one native method, and
 * those returning Java objects pass the Class to build.
 */
package jp.co.sydatra.dotbookengine.engine;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.animation.a.Size;
import jp.co.sydatra.dotbookengine.library.Library;
import jp.co.sydatra.dotbookengine.stream.SeekOrigin;
import jp.co.sydatra.dotbookengine.stream.SeekableStream;

public class DotBookEngine {
	static {
		// Runs once when the class is initialized, so it has already happened before the
		// constructor's first native call.
		Library.load();
	}

	/**
	 * No Java code in this class reads or writes this field; only the native methods can use it.
	 */
	@KeepFromShrinking
	private long nativePointer;

	public DotBookEngine() {
		this.nativeInitialize();
	}

	/**
	 * ネイティブ側のオブジェクトを解放します。
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize() throws Throwable {
		// The native release runs before super.finalize, and when it runs depends on the garbage
		// collector, not on the caller.
		this.nativeFinalize();
		super.finalize();
	}

	public void open(SeekableStream stream) {
		// SeekOrigin.class goes along with the stream, so the native side has the enum type that
		// seek(SeekOrigin, int) takes.
		this.nativeOpen(stream, SeekOrigin.class);
	}

	public boolean isComic() {
		return this.nativeContentIsComic();
	}

	public PageBinding getPageBinding() {
		// The native int goes through PageBinding.fromValue, so 0, 1 and 2 become Left, Right and
		// Undefined, and any other value throws IllegalArgumentException.
		return PageBinding.fromValue(this.nativeContentPageBinding());
	}

	public TextOrientation getTextOrientation() {
		return TextOrientation.fromValue(this.nativeContentTextOrientation());
	}

	public Size getContentIdealSize() {
		return this.nativeContentIdealSize(Size.class);
	}

	public ContentMetadata getContentMetadata() {
		return this.nativeContentMetadata(ContentMetadata.class);
	}

	public DotBookEngineToc getToc() {
		return this.nativeToc(DotBookEngineToc.class);
	}

	/**
	 * The options fields are handed over as they stand, with no checks on the Java side.
	 */
	public DotBookEngineReflower reflow(ReflowOptions options) {
		return this.nativeReflow(options, DotBookEngineReflower.class);
	}

	public long getCoverAbsoluteIndex() {
		return this.nativeCoverAbsoluteIndex();
	}

	public long getTocAbsoluteIndex() {
		return this.nativeTocAbsoluteIndex();
	}

	public long getEndAbsoluteIndex() {
		return this.nativeEndAbsoluteIndex();
	}

	public long searchForward(String keyword, long fromAbsoluteIndex) {
		return this.nativeSearchForward(keyword, fromAbsoluteIndex);
	}

	public long searchBackward(String keyword, long fromAbsoluteIndex) {
		return this.nativeSearchBackward(keyword, fromAbsoluteIndex);
	}

	@KeepFromShrinking
	private final native void nativeInitialize();

	@KeepFromShrinking
	private final native void nativeFinalize();

	@KeepFromShrinking
	private final native void nativeOpen(SeekableStream source, Class origin);

	@KeepFromShrinking
	private final native boolean nativeContentIsComic();

	@KeepFromShrinking
	private final native int nativeContentPageBinding();

	@KeepFromShrinking
	private final native int nativeContentTextOrientation();

	@KeepFromShrinking
	private final native Size nativeContentIdealSize(Class sizeClass);

	@KeepFromShrinking
	private final native ContentMetadata nativeContentMetadata(Class metadataClass);

	@KeepFromShrinking
	private final native DotBookEngineToc nativeToc(Class tocClass);

	@KeepFromShrinking
	private final native DotBookEngineReflower nativeReflow(
			ReflowOptions options, Class reflowerClass);

	@KeepFromShrinking
	private final native long nativeCoverAbsoluteIndex();

	@KeepFromShrinking
	private final native long nativeTocAbsoluteIndex();

	@KeepFromShrinking
	private final native long nativeEndAbsoluteIndex();

	@KeepFromShrinking
	private final native long nativeSearchForward(String keyword,
			long fromAbsoluteIndex);

	@KeepFromShrinking
	private final native long nativeSearchBackward(String keyword,
			long fromAbsoluteIndex);

	/**
	 * The side a book is bound on.
	 */
	public enum PageBinding {
		Left(0),
		Right(1),
		Undefined(2);

		private PageBinding(int value) {
			this.value = value;
		}

		@KeepFromShrinking
		public static PageBinding fromValue(int value) {
			// Linear scan over values(): fromValue(1) misses Left and returns Right, while
			// fromValue(3) matches nothing and throws.
			for (PageBinding target : PageBinding.values()) {
				if (target.value == value) {
					return target;
				}
			}
			throw new IllegalArgumentException();
		}

		private int value;
	}
}
