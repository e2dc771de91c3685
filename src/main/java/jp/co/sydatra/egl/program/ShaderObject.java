/*
 * Keeps a shader kind and GLSL source and compiles it into a GlShader per GlContext. bindTo, under
 * the object lock, creates and compiles a new shader when none exists or the current one is from
 * another context, then releases the replaced one outside the lock; getId reads the bound shader's
 * id.
 */
package jp.co.sydatra.egl.program;

import android.opengl.GLES20;

import jp.co.sydatra.egl.GlContext;
import jp.co.sydatra.egl.GlShader;
import jp.co.sydatra.egl.ShaderType;

public class ShaderObject {
	private ShaderType type;
	private String source;
	private GlShader glShader;
	
	public ShaderObject(ShaderKind kind, String source) {
		switch (kind) {
		case VertexShader:
			this.type = ShaderType.VertexShader;
			break;
		case FragmentShader:
			this.type = ShaderType.FragmentShader;
			break;
		default:
            throw new RuntimeException("unknown shader type.");
		}
		this.source = source;
	}

	private static void compile(int shader, String source) {
		int[] status = new int[1];
		
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A failed compile throws with the GL info log as the message.
		if(status[0] != GLES20.GL_TRUE) {
			throw new RuntimeException(GLES20.glGetShaderInfoLog(shader));
		}
	}

	public void release() {
		GlShader old = null;
		try {
			synchronized (this) {
				old = this.glShader;
				this.glShader = null;
			}
		}
		finally {
			if (old != null) {
				old.release();
			}
		}
	}
	
	public boolean bindTo(GlContext glContext) {
		GlShader old = null;
		boolean bound = false;
		try {
			synchronized (this) {
				// A shader already from this context is kept and bindTo returns false.
				if (this.glShader == null || this.glShader.isSharedWith(glContext) == false) {
					GlShader newShader = glContext.createShader(this.type);
					compile(newShader.getId(), this.source);
					
					// Assigned only after compile succeeds, so a failed compile leaves the
					// previous shader bound.
					old = this.glShader;
					this.glShader = newShader;
					bound = true;
				}
			}
		}
		finally {
			if (old != null) {
				old.release();
			}
		}
		return bound;
	}

	public int getId() {
		// Needs a prior successful bindTo; otherwise glShader is null.
		synchronized (this) {
			return this.glShader.getId();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
}
