/*
 * Lets the engine read a render source as a ContentStream: reads, length and skips go to the
 * wrapped params object, and reset seeks back to offset 0. close drops the reference, so the
 * adapter must not be used after it is closed.
 */
package jp.co.sydatra.ebook.core.renderer;

import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.sydatra.dotbookengine.stream.ContentStream;

/**
 * ストリームをDotBookEngineに渡すためのアダプタクラス
 *
 */
class ResettableStreamAdapter implements ContentStream {

	final DotBookRenderer renderer;

	private RenderSources.BitmapRenderParams stream = null;

	ResettableStreamAdapter(DotBookRenderer renderer, RenderSources.BitmapRenderParams stream) {
		this.renderer = renderer;
		this.stream = stream;
	}

	@Override
	public int read(ByteBuffer destBuffer) throws IOException {
		return stream.read(destBuffer);
	}

	@Override
	public void reset() throws IOException {
		stream.seek(0l);
	}

	@Override
	public void close() throws IOException {
		stream.close();
		stream = null;
	}

	@Override
	public int length() {
		// The size is narrowed to int, so sizes above Integer.MAX_VALUE do not fit.
		return (int) stream.size();
	}

	@Override
	public int skip(int byteCount) throws IOException {
		long cur = stream.position();
		// Reports the distance actually moved: if a skip of 50 from position 100 lands at 120, it
		// returns 20.
		return (int) (stream.seek(cur + byteCount).position() - cur);
	}
}
