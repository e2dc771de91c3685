/*
 * IntTask that creates a GL object through the resource's allocator and returns the new id.
 */
package jp.co.sydatra.egl;

class ResourceIdTask implements IntTask {

    final GlResource resource;

    ResourceIdTask(GlResource resource) {
        this.resource = resource;
    }

    @Override
    public int run() {
        return resource.allocator.create();
    }
}
