/*
 * Builds an AlertDialog whose title, body and buttons all come from resource ids in the fragment
 * arguments. onCreate copies the ids, with -1 for any that are missing, and onCreateDialog uses
 * only ids greater than zero. The body is either an inflated layout, with one inner button wired
 * to mButtonClickListener, or the text of up to two message strings. Both bottom buttons share
 * mClickListener.
 */
package jp.co.ixvano.ebook.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import jp.co.ixvano.ebook.ExtraKeys;

public class BookmarkDialog extends DialogFragment {
	@SuppressWarnings(value = { "UNUSED" })
	private static final String TAG = BookmarkDialog.class.getSimpleName();

	private int mTitldId;
	private int mContentId;
	private int mMessageId1;
	private int mMessageId2;
	private int mLeftButtonId;
	private int mRightButtonId;
	private int mInnerButtonId;
	/**
	 * Comes from getTargetRequestCode, so it is whatever the caller set with setTargetFragment.
	 */
	int mRequestCode;
	String mTargetFragment;
	/**
	 * Created empty in onCreate, and only when arguments exist.
	 */
	Bundle mResult;

	/**
	 * One listener shared by the negative and positive buttons.
	 */
	private DialogInterface.OnClickListener mClickListener = new BookmarkDialogOkClickListener(this);
	private View.OnClickListener mButtonClickListener = new BookmarkDialogItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mTitldId = args.getInt(ExtraKeys.CUSTOM_DIALOG_TITLE, -1);
			mContentId = args.getInt(ExtraKeys.CUSTOM_DIALOG_CONTENT, -1);
			mMessageId1 = args.getInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, -1);
			mMessageId2 = args.getInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE2, -1);
			mLeftButtonId = args.getInt(ExtraKeys.CUSTOM_DIALOG_LEFT_BTN, -1);
			mRightButtonId = args.getInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, -1);
			mInnerButtonId = args.getInt(ExtraKeys.INNER_BUTTON, -1);
			mRequestCode = getTargetRequestCode();
			mResult = new Bundle();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		if (mTitldId > 0) {
			builder.setTitle(mTitldId);
		}

		// A content layout takes priority: when it is set, both message ids are ignored.
		if (mContentId > 0) {
			View layout = null;
			layout = activity.getLayoutInflater().inflate(mContentId, null);
			if (layout != null) {
				if (mInnerButtonId > 0) {
					Button button = null;
					button = (Button) layout.findViewById(mInnerButtonId);
					if (button != null) {
						button.setOnClickListener(mButtonClickListener);
					}
				}
				builder.setView(layout);
			}
		} else {
			String mMessage = null;
			Resources resources = getResources();
			if (mMessageId1 > 0) {
				mMessage = resources.getString(mMessageId1);
			}
			// Two messages are joined by a blank line, so messages A and B give A, blank line, B;
			// with only the second id set, the text is just B.
			if (mMessageId2 > 0) {
				if (mMessage != null) {
					mMessage += "\n\n";
				}
				mMessage = (mMessage != null ? mMessage : "") + resources.getString(mMessageId2);
			}
			if (mMessage != null) {
				builder.setMessage(mMessage);
			}
		}

		// Each button is added only if its label id is positive, so a dialog can have no bottom
		// buttons at all.
		if (mLeftButtonId > 0) {
			builder.setNegativeButton(mLeftButtonId, mClickListener);
		}
		if (mRightButtonId > 0) {
			builder.setPositiveButton(mRightButtonId, mClickListener);
		}

		return builder.create();
	}

}
