/*
 * Owns a vertex array, a buffer and two textures and releases them together. releaseAll takes and
 * nulls every field under the object lock, then releases what it took, so a repeat call or
 * finalize finds nothing left.
 */
package jp.co.sydatra.egl.program;

import jp.co.sydatra.egl.GlBuffer;
import jp.co.sydatra.egl.GlTexture;
import jp.co.sydatra.egl.GlVertexArray;

public class ResourceGroup {

	private GlVertexArray base;
	private GlBuffer buffer;
	private GlTexture texture;
	private GlTexture overlay;

	public void releaseAll() {
		GlVertexArray oldBase = null;
		GlBuffer oldBuffer = null;
		GlTexture oldTexture = null;
		GlTexture oldOverlay = null;
		try {
			synchronized (this) {
				oldBase = this.base;
				this.base = null;
				
				oldBuffer = this.buffer;
				this.buffer = null;
				
				oldTexture = this.texture;
				this.texture = null;
				
				oldOverlay = this.overlay;
				this.overlay = null;

			}
		} finally {
			// Releases happen outside the lock, since each may block on the GL thread; the vertex
			// array goes last.
			if (oldBuffer != null) {
				oldBuffer.release();;
			}
			if (oldTexture != null) {
				oldTexture.release();;
			}
			if (oldOverlay != null) {
				oldOverlay.release();;
			}
			if (oldBase != null) {
				oldBase.release();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		this.releaseAll();
		super.finalize();
	}

}
