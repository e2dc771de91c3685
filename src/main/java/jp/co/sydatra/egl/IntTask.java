/*
 * Unit of work that returns an int, such as a new GL object id.
 */
package jp.co.sydatra.egl;

public interface IntTask{
    int run();
}
