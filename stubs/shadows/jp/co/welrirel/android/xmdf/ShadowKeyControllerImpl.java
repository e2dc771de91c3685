package jp.co.welrirel.android.xmdf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library xmdf_CA (see XmdfCaStandIn): keys turn whole pages (a comic's
 * cells one by one); down, right and page down go on, up, left and page up go back; Enter runs the
 * page's event.
 */
@Implements(value = KeyControllerImpl.class, isInAndroidSdk = false)
public class ShadowKeyControllerImpl {

    @Implementation
    protected void JNI_pressEnterKey() {
        XmdfCaStandIn.enter();
    }

    @Implementation
    protected boolean JNI_pressUpKey(boolean prevPageFlag, boolean nextPageFlag, int scrollID) {
        return XmdfCaStandIn.turn(-1);
    }

    @Implementation
    protected boolean JNI_pressDownKey(boolean prevPageFlag, boolean nextPageFlag, int scrollID) {
        return XmdfCaStandIn.turn(1);
    }

    @Implementation
    protected boolean JNI_pressLeftKey(boolean prevPageFlag, boolean nextPageFlag, int scrollID) {
        return XmdfCaStandIn.turn(-1);
    }

    @Implementation
    protected boolean JNI_pressRigthKey(boolean prevPageFlag, boolean nextPageFlag, int scrollID) {
        return XmdfCaStandIn.turn(1);
    }

    @Implementation
    protected boolean JNI_pressPageUpKey(boolean prevPageFlag, boolean nextPageFlag) {
        return XmdfCaStandIn.turn(-1);
    }

    @Implementation
    protected boolean JNI_pressPageDownKey(boolean prevPageFlag, boolean nextPageFlag) {
        return XmdfCaStandIn.turn(1);
    }
}
