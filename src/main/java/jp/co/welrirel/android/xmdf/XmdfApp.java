package jp.co.welrirel.android.xmdf;

/**
 * Xmdfアプリ全般を扱うクラス<br>
 */
public class XmdfApp {

	/* ===========================================================
	 * 公開クラスメソッド
	 * =========================================================== */
	/**
	 * 引数なしのlibrary初期化<br>
	 * 何も処理を行わない<br>
	 */
	public static void initializeAll() {}

	/**
	 * Xmdf機能のlibrary初期化<br>
	 * Xmdfアプリが起動されたときに一度だけ呼び出すこと<br>
	 * また、他のXmdfApp以外のクラスよりも先に呼び出すこと<br>
	 * 
	 * @param heapPtr JavaVMのheapポインタを指定する。<br>
	 * @exception IllegalStateException 不正な状態で該当メソッドが呼び出された<br> 
	 * @exception RuntimeException RuntimeException 修復不可能な例外が発生した
	 * 
	 */
	public static void initializeAll(int heapPtr) {
		// Must run once, before any class other than XmdfApp is used. The no-argument overload
		// does nothing and does not replace this call.
		try {
			JNI_InitializeAll(heapPtr);
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * Xmdf機能のlibrary終了<br>
	 * initializeAll()を使用した場合には、FontManager、XmdfAppでの使用を全て終了後に呼び出すこと<br>
	 * また、他のXmdfApp以外のクラスでの使用を全てのインスタンスを含めて終了後に<br>
	 * 呼び出すこと<br>
	 * 
	 * @exception IllegalStateException 不正な状態で該当メソッドが呼び出された<br>
	 * @exception RuntimeException 修復不可能な例外が発生した<br>
	 */
	public static void destroyAll() {
		try {
			// Call only after every other class, and every instance of them, has finished using
			// the library.
			JNI_finalizeAll();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}
	
	static {
			System.loadLibrary("xmdf_CA");
	}

	/* ===========================================================
	 * プライベートメソッド
	 * =========================================================== */
	/**
	 * Xmdf機能のlibrary初期化<br>
	 */
	private native static void JNI_InitializeAll(int heapPtr);
	
	/**
	 * Xmdf機能のlibrary開放<br>
	 */
	private native static void JNI_finalizeAll();
}
