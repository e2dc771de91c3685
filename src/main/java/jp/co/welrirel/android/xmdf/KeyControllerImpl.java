/*
 * Forwards display-navigation key presses to native code in the xmdf_CA library, which the static
 * initializer loads when the class is initialized. Each key method that reaches native code calls
 * one private native method and returns its result. The surrounding try/catch blocks only rethrow,
 * so exceptions raised on the native side reach the caller unchanged. The two booleans say whether
 * a move may cross into the previous or next page. The line and character keys also pass a scroll
 * ID.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 表示制御関連キークラス<br>
 * 表示制御に関するキーイベントを発行する
 * 
 */

public class KeyControllerImpl implements KeyController {

    /** ヒープ管理クラスのインスタンスが持つ、ヒープ領域へのポインタ */
    private int heapPtr = 0;

    /** ネイティブライブラリロード */
    static {
        // loadLibrary throws UnsatisfiedLinkError if the library cannot be loaded. Because that is
        // an Error, none of the RuntimeException catches in this class intercept it.
        System.loadLibrary("xmdf_CA");
    }

    /**
     * コンストラクタ
     * 
     * @param heapPtr
     *            ヒープ領域へのポインタ
     */
    public KeyControllerImpl(int heapPtr) {
        // The pointer is kept as the int received, with no check for 0.
        this.heapPtr = heapPtr;
    }

    // -------------------------------------------------------------------------
    /* (Javadoc)
     * @see jp.co.welrirel.android.xmdf.KeyController#checkDirectionKey()
     */
    public int checkDirectionKey() {
        // All three catch clauses rethrow, so the try does not change the outcome. Java requires
        // the narrower IllegalStateException catch to come before RuntimeException, or the class
        // does not compile.
        try {
            // The native int result is returned unchanged.
            return JNI_checkDirectionKey();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }
    /**
     * カーソルを上に1ライン進める
     * XDWはscrollId無効
     * 
     * @param prevPageMove
     *            true:前ページに進む,false:進まない
     * @param nextPageMove
     *            true:次ページに進む,false:進まない
     * @param scrollId
     *            スクロールID
     * @return 実行結果
     * @exception IllegalArgumentException 引数prevPageMoveとnextPageMoveがともにtrueの場合に発生。
     */
    public boolean pressUpKey(boolean prevPageMove, boolean nextPageMove, int scrollId) {
        // Nothing on the Java side compares the two page flags, so any IllegalArgumentException
        // for both being true must come from the native call.
        try {
            return JNI_pressUpKey(prevPageMove, nextPageMove, scrollId);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }
    
    // -------------------------------------------------------------------------
    /**
     * カーソルを下に1ライン進める
     * XDWはscrollId無効
     * 
     * @param prevPageMove
     *            true:前ページに進む,false:進まない
     * @param nextPageMove
     *            true:次ページに進む,false:進まない
     * @param scrollId
     *            スクロールID
     * @return 実行結果
     * @exception IllegalArgumentException 引数prevPageMoveとnextPageMoveがともにtrueの場合に発生。
     */
    public boolean pressDownKey(boolean prevPageMove, boolean nextPageMove, int scrollId) {
        // Same shape as pressUpKey: the flags and scrollId go straight to the native method, and
        // its boolean is returned.
        try {
            return JNI_pressDownKey(prevPageMove, nextPageMove, scrollId);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }
    
    // -------------------------------------------------------------------------
    /**
     * カーソルを左に1文字分進める
     * XDWはscrollId無効
     * 
     * @param nextPageMove
     *            true:次ページに進む,false:進まない
     * @param prevPageMove
     *            true:前ページに進む,false:進まない
     * @param scrollId
     *            スクロールID
     * @return 実行結果
     * @exception IllegalArgumentException 引数prevPageMoveとnextPageMoveがともにtrueの場合に発生。
     */
    public boolean pressLeftKey(boolean nextPageMove, boolean prevPageMove, int scrollId) {
 	// IllegalArgumentException is caught ahead of RuntimeException because it is a subclass;
 	// swapping the order would not compile.
 	try {
	    return JNI_pressLeftKey(nextPageMove, prevPageMove, scrollId);
	} catch (IllegalStateException e) {
	    throw e;
	} catch (IllegalArgumentException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	}
    }
    
    // -------------------------------------------------------------------------
    /**
     * カーソルを右に1文字分進める
     * XDWはscrollId無効
     * 
     * @param nextPageMove
     *            true:次ページに進む,false:進まない
     * @param prevPageMove
     *            true:前ページに進む,false:進まない
     * @param scrollId
     *            スクロールID
     * @return 実行結果
     * @exception IllegalArgumentException 引数prevPageMoveとnextPageMoveがともにtrueの場合に発生。
     */
    public boolean pressRightKey(boolean nextPageMove, boolean prevPageMove, int scrollId) {
 	try {
	    // The Java method name must match the native symbol exactly, so renaming JNI_pressRigthKey
	    // breaks linking with UnsatisfiedLinkError on the first call.
	    return JNI_pressRigthKey(nextPageMove, prevPageMove, scrollId);
	} catch (IllegalStateException e) {
	    throw e;
	} catch (IllegalArgumentException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	}
    }
    
    // -------------------------------------------------------------------------
    /* (Javadoc)
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLeftUpKey()
     */
    public boolean pressLeftUpKey(boolean prevPageMove, boolean nextPageMove, int scrollId) {
    	return false;

    }
    // -------------------------------------------------------------------------
    /* (Javadoc)
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLeftDownKey()
     */
    public boolean pressLeftDownKey(boolean prevPageMove, boolean nextPageMove, int scrollId) {
    	return false;

    }
    // -------------------------------------------------------------------------
    /* (Javadoc)
     * @see jp.co.welrirel.android.xmdf.KeyController#pressRightUpKey()
     */
    public boolean pressRightUpKey(boolean prevPageMove, boolean nextPageMove, int scrollId) {
    	return false;

    }
    // -------------------------------------------------------------------------
    /* (Javadoc)
     * @see jp.co.welrirel.android.xmdf.KeyController#pressRightDownKey()
     */

    public boolean pressRightDownKey(boolean prevPageMove, boolean nextPageMove, int scrollId) {
    	return false;

    }
    // -------------------------------------------------------------------------
    /**
     * カーソルを前のページに進める
     * 
     * @param prevPageMove
     *            true:前ページに進む,false:進まない
     * @param nextPageMove
     *            true:次ページに進む,false:進まない
     * @return 実行結果
     */
    public boolean pressPageUpKey(boolean prevPageMove, boolean nextPageMove) {
 		// There is no scrollId here; only the two page-move flags reach the native side.
 		try {
		    return JNI_pressPageUpKey(prevPageMove, nextPageMove);
		} catch (IllegalStateException e) {
		    throw e;
		} catch (IllegalArgumentException e) {
		    throw e;
		} catch (RuntimeException e) {
		    throw e;
		}
    }
    
    // -------------------------------------------------------------------------
    /**
     * カーソルを次のページに進める
     * 
     * @param prevPageMove
     *            true:前ページに進む,false:進まない
     * @param nextPageMove
     *            true:次ページに進む,false:進まない
     * @return 実行結果
     */
    public boolean pressPageDownKey(boolean prevPageMove, boolean nextPageMove) {
 		try {
	    // Its boolean result is returned as the native side gives it.
	    return JNI_pressPageDownKey(prevPageMove, nextPageMove);
	} catch (IllegalStateException e) {
	    throw e;
	} catch (IllegalArgumentException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	}
    }
    // -------------------------------------------------------------------------
    /**
     * カーソルを1行だけ戻す
     * 
     * @param prevPageMove
     *            true:前ページに進む,false:進まない
     * @param nextPageMove
     *            true:次ページに進む,false:進まない
     * @return 実行結果
     * @exception IllegalArgumentException 引数prevPageMoveとnextPageMoveがともにtrueの場合に発生。
     */
    public boolean pressLineUpKey(boolean prevPageMove, boolean nextPageMove) {
    	try {
	    // The line keys take no scroll ID, unlike pressUpKey and pressDownKey.
	    return JNI_pressLineUpKey(prevPageMove, nextPageMove);
	} catch (IllegalStateException e) {
	    throw e;
	} catch (IllegalArgumentException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	}
    }
    // -------------------------------------------------------------------------
    /**
     * カーソルを1行だけ進める
     * 
     * @param prevPageMove
     *            true:前ページに進む,false:進まない
     * @param nextPageMove
     *            true:次ページに進む,false:進まない
     * @return 実行結果
     * @exception IllegalArgumentException 引数prevPageMoveとnextPageMoveがともにtrueの場合に発生。
     */
    public boolean pressLineDownKey(boolean prevPageMove, boolean nextPageMove) {
    	try {
	    // Any exception from the native call passes through the rethrowing catches unchanged.
	    return JNI_pressLineDownKey(prevPageMove, nextPageMove);
	} catch (IllegalStateException e) {
	    throw e;
	} catch (IllegalArgumentException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	}
    }
    // -------------------------------------------------------------------------
    /**
     * カーソルを1回転分スライドさせる
     * 
     * @param prevPageMove
     *            true:前ページに進む,false:進まない
     * @param nextPageMove
     *            true:次ページに進む,false:進まない
     * @return 実行結果
     * @exception IllegalArgumentException 引数prevPageMoveとnextPageMoveがともにtrueの場合に発生。
     */
    public boolean pressSlideUpKey(boolean prevPageMove, boolean nextPageMove) {
		try {
	    // The result is the native boolean, with no further processing in Java.
	    return JNI_pressSlideUpKey(prevPageMove, nextPageMove);
	} catch (IllegalStateException e) {
	    throw e;
	} catch (IllegalArgumentException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	}
    }
    // -------------------------------------------------------------------------
    /**
     * カーソルを1回転分スライドさせる
     * 
     * @param prevPageMove
     *            true:前ページに進む,false:進まない
     * @param nextPageMove
     *            true:次ページに進む,false:進まない
     * @return 実行結果
     * @exception IllegalArgumentException 引数prevPageMoveとnextPageMoveがともにtrueの場合に発生。
     */
    public boolean pressSlideDownKey(boolean prevPageMove, boolean nextPageMove) {
 		try {
	    // Same pattern as pressSlideUpKey, calling the down variant.
	    return JNI_pressSlideDownKey(prevPageMove, nextPageMove);
	} catch (IllegalStateException e) {
	    throw e;
	} catch (IllegalArgumentException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	}
    }

    // -------------------------------------------------------------------------
    /**
     * 前のインデックスに進む
     * 
     * @param prevPageMove
     *            true:前ページに進む,false:進まない
     * @param nextPageMove
     *            true:次ページに進む,false:進まない
     * @return 実行結果
     * @exception IllegalArgumentException 引数prevPageMoveとnextPageMoveがともにtrueの場合に発生。
     */
    public boolean pressPrevIndexKey(boolean prevPageMove, boolean nextPageMove) {
    	try {
	    // The index keys pass only the two page-move flags to native code.
	    return JNI_pressPrevIndexKey(prevPageMove, nextPageMove);
	} catch (IllegalStateException e) {
	    throw e;
	} catch (IllegalArgumentException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	}
    }
    // -------------------------------------------------------------------------
    /**
     * 次のインデックスに進む
     * 
     * @param prevPageMove
     *            true:前ページに進む,false:進まない
     * @param nextPageMove
     *            true:次ページに進む,false:進まない
     * @return 実行結果
     * @exception IllegalArgumentException 引数prevPageMoveとnextPageMoveがともにtrueの場合に発生。
     */
    public boolean pressNextIndexKey(boolean prevPageMove, boolean nextPageMove) {
    	try {
	    // Exceptions thrown by the native call reach the caller unchanged.
	    return JNI_pressNextIndexKey(prevPageMove, nextPageMove);
    	} catch (IllegalStateException e) {
	    throw e;
	} catch (IllegalArgumentException e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	}
    }
    // -------------------------------------------------------------------------
    /**
     * エンターキーの押下を通知する
     * 
     * @return 常に1
     */
    public int pressEnterKey() {
    	// The native method returns nothing, so 1 is returned only once it completes normally. If
    	// it throws, the exception propagates and no value is returned.
    	try {
    		JNI_pressEnterKey();
    		return 1;
	    } catch (IllegalStateException e) {
		    throw e;
		} catch (RuntimeException e) {
		    throw e;
		}
    }

    
    public EventExecInfo getEnterKeyEvent() {
    	return null;
    }
    // -------------------------------------------------------------------------
    /**
     * インディケータ操作を取り消す
     * 
     */
    public void pressClearKey() {
    	try {
		// No result is returned. Failures show up only as exceptions from the native call.
		JNI_pressClearKey();
    	} catch (IllegalStateException e) {
		    throw e;
		} catch (RuntimeException e) {
		    throw e;
		}
    }


	/**
	 * Private native declarations, bound through JNI to functions in xmdf_CA. A missing function
	 * is reported with UnsatisfiedLinkError only when that method is first called.
	 */
	private native int JNI_checkDirectionKey();

	private native void JNI_pressClearKey();

	private native boolean JNI_pressDownKey(boolean prevPageFlag, boolean nextPageFlag, int scrollID);

	/**
	 * Declared void, so pressEnterKey supplies its own return value.
	 */
	private native void JNI_pressEnterKey();

	private native boolean JNI_pressLeftKey(boolean prevPageFlag, boolean nextPageFlag, int scrollID);

	private native boolean JNI_pressLineDownKey(boolean prevPageFlag, boolean nextPageFlag);

	private native boolean JNI_pressLineUpKey(boolean prevPageFlag, boolean nextPageFlag);

	private native boolean JNI_pressNextIndexKey(boolean prevPageFlag, boolean nextPageFlag);

	private native boolean JNI_pressPageDownKey(boolean prevPageFlag, boolean nextPageFlag);

	private native boolean JNI_pressPageUpKey(boolean prevPageFlag, boolean nextPageFlag);

	private native boolean JNI_pressPrevIndexKey(boolean prevPageFlag, boolean nextPageFlag);

	/**
	 * The name keeps its spelling because it must match the native function it binds to.
	 */
	private native boolean JNI_pressRigthKey(boolean prevPageFlag, boolean nextPageFlag, int scrollID);

	private native boolean JNI_pressSlideDownKey(boolean prevPageFlag, boolean nextPageFlag);

	private native boolean JNI_pressSlideUpKey(boolean prevPageFlag, boolean nextPageFlag);

	/**
	 * Like pressDownKey's native method, it takes the two page flags plus a scroll ID.
	 */
	private native boolean JNI_pressUpKey(boolean prevPageFlag, boolean nextPageFlag, int scrollID);

}
