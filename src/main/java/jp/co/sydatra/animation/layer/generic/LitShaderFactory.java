/*
 * Builds a GLSL ES 1.00 program that shades a textured surface with ambient plus diffuse light
 * from a light placed at the eye position.
 */
package jp.co.sydatra.animation.layer.generic;

import jp.co.sydatra.egl.program.ShaderProgram;

final class LitShaderFactory implements ShaderFactory {
	@Override
	public Object create() {
		return createProgram();
	}

	/**
	 * Diffuse is the absolute dot product of the normalized, inverse-transpose-transformed normal
	 * with the direction to the light, so back faces light like front faces. Brightness is 0.1 +
	 * 0.9 × diffuse; for example, diffuse 0.5 gives 0.55. Where the normal's z is negative, the
	 * texel moves 90% toward opaque white, to 0.1 × texel + 0.9. Vertex RGB and alpha then scale
	 * the result; applyAlpha returns its input unchanged.
	 */
	public ShaderProgram createProgram() {
		return new ShaderProgram("#version 100\nuniform mat4 uProjectionMatrix;\nuniform mat4 uModelViewMatrix;\nuniform mat3 uTextureCoordsMatrix;\nattribute vec3 aPosition;\nattribute vec3 aNormal;\nattribute vec2 aTextureCoord;\nattribute vec4 aColor;\nvarying vec3 vPosition;\nvarying vec3 vNormal;\nvarying vec2 vTextureCoord;\nvarying vec4 vColor;\nvoid main() {\n\tvPosition = aPosition;\n\tvNormal = aNormal;\n\tvTextureCoord = (uTextureCoordsMatrix * vec3(aTextureCoord, 1.)).xy;\n\tvColor = aColor;\n\tgl_Position = uProjectionMatrix * uModelViewMatrix * vec4(aPosition, 1.);\n}\n"
				, "#version 100\nprecision mediump float;\nuniform vec3 uEyePosition;\nuniform highp mat4 uModelViewMatrix;\nuniform mat3 uInverseTransposeModelViewMatrix;\nuniform sampler2D uTexture;\nvarying vec3 vPosition;\nvarying vec3 vNormal;\nvarying vec2 vTextureCoord;\nvarying vec4 vColor;\nvec4 applyAlpha(vec4 color);\nvoid main() {\n\tvec3 lightPosition = uEyePosition;\n\tvec3 surfaceToLight = normalize(lightPosition - (uModelViewMatrix * vec4(vPosition, 1.)).xyz);\n\tvec3 normal = normalize(uInverseTransposeModelViewMatrix * vNormal);\n\tfloat diffuse = abs(dot(normal, surfaceToLight));\n\tfloat ambient = .1;\n\tvec4 surfaceColor = texture2D(uTexture, vTextureCoord);\n\tif (normal.z < 0.) {\n\t\tvec4 overlapColor = vec4(1., 1., 1., .9);\n\t\tsurfaceColor = surfaceColor * (1. - overlapColor.a) + vec4(vec3(overlapColor) * overlapColor.a, overlapColor.a);\n\t}\n\tgl_FragColor = applyAlpha(vec4(surfaceColor.rgb * (ambient + (1. - ambient) * diffuse), surfaceColor.a)) * vec4(vColor.rgb, 1.) * vColor.a;\n}\nvec4 applyAlpha(vec4 color) {\n\treturn color;\n}\n");
	}
}
