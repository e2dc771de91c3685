/*
 * GlResource whose id is a shader of the given type, created through ShaderAllocator.
 */
package jp.co.sydatra.egl;

public class GlShader extends GlResource {

    GlShader(GlContext context, ShaderType type) {
        super(context, new ShaderAllocator(type));
    }

}
