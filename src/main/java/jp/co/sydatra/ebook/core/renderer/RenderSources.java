package jp.co.sydatra.ebook.core.renderer;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;

/**
 * Where renderers read fonts and other data from: a named source that opens a seekable stream.
 */
public final class RenderSources {

	private RenderSources() {
	}

	/**
	 * A named piece of data that can be opened for reading.
	 */
	public interface BookSource {

		String getName();

		BitmapRenderParams open() throws IOException;
	}

	/**
	 * An open, seekable stream over a source's bytes.
	 */
	public interface BitmapRenderParams extends ReadableByteChannel {

		long size();

		BitmapRenderParams seek(long position) throws IOException;

		long position() throws IOException;
	}
}
