/*
 * GlResource subtype for vertex arrays, with the allocator supplied by the creator.
 */
package jp.co.sydatra.egl;

public class GlVertexArray extends GlResource {

    protected GlVertexArray(GlContext context, GlAllocator allocator) {
        super(context, allocator);
    }
}
