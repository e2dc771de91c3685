/*
 * Bridge to the native xmdf_CA library for image decoding. Each decode request starts a new thread
 * that runs a BitmapDecodeTask on the given bytes and returns an incrementing ID. The decoded
 * pixels are later passed back to native code together with the stored decode result. Cancelling
 * sets the latest task's cancelled flag and removes pending completion callbacks. releaseMemory
 * additionally drops the handler, callback and task references.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.os.Handler;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnXmdfExceptionListener;

public class XmdfImageDecoder {
	
    static {
        // Runs once, when the class initialises, so the library is loaded before any native call.
        System.loadLibrary("xmdf_CA");
    }
    
    private static final int BV_ERROR = -0xFF;
    private static final int BV_ERROR_ALLOCATE = -0x11;
    Handler mHandler = null;
    private static final int BV_NO_ERROR = 0x0;    
    private int mDecodeID = 0;
    Runnable mCallBackRunnable = new ImageDecodeTask(this);// 終了通知用のタスク
    
    private BitmapDecodeTask mDecodeRunnable = null; 
    
    int[] mColor = null;
   	int mWidth = 0;
    int mHeight = 0;
    int mDecodeInfo = 0;
    int mDecodeResult = 0;
    
    OnXmdfExceptionListener mXmdfExceptionListener = null;

    
    public XmdfImageDecoder(Handler handler,OnXmdfExceptionListener xmdfExceptionListener){
    	mHandler = handler; 
    	mXmdfExceptionListener = xmdfExceptionListener;
    }

    public int AsyncDecodeImage(byte[] data, int decodeInfo){
    	
    	mColor = null;
    	mDecodeInfo = decodeInfo; 
    	
    	// Only the most recent task is kept, so a task from an earlier call that is still running
    	// can no longer be flagged as cancelled.
    	mDecodeRunnable = new BitmapDecodeTask(this,data);
 	    Thread thread = new Thread(mDecodeRunnable);
 	    thread.start();
    
    	// Returns the value before incrementing, so the first request gets ID 0 and the next gets
    	// 1.
    	return mDecodeID++;
    }
    
    /**
     * The ID argument is not checked; this always targets the task started last.
     */
    public void CancelAsyncDecode(int nDecodeID){
    	
    	if (mDecodeRunnable != null)
    		mDecodeRunnable.cancelled = true;
    	if(mCallBackRunnable != null)
    		mHandler.removeCallbacks(mCallBackRunnable);
        //init
        mColor = null;
    }
    
    /**
     * The record argument is not forwarded; the native callback receives mDecodeResult in its
     * place.
     */
    public void AsyncDecodeImageHandler(int[] color, int width, int height ,int decodeInfo,int record){

    	// デコードされたデータをネイティブ側へ通知する
    	JNI_AsyncDecodeImageCallBack(color, width, height,decodeInfo,mDecodeResult);
    }
    
    public void destroy(){
        
        mColor = null;
    
    }
    

    
    public void releaseMemory(){
        mColor = null;
        if (mHandler != null) {
            // コールバック処理をキャンセルする
        	mHandler.removeCallbacks(mCallBackRunnable);// これまでにpostしたRunnableのキャンセル
        	mHandler.removeCallbacks(mDecodeRunnable);
        	mHandler.removeCallbacks(null);
        }

        mHandler = null;
        mCallBackRunnable = null;
        mDecodeRunnable = null;
    }
    
    //JNI
    private native int JNI_AsyncDecodeImageCallBack(int[] color, int width, int height, int decodeInfo,int decodeHandler);

}
