/*
 * Public shader stage choice that ShaderObject maps to ShaderType.
 */
package jp.co.sydatra.egl.program;

public enum ShaderKind {
	VertexShader,
	FragmentShader;
}
