/*
 * GlAllocator for GL program objects, calling GLES20 directly, so it needs a current GL context.
 */
package jp.co.sydatra.egl;

import android.opengl.GLES20;

class ProgramAllocator implements GlAllocator {

    @Override
    public int create() {
        return GLES20.glCreateProgram();
    }

    @Override
    public void destroy(int program) {
        GLES20.glDeleteProgram(program);
    }

}
