package jp.co.welrirel.android.xmdf;

import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;

/**
 * Stand-in for the native library xmdf_CA (see XmdfCaStandIn): the viewer methods every
 * XmdfViewer has.
 */
@Implements(value = XmdfViewer.class, isInAndroidSdk = false)
public class ShadowXmdfViewer {

    @Implementation
    protected static void JNI_setActiveObject(XmdfDraw cDraw, XmdfImageDecoder cXmdfUtil,
            XmdfTimer cXmdfTimer, ImageUpdateListener cImageUpdate,
            VibrationRequestListener listener, MediaUpdateListener playSound,
            KeyControlListener cKeyControl, IndicatorEventListener cIndicatorEventListener,
            CloseRequestListener cCloseListener, BackLightRequestListener cBackLightRequestListener,
            MediaControlCommandListener cMediaControlCommandListener,
            ScrollUpdateListener cScroller, String key) {
        XmdfCaStandIn.draw = cDraw;
        XmdfCaStandIn.imageUpdate = cImageUpdate;
        XmdfCaStandIn.scrollUpdate = cScroller;
        XmdfCaStandIn.keyControl = cKeyControl;
        XmdfCaStandIn.mediaControl = cMediaControlCommandListener;
        XmdfCaStandIn.filesDir = key;
    }

    @Implementation
    protected FontInfo JNI_getFontInfo() {
        return XmdfCaStandIn.fontInfoCopy();
    }

    @Implementation
    protected void JNI_setFontInfo(FontInfo fontInfo) {
        if (fontInfo == null) {
            throw new IllegalArgumentException("fontInfo is null");
        }
        XmdfCaStandIn.checkOpen();
        XmdfCaStandIn.mergeFontInfo(fontInfo);
        XmdfCaStandIn.render();
    }

    @Implementation
    protected Rect JNI_getWindowRect() {
        XmdfCaStandIn.checkOpen();
        return new Rect(XmdfCaStandIn.windowRect);
    }

    @Implementation
    protected void JNI_setWindowRect(Rect windowRect) {
        if (windowRect == null) {
            throw new IllegalArgumentException("rect is null");
        }
        XmdfCaStandIn.checkOpen();
        XmdfCaStandIn.windowRect = new Rect(windowRect);
        XmdfCaStandIn.render();
    }

    @Implementation
    protected SimpleBookInfo JNI_getSimpleBookInfo(String path) {
        return XmdfCaStandIn.simpleBookInfo(path);
    }

    @Implementation
    protected int JNI_getStatus() {
        return XmdfCaStandIn.status;
    }

    @Implementation
    protected int JNI_getActiveContentsInfo() {
        return XmdfCaStandIn.contentsInfo();
    }

    @Implementation
    protected void JNI_redraw() {
        XmdfCaStandIn.checkOpen();
        XmdfCaStandIn.render();
    }

    @Implementation
    protected void JNI_pause() {
        XmdfCaStandIn.paused = true;
    }

    @Implementation
    protected void JNI_resume() {
        XmdfCaStandIn.paused = false;
    }

    @Implementation
    protected boolean JNI_pauseCheck() {
        return XmdfCaStandIn.paused;
    }

    @Implementation
    protected int JNI_getActiveStatus() {
        return XmdfViewer.ACTIVE_STATUS_NOT_ACTIVE;
    }

    @Implementation
    protected int JNI_getBaselineAttribute() {
        return XmdfViewer.XMDF_DEFAULT_ATTRIBUTE_VERTICAL;
    }

    @Implementation
    protected boolean JNI_checkTurnForward() {
        return XmdfCaStandIn.cellNumber() > 1;
    }

    @Implementation
    protected boolean JNI_checkTurnBackward() {
        return XmdfCaStandIn.cellNumber() < XmdfCaStandIn.cellCount();
    }
}
