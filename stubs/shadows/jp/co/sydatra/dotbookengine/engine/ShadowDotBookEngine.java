package jp.co.sydatra.dotbookengine.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import jp.co.sydatra.animation.a.Size;
import jp.co.sydatra.dotbookengine.stream.SeekOrigin;
import jp.co.sydatra.dotbookengine.stream.SeekableStream;

/**
 * Stand-in for the native DotBook engine (DotBookEngine's natives). It cannot decode the .book
 * format: it reads the whole file through the SeekableStream it is handed and treats every byte
 * as one character position, so the book's length is the file's size. Pages are cut from that
 * length by the reflow options (see ShadowDotBookEngineReflower) and drawn plainly with their
 * number. Binding and text orientation are reported as undefined and vertical, the table of
 * contents holds no entries of its own (the renderer adds the cover), and search looks for the
 * keyword's UTF-8 bytes in the file.
 */
@Implements(DotBookEngine.class)
public class ShadowDotBookEngine {

	private byte[] content = new byte[0];

	@Implementation
	protected void nativeInitialize() {
	}

	@Implementation
	protected void nativeFinalize() {
	}

	@Implementation
	protected void nativeOpen(SeekableStream source, Class origin) {
		try {
			int size = source.seek(SeekOrigin.FromEnd, 0);
			source.seek(SeekOrigin.FromBegin, 0);
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(size, 0));
			ByteBuffer buffer = ByteBuffer.allocate(8192);
			int read;
			while (out.size() < size && (read = source.read(buffer)) > 0) {
				out.write(buffer.array(), 0, read);
				buffer.clear();
			}
			content = out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the book", e);
		}
	}

	int length() {
		return content.length;
	}

	@Implementation
	protected boolean nativeContentIsComic() {
		return false;
	}

	@Implementation
	protected int nativeContentPageBinding() {
		return DotBookEngine.PageBinding.Undefined.ordinal();
	}

	@Implementation
	protected int nativeContentTextOrientation() {
		return TextOrientation.Vertical.getValue();
	}

	@Implementation
	protected Size nativeContentIdealSize(Class sizeClass) {
		return new Size(0, 0);
	}

	@Implementation
	protected ContentMetadata nativeContentMetadata(Class metadataClass) {
		return new ContentMetadata("");
	}

	@Implementation
	protected DotBookEngineToc nativeToc(Class tocClass) {
		return new DotBookEngineToc();
	}

	@Implementation
	protected DotBookEngineReflower nativeReflow(ReflowOptions options, Class reflowerClass) {
		DotBookEngineReflower reflower = new DotBookEngineReflower();
		((ShadowDotBookEngineReflower) Shadow.extract(reflower)).setUp(this, options);
		return reflower;
	}

	@Implementation
	protected long nativeCoverAbsoluteIndex() {
		return 0L;
	}

	@Implementation
	protected long nativeTocAbsoluteIndex() {
		return 0xffffffffL;
	}

	@Implementation
	protected long nativeEndAbsoluteIndex() {
		return content.length;
	}

	@Implementation
	protected long nativeSearchForward(String keyword, long fromAbsoluteIndex) {
		byte[] key = keyword.getBytes(StandardCharsets.UTF_8);
		for (long i = Math.max(0L, fromAbsoluteIndex); key.length > 0 && i + key.length <= content.length; i++) {
			if (matches(key, (int) i)) {
				return i;
			}
		}
		return -1L;
	}

	@Implementation
	protected long nativeSearchBackward(String keyword, long fromAbsoluteIndex) {
		byte[] key = keyword.getBytes(StandardCharsets.UTF_8);
		long start = Math.min(fromAbsoluteIndex - 1, (long) content.length - key.length);
		for (long i = start; key.length > 0 && i >= 0; i--) {
			if (matches(key, (int) i)) {
				return i;
			}
		}
		return -1L;
	}

	private boolean matches(byte[] key, int at) {
		for (int k = 0; k < key.length; k++) {
			if (content[at + k] != key[k]) {
				return false;
			}
		}
		return true;
	}
}
