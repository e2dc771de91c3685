/*
 * Decodes compressed image bytes into an ARGB_8888 int pixel array on a worker thread. It stores
 * the pixels, width, height and a result code in the decoder's fields, then posts the decoder's
 * callback to its handler. The cancelled flag is checked before decoding, after decoding and
 * before every post. On OutOfMemoryError, run requests garbage collection and retries the decode
 * once. A second out-of-memory error stores -17, and any other exception stores -255.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.IntBuffer;

/** XMDF画像のデコードを非同期で行う */
class BitmapDecodeTask implements Runnable {
    /** デコード結果の通知先 */
    final XmdfImageDecoder decoder;
    /** デコードされる画像の生データ */
    private byte[] data = null;
    /** デコードがキャンセルされたかを表す*/
    public boolean cancelled = false;
    
    /** コンストラクタ */
    public BitmapDecodeTask(XmdfImageDecoder decoder, byte[] data){
        this.decoder = decoder;
        this.data = data;
    }
    
    @Override
    public void run() {
        try {
            decodeBitmap();
        }
        catch (OutOfMemoryError e) {
            // Retries only when not cancelled. A cancelled task that runs out of memory posts
            // nothing.
            if ( ! cancelled) {
                try {
                    System.gc();
                    decodeBitmap();
                }
                catch (OutOfMemoryError e2) {
                    if ( ! cancelled) {
                        decoder.mDecodeResult = -17;
                        decoder.mHandler.post(decoder.mCallBackRunnable);
                    }
                }
                catch (Exception e2){
                    if ( ! cancelled) {
                        decoder.mDecodeResult = - 255;
                        decoder.mHandler.post(decoder.mCallBackRunnable);
                    }
                }
            }
        }
        catch (Exception e){
            if ( ! cancelled) {
                decoder.mDecodeResult = - 255;
                decoder.mHandler.post(decoder.mCallBackRunnable);   
            }
        }
    }

    /** ARGB_8888にデコードし、
     * デコード結果をデコーダに格納して呼び出し元に通知する*/
    private void decodeBitmap(){
        
        Bitmap bitmap = null;
        IntBuffer buffer = null;
        int width = 0;
        int height = 0;
        
        try {

                BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
                bitmapOption.inPreferredConfig = Bitmap.Config.ARGB_8888;
                
                if (cancelled) {
                    data = null;
                	return;
                }
                // If the bytes are not a decodable image, decodeByteArray returns null and
                // getWidth throws NullPointerException. run catches that and reports -255.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOption);
                
                width = bitmap.getWidth();
                height = bitmap.getHeight();

                if (cancelled) {
                    data = null;
                    bitmap.recycle();
                    return;
                }
                // Holds one int per pixel. For example, a 1000 by 800 image needs 800,000 ints,
                // about 3.2 MB.
                buffer = IntBuffer.allocate(width * height);

                // For any other config the pixels are not copied and the array stays zero-filled,
                // yet the result code is still 0.
                if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) { 
                    bitmap.getPixels(buffer.array(), 0, width, 0, 0, width, height);
                }
                // The raw bytes and the bitmap are released before posting, so only the int array
                // remains referenced.
                data = null;
                bitmap.recycle();
                bitmap = null;

                if ( ! cancelled) {
                    decoder.mColor = buffer.array();
                    decoder.mWidth = width;
                    decoder.mHeight = height;
                    decoder.mDecodeResult = 0;
                    decoder.mHandler.post(decoder.mCallBackRunnable);
                }
                buffer.clear();
                
                
        }
        //大きすぎて読み込めない場合
        catch (OutOfMemoryError e){
            // Clears the decoder's outputs and rethrows, so run can retry or report. run
            // overwrites mDecodeResult whenever it posts a failure.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (buffer != null) {
                buffer.clear();
            }
            decoder.mColor = null;
            decoder.mWidth = 0;
            decoder.mHeight = 0;
            decoder.mDecodeResult = -255;
            throw e;
        }

    }
}
