/*
 * Handles hardware keys on the book view. shouldHandleKey decides whether each key counts on its
 * press or its release. onKey then posts enter and direction keys to the owner's handler through
 * mKeyRunnable, turns pages with space, steps back through history with delete, and clears state
 * with back. It returns true only for a space page turn, a history step or a back-key clear; every
 * other path returns false.
 */
package jp.co.welrirel.android.xmdf.app;

import android.view.KeyEvent;
import android.view.View;

import jp.co.ixvano.ebook.util.Utils;
import jp.co.welrirel.android.xmdf.BookConfig;

/**
 * キーリスナー制御を行う Utilクラスです。
 */
class XmdfKeyListener implements View.OnKeyListener {
    /** 画面クラスインスタンス上位呼び出し */
    final XmdfUIBase uiBase;

    /**
     * コンストラクタ
     * @param xmdfUIBase 画面クラスインスタンス
     */
    XmdfKeyListener(final XmdfUIBase xmdfUIBase) {
        uiBase = xmdfUIBase;
    }

    /**
     * キー押下処理。
     */
    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        boolean result = false;
        try {
            BookConfig cfg = null;
            if (uiBase.mBookView == null) {
                return false;
            }
            // Animation 4 is set for every key event once a book view exists, including keys that
            // go unhandled.
            uiBase.mXmdfSurfaceView.setAnimation((byte) 4);
            if (shouldHandleKey(event)
                    && uiBase.mBookView.getStatus() != 0) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Altキー、Shiftキー、Symキーが押された場合は以降の処理を行わない
                        if (event.isAltPressed() || event.isShiftPressed()
                                || event.isSymPressed()) {
                            break;
                        }

                        // キーコード保持
                        uiBase.mKeyCode = keyCode;
                        // The key code and repeat flag are stored before posting because
                        // KeyRepeatRunnable reads them when it runs.
                        uiBase.mIsKeyRepeat = uiBase.isKeyRepeat(event);

                        // キーリピート処理用Runnable送出
                        uiBase.mHandler.removeCallbacks(uiBase.mKeyRunnable);
                        // Removing pending runs first leaves at most one queued. Quick repeats
                        // replace each other instead of piling up.
                        uiBase.mHandler.post(uiBase.mKeyRunnable);
                        break;
                    case KeyEvent.KEYCODE_SPACE:
                        // 改ページ処理
                        if (uiBase.isShowingBook() && uiBase.isDisplayFlowBodyOrWord()) {
                            // Shift+space pages up and plain space pages down, only in a body/word
                            // flow of a shown book.
                            if (event.isShiftPressed()) {
                                uiBase.getKeyController().pressPageUpKey(false, true);
                            } else {
                                uiBase.getKeyController().pressPageDownKey(false, true);
                            }

                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DEL: //履歴戻し
                        // History goes back only when a book is shown and its config allows it.
                        // Otherwise the key is left unhandled.
                        BookConfig bookConfig = null;
                        if (uiBase.isShowingBook()) {
                            bookConfig = uiBase.mBookView.getBookConfig();
                        }
                        if (bookConfig != null) {
                            if (bookConfig.historyBackwardAvailable) {
                                uiBase.mBookView.getPageController().prevHistory();
                                return true;
                            }
                        }
                        break;

                    case KeyEvent.KEYCODE_BACK:
                        if (uiBase.isShowingBook()) {
                            cfg = uiBase.mBookView.getBookConfig();
                        }
                        // If a shown book has a config, back is not handled here and false is
                        // returned.
                        if (cfg != null) {
                            Utils.logV("xmdfKey", "back_false");
                            break;
                        }

                        // The status is captured before pressClearKey so that checkCoreStateChange
                        // receives the value from before the clear.
                        int viewStatus = uiBase.getBookViewStatus();
                        uiBase.mBookView.getKeyController().pressClearKey();
                        uiBase.checkCoreStateChange(viewStatus);
                        uiBase.mScrollLayout.setScrollable(false);
                        uiBase.resumeBookView();
                        result = true;
                        break;
                }
            }
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, uiBase.mOnXmdfExceptionListener);
        }
        return result;
    }

    /**
     * このキーイベントを処理するかどうか。
     * ENTER・DPAD中央・DELキーはKeyUp、それ以外のキーはKeyDownで処理する。
     * @param event キーイベント
     * @return 処理するキーイベントの場合true
     */
    private boolean shouldHandleKey(final KeyEvent event) {
        boolean result = false;
        final int keyCode = event.getKeyCode();
        final int keyAction = event.getAction();

        // Other actions, such as ACTION_MULTIPLE, are never handled. For example, DPAD_UP acts on
        // its press, and its release is ignored.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DEL:
                if (keyAction == KeyEvent.ACTION_UP) {
                    result = true;
                }
                break;
            default:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    result = true;
                }
        }

        return result;
    }
}
