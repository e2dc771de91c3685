/*
 * Builds the minimal program: the vertex shader uses a four-component position as given, so the
 * caller supplies w, and transforms it by the projection and model-view matrices; the fragment
 * main is empty.
 */
package jp.co.sydatra.animation.layer.opengl;

import jp.co.sydatra.animation.layer.generic.ShaderFactory;
import jp.co.sydatra.egl.program.ShaderProgram;

final class GenericProgramFactory implements ShaderFactory {
	@Override
	public ShaderProgram create() {
		return new ShaderProgram(
				  // Vertex shader
				  "#version 100\n"
				+ "uniform mat4 uProjectionMatrix;\n"
				+ "uniform mat4 uModelViewMatrix;\n"
				+ "attribute vec4 aPosition;\n"
				+ "void main() {\n"
				+ "\tgl_Position = uProjectionMatrix * uModelViewMatrix * aPosition;\n"
				+ "}\n",
				  // Fragment shader
				  "#version 100\n"
				+ "precision mediump float;\n"
				+ "void main() {\n"
				+ "}\n");
	}
}
