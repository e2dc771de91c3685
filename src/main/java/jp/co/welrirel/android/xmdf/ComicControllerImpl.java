package jp.co.welrirel.android.xmdf;

/**
 * コミック表示制御クラス 
 */
public class ComicControllerImpl implements ComicController {

    /** ヒープ管理クラスのインスタンスが持つ、ヒープ領域へのポインタ */
    private int heapPtr=0;


    /**ネイティブライブラリのロード*/
    static {
        // The library loads once, when the class is first initialised. If it cannot be found, that
        // first use throws UnsatisfiedLinkError and later uses fail with NoClassDefFoundError.
        System.loadLibrary ("xmdf_CA");
    }

    /**
     * コンストラクタ
     * @param heapPtr ヒープ領域へのポインタ
     */
    public ComicControllerImpl(int heapPtr) {
        // The pointer is only stored here and is passed as given.
        this.heapPtr = heapPtr;
    }

    /* (Javadoc)
     * @see jp.co.welrirel.android.xmdf.ComicController#openPageView()
     */
    public void openPageView() {
        try {
            // Each catch rethrows the same exception unchanged, so callers see the native layer's
            // exception type.
            JNI_openPageView();
        } 
        catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    
    /*get page view Level Num*/
	/* (non-Javadoc)
	 * @see jp.co.welrirel.android.xmdf.ComicController#getPageViewLevelNum()
	 */
	public int getPageViewLevelNum() {
		try{
			return JNI_getPageViewLevelNum();
		}catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}
	
	/*get page view Level*/
	/* (non-Javadoc)
	 * @see jp.co.welrirel.android.xmdf.ComicController#getPageViewLevel()
	 */
	public int getPageViewLevel() {
		try{
			return JNI_getPageViewLevel();
		}catch(IllegalStateException e){
			throw e;
		}catch (RuntimeException e) {
			throw e;
		}
	}
	
	/*set page view Level*/
	/* (non-Javadoc)
	 * @see jp.co.welrirel.android.xmdf.ComicController#setPageViewLevel(int)
	 */
	public void setPageViewLevel(int level) {
		try {
			
			// The level is not range-checked in Java; any IllegalArgumentException comes from the
			// native call.
			JNI_setPageViewLevel(level);
			
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) { 
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}
	
    /**
     * 見開きを開く
     */
    private native void JNI_openPageView();
    
    
    /**
     * ページめくりレベル
     * @return　ページめくりレベルを取得します。
     */
    private native int JNI_getPageViewLevel();
    
    /**
	  * ページめくりレベル数
	  * @return　換算テーブル内での設定可能テーブル個数を取得します。
	  */
	private native int JNI_getPageViewLevelNum();
	
	/**
     * ページめくりレベル
     * @param level　設定する数値
     * @throws IllegalArgumentException 引数levelが不正の場合に発生
     */
    private native void JNI_setPageViewLevel(int level);
    
    
}
