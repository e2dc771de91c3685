/*
 * Relays sound state and on/off requests from Java callers to the native engine in the xmdf_CA
 * library. Each public method calls one private native method and rethrows any runtime exception
 * unchanged, so the Java side keeps no sound state of its own.
 */
package jp.co.welrirel.android.xmdf;

public class SoundControllerImpl implements SoundController {
	
	private int heapPtr = 0;
    
	public SoundControllerImpl(int heapPtr){
		this.heapPtr = heapPtr;
	}
	
	static {
		// Runs once, when the class is initialized, so the native methods below are bound before
		// any instance can call them; if the library cannot be loaded, class initialization fails.
		System.loadLibrary("xmdf_CA");
	}

	/**
	 * 音声の状態情報を取得<br>
	 */
	public int getSoundInfo() {		
		try{
			return JNI_getSoundInfo();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}
	
	/** 
	 * 音声の状態設定<br>
	 * 
	 * @param soundInfo  音声の状態<br>
	 *      	(XMDFFOUNDOFF or XMDFFOUNDON)<br>
	 * 			の以下の値が設定値として有効となる。<br><br>
     * @exception IllegalStateException
     *                本メソッド実行時にエンジンが実行状態ではない場合
     * @exception IllegalArgumentException
     *                soundInfoに規定値外の値が渡された場合
     * @exception RuntimeException
     *                修復不可能な例外が発生した場合<br>
	 */
	public void setSoundInfo(int soundInfo) {
		try{
			// The Java side checks nothing before this call; the native side decides which values
			// are valid.
			JNI_setSoundInfo(soundInfo);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}
	
	/**
	 * 音声ON/OFFを取得<br>
	 * 
	 * @return	音声ON/OFF<br>
	 * 			trueにするとON<br>
	 * 			falseするとoff<br>
	 */
	public boolean getSoundMute() {
		try{
			return JNI_getSoundMute();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}
	/**
	 * 音声ON/OFFを設定<br>
	 * 
	 * @param soundMute  音声ON/OFF<br>
	 * 			trueにするとON<br>
	 * 			falseするとoff<br>
	 */
	public void setSoundMute(boolean soundMute) {
		try{
			// No value is cached here, so each getSoundMute call reads the current setting from
			// the native side.
			JNI_setSoundMute(soundMute);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
		
	}
	
	private native int JNI_getSoundInfo();	
	
	/**
	 * Receives the soundInfo value passed to setSoundInfo.
	 */
	private native void JNI_setSoundInfo(int volume);
	/**
	 * 音声ON/OFF情報取得
	 */
	private native boolean JNI_getSoundMute();
	/**
	 * 音声ON/OFF情報設定
	 */
	private native void JNI_setSoundMute(boolean flag);
	
	
}
