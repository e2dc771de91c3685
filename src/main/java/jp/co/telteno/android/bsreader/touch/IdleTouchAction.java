/*
 * Overrides nothing, so every touch hook falls back to the base class behavior.
 */
package jp.co.telteno.android.bsreader.touch;

// 何もしない操作
class IdleTouchAction extends AbstractBSTouchAction {
    final BSTouch touch;

    IdleTouchAction(final BSTouch touch) {
        super();
        this.touch = touch;
    }
}
