/*
 * GlAllocator for shaders of one ShaderType, mapping VertexShader and FragmentShader to the
 * matching GLES20 shader kinds.
 */
package jp.co.sydatra.egl;

import android.opengl.GLES20;

class ShaderAllocator implements GlAllocator {

    final ShaderType type;

    ShaderAllocator(ShaderType type) {
        this.type = type;
    }

    @Override
    public int create() {
        int shader;
        switch (type) {
        case VertexShader:
            shader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
            break;
        case FragmentShader:
            shader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
            break;
        default:
            // Unreachable for the two declared constants; a null type fails earlier with
            // NullPointerException at the switch.
            throw new RuntimeException("unknown shader type.");
        }
        return shader;
    }

    @Override
    public void destroy(int shader) {
        GLES20.glDeleteShader(shader);
    }
}
