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
        return XmdfCaStandIn.cellNumber() < XmdfCaStandIn.cellCount();
    }

    @Implementation
    protected boolean JNI_checkTurnForward() {
        return XmdfCaStandIn.cellNumber() > 1;
    }

    @Implementation
    protected boolean JNI_checkLastPage() {
        return XmdfCaStandIn.cellNumber() == XmdfCaStandIn.cellCount();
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
        XmdfCaStandIn.checkOpen();
        XmdfCaStandIn.jump(XmdfCaStandIn.pageOf(bookmarkinfo), XmdfCaStandIn.cellOf(bookmarkinfo));
    }

    @Implementation
    protected int JNI_getBookMokujiCount() {
        return XmdfCaStandIn.contents().size();
    }

    @Implementation
    protected Object JNI_getBookMokuji(int index) {
        // counted from 1
        return XmdfCaStandIn.contents().get(index - 1);
    }

    @Implementation
    protected Object[] JNI_getBookMokujiList() {
        return XmdfCaStandIn.contents().toArray();
    }
}
