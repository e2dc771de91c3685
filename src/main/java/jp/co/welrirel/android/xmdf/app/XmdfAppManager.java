/*
 * Counts nested initialization requests, so the library-wide setup in XmdfApp runs only on the
 * first initializeAll and teardown runs only when destroyAll brings the count back to zero.
 */
package jp.co.welrirel.android.xmdf.app;

import jp.co.welrirel.android.xmdf.XmdfApp;

/**
 * アプリケーション単位での共通処理
 * 
 */
public class XmdfAppManager {

    private static int mRequestInitializeCount = 0;

    private XmdfAppManager() {
        // newできません。
    }

    /**
     * 共通初期化を行います。
     * 
     * @param mode モード
     */
    public static void initializeAll(int mode) {
        // 多重初期化防止
        if (mRequestInitializeCount == 0) {
            // The mode given by later callers is ignored; only the first call's mode reaches
            // XmdfApp.
            XmdfApp.initializeAll(mode);
        }
        mRequestInitializeCount++;

    }

    /**
     * 共通の後始末を行います。
     */
    public static void destroyAll() {
        mRequestInitializeCount--;
        if (mRequestInitializeCount == 0) {
            XmdfApp.destroyAll();
        }
    }

}
