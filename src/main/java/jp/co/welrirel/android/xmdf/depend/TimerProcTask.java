/*
 * Handler-thread runnable that calls the native JNI_TimerProc with the timer's current book ID and
 * sends any exception to the timer's exception listener.
 */
package jp.co.welrirel.android.xmdf.depend;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class TimerProcTask implements Runnable {
    final XmdfTimer timer;
    
    TimerProcTask(XmdfTimer timer)
    {
        this.timer = timer;
    }
    
    @Override
    public void run() {
        try {
            timer.JNI_TimerProc(timer.mBookID);
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, timer.mXmdfExceptionListener);
        }
    }
}
