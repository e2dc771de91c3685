/*
 * Abstract owner of one vertex array: release takes and nulls it under the object lock, then
 * releases it outside the lock, so a repeat call or finalize does nothing.
 */
package jp.co.sydatra.egl.program;

import jp.co.sydatra.egl.GlVertexArray;

public abstract class ResourceHolder {

	private GlVertexArray resource;

	public void release() {
		GlVertexArray old = null;
		try {
			synchronized (this) {
				old = this.resource;
				this.resource = null;
			}
		} finally {
			if (old != null) {
				old.release();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		this.release();
		super.finalize();
	}

}
