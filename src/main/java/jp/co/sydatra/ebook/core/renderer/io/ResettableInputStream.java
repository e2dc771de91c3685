package jp.co.sydatra.ebook.core.renderer.io;

import jp.co.sydatra.dotbookengine.stream.ContentStream;

/**
 * A stream the native renderers read from, rewind and skip in; the same calls as the DotBook
 * engine's content stream.
 */
public interface ResettableInputStream extends ContentStream {
}
