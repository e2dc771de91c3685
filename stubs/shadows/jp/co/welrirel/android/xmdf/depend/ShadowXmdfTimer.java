package jp.co.welrirel.android.xmdf.depend;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library xmdf_CA (see jp.co.welrirel.android.xmdf.XmdfCaStandIn): plain
 * books have no timed content, so the stand-in never asks XmdfTimer.StartBaseTimer for a timer and
 * a timer tick reaching it is an error.
 */
@Implements(value = XmdfTimer.class, isInAndroidSdk = false)
public class ShadowXmdfTimer {

    @Implementation
    protected void JNI_TimerProc(int nTimerID) {
        throw new IllegalStateException("no timer " + nTimerID + " was started");
    }
}
