/*
 * GlResource subtype for textures, with the allocator supplied by the creator.
 */
package jp.co.sydatra.egl;

public class GlTexture extends GlResource {

    protected GlTexture(GlContext context, GlAllocator allocator) {
        super(context, allocator);
    }
}
