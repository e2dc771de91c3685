/*
 * Task that deletes one GL object through its resource's allocator, using the id captured at
 * construction.
 */
package jp.co.sydatra.egl;

class ResourceDeleteTask implements Task {

    final GlResource resource;
    final int id;

    ResourceDeleteTask(GlResource resource, int id) {
        this.resource = resource;
        this.id = id;
    }

    @Override
    public void run() {
        resource.allocator.destroy(id);
    }
}
