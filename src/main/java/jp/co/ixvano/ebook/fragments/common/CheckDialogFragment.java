/*
 * Shows a confirmation dialog with a title, a message, an optional checkbox row and two buttons,
 * all configured from resource ids in the fragment arguments. onCreate copies the arguments into
 * fields, and a saved checked state overrides the argument value. onCreateView applies each text
 * only when its id is positive. The checkbox's checked state is the selected state of the row view
 * group, which CheckBoxToggleListener toggles. Both buttons share one CheckDialogClickListener
 * built with this fragment.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;

/**
 * 
 * チェックボックス付きの確認ダイアログクラス
 * 
 *         下記状態のダイアログを表示します
 * 
 *         +------------------+
 *         | TITLE |
 *         +------------------+
 *         | CONTENT |
 *         +------------------+
 *         | [] CHECKBOX NAME |
 *         +------------------+
 *         | LEFT_BUTTON RIGHT_BUTTON |
 *         +------------------+
 * 
 */
public class CheckDialogFragment extends android.support.v4.app.DialogFragment {

    // 左ボタン、右ボタン
    private int mLeftBtnId;
    private int mRightBtnId;
    // タイトル
    private int mTitleId;
    // 内容物
    private int mContentId;
    /**
     * String resource id for the checkbox label; when it is 0 or less, the row gets no label, no
     * selected state and no click listener.
     */
    private int mCheckBoxContentId;
    /**
     * Starts from the argument (default false) and is replaced by the saved value after
     * recreation; it is only pushed to the view in onCreateView.
     */
    private boolean mCheckBoxChecked;

    /**
     * Package-private, so other classes in this package can read these values; the request code is
     * -1 when the argument is missing.
     */
    String mTargetFragment;
    String mTargetParentFragment;
    // 元画面で識別するためのリクエストコード
    int mRequestCode;

    /**
     * Bundle key under which onSaveInstanceState stores the checkbox state.
     */
    private static final String KEY_CHECKED = "CheckDialogFragment.checkbox.checked";

    /**
     * Kept as a field because onSaveInstanceState reads the live checked state from it rather than
     * from mCheckBoxChecked.
     */
    ViewGroup mCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 各パラメータの取得
        Bundle args = getArguments();
        // With no arguments, every id stays 0, so onCreateView keeps the layout's default texts
        // and leaves the checkbox unwired.
        if (args != null) {
            mTitleId = args.getInt(ExtraKeys.CUSTOM_DIALOG_TITLE, 0);
            mContentId = args.getInt(ExtraKeys.CUSTOM_DIALOG_CONTENT, 0);
            mLeftBtnId = args.getInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, 0);
            mRightBtnId = args.getInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, 0);
            mCheckBoxContentId = args
                    .getInt(ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CONTENT, 0);
            mCheckBoxChecked = args.getBoolean(
                    ExtraKeys.CUSTOM_DIALOG_CHECKBOX_CHECKED, false);
            mTargetFragment = args.getString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT);
            mTargetParentFragment = args.getString(ExtraKeys.CUSTOM_DIALOG_TARGET_PARENT_FRAGMENT);
            mRequestCode = args.getInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, -1);
        }
        // Runs after the argument copy so that a toggled value survives recreation, e.g. an
        // argument of false that the user switched to true restores as true.
        if (savedInstanceState != null) {
            mCheckBoxChecked = savedInstanceState.getBoolean(KEY_CHECKED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        EbookUtil.setupFullscreenDialog(getDialog());

        View v = inflater.inflate(R.layout.check_dialog, container);

        // 表示の初期化
        TextView title = (TextView) v.findViewById(R.id.check_dialog_title);
        TextView content = (TextView) v.findViewById(R.id.check_dialog_content);
        Button leftBtn = (Button) v.findViewById(R.id.check_dialog_btn_left);
        Button rightBtn = (Button) v.findViewById(R.id.check_dialog_btn_right);
        TextView checkBoxName = (TextView) v
                .findViewById(R.id.check_dialog_checkbox_title);
        mCheckBox = (ViewGroup) v.findViewById(R.id.check_dialog_checkbox);

        // A 0 id keeps the layout's own text, whereas the content view is hidden instead.
        if (title != null && mTitleId > 0) {
            title.setText(mTitleId);
        }
        if (content != null) {
            if (mContentId > 0) {
                content.setText(mContentId);
            } else {
                content.setVisibility(View.GONE);
            }
        }
        if (leftBtn != null && mLeftBtnId > 0) {
            leftBtn.setText(mLeftBtnId);
        }
        if (rightBtn != null && mRightBtnId > 0) {
            rightBtn.setText(mRightBtnId);
        }
        if (mCheckBox != null) {
            if (mCheckBoxContentId > 0) {
                if (checkBoxName != null) {
                    checkBoxName.setText(mCheckBoxContentId);
                }
                // The checkbox reflects the selected state of the row, not of a CheckBox widget.
                mCheckBox.setSelected(mCheckBoxChecked);
                mCheckBox.setOnClickListener(new CheckBoxToggleListener(this));
            }
        }
        if (leftBtn != null) {
            leftBtn.setOnClickListener(mButtonClickListener);
        }
        if (rightBtn != null) {
            rightBtn.setOnClickListener(mButtonClickListener);
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the view so toggles made since onCreate are saved, not the initial
        // mCheckBoxChecked.
        outState.putBoolean(KEY_CHECKED,
                mCheckBox.isSelected());
    }

    /**
     * Built at field initialisation so it exists before onCreateView attaches it to the buttons.
     */
    private View.OnClickListener mButtonClickListener = new CheckDialogClickListener(
            this);

}
