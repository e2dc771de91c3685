/*
 * Owns a vertex array, a SurfaceTexture and a SharedSurface and releases all three. The
 * SurfaceTexture is released inside the object lock, while the vertex array and then the surface
 * are released after it, so a repeat call or finalize finds nothing left.
 */
package jp.co.sydatra.egl.program;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;

import jp.co.sydatra.egl.GlVertexArray;
import jp.co.sydatra.egl.SharedSurface;

@TargetApi(15)
public class SurfaceTextureHolder {

	private GlVertexArray resource;
	private SurfaceTexture surfaceTexture;
	private SharedSurface surfaceHolder;

	public void release() {
		SharedSurface oldSurface = null;
		GlVertexArray old = null;
		try {
			synchronized (this) {
				old = this.resource;
				this.resource = null;
				
				if (this.surfaceTexture != null) {
					this.surfaceTexture.release();
				}
				this.surfaceTexture = null;
				
				oldSurface = this.surfaceHolder;
				this.surfaceHolder = null;
			}
		} finally {
			if (old != null) {
				old.release();
			}
			if (oldSurface != null) {
				oldSurface.release();;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		this.release();
		super.finalize();
	}

}
