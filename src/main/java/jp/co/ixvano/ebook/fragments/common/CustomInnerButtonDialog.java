/*
 * Shows a dialog with a title, two messages, up to two buttons inside the body and up to two
 * bottom buttons. Each part is set by a resource id that onCreate reads from the fragment
 * arguments and onCreateView applies, and an id of zero or less hides that part. Inner-button
 * clicks go to one shared CustomInnerButtonClickListener, and bottom-button clicks go to one
 * CustomInnerButtonDialogClickListener. Listeners passed to the setters are remembered by a tag: a
 * fixed marker for an Activity, or the caller's fragment tag. onSaveInstanceState stores the tag,
 * and onViewCreated uses it to find the listener again after the dialog is recreated.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.content.Intent;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;

public class CustomInnerButtonDialog extends DialogFragment {
    private static final String TAG = jp.co.ixvano.ebook.fragments.common.CustomInnerButtonDialog.class.getSimpleName();

    //Keys for save&restore listeners
    private static final String CLICK_LISTENER = "CustomInnerButtonDialog.listener.click";
    private static final String CANCEL_LISTENER = "CustomInnerButtonDialog.listener.cancel";
    /**
     * Marker saved in place of a fragment tag when the listener is the host Activity; on restore
     * it means "cast the activity" rather than "look up a fragment".
     */
    private static final String LISTENER_ACTIVITY = "CustomDialog.listener.class.activity";

    /**
     * String resource ids; zero, which Bundle.getInt returns for a missing key, counts as "not
     * shown".
     */
    private int mTitleId;
    private int mMessageId1;
    private int mMessageId2;

    private int mInnerButton1;
    private int mInnerButton2;

    private int mLeftButtonId;
    private int mRightButtonId;

    /**
     * Passed to the cancel listener so one listener can tell several dialogs apart.
     */
    int mRequestCode;
    String mTargetFragment;
    Bundle mExtra;

    OnInnerButtonClickListener mInnerButtonExternalListener;
    private OnCancelListener mCancelListener;

    /**
     * Tags written to the saved state so the matching listener can be found again after
     * recreation; see setOnInnerButtonClickListener for how they are chosen.
     */
    private String mInnerButtonExternalListenerTag;
    private String mCancelListenerTag;

    /**
     * Both click listeners are built with a reference to this dialog when the fragment is
     * constructed, before any arguments are read.
     */
    private View.OnClickListener mClickListener = new CustomInnerButtonDialogClickListener(this);
    private View.OnClickListener mButtonClickListener = new CustomInnerButtonClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every id stays 0, so all optional views are hidden and mExtra stays
        // null.
        Bundle arg = this.getArguments();
        if (arg != null) {
            mTitleId = arg.getInt(ExtraKeys.CUSTOM_DIALOG_TITLE);
            mMessageId1 = arg.getInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE1);
            mMessageId2 = arg.getInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE2);
            
            mInnerButton1 = arg.getInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON);
            mInnerButton2 = arg.getInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON2);

            mLeftButtonId = arg.getInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN);
            mRightButtonId = arg.getInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN);

            mRequestCode = arg.getInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE);

            mTargetFragment = arg.getString(ExtraKeys.CUSTOM_DIALOG_TARGET_FRAGMENT);
            mExtra = arg.getBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA);
            // A missing extra bundle is replaced by an empty one, so mExtra is non-null whenever
            // arguments exist.
            if (mExtra == null) {
                mExtra = new Bundle();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EbookUtil.setupFullscreenDialog(getDialog());
        //Body view
        View v = inflater.inflate(R.layout.dialog_custom_inner_button_body, null);
        TextView titleView = (TextView) v.findViewById(R.id.custom_dialog_title);
        TextView message1View = (TextView) v.findViewById(R.id.custom_dialog_message1);
        TextView message2View = (TextView) v.findViewById(R.id.custom_dialog_message2);

        ViewGroup bodyGroup = (ViewGroup) v.findViewById(R.id.custom_dialog_body);
        ViewGroup buttonLayout = (ViewGroup) v.findViewById(R.id.custom_dialog_buttons);
        
        Button positiveButton = (Button) v.findViewById(R.id.custom_dialog_button_positive);
        Button negativeButton = (Button) v.findViewById(R.id.custom_dialog_button_negative);
        Button innerButton1 = (Button) v.findViewById(R.id.custom_dialog_inner_button1);
        Button innerButton2 = (Button) v.findViewById(R.id.custom_dialog_inner_button2);


        if(titleView != null) {
            if(mTitleId > 0) titleView.setText(mTitleId);
            else titleView.setVisibility(View.GONE);
        }

        if(bodyGroup != null) {
            // Picks the body background. With any bottom button and no title it uses popup_top;
            // with no bottom buttons but a title it uses popup_bottom; otherwise the layout
            // default stays.
            if(mRightButtonId > 0 || mLeftButtonId > 0) {
                if(mTitleId <= 0) bodyGroup.setBackgroundResource(R.drawable.popup_top);
            } else if(mTitleId > 0){
                bodyGroup.setBackgroundResource(R.drawable.popup_bottom);
            }
        }

        if(bodyGroup != null) {
            // Unlike message2, message1 is never hidden: with id 0 it keeps the text from the
            // layout.
            if(mMessageId1 > 0) message1View.setText(mMessageId1);
            if(mMessageId2 > 0) message2View.setText(mMessageId2);
            else message2View.setVisibility(View.GONE);

            // Both inner buttons share one listener, so that listener has to tell them apart by
            // the clicked view.
            if(mInnerButton1 > 0) {
                innerButton1.setText(mInnerButton1);
                innerButton1.setOnClickListener(mButtonClickListener);
            } else innerButton1.setVisibility(View.GONE);

            if(mInnerButton2 > 0) {
                innerButton2.setText(mInnerButton2);
                innerButton2.setOnClickListener(mButtonClickListener);
            } else innerButton2.setVisibility(View.GONE);
        }

        if(buttonLayout != null) {
            // Right id feeds the positive button and left id the negative one. When only one is
            // given, the other is hidden and the remaining one gets the popup_bg_bottom
            // background; for example left 0 and right > 0 shows only the positive button.
            if(mRightButtonId <= 0 && mLeftButtonId <= 0) {
                buttonLayout.setVisibility(View.GONE);
            } else if(mLeftButtonId <= 0) {
                negativeButton.setVisibility(View.GONE);
                positiveButton.setBackgroundResource(R.drawable.popup_bg_bottom);
                positiveButton.setText(mRightButtonId);
                positiveButton.setOnClickListener(mClickListener);
            } else if(mRightButtonId <= 0) {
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring only happens on recreation; on first creation the setters have already put the
        // listener objects in place.
        if(savedInstanceState != null) {
            mInnerButtonExternalListenerTag = savedInstanceState.getString(CLICK_LISTENER);
            mCancelListenerTag = savedInstanceState.getString(CANCEL_LISTENER);

            FragmentActivity activity = getActivity();

            FragmentManager manager = null;
            if(activity != null &&  activity instanceof FragmentActivity) {
                manager = activity.getSupportFragmentManager();
            }

            if(manager != null) {
                if(mInnerButtonExternalListenerTag != null) {
                    // The activity marker casts the host activity. Any other tag is looked up in
                    // the activity's fragment manager, and if none is found the parent fragment is
                    // used, which may be null. A found object that does not implement the
                    // interface makes the cast throw ClassCastException.
                    if(mInnerButtonExternalListenerTag.equals(LISTENER_ACTIVITY)) {
                        if(activity != null) {
                            mInnerButtonExternalListener = (OnInnerButtonClickListener)activity;
                        }
                    } else {
                        Fragment targetFragment = manager.findFragmentByTag(mInnerButtonExternalListenerTag);
                        if(targetFragment != null) {
                            mInnerButtonExternalListener = (OnInnerButtonClickListener)targetFragment;
                        } else {
                            mInnerButtonExternalListener = (OnInnerButtonClickListener)getParentFragment();
                        }
                    }
                }

                if(mCancelListenerTag != null) {
                    if(mCancelListenerTag.equals(LISTENER_ACTIVITY)) {
                        if(activity != null) {
                            mCancelListener = (OnCancelListener)activity;
                        }
                    } else {
                        Fragment targetFragment = manager.findFragmentByTag(mCancelListenerTag);
                        if(targetFragment != null) {
                            mCancelListener = (OnCancelListener)targetFragment;
                        } else {
                            mCancelListener = (OnCancelListener)getParentFragment();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Sends the request code read from the arguments (0 if none were given), not the
        // DialogInterface.
        if(mCancelListener != null) mCancelListener.onCancel(mRequestCode);
    }

    /**
     * With a null tag, passing a Fragment throws IllegalArgumentException; pass an Activity or use
     * the two-argument form.
     */
    public void setOnInnerButtonClickListener(OnInnerButtonClickListener l) {
        setOnInnerButtonClickListener(l, null);
    }

    /**
     * An Activity gets the marker tag, and a Fragment needs a non-null tag or the call throws. Any
     * other object, or null, is stored without changing the tag, so it is not found again after
     * recreation.
     */
    public void setOnInnerButtonClickListener(OnInnerButtonClickListener l, String tag) {
        if(l instanceof Activity) {
            mInnerButtonExternalListenerTag = LISTENER_ACTIVITY;
        } else if(l instanceof Fragment) {
            if(tag != null) mInnerButtonExternalListenerTag = tag;
            else throw new IllegalArgumentException("Only Activity or Fragment with tag can be set");
        }
        mInnerButtonExternalListener = l;
    }

    public void setOnCancelListener(OnCancelListener l) {
        setOnCancelListener(l, null);
    }

    /**
     * Stricter than the click setter: anything that is neither Activity nor Fragment throws,
     * including null, because null instanceof is false.
     */
    public void setOnCancelListener(OnCancelListener l, String tag) {
        if(l instanceof Activity) {
            mCancelListenerTag = LISTENER_ACTIVITY;
        } else if(l instanceof Fragment) {
            if(tag != null) mCancelListenerTag = tag;
            else throw new IllegalArgumentException("Only Activity or Fragment with tag can be set");
        } else {
            throw new IllegalArgumentException("Only Activity or Fragment with tag can be set");
        }
        mCancelListener = l;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A tag is written only while a listener is set; for a plain-object click listener the
        // saved tag may be null, and restore then skips it.
        if(mInnerButtonExternalListener != null) outState.putString(CLICK_LISTENER, mInnerButtonExternalListenerTag);
        if(mCancelListener != null) outState.putString(CANCEL_LISTENER, mCancelListenerTag);
    }

    public interface OnCancelListener {
    	/**
    	 * Cancelled with request code
    	 * 
    	 * @param requestCode
    	 */
    	public void onCancel(int requestCode);
    }

    public interface OnInnerButtonClickListener {
        public void onInnerButtonClick(int button, Intent extra);
    }
}
