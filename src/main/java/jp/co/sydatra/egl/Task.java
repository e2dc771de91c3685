/*
 * Unit of GL work with no result, run on a context's thread.
 */
package jp.co.sydatra.egl;

public interface Task {
    void run();
}
