package jp.co.welrirel.android.xmdf;

/**
 * ページコントローラ実装クラス
 */
public class PageControllerImpl implements PageController {

	/**
	 * コンストラクタ
	 *
	 * @param heap
	 *            ビューワポインタ
	 */
	public PageControllerImpl(int heap) {
		// Field initializers run before a constructor body, so the "= 0" on heapPtr below is
		// applied first and then replaced by heap. Where the field is declared in the file does
		// not matter.
		heapPtr = heap;
	}

	/**
	 * ビューワポインタ
	 */
	private int heapPtr = 0;

	/**
	 * 次のページが存在するかチェックする。
	 *
	 * @return 次のページがある場合はtrue ない場合はfalse
	 * @throws なし
	 */
	public boolean hasForwardPage() {
		// Every public method in this class follows this pattern. The call goes straight to native
		// code, and each catch rethrows the same exception object, so callers see exactly what the
		// native side raised. Errors such as UnsatisfiedLinkError are not RuntimeExceptions and
		// pass these catches untouched.
		try {
			return JNI_checkTurnForward();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 前のページが存在するかチェックする。
	 *
	 * @return 前のページがある場合はtrue ない場合はfalse
	 * @throws なし
	 */
	public boolean hasBackwardPage() {
		try {
			return JNI_checkTurnBackward();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 最終ページかチェックする。
	 *
	 * @return 最終ページの場合は true, 最終ページではない場合は false
	 * @throws なし
	 */
	public boolean isLastPage() {
		try {
			return JNI_checkLastPage();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 先頭ページへジャンプする。
	 *
	 * @return なし
	 * @throws なし
	 */
	public void jumpToTop() {
		try {
			JNI_jumpToTop();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 最終ページへジャンプする。
	 *
	 * @return なし
	 * @throws なし
	 */
	public void jumpToEnd() {
		try {
			JNI_jumpToEnd();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 指定した割合でのページへジャンプする。
	 *
	 * @param perSize
	 *            0～100の割合[%][in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             perSizeに負数、ブロック数に対して大きすぎる値が指定された
	 */
	public void jumpByRate(int perSize) {
		try {
			// perSize is not range-checked in Java. Any IllegalArgumentException for a negative or
			// too large value comes from the native call.
			JNI_jumpByRate(perSize);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 指定したセルPTRへジャンプする。
	 *
	 * @param cellPtr
	 *            セルPTR(文字オフセット)[in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             cellPtrに負数、ブロック数に対して大きすぎる値が指定された
	 */
	public void jumpByCell(int cellPtr) {
		try {
			// cellPtr reaches native code unchecked, the same as perSize in jumpByRate.
			JNI_jumpByCell(cellPtr);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 指定したブロック番号へジャンプする。
	 *
	 * @param blockNo
	 *            ブロック番号[in]
	 * @param offset
	 *            セルPTR(文字オフセット)[in]
	 * @param isLeft
	 *            true:左に整列する。false:右に整列する。[in]
	 * @param isOffset
	 *            offsetで判断する[in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             blockNoにマイナス値を指定した
	 *             offsetにマイナス値を指定した
	 */
	public void jumpByIndex(int blockNo, int offset, boolean isLeft, boolean isOffset) {
		try {
			// All four arguments are forwarded unchanged. Java does not check blockNo or offset
			// for negative values.
			JNI_jumpByIndex(blockNo, offset, isLeft, isOffset);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 前ページへの移動。
	 *
	 * @return なし
	 * @throws なし
	 */
	public void prevHistory() {
		try {
			// Call this only after hasBackwardPage() has returned true. This method does not test
			// that itself.
			JNI_prevHistory();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 次ページへの移動。
	 *
	 * @return なし
	 * @throws なし
	 */
	public void nextHistory() {
		try {
			// Call this only after hasForwardPage() has returned true. This method does not test
			// that itself.
			JNI_nextHistory();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * しおりジャンプ処理。
	 *
	 * @param bookmarkinfo
	 *            しおりデータ[in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             bookMarkInfoにnullが指定された
	 *             bookmarkinfoにマイナス値を指定した
	 */
	public void jumpToBookMark(BookMark bookmarkinfo) {
		try {
			// A null bookmarkinfo is passed to native code as is. No null check happens in Java
			// first.
			JNI_jumpToBookMark(bookmarkinfo);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 目次情報を取得する。
	 *
	 * @return 目次数を返却: なしの場合は0を返却する。(マイナス相当の場合は、エラーとする。) 目次があるかチェックする
	 * @throws なし
	 */
	public int getBookMokujiCount() {
		try {
			return JNI_getBookMokujiCount();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 指定した目次情報を取得する。
	 *
	 * @param index
	 *            Objectオブジェクト配列のインデックス[in]
	 * @return オブジェクト配列に格納されている目次データのインデックス
	 * @throws なし
	 */
	public Object getBookMokuji(final int index) {
		try {
			// index is not bounds-checked in Java. getBookMokujiCount() gives the count that index
			// must stay below.
			return JNI_getBookMokuji(index);
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 目次情報を取得する。
	 *
	 * @return オブジェクト配列に格納されている目次データ
	 * @throws なし
	 */
	public Object[] getBookMokujiList() {
		try {
			// This may return null when there is no table of contents, so check the result before
			// using the array.
			return JNI_getBookMokujiList();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 前のページが存在するかチェックする。
	 *
	 * @return 前のページがある場合はtrue ない場合はfalse
	 * @throws なし
	 */
	private native boolean JNI_checkTurnBackward();

	/**
	 * 次のページが存在するかチェックする。
	 *
	 * @return 次のページがある場合はtrue ない場合はfalse
	 * @throws なし
	 */
	private native boolean JNI_checkTurnForward();

	/**
	 * 最終ページかチェックする。
	 *
	 * @return 最終ページの場合は true, 最終ページではない場合は false
	 * @throws なし
	 */
	private native boolean JNI_checkLastPage();

	/**
	 * 先頭ページへジャンプする。
	 *
	 * @return なし
	 * @throws なし
	 */
	private native void JNI_jumpToTop();

	/**
	 * 最終ページへジャンプする。
	 *
	 * @return なし
	 * @throws なし
	 */
	private native void JNI_jumpToEnd();

	/**
	 * 指定した割合でのページへジャンプする。
	 *
	 * @param perSize
	 *            0～100の割合[%][in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             perSizeに負数、ブロック数に対して大きすぎる値が指定された
	 */
	private native void JNI_jumpByRate(int perSize);

	/**
	 * 指定したセルPTRへジャンプする。
	 *
	 * @param cellPtr
	 *            セルPTR(文字オフセット)[in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             cellPtrに負数、ブロック数に対して大きすぎる値が指定された
	 */
	private native void JNI_jumpByCell(int cellPtr);

	/**
	 * 指定したブロック番号へジャンプする。
	 *
	 * @param blockNo
	 *            ブロック番号[in]
	 * @param offset
	 *            セルPTR(文字オフセット)[in]
	 * @param isLeft
	 *            true:左に整列する。false:右に整列する。[in]
	 * @param isOffset
	 *            offsetで判断する[in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             blockNoにマイナス値を指定した
	 *             offsetにマイナス値を指定した
	 */
	private native void JNI_jumpByIndex(int blockNo, int offset, boolean isLeft, boolean isOffset);

	/**
	 * 前ページへの移動。
	 *
	 * @return なし
	 * @throws なし
	 */
	private native void JNI_prevHistory();

	/**
	 * 次ページへの移動
	 *
	 * @return なし
	 * @throws なし
	 */
	private native void JNI_nextHistory();

	/**
	 * しおりジャンプ処理。
	 *
	 * @param bookmarkinfo
	 *            しおりデータ[in]
	 * @return なし
	 * @throws IllegalArgumentException
	 *             bookMarkInfoにnullが指定された
	 *             bookmarkinfoにマイナス値を指定した
	 */
	private native void JNI_jumpToBookMark(BookMark bookmarkinfo);

	/**
	 * 目次があるかチェックする。
	 *
	 * @return 目次があるかチェックする
	 * @throws なし
	 */
	private native int JNI_getBookMokujiCount();

	/**
	 * 指定した目次情報を取得する。
	 *
	 * @param index
	 *            Objectオブジェクト配列のインデックス[in]
	 * @return オプジェクト配列に格納されている目次リスト
	 * @throws なし
	 */
	private native Object JNI_getBookMokuji(int index);

	/**
	 * 目次リストを取得する。
	 *
	 * @return オプジェクト配列
	 * @throws なし
	 */
	private native Object[] JNI_getBookMokujiList();

	/*
	 * 外部ライブラリの読み込み
	 */
	static {
		// This runs once, when the class is initialized. If the library cannot be found, the
		// UnsatisfiedLinkError escapes class initialization, and later uses of the class fail with
		// NoClassDefFoundError. Other classes in this package load the same library, and a repeat
		// load from the same class loader is ignored.
		System.loadLibrary("xmdf_CA");
	}
}
