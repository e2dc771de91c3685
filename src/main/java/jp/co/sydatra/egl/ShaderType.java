/*
 * The two shader stages ShaderAllocator can create.
 */
package jp.co.sydatra.egl;

public enum ShaderType {
    VertexShader,
    FragmentShader;
}
