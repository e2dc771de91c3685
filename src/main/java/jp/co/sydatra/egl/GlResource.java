/*
 * Base for GL objects owned by a GlContext: the constructor allocates the id on the context's
 * thread through the allocator, and release schedules its deletion there once.
 */
package jp.co.sydatra.egl;

public class GlResource {

    private GlContext context;
    private int id;

    GlAllocator allocator;

    GlResource(GlContext context, GlAllocator allocator) {
        this.context = context;
        this.allocator = allocator;

        this.id = context.invoke(new ResourceIdTask(this));
    }

    public int getId() {
        return id;
    }
    
    public boolean isSharedWith(GlContext other) {
        return context != null ? other.isSameContext(context) : false;
    }

    public void release() {
        // An id of 0 marks a released resource, so repeat calls do nothing.
        if (this.id != 0) {
            if (this.context != null) {
                int oldId = this.id;
                this.context.runTask(new ResourceDeleteTask(this, oldId));
                this.context = null;
            }
            this.id = 0;
        }
    }
}
