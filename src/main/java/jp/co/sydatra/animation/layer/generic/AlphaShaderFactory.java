/*
 * Builds a GLSL ES 1.00 program that draws a texture's alpha channel as a vertex-colored mask.
 */
package jp.co.sydatra.animation.layer.generic;

import jp.co.sydatra.egl.program.ShaderProgram;

final class AlphaShaderFactory implements ShaderFactory {
	@Override
	public Object create() {
		return createProgram();
	}

	/**
	 * Positions are transformed by projection times model-view, and texture coordinates by a 3x3
	 * matrix. Output is vertex RGB at alpha 1, scaled by vertex alpha times texture alpha, so the
	 * color comes out premultiplied. Each call compiles a new program object.
	 */
	public ShaderProgram createProgram() {
		return new ShaderProgram("#version 100\nuniform mat4 uProjectionMatrix;\nuniform mat4 uModelViewMatrix;\nuniform mat3 uTextureCoordsMatrix;\nattribute vec3 aPosition;\nattribute vec3 aNormal;\nattribute vec2 aTextureCoord;\nattribute vec4 aColor;\nvarying vec2 vTextureCoord;\nvarying vec4 vColor;\nvoid main() {\n\tgl_Position = uProjectionMatrix * uModelViewMatrix * vec4(aPosition, 1.);\n\tvTextureCoord = (uTextureCoordsMatrix * vec3(aTextureCoord, 1.)).xy;\n\tvColor = aColor;\n}\n"
				, "#version 100\nprecision mediump float;\nuniform sampler2D uTexture;\nvarying vec2 vTextureCoord;\nvarying vec4 vColor;\nvoid main() {\n\tgl_FragColor = vec4(vColor.rgb, 1.) * vColor.a * texture2D(uTexture, vTextureCoord).a;\n}\n");
	}
}
