package jp.co.welrirel.android.xmdf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library xmdf_CA (see XmdfCaStandIn): page jumps and history.
 */
@Implements(value = PageControllerImpl.class, isInAndroidSdk = false)
public class ShadowPageControllerImpl {

    @Implementation
    protected boolean JNI_checkTurnBackward() {
        XmdfCaStandIn.checkOpen();
        return XmdfCaStandIn.page < XmdfCaStandIn.pageCount - 1;
    }

    @Implementation
    protected boolean JNI_checkTurnForward() {
        XmdfCaStandIn.checkOpen();
        return XmdfCaStandIn.page > 0;
    }

    @Implementation
    protected boolean JNI_checkLastPage() {
        XmdfCaStandIn.checkOpen();
        return XmdfCaStandIn.page == XmdfCaStandIn.pageCount - 1;
    }

    @Implementation
    protected void JNI_jumpToTop() {
        XmdfCaStandIn.jump(0);
    }

    @Implementation
    protected void JNI_jumpToEnd() {
        XmdfCaStandIn.jump(XmdfCaStandIn.pageCount - 1);
    }

    @Implementation
    protected void JNI_jumpByRate(int perSize) {
        XmdfCaStandIn.jumpByRate(perSize);
    }

    @Implementation
    protected void JNI_jumpByCell(int cellPtr) {
        XmdfCaStandIn.jumpByCell(cellPtr);
    }

    @Implementation
    protected void JNI_prevHistory() {
        XmdfCaStandIn.history(true);
    }

    @Implementation
    protected void JNI_nextHistory() {
        XmdfCaStandIn.history(false);
    }

    @Implementation
    protected void JNI_jumpToBookMark(BookMark bookmarkinfo) {
        if (bookmarkinfo == null) {
            throw new IllegalArgumentException("bookmark is null");
        }
        XmdfCaStandIn.jump((int) bookmarkinfo.getFlowID());
    }

    @Implementation
    protected int JNI_getBookMokujiCount() {
        XmdfCaStandIn.checkOpen();
        // plain books have no table of contents
        return 0;
    }

    @Implementation
    protected Object[] JNI_getBookMokujiList() {
        XmdfCaStandIn.checkOpen();
        return new Object[0];
    }
}
