package jp.co.welrirel.android.xmdf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library xmdf_CA (see XmdfCaStandIn): library start and end.
 */
@Implements(value = XmdfApp.class, isInAndroidSdk = false)
public class ShadowXmdfApp {

    @Implementation
    protected static void JNI_InitializeAll(int heapPtr) {
        XmdfCaStandIn.reset();
    }

    @Implementation
    protected static void JNI_finalizeAll() {
        XmdfCaStandIn.reset();
    }
}
