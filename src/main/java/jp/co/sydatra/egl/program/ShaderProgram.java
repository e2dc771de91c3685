/*
 * Links a list of ShaderObjects into a GlProgram per GlContext. bindTo, under the object lock,
 * creates a program when none exists or the current one is from another context, binds and
 * attaches every shader, links, swaps it in and releases the old program outside the lock. The
 * two-source constructor adds a vertex then a fragment shader.
 */
package jp.co.sydatra.egl.program;

import android.opengl.GLES20;

import java.util.LinkedList;

import jp.co.sydatra.egl.GlContext;
import jp.co.sydatra.egl.GlProgram;

public class ShaderProgram {
	private LinkedList<ShaderObject> shaders = new LinkedList<ShaderObject>();
	private GlProgram glProgram;
	
	public ShaderProgram() {
	}
	
	public ShaderProgram(String vertexShaderSource, String fragmentShaderSource) {
		shaders.add(new ShaderObject(ShaderKind.VertexShader, vertexShaderSource));
		shaders.add(new ShaderObject(ShaderKind.FragmentShader, fragmentShaderSource));
	}

	private static void link(GlContext glContext, int id, LinkedList<ShaderObject> shaders) {
		int[] status = new int[1];
		
		// Each shader is bound to the same context first, so getId returns an id valid there.
		for(ShaderObject shader : shaders) {
			shader.bindTo(glContext);
			GLES20.glAttachShader(id, shader.getId());
		}

		GLES20.glLinkProgram(id);
		GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
		// A failed link throws with the program info log as the message.
		if(status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException(GLES20.glGetProgramInfoLog(id));
		}
	}

	public void release() {
		GlProgram old = null;
		try {
			synchronized (this) {
				old = this.glProgram;
				this.glProgram = null;
			}
		}
		finally {
			if (old != null) {
				old.release();
			}
		}
	}
	
	public boolean bindTo(GlContext glContext) {
		GlProgram old = null;
		boolean bound = false;
		try {
			synchronized (this) {
				if (this.glProgram == null || this.glProgram.isSharedWith(glContext) == false) {
					GlProgram newProgram = glContext.createProgram();
					link(glContext, newProgram.getId(), shaders);

					// Reached only after linking succeeds; on failure the previous program stays
					// bound.
					old = this.glProgram;
					this.glProgram = newProgram;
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
		// Needs a prior successful bindTo; otherwise glProgram is null.
		synchronized (this) {
			return this.glProgram.getId();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
}
