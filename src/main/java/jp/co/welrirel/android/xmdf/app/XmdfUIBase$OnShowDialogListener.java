package jp.co.welrirel.android.xmdf.app;

import android.app.Dialog;

/**
 * Set through setOnShowInputDialogListener and kept in mOnShowInputDialogListener.
 */
public interface XmdfUIBase$OnShowDialogListener {

    /**
     * 入力ダイアログ表示時に呼び出される
     *
     * @param dialog
     *            表示するダイアログが指定される
     */
    void showInputDialogListener(Dialog dialog);

    /**
     * 検索結果なしダイアログ表示時に呼び出される
     *
     * @param dialog
     *            表示するダイアログが指定される
     */
    void showNotSearchResultDialogListener(Dialog dialog);
}
