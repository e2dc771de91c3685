/*
 * Shows a dialog with a title, messages, an optional link and a single-choice list built from a
 * string-array resource, plus optional bottom buttons. onCreate reads the settings from the
 * fragment arguments, and onCreateView adds a divider and a CheckedTextView for each array item,
 * giving each row its item index as view id. Tapping a row runs onClick, which chooses an action
 * by request code. Actions either call the host activity, but only when its class is exactly the
 * expected one, or write system settings and PreferenceStore, and the dialog is then dismissed.
 * Bottom buttons go to CustomRadioGroupDialogClickListener and the link to
 * CustomRadioGroupUriListener.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.telteno.android.bsreaderfors.BSReader;
import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.SharpXmdfActivity;
import jp.co.ixvano.ebook.ViewerActivity;
import jp.co.ixvano.ebook.fragments.SettingFragment;

public class CustomRadioGroupDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "CustomRadioGroupDialog";

    private int mTitleId;
    private int mMessageId1;
    private int mMessageId2;
    /**
     * String resource id for the link text; only when it is above 0 is the link URI read and the
     * link shown.
     */
    private int mLink;
    Uri mUri;

    private int mLeftButtonId;
    private int mRightButtonId;

    private int mGroupItemId;
    /**
     * The -1 default lasts only without arguments. With arguments, a missing selection key gives
     * 0, so the first row starts checked.
     */
    private int mChecked = -1;
    private int mSpecial = -1;
    /**
     * Kept so onClick can count the rows after the view is built.
     */
    private LinearLayout mGroup;

    int mRequestCode;
    String mTargetFragment;
    Bundle mExtra;

    private DialogInterface.OnCancelListener mCancelListener;
    DialogInterface.OnClickListener mButtonClickListener;
    private View.OnClickListener mClickListener = new CustomRadioGroupDialogClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target request code is only a fallback. With arguments it is overwritten, and a
        // missing key gives 0; for example setTargetFragment(f, 5) without a request-code argument
        // ends with 0.
        mRequestCode = this.getTargetRequestCode();
        Bundle arg = this.getArguments();
        if (arg != null) {
            mTitleId = arg.getInt(ExtraKeys.CUSTOM_DIALOG_TITLE);
            mMessageId1 = arg.getInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE1);
            mMessageId2 = arg.getInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE2);

            mLeftButtonId = arg.getInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN);
            mRightButtonId = arg.getInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN);

            mRequestCode = arg.getInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE);
            mTargetFragment = arg.getString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT);

            mChecked = arg.getInt(ExtraKeys.CUSTOM_DIALOG_SELECTION);
            mSpecial = arg.getInt(ExtraKeys.CUSTOM_DIALOG_SPECIAL);

            mGroupItemId = arg.getInt(ExtraKeys.CUSTOM_DIALOG_CONTENT);

            mRequestCode = arg.getInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE);
            
            mLink = arg.getInt(ExtraKeys.CUSTOM_DIALOG_LINK_TAG);
            // mUri is set only when a link id is given and the URI string is present; otherwise it
            // stays or becomes null.
            if(mLink > 0) {
                String uri = arg.getString(ExtraKeys.CUSTOM_DIALOG_LINK_URI);
                if(uri != null) {
                    mUri = Uri.parse(uri);
                }
            } else {
                mUri = null;
            }
            
            mExtra = arg.getBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA);
            if (mExtra == null) {
                mExtra = new Bundle();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EbookUtil.setupFullscreenDialog(getDialog());
        //Body view
        View v = inflater.inflate(R.layout.dialog_custom_radiogroup_body, null);
        TextView titleView = (TextView) v.findViewById(R.id.custom_dialog_title);
        TextView message1View = (TextView) v.findViewById(R.id.custom_dialog_message1);
        TextView message2View = (TextView) v.findViewById(R.id.custom_dialog_message2);
        TextView linkView = (TextView)v.findViewById(R.id.custom_dialog_link);

        ViewGroup bodyGroup = (ViewGroup) v.findViewById(R.id.custom_dialog_body);
        ViewGroup buttonLayout = (ViewGroup) v.findViewById(R.id.custom_dialog_buttons);

        Button positiveButton = (Button) v.findViewById(R.id.custom_dialog_button_positive);
        Button negativeButton = (Button) v.findViewById(R.id.custom_dialog_button_negative);

        mGroup = (LinearLayout) v.findViewById(R.id.custom_dialog_radiogroup);

        if (titleView != null) {
            if (mTitleId > 0) titleView.setText(mTitleId);
            else titleView.setVisibility(View.GONE);
        }

        if (bodyGroup != null) {
            if (mRightButtonId > 0 || mLeftButtonId > 0) {
                if (mTitleId <= 0) bodyGroup.setBackgroundResource(R.drawable.popup_top);
            } else if (mTitleId > 0) {
                bodyGroup.setBackgroundResource(R.drawable.popup_bottom);
            }
        }

        if (bodyGroup != null) {
            if (mMessageId1 > 0) message1View.setText(mMessageId1);
            if (mMessageId2 > 0) message2View.setText(mMessageId2);
            else message2View.setVisibility(View.GONE);
            
            if(mLink > 0) {
                linkView.setText(mLink);
                // A new link listener holding this dialog is built each time the view is created.
                linkView.setOnClickListener(new CustomRadioGroupUriListener(this));
                linkView.setVisibility(View.VISIBLE);
            } else {
                linkView.setVisibility(View.GONE);
            }
        }


        // Rows are built only when the group view exists and an array id above 0 was given. Each
        // item adds a divider and then a row, so the group ends with two children per item, which
        // the 10000 case relies on.
        if (mGroup != null && mGroupItemId > 0) {
            String[] messages = getResources().getStringArray(mGroupItemId);
            if (messages != null) {
                int length = messages.length;
                if (length > 0) {
                    FragmentActivity a = getActivity();
                    for (int i = 0; i < length; i++) {
                        View divider = new View(a);
                        // Full width and 1 pixel high.
                        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        divider.setBackgroundResource(R.drawable.device_list_seperator);
                        mGroup.addView(divider);

                        CheckedTextView radio = (CheckedTextView) inflater.inflate(R.layout.radio_button, null);
                        radio.setText(messages[i]);
                        // Only the row whose index equals mChecked is checked; -1 or an index past
                        // the end checks none.
                        if (mChecked == i) {
                            radio.setChecked(true);
                        }
                        // The item index serves as the view id, read back in onClick
                        radio.setOnClickListener(this);
                        radio.setId(i);
                        mGroup.addView(radio);
                    }
                }
            }
        }

        if (buttonLayout != null) {
            if (mRightButtonId <= 0 && mLeftButtonId <= 0) {
                buttonLayout.setVisibility(View.GONE);
            } else if (mLeftButtonId <= 0) {
                negativeButton.setVisibility(View.GONE);
                positiveButton.setBackgroundResource(R.drawable.popup_bg_bottom);
                positiveButton.setText(mRightButtonId);
                positiveButton.setOnClickListener(mClickListener);
            } else if (mRightButtonId <= 0) {
                positiveButton.setVisibility(View.GONE);
                negativeButton.setBackgroundResource(R.drawable.popup_bg_bottom);
                negativeButton.setText(mLeftButtonId);
                negativeButton.setOnClickListener(mClickListener);
            } else {
                positiveButton.setText(mRightButtonId);
                negativeButton.setText(mLeftButtonId);
                positiveButton.setOnClickListener(mClickListener);
                negativeButton.setOnClickListener(mClickListener);
            }
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // Only list rows use this listener, so the id is the tapped item's index.
        int selected = v.getId();

        FragmentActivity activity = getActivity();
        // Each case checks the activity's exact class with equals, so a subclass of ViewerActivity
        // or SharpXmdfActivity does not match and the tap only dismisses.
        switch (mRequestCode) {
            case 10000:
                // The group holds a divider before each row: half its children are the rows.
                if (activity.getClass().equals(ViewerActivity.class)) {
                    ((ViewerActivity) activity).applyFontSizeForPage(mGroup.getChildCount() / 2, mSpecial, selected);
                }
                if (activity.getClass().equals(SharpXmdfActivity.class)) {
                    ((SharpXmdfActivity) activity).changeFontSize(selected);
                }
                break;
            // The first row turns sound on and any other row turns it off.
            case 10001:
                if (activity.getClass().equals(BSReader.class)) {
                    ((BSReader) activity).enableSound(selected == 0);
                }
                break;
            case 10002:
                if (activity.getClass().equals(ViewerActivity.class)) {
                    ((ViewerActivity) activity).applyWritingDirection(selected);
                }
                if (activity.getClass().equals(SharpXmdfActivity.class)) {
                    ((SharpXmdfActivity) activity).changeWritingDirection(selected);
                }
                break;
            case 10003:
                if (activity.getClass().equals(ViewerActivity.class)) {
                    ((ViewerActivity) activity).changeFont(selected);
                }
                if (activity.getClass().equals(SharpXmdfActivity.class)) {
                    ((SharpXmdfActivity) activity).changeFont(selected);
                }
                break;
            case 10004:
                if (activity.getClass().equals(SharpXmdfActivity.class)) {
                    ((SharpXmdfActivity) activity).setComicMagnify(selected);
                }
                break;
            case 10005:
                if (activity.getClass().equals(SharpXmdfActivity.class)) {
                    ((SharpXmdfActivity) activity).changeFontColor(selected);
                }
                break;
            case 11000:
                // Auto-rotate setting: the first item enables it
                boolean enabled = selected == 0 ? true : false;
                // The preference is always stored, but the system auto-rotate setting is only
                // switched on, never off. The host activity must implement
                // SettingFragment.SettingCallback, or the cast below throws ClassCastException.
                PreferenceStore.putBoolean("setting.autorotate", enabled);
                if (enabled) {
                    Settings.System.putInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                }
                EbookUtil.lockOrientation(activity, enabled);
                ((SettingFragment.SettingCallback) getActivity()).onSettingChange(R.id.rotate_setting);
                break;
            case 11001:
                // Backlight setting: screen-off timeout
                if (selected >= 0 && selected < AppConstants.TIMEOUTS_MS.length) {
                    Settings.System.putLong(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, AppConstants.TIMEOUTS_MS[selected]);
                }
                ((SettingFragment.SettingCallback) getActivity()).onSettingChange(R.id.backlight_setting);
                break;
            case 11002:
                // Save folder setting: the first item means "ask each time"
                if (selected == 0) {
                    PreferenceStore.putBoolean("setting.ask.storage", true);
                } else {
                    PreferenceStore.putBoolean("setting.ask.storage", false);
                    // Maps the row index to the stored storage value. Only
                    // R.array.setting_save_folder_items maps straight to 0–3; any other list skips
                    // 2, so row 2 stores 3. Row 0 never reaches this branch.
                    Integer[] items = mGroupItemId == R.array.setting_save_folder_items
                        ? new Integer[] { Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3) }
                        : new Integer[] { Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(3) };
                    PreferenceStore.putInt("setting.storage", items[selected].intValue());
                }
                break;
            default:
                break;
        }

        // Dismisses after every row tap, including request codes no case handles.
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Unlike CustomInnerButtonDialog, this forwards the DialogInterface rather than a request
        // code.
        if (mCancelListener != null) mCancelListener.onCancel(dialog);
    }

    public void setOnClickListener(DialogInterface.OnClickListener l) {
        mButtonClickListener = l;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener l) {
        mCancelListener = l;
    }

}
