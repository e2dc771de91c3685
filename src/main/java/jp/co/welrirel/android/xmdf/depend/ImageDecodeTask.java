/*
 * Runs on the handler thread after a decode. It passes the decoder's stored pixels, size, decode
 * info and result code to AsyncDecodeImageHandler, and routes any exception to the decoder's
 * exception listener.
 */
package jp.co.welrirel.android.xmdf.depend;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class ImageDecodeTask implements Runnable {
    final XmdfImageDecoder decoder;
 ImageDecodeTask(XmdfImageDecoder decoder)
   {
       this.decoder = decoder;
   }
	@Override
	public void run() {
		try {
			decoder.AsyncDecodeImageHandler(decoder.mColor, decoder.mWidth,
					decoder.mHeight, decoder.mDecodeInfo, decoder.mDecodeResult);
		} catch (Exception e) {
			XmdfUIBase.onXmdfException(e, decoder.mXmdfExceptionListener);
		}
	}
}
