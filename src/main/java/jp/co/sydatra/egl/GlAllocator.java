/*
 * Strategy for creating and deleting one kind of GL object by integer id.
 */
package jp.co.sydatra.egl;

public interface GlAllocator {
    int create();
    void destroy(int id);
}
