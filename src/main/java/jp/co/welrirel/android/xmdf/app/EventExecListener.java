/*
 * Reacts to a link chosen in the book text. It tests the bits of the link's event type in a fixed
 * order and hands the link's string to the first match: a dial, send-to or view intent, a search
 * input dialog, or a copy to the clipboard. Every branch reads or writes fields of the owning
 * XmdfUIBase, such as its context, dialogs and listeners. Any exception goes to
 * XmdfUIBase.onXmdfException with the owner's exception listener. enterKeyPressed returns 0 on
 * every path that completes.
 */
package jp.co.welrirel.android.xmdf.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;

import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.KeyControlListener;

/**
 * 本文内にあるリンクが選択された際のコールバック処理クラス<br>
 */
class EventExecListener implements KeyControlListener {
    /** 画面制御インスタンス上位クラス */
    final XmdfUIBase uiBase;

    /**
     * コンストラクタ
     * @param owner 上位クラスインスタンス
     */
    EventExecListener(final XmdfUIBase owner) {
        uiBase = owner;
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.KeyControlListener#enterKeyPressed(jp.co.welrirel.android.xmdf.EventExecInfo)
     */
    @Override
    public int enterKeyPressed(final EventExecInfo contentsInfo) {
        // 電話・e-mail・http・文字列検索・コピーの各リンクを選択されたときは
        // 以下の処理に分岐する。

        long flag = contentsInfo.getEventExecType();
        try {
            Intent intent = new Intent();
            // Only the first matching bit is acted on. For example, a type of 0x1800 has both the
            // 0x0800 and 0x1000 bits set, so it opens a dial intent and not a send-to.
            if ((flag & 0x0800L) == 0x0800L) {
                // 電話番号
                intent.setAction(Intent.ACTION_DIAL);
                // The contents string is parsed into a URI unchanged; no scheme is added here.
                intent.setData(Uri.parse(contentsInfo.getContentsString()));
                uiBase.mContext.startActivity(intent);
            } else if ((flag & 0x1000L) == 0x1000L) {
                // メールアドレス
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(contentsInfo.getContentsString()));
                uiBase.mContext.startActivity(intent);
            } else if ((flag & 0x0400L) == 0x0400L) {
                // HTTP:// のリンク
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(contentsInfo.getContentsString()));
                uiBase.mContext.startActivity(intent);
            } else if ((flag & 0x0100L) == 0x0100L) {
                // 文字列検索リンク
                String text = contentsInfo.getContentsString();
                short type = contentsInfo.getInputType();
                int inputType;
                // Input type bits 0x0008 or 0x0001 force an input type of 1. Any other value is
                // converted by XmdfUIBase.getInputType.
                if ((type & 0x0008) == 0x0008
                        || (type & 0x0001) == 0x0001) {
                    inputType = 1;
                } else {
                    inputType = XmdfUIBase.getInputType(type);
                }
                // This runs before the dialog is built, and the dialog uses the owner's
                // mSearchEditText as its view.
                uiBase.getSearchEditText(uiBase.mContext, text, inputType);
                // With no resource listener, a search link prepares the edit text but shows no
                // dialog.
                if (uiBase.mOnRequestResourceListener != null) {
                    //ライブラリAPI使用時
                    if (uiBase.mInputDialog == null) {
                        // the search field, with Search running the search and Cancel closing it
                        uiBase.mInputDialog = new AlertDialog.Builder(uiBase.mContext)
                                .setView(uiBase.mSearchEditText)
                                .setPositiveButton(android.R.string.search_go, uiBase.mSearchEditTextOnClickListener)
                                .setNegativeButton(android.R.string.cancel, null)
                                .create();
                    }
                    // The dialog is built once and reused. A show-dialog listener, if set,
                    // receives it and is responsible for showing it; otherwise it is shown
                    // directly.
                    if (uiBase.mOnShowInputDialogListener != null) {
                        uiBase.mOnShowInputDialogListener.showInputDialogListener(uiBase.mInputDialog);
                    } else {
                        uiBase.mInputDialog.show();
                    }
                }
            } else if ((flag & 0x010000L) == 0x010000L) {
                // コピーリンク
                uiBase.checkCoreStateChange(6);
                String text = contentsInfo.getContentsString();
                // An empty contents string skips both the clipboard write and the re-enabling of
                // scrolling below.
                if (text.length() != 0) {
                    // ClipboardManagerへの登録
                    ClipboardManager clipboard = (ClipboardManager) uiBase.mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // This uses the older android.text.ClipboardManager, which takes plain text
                    // through setText.
                    clipboard.setText(text);
                    if (uiBase.mOnRequestResourceListener != null) {
                    }
                    // Scrolling on the owner's ScrollLayout is turned back on only after a
                    // non-empty copy.
                    uiBase.mScrollLayout.setScrollable(true);
                }
            }
        } catch (Exception e) {
            // Failures in any branch, such as no activity being found for an intent, end here and
            // are not rethrown.
            XmdfUIBase.onXmdfException(e, uiBase.mOnXmdfExceptionListener);
        }
        return 0;
    }
}
