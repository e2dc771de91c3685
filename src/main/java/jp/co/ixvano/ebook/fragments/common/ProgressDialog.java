/*
 * A full-screen DialogFragment that shows an optional title and message, both string resource ids
 * taken from its arguments, and a cancel button that showCancel can hide before the view is built.
 * Cancel and dismiss events are forwarded to a ProgressListener. After recreation, the listener is
 * found again in onCreateView through up to two saved fragment tags, either as a top-level
 * fragment or as a child inside another fragment, and otherwise through the parent fragment. hide
 * removes the fragment tagged "progress_dialog" and records mIsHide, so a restored instance
 * removes itself again in onResume.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * プログレスダイアログ
 * 
 */
public class ProgressDialog extends DialogFragment {
	static final String TAG = ProgressDialog.class.getSimpleName();
	/** プログレスダイアログイベント操作リスナ */
	ProgressListener mListener;
	/** ダイアログ非表示中状態キー */
	private static final String KEY_DIALOG_HIDING = "key_dialog_hiding";
	/** リスナタグ */
	private static final String LISTENER_TAG = "listener_tag";
	/** リスナセカンドタグ */
	private static final String LISTENER_SECOND_TAG = "listener_second_tag";
	/** リスナタグ */
	private String mListenerTag;
	/** リスナセカンドタグ */
	private String mListenerSecondTag;

	/**
	 * プログレスダイアログ操作イベント用のリスナ
	 */
	public interface ProgressListener {
		/**
		 * プログレスダイアログキャンセルイベント
		 * 
		 * @param dialog ダイアログ
		 */
		void onProgressCancel(DialogInterface dialog);

		/**
		 * プログレスダイアログ削除イベント
		 * 
		 * @param dialog ダイアログ
		 */
		void onProgressDismiss(DialogInterface dialog);
	}

	/**
	 * プログレスダイアログ操作イベント用リスナ設定
	 * 
	 * @param listener リスナ
	 */
	public void setProgressListener(ProgressListener listener) {
		// The one-argument form clears both tags, so after recreation the listener can only be
		// recovered as the parent fragment.
		setProgressListener(listener, null);
	}

	/**
	 * プログレスダイアログ操作イベント用リスナ設定
	 * 
	 * @param listener リスナ
	 * @param tag タグ
	 */
	public void setProgressListener(ProgressListener listener, String tag) {
		setProgressListener(listener, tag, null);
	}

	/**
	 * プログレスダイアログ操作イベント用リスナ設定
	 * 
	 * @param listener リスナ
	 * @param tag1 タグ1
	 * @param tag2 タグ2
	 */
	public void setProgressListener(ProgressListener listener, String tag1, String tag2) {
		// tag1 names a fragment in the activity's manager, and tag2, if set, names a child of that
		// fragment; both are saved with the state only while a listener is set.
		mListener = listener;
		mListenerTag = tag1;
		mListenerSecondTag = tag2;
	}

	/** 表示非表示状態 */
	private boolean mIsHide = false;
	/** キャンセルボタン非表示状態 */
	private boolean mHideCancel = false;
	/** タイトル */
	private int mTitle;
	/** コンテント */
	private int mMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.verbose(TAG, "onCreate");
		Bundle extra = getArguments();
		if (extra != null) {
			// A missing key gives -1, and no arguments at all leave the field at 0; any value not
			// above zero hides the matching text view.
			mTitle = extra.getInt(ExtraKeys.CUSTOM_DIALOG_TITLE, -1);
			mMessage = extra.getInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dialog already exists when this runs; it is passed to EbookUtil's setup and made not
		// cancelable by a touch outside it.
		EbookUtil.setupFullscreenDialog(getDialog());
		getDialog().setCanceledOnTouchOutside(false);
		View root = inflater.inflate(R.layout.progress_dialog, container);
		TextView title = (TextView) root.findViewById(R.id.dialog_title);
		if (title != null) {
			if (mTitle > 0) {
				title.setText(mTitle);
			} else {
				title.setVisibility(View.GONE);
			}
		}
		TextView content = (TextView) root.findViewById(R.id.dialog_content);
		if (content != null) {
			if (mMessage > 0) {
				content.setText(mMessage);
			} else {
				content.setVisibility(View.GONE);
			}
		}

		// Restoring here means that on first creation the listener set through setProgressListener
		// is kept as is.
		if (savedInstanceState != null) {
			mIsHide = savedInstanceState.getBoolean(KEY_DIALOG_HIDING, false);

			mListenerTag = savedInstanceState.getString(LISTENER_TAG);
			mListenerSecondTag = savedInstanceState.getString(LISTENER_SECOND_TAG);
			FragmentActivity activity = getActivity();
			FragmentManager fm = null;
			if (activity != null && activity instanceof FragmentActivity) {
				fm = activity.getSupportFragmentManager();
			}
			if (fm != null) {
				Fragment fragment = null;
				// With both tags, the listener is the child fragment tagged mListenerSecondTag
				// inside the fragment tagged mListenerTag; with only the first tag, it is a
				// top-level fragment. A fragment that does not implement ProgressListener leaves
				// mListener unchanged.
				if (mListenerTag != null && mListenerSecondTag != null) {
					Fragment fragment1 = fm.findFragmentByTag(mListenerTag);
					if (fragment1 != null) {
						FragmentManager fm1 = fragment1.getChildFragmentManager();
						if (fm1 != null) {
							fragment = fm1.findFragmentByTag(mListenerSecondTag);
						}
					}
				} else if (mListenerTag != null) {
					fragment = fm.findFragmentByTag(mListenerTag);
				}
				if (fragment == null) {
					fragment = getParentFragment();
				}
				if (fragment instanceof ProgressDialog.ProgressListener) {
					mListener = (ProgressDialog.ProgressListener) fragment;
				}
			}
		}

		Button cancel = (Button) root.findViewById(R.id.dialog_cancel_btn);
		if (cancel != null) {
			// mHideCancel is read only here, so showCancel takes effect only if called before the
			// view is created.
			if (mHideCancel) {
				cancel.setVisibility(View.GONE);
			}
			cancel.setOnClickListener(new ProgressDialogCancelListener(this));
		}
		return root;
	}

	@Override
	public void onResume() {
		DebugLog.verbose(TAG, "onResume mIsHide:" + mIsHide);
		// A dialog that was hidden before a state save has mIsHide restored as true, so the
		// restored instance removes itself when it resumes.
		if (mIsHide && getDialog() != null) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				DebugLog.verbose(TAG, "onResume Fragment get");
				FragmentManager fm = activity.getSupportFragmentManager();
				if (fm != null) {
					// Removal targets whichever fragment has the tag "progress_dialog", which is
					// this instance only if it was shown under that tag.
					ProgressDialog fragment = (ProgressDialog) fm.findFragmentByTag("progress_dialog");
					if (fragment != null) {
						DebugLog.verbose(TAG, "onResume dialog remove");
						FragmentTransaction ft = fm.beginTransaction();
						ft.remove(fragment);
						ft.commitAllowingStateLoss();
					}
				}
			}
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The hiding flag is always written, while the tags are written only while a listener is
		// set.
		outState.putBoolean(KEY_DIALOG_HIDING, mIsHide);
		if (mListener != null) {
			outState.putString(LISTENER_TAG, mListenerTag);
			outState.putString(LISTENER_SECOND_TAG, mListenerSecondTag);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Both callbacks go to the listener, so a cancel that also dismisses the dialog can reach
		// it twice.
		super.onCancel(dialog);
		if (mListener != null) {
			mListener.onProgressCancel(dialog);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mListener != null) {
			mListener.onProgressDismiss(dialog);
		}
	}

	/**
	 * hide.
	 */
	public void hide() {
		DebugLog.verbose(TAG, "hide");
		// The flag is set before removal, so onSaveInstanceState keeps it even if the
		// state-loss-tolerant removal does not take effect.
		mIsHide = true;
		if (getDialog() != null) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				DebugLog.verbose(TAG, "hide Fragment get");
				FragmentManager fm = activity.getSupportFragmentManager();
				if (fm != null) {
					ProgressDialog fragment = (ProgressDialog) fm.findFragmentByTag("progress_dialog");
					if (fragment != null) {
						DebugLog.verbose(TAG, "hide dialog remove");
						FragmentTransaction ft = fm.beginTransaction();
						ft.remove(fragment);
						ft.commitAllowingStateLoss();
					}
				}
			}
		}
	}

	/**
	 * show.
	 */
	public void show() {
		// Clears the hiding flag and reshows the existing Dialog; nothing happens when no Dialog
		// has been created.
		mIsHide = false;
		if (getDialog() != null) {
			getDialog().show();
		}
	}

	/**
	 * showCancel.
	 * 
	 * @param isShow true:show/false:hide
	 */
	public void showCancel(boolean isShow) {
		// The value is stored inverted, so the default false keeps the cancel button visible.
		mHideCancel = !isShow;
	}
}
