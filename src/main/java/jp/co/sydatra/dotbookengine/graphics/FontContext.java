package jp.co.sydatra.dotbookengine.graphics;

import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.dotbookengine.stream.ContentStream;

/**
 * A font the engine reads from a stream; an empty context has no font data.
 */
public class FontContext {

	@KeepFromShrinking
	private final ContentStream stream;

	private FontContext(ContentStream stream) {
		this.stream = stream;
	}

	public static FontContext fromStream(ContentStream stream) {
		return new FontContext(stream);
	}

	public static FontContext empty() {
		return new FontContext(null);
	}

	@KeepFromShrinking
	public ContentStream getStream() {
		return stream;
	}

	public boolean isEmpty() {
		return stream == null;
	}
}
