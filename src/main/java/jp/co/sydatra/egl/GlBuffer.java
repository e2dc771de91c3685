/*
 * GlResource subtype for buffers, with the allocator supplied by subclasses or package code.
 */
package jp.co.sydatra.egl;

public class GlBuffer extends GlResource {

    protected GlBuffer(GlContext context, GlAllocator allocator) {
        super(context, allocator);
    }
}
