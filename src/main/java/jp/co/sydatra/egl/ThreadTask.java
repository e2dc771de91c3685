/*
 * Work with an Object result that GlThread runs; BlockingCall calls finish after a normal call.
 */
package jp.co.sydatra.egl;

interface ThreadTask {
    Object call();
    void finish();
}
