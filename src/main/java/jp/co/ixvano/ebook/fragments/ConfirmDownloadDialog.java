/*
 * Full-screen dialog that asks where to store one item (mContentId) or a batch (mContentIdAry)
 * before downloading. The rows in mDownloadMethodContainer map to storage values through
 * selectDownloadMethod and getMethodSelection: child 0 is 2, child 1 is 1, child 2 is 3. In batch
 * mode the value 3 is changed to 1 and the btn_nodown row is hidden. processMultiDownload, run
 * from onResume, may press the download button itself or ask through a nested CustomDialog
 * answered in onActivityResult with code 113. The hide state and the ask flags go through
 * onSaveInstanceState, so rotation does not repeat the question.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.api.OneBookSyncTask;
import jp.co.ixvano.ebook.api.SyncMode;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.util.DebugLog;

public class ConfirmDownloadDialog extends DialogFragment {
    private static final String TAG = ConfirmDownloadDialog.class
            .getSimpleName();
    String mContentId;
    String[] mContentIdAry;
    int mSavePath;
    /**
     * Whether the "remember" option is selected; it comes from the arguments or the saved state,
     * and processMultiDownload sets it before pressing the download button itself.
     */
    boolean mIsSaveDownloadMethodChecked = false;
    /**
     * True whenever mContentIdAry is non-null; it marks a batch download.
     */
    boolean mIsStartBgDownload = false;
    private static final String KEY_DIALOG_HIDING = "key_dialog_hiding";
    private static final String KEY_ASK_DL_POSITION = "key_ask_download_position";
    /** 保存先変更確認ダイアログの結果を受け取った。画面回転などのActivity復帰時用 */
    private static final String KEY_ASK_CONSUME = "key_ask_consumed";
    /**
     * True until the storage-change question has been asked; processMultiDownload clears it after
     * asking once.
     */
    private boolean mAskChangeSetting = true;
    /**
     * Set once result 113 returns OK, so processMultiDownload stops hiding the dialog again.
     */
    private boolean mAskChangeSettingConsumed = false;
    public static final String EXTRA_START_BACKGROUND_DOWNLOAD = "bg_download";
    /**
     * Hidden state while the nested question is shown; onResume applies it again to a recreated
     * dialog.
     */
    private boolean mIsHide = false;
    private LinearLayout mDownloadMethodContainer;
    /**
     * One listener is shared by the three rows.
     */
    private View.OnClickListener mSelectDownloadMethod = new DownloadMethodClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        DebugLog.verbose(TAG, "ConfirmDownloadDialog onCreateView");

        EbookUtil.setupFullscreenDialog(getDialog());
        final EbookModel model = ((EbookApplication) getActivity()
                .getApplicationContext()).getCache();
        View view;

        // The translucent layout is used only when the "EbookLauncherTheme" preference equals
        // "Translucent"; a missing value (default null) selects the plain layout.
        view = "Translucent".equals(PreferenceStore.getString("EbookLauncherTheme", null)) ?
        		inflater.inflate(R.layout.dialog_confirm_download_for_translucent ,container) :
        		inflater.inflate(R.layout.dialog_confirm_download ,container);

        mDownloadMethodContainer = (LinearLayout) view.findViewById(R.id.download_methods);
        if (savedInstanceState != null) {
            mContentId = savedInstanceState.getString("item_id");
            mContentIdAry = savedInstanceState
                    .getStringArray(ExtraKeys.CONTENTS_ID_ARY);
            // Holds the getMethodSelection value saved earlier, with 1 as the default.
            mSavePath = savedInstanceState.getInt(
                    ExtraKeys.CONTENT_DOWNLOADED_POSITION, 1);
            mIsSaveDownloadMethodChecked = savedInstanceState
                    .getBoolean(ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED);
            // 複数ダウンロード考慮 start
            mIsStartBgDownload = savedInstanceState.getBoolean(EXTRA_START_BACKGROUND_DOWNLOAD);
            mIsHide = savedInstanceState.getBoolean(KEY_DIALOG_HIDING, false);
            // The default here is false, unlike the field's initial true, so a restored state
            // without the key never asks again.
            mAskChangeSetting = savedInstanceState.getBoolean(KEY_ASK_DL_POSITION, false);
            mAskChangeSettingConsumed = savedInstanceState.getBoolean(KEY_ASK_CONSUME, false);

            // Example: a batch restored with value 3 becomes 1, and row child 1 is selected.
            if (mIsStartBgDownload && this.mSavePath == 3) {
                this.mSavePath = 1;
            }
            selectDownloadMethod(mSavePath);
            // 複数ダウンロード考慮 end

        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mContentId = bundle.getString("item_id");
                mContentIdAry = bundle
                        .getStringArray(ExtraKeys.CONTENTS_ID_ARY);
                mIsSaveDownloadMethodChecked = bundle
                        .getBoolean(ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED);
            }

            // On a fresh start the selection comes from the "setting.storage" preference, which
            // defaults to 1.
            int currentStoragePath = PreferenceStore.getInt(
                    "setting.storage", 1);

            // 複数ダウンロード考慮
            if (mContentIdAry != null) {
                // Value 3 is not offered for a batch (its row is hidden below), so it falls back
                // to 1.
                if (currentStoragePath == 3) {
                    currentStoragePath = 1;
                }
            }

            mSavePath = currentStoragePath;

            selectDownloadMethod(mSavePath);

        }
        // Batch mode follows from the presence of the array in both the fresh and the restored
        // path.
        if (mContentIdAry != null) {
            mIsStartBgDownload = true;
        }
        final View topPos = mDownloadMethodContainer.findViewById(R.id.btn_external);
        final View midPos = mDownloadMethodContainer.findViewById(R.id.btn_internal);
        final View btmPos = mDownloadMethodContainer.findViewById(R.id.btn_nodown);

        //　ボタン準備
        final View btnCancel = view.findViewById(R.id.btn_dialog_cancel);
        final View btnDL = view.findViewById(R.id.btn_dialog_start_download);
        final ViewGroup checkBox  = (ViewGroup) view.findViewById(R.id.check_remeber_download_method);
        final TextView downloadInfoContent = (TextView) view.findViewById(R.id.download_info_content);

        //　ボタンに処理をバインド
        topPos.setOnClickListener(mSelectDownloadMethod);
        midPos.setOnClickListener(mSelectDownloadMethod);
        btmPos.setOnClickListener(mSelectDownloadMethod);

        //　バックグラウンドDLの場合ボタン非表示
        if(mIsStartBgDownload){
            // The btn_nodown row is hidden for batches, consistent with batches never keeping
            // value 3.
            btmPos.setVisibility(View.GONE);
        }
        //　キャンセルボタン
        btnCancel.setOnClickListener(new ConfirmDownloadCancelClickListener(this));
        //　チェックボックス
        //　項目クリックで反転させるためここにリスナ張り付け
        checkBox.setOnClickListener(new ConfirmDownloadCheckClickListener(this));
        //　初期表示で押下状態となるよう設定
        checkBox.setSelected(mIsSaveDownloadMethodChecked);
        //　ダウンロードボタン
        btnDL.setOnClickListener(
                new SaveOptionClickListener(this, topPos, midPos, model));

        if (downloadInfoContent != null) {
            if(mIsStartBgDownload) {
                // The count is prepended to the resource text; for example, an array of 3 IDs
                // shows "3" followed by that text, and a single download always shows 1.
                downloadInfoContent.setText(mContentIdAry.length + getResources().getString(R.string.dialog_download_content));
            } else {
                downloadInfoContent.setText(1 + getResources().getString(R.string.dialog_download_content));
            }
        }

        // The dialog can be cancelled, for example by the back key.
        setCancelable(true);
        return view;
    }

    @Override
    public void onResume() {
        // 非表示状態の場合は確認ダイアログを隠す。
        if (mIsHide) {
            // A recreated dialog starts visible, so the saved hidden state has to be applied here.
            final Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.hide();
            }
        }
        super.onResume();
        Bundle bundle = getArguments();
        // When NEED_IDENTIFICATION is true, the dialog only hides; the key stays until
        // processMultiDownload runs and removes it, after which the next onResume goes on to
        // processing.
        if (bundle != null
                && bundle.getBoolean(ExtraKeys.NEED_IDENTIFICATION, false)) {
            this.hide();
        } else {
            this.processMultiDownload();
        }
    }
    /**
     * 保存先を確認しない設定の場合、多重DLを実行します。
     * 必要な状態でない場合は何もしない
     */
    public void processMultiDownload() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // 既に通過済み
            bundle.remove(ExtraKeys.NEED_IDENTIFICATION);
        }

        final int currentStoragePath = PreferenceStore.getInt(
                "setting.storage", 1);
        final boolean isAskDlPosition = PreferenceStore.getBoolean("setting.ask.storage", true);

        // Returns unless this is a batch and the "setting.ask.storage" preference is false; a
        // single item always returns here.
        if (!mIsStartBgDownload || isAskDlPosition) {
            return;
        }
        // A stored value other than 3 starts the download with no user input: the "remember" flag
        // is set and the download button is clicked in code.
        if (currentStoragePath != 3) {
            View v = getDialog().findViewById(R.id.btn_dialog_start_download);
            if (v != null) {
                mIsSaveDownloadMethodChecked = true;
                v.performClick();
            }
        } else {
            // Value 3 is not allowed for batches, so the dialog is hidden while the question is
            // open, unless an answer has already arrived.
            if ( !this.mAskChangeSettingConsumed) {
                this.hide();
            }
            // Asked at most once, including after rotation, because mAskChangeSetting is saved and
            // cleared below.
            if (this.mAskChangeSetting) {
                FragmentManager fragmentManager = getFragmentManager();
                // FragmentManagerがnullのときは実行しない。
                if (fragmentManager == null) {
                    return;
                }

                CustomDialog dialog = new CustomDialog();
                Bundle args = new Bundle();
                args.putInt(ExtraKeys.CUSTOM_DIALOG_TITLE,
                        R.string.dialog_download_confirm_title);
                args.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE1,
                        R.string.dialog_download_confirm_content);
                args.putInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN,
                        R.string.cancel);
                args.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN,
                        R.string.next);
                args.putString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT,
                        "confirm_download_dialog");
                // 113 is the request code that onActivityResult handles.
                args.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 113);

                dialog.setArguments(args);
                dialog.show(fragmentManager, "change_download_dialog");
            }
            // Reached only after the question has been shown or was already asked; the early
            // return for a null manager skips this step.
            this.mAskChangeSetting = false;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        case 113:
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    boolean isCange = bundle
                            .getBoolean(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, false);
                    // The right-hand (next) button shows this dialog again with row child 1 (value
                    // 1) selected; any other answer dismisses the whole dialog.
                    if (isCange) {
                        this.show();
                        selectDownloadMethod(1);
                    } else {
                        this.dismiss();
                    }
                }
                // Set only for RESULT_OK; other results leave mAskChangeSettingConsumed false.
                this.mAskChangeSettingConsumed = true;
            }
           break;
       default:
           super.onActivityResult(requestCode, resultCode, data);
           break;
        }
    }

    /**
     * ダウンロード方法選択状態変更
     *
     * @param path
     *            保存先設定値
     */
    final void selectDownloadMethod(int path) {
        View selected = null;
        // Example: path 2 selects child 0. A value outside 1 to 3 leaves selected null, so every
        // row ends up deselected.
        switch (path) {
        case 1:
            selected = mDownloadMethodContainer.getChildAt(1);
            break;
        case 2:
            selected = mDownloadMethodContainer.getChildAt(0);
            break;
        case 3:
            selected = mDownloadMethodContainer.getChildAt(2);
            break;
        }
        int count = mDownloadMethodContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mDownloadMethodContainer.getChildAt(i);
            if (child == selected) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }

    final int getMethodSelection() {
        // Inverse of selectDownloadMethod. If several rows are selected, the last one wins; if
        // none is selected, container stays 0 and the result is 2. Example: child 2 gives 3.
        int ret = 2;
        int container = 0;
        int count = mDownloadMethodContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mDownloadMethodContainer.getChildAt(i);
            if (child.isSelected()) {
                container = i;
            }
        }
        switch (container) {
        case 0:
            ret = 2;
            break;
        case 1:
            ret = 1;
            break;
        case 2:
            ret = 3;
            break;
        }
        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("item_id", mContentId);
        outState.putStringArray(ExtraKeys.CONTENTS_ID_ARY, mContentIdAry);
        // Saves the selection shown on screen, not mSavePath, so a row the user tapped survives
        // rotation.
        outState.putInt(ExtraKeys.CONTENT_DOWNLOADED_POSITION, this.getMethodSelection());
        outState.putBoolean(ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED, mIsSaveDownloadMethodChecked);
        // 複数ダウンロード考慮 start
        outState.putBoolean(EXTRA_START_BACKGROUND_DOWNLOAD, mIsStartBgDownload);
        outState.putBoolean(KEY_DIALOG_HIDING, mIsHide);
        outState.putBoolean(KEY_ASK_DL_POSITION, mAskChangeSetting);
        outState.putBoolean(KEY_ASK_CONSUME, mAskChangeSettingConsumed);
        // 複数ダウンロード考慮 end
    }


    public void hide() {
        // The flag is set even when there is no dialog yet, so onResume can apply it later.
        this.mIsHide = true;
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.hide();
        }
    }
    public void show() {
        // The flag is cleared even when there is no dialog, so onResume leaves a recreated dialog
        // visible.
        this.mIsHide = false;
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.show();
        }
    }
    /**
     * 選択された商品の読み込み
     */
    public void startMultiDownload() {
        EbookModel model = ((EbookApplication) getActivity()
                .getApplicationContext()).getCache();
        if (mContentIdAry != null) {
            for (String contentId : mContentIdAry) {
                DebugLog.verbose("hsw_dbg", " contentId = " + contentId);
                Map<String, String> params = new HashMap<String, String>();

                // The title ID is characters 1 to 10 of the item ID; for example, "X0123456789Y"
                // gives "0123456789". An ID shorter than 11 characters throws
                // StringIndexOutOfBoundsException.
                String titleId = contentId.substring(1, 11);
                params.put("title_id", titleId);
                params.put("item_id", contentId);
                params.put("move_to_state", SyncMode.BG_DOWNLOAD.name());

                final OneBookSyncTask task = new OneBookSyncTask(getActivity());
                task.setSyncing(true);

                // The cached model receives the result of each task.
                task.setCallback(model);
                task.setParams(params);
                // One task is queued per item on the decoder thread, so an empty array starts
                // nothing.
                EbookModel.runOnDecoderThread(task);
            }
        }
    }


}
