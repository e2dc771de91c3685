/*
 * Supplies the shader program for flat per-vertex color: each position is transformed by the
 * projection and model-view matrices, and each vertex color is interpolated through to the
 * fragment stage.
 */
package jp.co.sydatra.animation.layer.opengl;

import jp.co.sydatra.animation.layer.generic.ShaderFactory;
import jp.co.sydatra.egl.program.ShaderProgram;

final class ColorProgramFactory implements ShaderFactory {
	@Override
	public ShaderProgram create() {
		// The fragment output is premultiplied by its alpha, so a vertex color of (1, 0, 0, 0.25)
		// is written as (0.25, 0, 0, 0.25).
		return new ShaderProgram(
				  // Vertex shader
				  "#version 100\n"
				+ "uniform mat4 uProjectionMatrix;\n"
				+ "uniform mat4 uModelViewMatrix;\n"
				+ "attribute vec3 aPosition;\n"
				+ "attribute vec3 aNormal;\n"
				+ "attribute vec4 aColor;\n"
				+ "varying vec4 vColor;\n"
				+ "void main() {\n"
				+ "\tgl_Position = uProjectionMatrix * uModelViewMatrix * vec4(aPosition, 1.);\n"
				+ "\tvColor = aColor;\n"
				+ "}\n",
				  // Fragment shader
				  "#version 100\n"
				+ "precision mediump float;\n"
				+ "varying vec4 vColor;\n"
				+ "void main() {\n"
				+ "\tgl_FragColor = vec4(vColor.rgb, 1.) * vColor.a;\n"
				+ "}\n");
	}
}
