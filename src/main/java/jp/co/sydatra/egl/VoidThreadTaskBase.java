/*
 * VoidThreadTask with an empty finish, so subclasses only implement run.
 */
package jp.co.sydatra.egl;

public abstract class VoidThreadTaskBase implements VoidThreadTask {
    @Override
    public void finish() { }
}
