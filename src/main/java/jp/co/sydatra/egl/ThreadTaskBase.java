/*
 * ThreadTask with an empty finish, so subclasses only implement call.
 */
package jp.co.sydatra.egl;

public abstract class ThreadTaskBase implements ThreadTask {
    @Override
    public void finish() { }
}
