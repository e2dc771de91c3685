/*
 * Public handle over a SharedContext: createShader and createProgram build GlResources, whose
 * constructors allocate ids through invoke, and runTask forwards later deletions to the context's
 * thread. release drops only this reference.
 */
package jp.co.sydatra.egl;

public class GlContext {

    private SharedContext sharedContext;

    int invoke(IntTask task) {
        return sharedContext.invokeOnThread(task);
    }

    public GlShader createShader(ShaderType type) {
        if (sharedContext.isValid() == false) {
            throw new RuntimeException("SharedContext is not valid.");
        }
        return new GlShader(this, type);
    }

    public void release() {
        sharedContext = null;
    }

    void runTask(Task task) {
        // Once released, tasks are skipped instead of run.
        if (sharedContext != null) {
            sharedContext.runOnThread(task);
        }
    }

    public boolean isSameContext(GlContext other) {
        // Any null side, such as a released handle, compares as not the same.
        if (sharedContext != null && other != null && other.sharedContext != null) {
            return sharedContext.isSameContext(other.sharedContext);
        }
        return false;
    }

    public GlProgram createProgram() {
        if (sharedContext.isValid() == false) {
            throw new RuntimeException("SharedContext is not valid.");
        }
        return new GlProgram(this);
    }
}
