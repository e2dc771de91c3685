/*
 * Chooses a renderer by scanning reader entry names. For a progressive reader it polls once a
 * second until a usable entry appears or 30 seconds pass.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.os.SystemClock;

import java.util.List;

import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.util.DebugLog;

public class RendererFactory {

	public static Renderer create (final HBReader reader)
			throws Renderer.RendererException {
		return create(reader, true);
	}

	public static Renderer create (final HBReader reader, final boolean progressive)
			throws Renderer.RendererException {
		if (reader == null || reader.getEntries() == null) {
			return null;
		}

		final long timeoutMillis = SystemClock.uptimeMillis() + 30000L;

		while (true) {
			final boolean isProgressive = reader.isProgressive();
			final List entries = reader.getEntries();
			// Names are compared in upper case, and the first entry with a known extension
			// decides. .CTD, .BOOK, .OPF or the container file give renderers, while .PDF and .ZBF
			// end the search with null even if a later entry would match.
			for (final String entry : (List<String>) entries) {
				DebugLog.log(entry);
				final String uppercase = entry.toUpperCase();
				DebugLog.log(uppercase);
				if (uppercase.endsWith(".CTD")) {
					return new InfocityPageRenderer(reader, progressive);
				}

				if (uppercase.endsWith(".PDF")) {
					return null;
				}

				if (uppercase.endsWith(".BOOK")) {
					return new DotBookRenderer(reader, progressive);
				}

				if (uppercase.endsWith(".ZBF")) {
					return null;
				}

				if (uppercase.endsWith(".OPF") || uppercase
						.equals("META-INF/CONTAINER.XML")) {
					return new EpubRenderer(reader, progressive);
				}

				if (uppercase.endsWith(".JPG") || uppercase.endsWith(".JPEG")) {

				} else if (uppercase.endsWith(".PNG")) {

				} else if (uppercase.endsWith(".GIF")) {

				}
			}

			// Polling depends on reader.isProgressive, read at the start of each pass. The
			// progressive argument only goes to the renderer.
			if (!isProgressive) {
				return null;
			}

			if (SystemClock.uptimeMillis() > timeoutMillis) {
				throw new Renderer.RendererException(
						Renderer.RendererException.ErrorType.LOAD_TIMEOUT_ERROR, "Timeout");
			}

			SystemClock.sleep(1000L);
		}
	}

}
