package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library xmdf_CA (see XmdfCaStandIn): opening, closing and the position
 * of the book, and the string search.
 */
@Implements(value = BookView.class, isInAndroidSdk = false)
public class ShadowBookView extends ShadowXmdfViewer {

    @Implementation
    protected int JNI_initialize() {
        return 1;
    }

    @Implementation
    protected void JNI_finalize() {
        XmdfCaStandIn.reset();
    }

    @Implementation
    protected void JNI_open(String filename, String password, BookMark po, FontInfo fi, Canvas cv,
            Rect sc, int initMode) {
        XmdfCaStandIn.open(filename, po, fi, cv, sc);
    }

    @Implementation
    protected BookMark JNI_close() {
        return XmdfCaStandIn.close();
    }

    @Implementation
    protected int JNI_getCurrentRate() {
        return XmdfCaStandIn.rate();
    }

    @Implementation
    protected BookConfig JNI_getBookConfig() {
        return XmdfCaStandIn.bookConfig();
    }

    @Implementation
    protected BookMark JNI_getBookMark() {
        return XmdfCaStandIn.bookMark();
    }

    @Implementation
    protected int JNI_getCurrentCellNumber() {
        return XmdfCaStandIn.cellNumber();
    }

    @Implementation
    protected int JNI_getAllCellCount() {
        return XmdfCaStandIn.cellCount();
    }

    @Implementation
    protected boolean JNI_searchIndex(String keyword, int direction) {
        return XmdfCaStandIn.search(keyword);
    }

    @Implementation
    protected int JNI_getFocusedEventKind() {
        // plain pages hold no links
        return 0;
    }
}
