/*
 * Posted by XmdfKeyListener to the owner's handler. Each run replays the owner's stored key code
 * and repeat flag through pressKey, and failures go to onXmdfException. It reads those fields when
 * it runs, so it uses the values stored last.
 */
package jp.co.welrirel.android.xmdf.app;

/**
 * キーリピートRunnableクラスです。
 */
class KeyRepeatRunnable implements Runnable {
    /**
     * 画面操作クラスインスタンス
     */
    final XmdfUIBase uiBase;

    /**
     * コンストラクタ
     *
     * @param xmdfUIBase 画面制御クラスインスタンス
     */
    KeyRepeatRunnable(final XmdfUIBase xmdfUIBase) {
        uiBase = xmdfUIBase;
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            uiBase.pressKey(uiBase.mKeyCode, uiBase.mIsKeyRepeat);
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, uiBase.mOnXmdfExceptionListener);
        }
    }
}
