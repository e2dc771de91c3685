/*
 * Shows a dialog with an optional title, two messages, a link and up to two buttons, configured
 * through resource ids, strings and flags in the arguments. Click and cancel listeners must be an
 * Activity or a tagged Fragment, because only their tag is written to the saved state.
 * onViewCreated then resolves the tag back to the activity, a fragment found by tag, or the parent
 * fragment. Flags read in onCreate decide whether dismissing or cancelling finishes the hosting
 * activity. onDismiss skips that while mInstanceSaved is set between onSaveInstanceState and the
 * next onResume.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

public class CustomDialog extends android.support.v4.app.DialogFragment{

    /**
     * Resource ids are treated as set only when positive, and a missing argument reads as 0.
     */
    private int mTitleId;
    private int mMessageId1;
    private int mMessageId2;
    private String mMessageString1;
    private String mMessageString2;
    private int mLeftButtonId;
    private int mRightButtonId;

    int mRequestCode;
    String mTargetFragment;
    /**
     * Set only by the positive-finish extra; onCancel uses it to finish the activity when no
     * cancel listener is registered.
     */
    boolean mOnlyPositiveClickToActivityClose;
    /**
     * Set by setOnClickListener or restored in onViewCreated; package-private like the other
     * unmodified fields.
     */
    DialogInterface.OnClickListener mButtonClickListener;
    private DialogInterface.OnCancelListener mCancelListener;
    /**
     * Parsed only when mLink is positive and a URI string was given; otherwise it stays null.
     */
    Uri mUri;
    /**
     * After onCreate with arguments this is never null, because an empty Bundle stands in when the
     * extra is missing.
     */
    Bundle mExtra;
    /**
     * Either LISTENER_ACTIVITY or the fragment tag passed to setOnClickListener; this is what
     * survives recreation instead of the listener object.
     */
    private String mButtonClickListenerTag;
    private String mCancelListenerTag;
    /**
     * Fetched only when the dialog must finish on dismiss; onDismiss falls back to it when the
     * activity is already detached.
     */
    private EbookModel mModel;
    private boolean mFihishWhenDismiss;
    /**
     * String resource id for the link text, or -1 when absent.
     */
    private int mLink;

    /**
     * Saved-state keys for the two listener tags.
     */
    private static final String CLICK_LISTENER ="CustomDialog.listener.click";
    private static final String CANCEL_LISTENER ="CustomDialog.listener.cancel";
    /**
     * Sentinel tag meaning the listener is the hosting activity itself.
     */
    private static final String LISTENER_ACTIVITY ="CustomDialog.listener.class.activity";
    static final String TAG = CustomDialog.class.getSimpleName();
    private boolean mIsMeintenance = false;
    /**
     * True from onSaveInstanceState until the next onResume, so a dismissal arriving after state
     * was saved does not finish the activity.
     */
    private boolean mInstanceSaved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ("Translucent".equals(PreferenceStore.getString("EbookLauncherTheme", ""))) {
            // 透過テーマの場合はインスタンスを保持する
            try {
                // setRetainInstance throws IllegalStateException for a fragment nested in another
                // fragment, so the failure is logged and the dialog continues without retention.
                this.setRetainInstance(true);
            } catch (IllegalStateException e) {
                Logger.logException(e);
            }
        }

        Bundle args = getArguments();
        if(args != null){
            mTitleId = args.getInt(ExtraKeys.CUSTOM_DIALOG_TITLE);
            mMessageId1 = args.getInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE1);
            mMessageId2 = args.getInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE2);
            mMessageString1 = args.getString(ExtraKeys.CUSTOM_DIALOG_MESSAGE_STRING);
            mMessageString2 = args.getString(ExtraKeys.CUSTOM_DIALOG_MESSAGE_STRING2);
            mLeftButtonId = args.getInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN);
            mRightButtonId = args.getInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN);
            mRequestCode = args.getInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE);
            mTargetFragment = args.getString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT);
            mIsMeintenance = args.getBoolean(ExtraKeys.CUSTOM_DIALOG_IS_MAINTENANCE, false);
            // requestCodeが999の場合はdismiss時にアクティビティを終了する
            mFihishWhenDismiss = args.getInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE) == 999;
            mLink = args.getInt(ExtraKeys.CUSTOM_DIALOG_LINK_TAG, -1);
            // For example, a link id of 5 with no URI string shows the link text while mUri stays
            // null.
            if (mLink > 0) {
                String uri = args.getString(ExtraKeys.CUSTOM_DIALOG_LINK_URI);
                if (uri != null)
                    mUri = Uri.parse(uri);
            } else {
                mUri = null;
            }
            mExtra = args.getBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA);
            // Extra flags can only switch finishing on, never off: a request code other than 999
            // plus a true finish-when-dismiss extra still finishes on dismiss.
            if (mExtra == null) {
                mExtra = new Bundle();
            } else {
                if (mExtra.getBoolean(ExtraKeys.CUSTOM_DIALOG_EXTRA_FINISH_WHEN_DISMISS, false)) {
                    mFihishWhenDismiss = true;
                }
                if (mExtra.getBoolean(ExtraKeys.CUSTOM_DIALOG_EXTRA_POSITIVE_FINISH, false)) {
                    mOnlyPositiveClickToActivityClose = true;
                }
            }
        }
        if (mFihishWhenDismiss) {
            // getActivity is attached during onCreate, so the cast to EbookApplication is made
            // here while the activity is still available.
            mModel = ((EbookApplication)getActivity().getApplication()).getCache();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        EbookUtil.setupFullscreenDialog(getDialog());
       View v;
        // Same theme check as onCreate, chosen here to select the layout, which is inflated
        // without a root as allowed by the SuppressLint annotation.
        if ("Translucent".equals(PreferenceStore.getString("EbookLauncherTheme", null))) {
            v = inflater.inflate(R.layout.dialog_custom_body_for_translucent, null);
        } else {
            v = inflater.inflate(R.layout.dialog_custom_body, null);
        }

        TextView title = (TextView) v.findViewById(R.id.custom_dialog_title);
        TextView message1 = (TextView) v.findViewById(R.id.custom_dialog_message1);
        TextView message2 = (TextView) v.findViewById(R.id.custom_dialog_message2);
        TextView link = (TextView) v.findViewById(R.id.custom_dialog_link);
        ViewGroup body = (ViewGroup)v.findViewById(R.id.custom_dialog_body);
        ViewGroup buttons = (ViewGroup) v.findViewById(R.id.custom_dialog_buttons);
        Button leftBtn = (Button) v.findViewById(R.id.custom_dialog_button_positive);
        Button rightBtn = (Button) v.findViewById(R.id.custom_dialog_button_negative);

        if(title != null) {
            if (mTitleId > 0) {
                title.setText(mTitleId);
            } else {
                title.setVisibility(View.GONE);
            }
        }

        // Background choice: with buttons but no title the body gets popup_top; with a title but
        // no buttons it gets popup_bottom; otherwise it keeps the layout's background.
        if(body != null) {
            if (mRightButtonId > 0 || mLeftButtonId > 0) {
                if (mTitleId <= 0) {
                    body.setBackgroundResource(R.drawable.popup_top);
                }
            } else {
                if (mTitleId > 0) {
                    body.setBackgroundResource(R.drawable.popup_bottom);
                }
            }

            // A string argument wins over a resource id when both are given; message1 is never
            // hidden and keeps its layout text when neither is set.
            if(mMessageId1 > 0 || mMessageString1 != null){
                if(mMessageString1 == null){
                    message1.setText(mMessageId1);
                }else{
                    message1.setText(mMessageString1);
                }
            }

            if(mMessageId2 > 0 || mMessageString2 != null){
                if(mMessageString2 == null){
                    message2.setText(mMessageId2);
                }else{
                    message2.setText(mMessageString2);
                }
            }else{
                message2.setVisibility(View.GONE);
            }

            // Link clicks go to CustomDialogUriListener, which is given this dialog.
            if (mLink > 0) {
                link.setText(mLink);
                link.setOnClickListener(new CustomDialogUriListener(this));
                link.setVisibility(View.VISIBLE);
            } else {
                link.setVisibility(View.GONE);
            }

        }

        // The view named leftBtn has the positive id. With only a right id, leftBtn shows that
        // text and rightBtn is hidden; with only a left id, rightBtn shows it and leftBtn is
        // hidden. With both, leftBtn shows the right id and rightBtn the left id, and a lone
        // button gets the popup_bg_bottom background.
        if (buttons != null) {
            if (mLeftButtonId > 0 || mRightButtonId > 0) {
                if (mLeftButtonId <= 0 && mRightButtonId > 0) {
                    rightBtn.setVisibility(View.GONE);
                    leftBtn.setBackgroundResource(R.drawable.popup_bg_bottom);
                    leftBtn.setText(mRightButtonId);
                    leftBtn.setOnClickListener(mClickListener);
                } else if (mLeftButtonId > 0 && mRightButtonId <= 0) {
                    leftBtn.setVisibility(View.GONE);
                    rightBtn.setBackgroundResource(R.drawable.popup_bg_bottom);
                    rightBtn.setText(mLeftButtonId);
                    rightBtn.setOnClickListener(mClickListener);
                } else {
                    leftBtn.setText(mRightButtonId);
                    rightBtn.setText(mLeftButtonId);
                    leftBtn.setOnClickListener(mClickListener);
                    rightBtn.setOnClickListener(mClickListener);
                }
            } else {
                buttons.setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * Listener objects are not saved, so after recreation each one is looked up again from its
     * tag.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 保存されたタグからリスナーを復元する
        if (savedInstanceState != null) {
            mButtonClickListenerTag = savedInstanceState.getString(CLICK_LISTENER);
            mCancelListenerTag = savedInstanceState.getString(CANCEL_LISTENER);
            FragmentActivity activity = getActivity();
            FragmentManager fm = null;
            if (activity != null && activity instanceof FragmentActivity) {
                fm = activity.getSupportFragmentManager();
            }
            if (fm != null) {
                if(mButtonClickListenerTag != null) {
                    if (mButtonClickListenerTag.equals(LISTENER_ACTIVITY)) {
                        if (activity != null)
                            mButtonClickListener = (DialogInterface.OnClickListener) activity;
                    } else {
                        // The lookup uses the activity's fragment manager; a tag not found there
                        // falls back to the parent fragment, which covers a child fragment that
                        // owns this dialog.
                        Fragment f = fm.findFragmentByTag(mButtonClickListenerTag);
                        if (f == null) {
                            mButtonClickListener = (DialogInterface.OnClickListener) getParentFragment();
                        } else {
                            mButtonClickListener = (DialogInterface.OnClickListener) f;
                        }
                    }
                }
                if (mCancelListenerTag != null) {
                    if (mCancelListenerTag.equals(LISTENER_ACTIVITY)) {
                        if (activity != null)
                            mCancelListener = (DialogInterface.OnCancelListener) activity;
                    } else {
                        Fragment f = fm.findFragmentByTag(mCancelListenerTag);
                        if (f == null) {
                            mCancelListener = (DialogInterface.OnCancelListener) getParentFragment();
                        } else {
                            mCancelListener = (DialogInterface.OnCancelListener) f;
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onResume() {
        // Cleared once the dialog is active again, so later dismissals may finish the activity.
        mInstanceSaved = false;
        super.onResume();
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // For example, with request code 999 and a user dismissal after onResume, the activity
        // finishes; if the activity is already detached, the cached model's finishLauncher is
        // called instead.
        if (mFihishWhenDismiss && !mInstanceSaved) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            } else if (mModel != null) {
                mModel.finishLauncher();
            }
        } else if (mFihishWhenDismiss && mIsMeintenance && !mInstanceSaved) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            } else if (mModel != null) {
                mModel.finishLauncher();
            }
        }
    }

    /**
     * Clearing the dismiss message stops the dialog's teardown from reaching onDismiss, so a
     * retained instance is not dismissed or made to finish the activity when its view is
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        // setRetainInstance呼んだ場合はdismiss処理を無効にする
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // A registered cancel listener takes over completely; finishing on cancel happens only
        // when none is registered and the positive-finish extra was set.
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        } else {
            DebugLog.verbose(TAG, "no mCancelListner");
            if (mOnlyPositiveClickToActivityClose) {
                Activity activity = getActivity();
                if (activity != null)
                    activity.finish();
            }
        }
    }

    /**
     * With no tag, only an Activity is accepted; a Fragment throws IllegalArgumentException.
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        setOnClickListener(listener,null);
    }

    /**
     * The tag must be the fragment's tag in the activity's fragment manager, or restoration falls
     * back to the parent fragment; any other listener type throws before the field is assigned.
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener, String tag) {
        if (listener instanceof Activity) {
            mButtonClickListenerTag = LISTENER_ACTIVITY;
        }else if(listener instanceof  Fragment) {
            if (tag == null) throw new IllegalArgumentException("Only Activity or Fragment with tag can be set");
            mButtonClickListenerTag = tag;
        } else {
            throw new IllegalArgumentException("Only Activity or Fragment with tag can be set");
        }
        mButtonClickListener = listener;
    }
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener, null);
    }

    /**
     * Same rules as setOnClickListener, stored in the cancel-listener fields.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener, String tag) {
        if (listener instanceof Activity) {
            mCancelListenerTag = LISTENER_ACTIVITY;
        }else if(listener instanceof  Fragment) {
            if (tag == null) throw new IllegalArgumentException("Only Activity or Fragment with tag can be set");
            mCancelListenerTag = tag;
        } else {
            throw new IllegalArgumentException("Only Activity or Fragment with tag can be set");
        }
        mCancelListener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set before any dismissal that comes with recreation, which is what onDismiss checks.
        mInstanceSaved = true;
        // A tag is written only when its listener is present, so a tag left over without a
        // listener is not saved.
        if (mButtonClickListener != null) {
            outState.putString(CLICK_LISTENER, mButtonClickListenerTag);
        }
        if (mCancelListener != null) {
            outState.putString(CANCEL_LISTENER, mCancelListenerTag);
        }
    }

    /**
     * Built at field initialisation so the buttons wired in onCreateView always get a listener
     * bound to this dialog.
     */
    private View.OnClickListener mClickListener = new CustomDialogClickListener(this);
}
