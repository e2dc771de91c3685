package jp.co.welrirel.android.xmdf.depend;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library xmdf_CA (see jp.co.welrirel.android.xmdf.XmdfCaStandIn): plain
 * books hold no images, so the stand-in never asks XmdfImageDecoder.AsyncDecodeImage to decode
 * and a decode result reaching it is an error.
 */
@Implements(value = XmdfImageDecoder.class, isInAndroidSdk = false)
public class ShadowXmdfImageDecoder {

    @Implementation
    protected int JNI_AsyncDecodeImageCallBack(int[] color, int width, int height, int decodeInfo,
            int decodeHandler) {
        throw new IllegalStateException("no image decode " + decodeHandler + " was requested");
    }
}
