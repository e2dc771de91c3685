/*
 * Builds the textured program for textures with straight, non-premultiplied color. Its vertex
 * stage is the same as the premultiplied variant's, passing transformed positions, matrix-mapped
 * texture coordinates and vertex color on; only applyAlpha differs.
 */
package jp.co.sydatra.animation.layer.opengl;

import jp.co.sydatra.animation.layer.generic.ShaderFactory;
import jp.co.sydatra.egl.program.ShaderProgram;

final class StraightTextureProgramFactory implements ShaderFactory {
	@Override
	public ShaderProgram create() {
		// applyAlpha premultiplies each texel before the vertex color is applied: (0.8, 0.4, 0.2,
		// 0.5) becomes (0.4, 0.2, 0.1, 0.5), so the output takes the same premultiplied form as
		// the premultiplied-texture program's.
		return new ShaderProgram(
				  // Vertex shader
				  "#version 100\n"
				+ "uniform mat4 uProjectionMatrix;\n"
				+ "uniform mat4 uModelViewMatrix;\n"
				+ "uniform mat3 uTextureCoordsMatrix;\n"
				+ "attribute vec3 aPosition;\n"
				+ "attribute vec3 aNormal;\n"
				+ "attribute vec2 aTextureCoord;\n"
				+ "attribute vec4 aColor;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying vec4 vColor;\n"
				+ "void main() {\n"
				+ "\tgl_Position = uProjectionMatrix * uModelViewMatrix * vec4(aPosition, 1.);\n"
				+ "\tvTextureCoord = (uTextureCoordsMatrix * vec3(aTextureCoord, 1.)).xy;\n"
				+ "\tvColor = aColor;\n"
				+ "}\n",
				  // Fragment shader, premultiplies the straight texture color by its alpha
				  "#version 100\n"
				+ "precision mediump float;\n"
				+ "uniform sampler2D uTexture;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying vec4 vColor;\n"
				+ "vec4 applyAlpha(vec4 color);\n"
				+ "void main() {\n"
				+ "\tgl_FragColor = applyAlpha(texture2D(uTexture, vTextureCoord)) * vec4(vColor.rgb, 1.) * vColor.a;\n"
				+ "}\n"
				+ "vec4 applyAlpha(vec4 color) {\n"
				+ "\treturn vec4(color.rgb, 1.) * color.a;\n"
				+ "}\n");
	}
}
