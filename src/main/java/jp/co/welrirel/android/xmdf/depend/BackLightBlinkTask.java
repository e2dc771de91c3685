/*
 * Blinks the backlight by switching the window's screen brightness between 1.0 and 0.1. Each step
 * reposts the listener's runnable on its handler until the blink counter reaches mRepeat, and then
 * the saved default brightness is restored. All state lives in the listener object, so the task
 * carries nothing between runs.
 */
package jp.co.welrirel.android.xmdf.depend;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

/** 画面照度で点滅を行うタスク */
class BackLightBlinkTask implements Runnable {
    final BackLightListenerImpl impl;

        BackLightBlinkTask( BackLightListenerImpl impl)
        {
            this.impl = impl;
        }
        
        @Override
        public void run() {
            try {
                if (impl.mRepeat == impl.mCounter) {
                    impl.mCounter = 0;
                    impl.mWindowLayout.screenBrightness = impl.mDefultBright;
                    impl.mWindow.setAttributes(impl.mWindowLayout);
                } else {
                    int nextMillis = 0;
                    // Only an exact 1.0 counts as a blink and dims. Any other value, the default
                    // included, goes to full brightness first. For example, with mRepeat 2 the
                    // sequence is bright, dim, bright, dim, then restore.
                    if (impl.mWindowLayout.screenBrightness == 1.0f) {
                        impl.mCounter++;
                        impl.mWindowLayout.screenBrightness = 0.1f;
                        nextMillis = impl.mLightingSec;
                    } else {
                        impl.mWindowLayout.screenBrightness = 1.0f;
                        nextMillis = impl.mExtinction;
                    }
                    impl.mWindow.setAttributes(impl.mWindowLayout);
                    impl.mHandler.postDelayed(impl.mRunnable, nextMillis);
                }
            } catch (Exception e) {
                // Any failure puts the default brightness back before reporting, so the screen is
                // not left dimmed.
                impl.mWindowLayout.screenBrightness = impl.mDefultBright;
                impl.mWindow.setAttributes(impl.mWindowLayout);
                XmdfUIBase.onXmdfException(e, impl.mOnXmdfExceptionListener);
            }
        }

    }
