/*
 * Handles clicks in the search dialog. The positive button runs searchIndex from 0 on the text of
 * the owner's mSearchEditText. If that returns false and a resource listener exists, it shows a
 * no-result dialog. It then calls checkCoreStateChange with the view status captured before the
 * search. Other buttons do nothing, and exceptions go to onXmdfException.
 */
package jp.co.welrirel.android.xmdf.app;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 検索ダイアログ処理クラスです。
 */
class SearchDialogClickListener implements DialogInterface.OnClickListener {
    /** 画面クラスインスタンス上位 */
    final XmdfUIBase uiBase;

    /**
     * コンストラクタ
     * @param xmdfUIBase 画面クラスインスタンス
     */
    SearchDialogClickListener(final XmdfUIBase xmdfUIBase) {
        uiBase = xmdfUIBase;
    }

    /* (非 Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            if (uiBase.mBookView == null) {
                return;
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // 現在の状態を保持
                int type = uiBase.getBookViewStatus();

                // 文字列検索を実行
                boolean result = uiBase.mBookView.searchIndex(
                        uiBase.mSearchEditText.getText().toString(),
                        0);
                // 検索結果なしのダイアログ表示
                if (!result && uiBase.mOnRequestResourceListener != null) {
                    //ライブラリAPI使用時
                    if (uiBase.mNotSearchResultDialog == null) {
                        // Built once with the resource listener's message and reused after that,
                        // so later changes to that message are not picked up.
                        uiBase.mNotSearchResultDialog = new AlertDialog.Builder(uiBase.mContext)
                                .setMessage(uiBase.mOnRequestResourceListener.getNotSearchResultListener())
                                .setPositiveButton(android.R.string.ok, null)
                                .create();
                    }
                    // If a show-dialog listener is set, it decides how the dialog is shown.
                    if (uiBase.mOnShowInputDialogListener != null) {
                        uiBase.mOnShowInputDialogListener
                                .showNotSearchResultDialogListener(uiBase.mNotSearchResultDialog);
                    } else {
                        uiBase.mNotSearchResultDialog.show();
                    }
                }
                // This runs whether or not anything was found.
                uiBase.checkCoreStateChange(type);
            }
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, uiBase.mOnXmdfExceptionListener);
        }
    }
}
