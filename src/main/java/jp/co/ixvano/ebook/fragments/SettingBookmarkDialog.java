/*
 * Full-screen dialog for bookmark sync: sending, receiving and deleting sent bookmarks, with one
 * listener serving all its buttons. Confirmation dialogs report back through onActivityResult; on
 * a yes it shows a progress dialog and starts IMEI re-verification in the shared EbookModel.
 * procBookmark then runs a BookmarkTask on the decoder thread and registers it as the model's
 * download callback. Dialog changes asked for while the fragment is not resumed are kept in fields
 * and carried out in onResume, and those fields survive recreation through saved state.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.ebook.CancellableTask;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.fragments.common.ProgressDialog;
import jp.co.ixvano.ebook.log.Logger;

/**
 * 設定画面ブックマークダイアログ.
 *
 */
public class SettingBookmarkDialog extends DialogFragment implements ProgressDialog.ProgressListener {
    private static final String TAG = SettingBookmarkDialog.class.getSimpleName();

    /** 処理要求コードのキー値. */
    private static final String KEY_REQ_CODE = "Bookmark.ReqCode";
    /** ダイアログの表示状態のキー値. */
    private static final String KEY_DIALOG_HIDING = "key_dialog_hiding";
    /** プログレスダイアログを閉じるか否かのキー値 : falseだと閉じない. */
    private static final String KEY_PROGRESS_DIALOG_DISMISS = "progress_dialog_dismiss";
    /** 保留中のダイアログの表題を現すキー値. */
    private static final String KEY_PENDING_TITLE = "progress_dialog_pending_title";
    /** 保留中のダイアログの内容を表すキー値. */
    private static final String KEY_PENDING_CONTENT = "progress_dialog_pending_content";

    /** ブックマーク処理のインターフェイス. */
    private CancellableTask mProcBookmark;

    /** ダイアログの表示状態: falseだと表示. */
    private boolean mIsHide = false;
    /** フラグメントのライフサイクル状態: trueはレジューム済状態. */
    boolean mIsResumed = false;
    /** プログレスダイアログのステータス遷移. */
    private boolean mClearDialog = false;
    /** 保留中のダイアログの表題. */
    private int mPendingTitle = -1;
    /** 保留中のダイアログの内容. */
    private int mPendingContent = -1;

    /** 処理要求コード. */
    private int mRequestCode;

    /** ボタンの処理.
     * - ブックマークの同期/一覧ボタン
     * - ダイアログ内のボタン
     */
    private View.OnClickListener mButtonListener = new SettingBookmarkClickListener(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restore values if possible
        if (savedInstanceState != null) {
            // Restored here rather than in onViewCreated so that the later onResume sees a pending
            // close and a pending confirmation.
            mClearDialog = savedInstanceState.getBoolean(KEY_PROGRESS_DIALOG_DISMISS, false);
            // -1 means no confirmation is pending.
            mPendingTitle = savedInstanceState.getInt(KEY_PENDING_TITLE, -1);
            mPendingContent = savedInstanceState.getInt(KEY_PENDING_CONTENT, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog window is set up before the content is inflated.
        EbookUtil.setupFullscreenDialog(getDialog());

        // ダイアログ表示.
        View rootView = inflater.inflate(R.layout.dialog_bookmark, null);
        // ボタンの設定.
        rootView.findViewById(R.id.bookmark_dialog_link).setOnClickListener(mButtonListener);
        // One listener instance serves the link and all four buttons.
        rootView.findViewById(R.id.bookmark_dialog_btn_cancel).setOnClickListener(mButtonListener);
        rootView.findViewById(R.id.bookmark_dialog_btn_send).setOnClickListener(mButtonListener);
        rootView.findViewById(R.id.bookmark_dialog_btn_receive).setOnClickListener(mButtonListener);
        rootView.findViewById(R.id.bookmark_dialog_btn_delete_sent).setOnClickListener(mButtonListener);

        return rootView;

    }

    /**
     * IMEI再照合を行う.
     *
     */
    private void procImeiVerifivation (int aReqCode) {
        // 処理要求コードを退避.
        mRequestCode = aReqCode;

        // The request code is kept in mRequestCode so the public procBookmark() can later run the
        // matching operation.
        Activity activity = getActivity();
        EbookApplication app = (EbookApplication)activity.getApplication();
        EbookModel aCache = app.getCache();

        // IMEI再照合開始.
        aCache.startImeiVerification(3);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        // 処理要求コード.
        outState.putInt(KEY_REQ_CODE, mRequestCode);
        // ダイアログの表示状態.
        outState.putBoolean(KEY_DIALOG_HIDING, mIsHide);
        // A pending close and a pending confirmation are saved, so a recreated fragment still
        // carries them out on resume.
        outState.putBoolean(KEY_PROGRESS_DIALOG_DISMISS, mClearDialog);
        outState.putInt(KEY_PENDING_TITLE,  mPendingTitle);
        outState.putInt(KEY_PENDING_CONTENT,  mPendingContent);

        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the request code (-1 when absent) and the hidden flag, and takes the running task
     * back from the model's download callback, which procBookmark registered, so onCancel and
     * onProgressCancel can still cancel it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // restore values if possible
        if (savedInstanceState != null) {

            // 処理要求コードの復元.
            mRequestCode = savedInstanceState.getInt(KEY_REQ_CODE, -1);

            // ダイアログの表示状態の復元.
            mIsHide = savedInstanceState.getBoolean(KEY_DIALOG_HIDING, false);

            // ブックマーク進捗コールバックの復元.
            mProcBookmark = ((EbookApplication)getActivity()
                    .getApplication())
                    .getCache().getDownloadCallback();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * start a dialog where you will choose one of "ok", "cancel".
     */
    final void popupDialog(int title, int message, int message2,
            int leftBtn,
            int rightBtn,
            int reqCode) {
        
        // Delegates without an extra bundle.
        popupDialog(title,
                message,
                message2,
                leftBtn,
                rightBtn,
                reqCode,
                null);
    }
    
    /**
     * start a dialog where you will choose one of "ok", "cancel".
     * extra is handed to the dialog as its extra bundle.
     */
    private void popupDialog(int title, int message, int message2,
            int leftBtn,
            int rightBtn,
            int reqCode,
            Bundle extra
            ) {
        
        // When offline, an error dialog replaces the confirmation, with one code for airplane mode
        // and another otherwise, so no result for reqCode reaches onActivityResult.
        Context appContext = this.getActivity().getApplicationContext();
        // 他のメッセージがでていれば上書きされるので、表示はひとつ
        if (!EbookUtil.isOnline(appContext)) {
            if (EbookUtil.isAirplaneModeOn(appContext)) {
                showErrorDialog(4, null, -1, false, false);
            } else {
                showErrorDialog(7, null, -1, false, false);
            }
        } else {
            try {
                
                FragmentManager manager
                    = getChildFragmentManager();
                if (manager != null) {
                    // A confirmation already shown under this tag is left alone, so repeated taps
                    // open only one.
                    DialogFragment dialog = (DialogFragment)
                            manager.findFragmentByTag("confirm_dialog");
                    if (dialog == null) {
                        dialog = new CustomDialog();
                        Bundle args = new Bundle();
                        args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, title);
                        args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, message);
                        args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE2, message2);
                        args.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, leftBtn);
                        args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, rightBtn);
                        args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, reqCode);
                        args.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT, getTag());
                        args.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, extra);

                        dialog.setArguments(args);
                        dialog.show(manager, "confirm_dialog");
                    }
                    
                }
                
            } catch (Exception e) {
                // Any exception is only logged and the dialog is not shown.
                Logger.logException(e);
            }
           
        }
    }

    /**
     * Process a bookmark.
     */
    public void procBookmark () {
        // Uses the request code last stored in mRequestCode by verification, a dialog result or
        // restored state.
        procBookmark (mRequestCode);
    }

    /**
     * ブックマーク同期を行う.<br/>
     * - ブックマーク登録状況を同期する.
     *
     */
    private void procBookmark(int requestCode) {
        // Starts a new BookmarkTask for the request code on the decoder thread.
        Activity activity = getActivity();
        EbookApplication app = (EbookApplication)activity.getApplication();
        EbookModel aCache = app.getCache();

        // ブックマーク動作を開始する.
        mProcBookmark = new BookmarkTask(this, requestCode, activity, aCache);
        // Registered with the model so a recreated fragment can find it again in onViewCreated;
        // onResume clears it after showing the model's pending result.
        aCache.setDownloadCallback(mProcBookmark);
        // タスク実行.
        EbookModel.runOnDecoderThread(mProcBookmark);
    }


    /**
     * display a confirm dialog with an ok button.
     */
    final void popupConfirmDialog(int title, int message) {
        // While hidden, a confirmation is neither shown nor kept.
        if (mIsHide) return;
        // Before resume only the latest pair is kept and onResume shows it; a second call before
        // resume overwrites the first.
        if (!mIsResumed) {
            // レジューム前は保留のみにとどめ、onResumeで表示する。
            mPendingTitle = title;
            mPendingContent = message;
        } else {
            
            FragmentManager manager
                = this.getChildFragmentManager();
            if (manager != null) {
                // A child fragment tagged as the bookmark list becomes the dialog's target if
                // present, otherwise this fragment.
                Fragment targetFragment = manager.findFragmentByTag("frag_viewer_bookmark_list");
                CustomDialog dialog = new CustomDialog();
                Bundle dialogArgs = new Bundle();
                dialogArgs.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE, title);
                dialogArgs.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, message);
                dialogArgs.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, R.string.ok);
                dialogArgs.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 102);
                if (targetFragment != null) {
                    dialogArgs.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT, targetFragment.getTag());
                } else {
                    dialogArgs.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT, getTag());
                }

                dialog.setArguments(dialogArgs);
                dialog.show(manager, "confirm_dialog");
            }
            
        }
    }

    
    
    /**
     * プログレスダイアログを表示するヘルパー処理.
     * @param aMsgType メッセージタイプ
     */
    public void showProgressDialog(int aMsgType) {
        // 114, 115 and 116 pick the sending, receiving and deleting messages and 121 the
        // in-contact message; any other code leaves the key at 0.
        int messageKey = 0;
        switch (aMsgType) {
            case 114:
                messageKey = R.string.dialog_bookmark_on_sending;

                break;
            case 115:
                messageKey = R.string.dialog_bookmark_on_receiving;

                break;
            case 116:
                messageKey = R.string.dialog_bookmark_on_deleting;

                break;

            case 121:
                messageKey = R.string.in_contact;
            default:
        }

        // Any earlier progress dialog is closed first, or marked for closing on resume.
        dismissProgressDialog();
        FragmentManager manager
                = getFragmentManager();
        if (manager != null) {
            ProgressDialog dialog = new ProgressDialog();
            Bundle args = new Bundle();
            args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, messageKey);
            dialog.setArguments(args);
            dialog.setCancelable(false);
            // Dereferences getParentFragment(), so this only works while the dialog is a child of
            // another fragment.
            dialog.setProgressListener(this, getParentFragment().getTag(), "bookmark_dialog");
            // Added under the progress_dialog tag in the same manager that clearProgressDialog
            // searches.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, "progress_dialog");
            transaction.commit();

        }
    }

    /**
     * 共通エラーダイアログ(DialogFragmentを継承したFragmentDialog)を表示するためのヘルパー処理.<br/>
     * 表示中のErrorダイアログが存在する場合は削除する.
     * メッセージ種別と、メッセージ文字列を受け取り、ダイアログを表示する.
     * @param aMsgType メッセージ種別
     * @param aMsg メッセージ
     */
    public void showErrorDialog(int aMsgType, String aMsg, int aLocale,
                                boolean canDismiss, boolean hideMenu) {
        try {
            Context context = getActivity().getApplicationContext();
            
            FragmentManager manager
            = getFragmentManager();
            if (manager != null) {
                // An error dialog already shown is dismissed, so only the newest stays.
                DialogFragment old = (DialogFragment)manager.findFragmentByTag("warning_dialog");
                if (old != null) {
                    if (old.isAdded()) {
                        old.dismiss();
                    }
                }

                DialogFragment dialog = EbookUtil.createErrorDialog(context, aMsgType, aMsg, aLocale, canDismiss);
                dialog.show(manager, "warning_dialog");
                
            }
            
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Dismiss any progress dialog that is currently shown.
     */
    public void dismissProgressDialog() {
        // While not resumed the close is deferred through mClearDialog, since fragment
        // transactions after state is saved are not allowed.
        if (mIsResumed) {

            clearProgressDialog();
        } else {
            mClearDialog = true;
        }
    }

    @Override
    public void onPause() {
        mIsResumed = false;
        super.onPause();
    }

    /**
     * レジュームの復帰処理により、以下の制御を行う.<br/>
     * - 保持状態によるダイアログの表示/表示抑止
     * - 処理途中で進捗ダイアログを落とすべきケース
     * - 保留中のダイアログを表すステータスが存在する場合のダイアログ表示
     */
    @Override
    public void onResume() {
        super.onResume();
        mIsResumed = true;
        // Applies a hide() made earlier once more after resuming.
        if (mIsHide && getDialog() != null) {
            getDialog().hide();
        }

        if (mClearDialog) {
            clearProgressDialog();
            mClearDialog = false;
        }
        // 保留中のダイアログを表示
        if (mPendingTitle >= 0 && mPendingContent > 0) {
            // Shown only when title >= 0 and message > 0; both are then reset to -1 so it appears
            // once.
            popupConfirmDialog(mPendingTitle, mPendingContent);
            mPendingTitle = -1;
            mPendingContent = -1;
        }
        // モデル側で保留中のダイアログがあれば表示
        EbookApplication app = (EbookApplication)getActivity().getApplication();

        EbookModel aCache = app.getCache();
        // The model may hold a pending title and message of its own, (-1, -1) meaning none. It is
        // cleared before showing so it is handled once; the progress dialog is closed and the
        // model's callback dropped.
        int[] pp = aCache.getPendingPage();
        if (pp[0] >= 0 && pp[1] >= 0) {
            aCache.setPendingPage(-1, -1);
            dismissProgressDialog();
            popupConfirmDialog(pp[0], pp[1]);
            aCache.setDownloadCallback(null);
        }
    }

    private void clearProgressDialog() {
        if (mIsHide) {
            // fragmentが非表示の場合 見えないところで削除しない
            return;
        }
        FragmentManager manager
                = getFragmentManager();
        if (manager != null) {
            ProgressDialog progressDialog = (ProgressDialog)manager.findFragmentByTag("progress_dialog");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * On RESULT_OK with the right button flag true, shows progress for this request code and
     * starts IMEI re-verification; data must carry extras in that case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stored even when the answer was no.
        mRequestCode = requestCode;
        if (resultCode == Activity.RESULT_OK) {
            Bundle resultBundle = data.getExtras();
            boolean isYes = resultBundle.getBoolean(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, false);
            if (isYes) {
                showProgressDialog(requestCode);
                procImeiVerifivation(requestCode);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    
    /**
     * ダイアログを隠す.<br/>
     * - フラグメントを一時的に非表示にする.ライフサイクルは維持される.
     */
    public void hide() {
        // hide and show only toggle the window; mIsHide is also saved, and while set it blocks
        // confirmations and the closing of the progress dialog.
        mIsHide = true;
        if (getDialog() != null) {
            getDialog().hide();
        }
    }

    /**
     * ダイアログを表示する.
     */
    public void show() {
        mIsHide = false;
        if (getDialog() != null) {
            getDialog().show();
        }
    }

    /**
     * ダイアログのキャンセル処理.<br/>
     * - DialogFragmentのキャンセルから非同期タスクをキャンセルする.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog also cancels a running bookmark task.
        if (mProcBookmark != null) {
            mProcBookmark.cancel();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onProgressDismiss(DialogInterface dialog) {
    }

    @Override
    public void onProgressCancel(DialogInterface dialog) {
        // Cancelling the progress dialog asks the model to retry IMEI verification and cancels the
        // bookmark task; the retry is skipped once the fragment has no activity.
        if (getActivity() != null) {
            ((EbookApplication)getActivity().getApplication()).getCache().retryImeiVerification();
        }
        if (mProcBookmark != null) {
            mProcBookmark.cancel();
        }
        
    }

}
