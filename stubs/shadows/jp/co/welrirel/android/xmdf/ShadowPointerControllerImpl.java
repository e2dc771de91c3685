package jp.co.welrirel.android.xmdf;

import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library xmdf_CA (see XmdfCaStandIn): what lies under a touch. A plain
 * page has its number and margin, no events.
 */
@Implements(value = PointerControllerImpl.class, isInAndroidSdk = false)
public class ShadowPointerControllerImpl {

    @Implementation
    protected PointerStatusInfo JNI_getPointerStatus(int px2, int py2) {
        if (px2 < 0 || py2 < 0) {
            throw new IllegalArgumentException("point " + px2 + "," + py2);
        }
        XmdfCaStandIn.checkOpen();
        Rect number = XmdfCaStandIn.numberBounds();
        long type = number.contains(px2, py2) ? PointerStatusInfo.XE_OBJTYPE_CHAR
                : PointerStatusInfo.XE_OBJTYPE_MARGIN;
        return new PointerStatusInfo(type, false, false, (short) PointerStatusInfo.XE_CHARKIND_NON, 0L);
    }
}
