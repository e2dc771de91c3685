/*
 * Work without a result that GlThread runs; BlockingVoidCall calls finish after a normal run.
 */
package jp.co.sydatra.egl;

interface VoidThreadTask {
    void run();
    void finish();
}
