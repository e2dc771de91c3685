package jp.co.welrirel.android.xmdf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library xmdf_CA (see XmdfCaStandIn): books here have no whole-page
 * view (a comic shows its cells), so the status stays as it is.
 */
@Implements(value = ComicControllerImpl.class, isInAndroidSdk = false)
public class ShadowComicControllerImpl {

    @Implementation
    protected void JNI_openPageView() {
        XmdfCaStandIn.checkOpen();
    }
}
