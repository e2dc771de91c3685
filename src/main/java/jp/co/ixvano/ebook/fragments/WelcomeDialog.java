/*
 * Full-screen welcome dialog with two buttons that share one WelcomeDialogClickListener. Taps
 * outside do not dismiss it, and cancelling it, for example with the back key, finishes the whole
 * host activity.
 */
package jp.co.ixvano.ebook.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.R;

/**
 * ウエルカムページのダイアログ.
 * 
 */
public class WelcomeDialog extends DialogFragment{
	private static final String TAG = WelcomeDialog.class.getSimpleName();
	/**
	 * The listener is built with this dialog at construction, so both buttons report back to the
	 * same instance.
	 */
	private View.OnClickListener mButtonListener = 
			new WelcomeDialogClickListener(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	EbookUtil.setupFullscreenDialog(getDialog());
    	
    	//外タップ無効
    	getDialog().setCanceledOnTouchOutside(false);
	  
    	//画面表示
        View v = inflater.inflate(R.layout.dialog_welcome, null);
        v.findViewById(R.id.welcome_dialog_go_help).setOnClickListener(mButtonListener);
        v.findViewById(R.id.welcome_dialog_go_ahead).setOnClickListener(mButtonListener);
    	return v;
    }
    
    /**
     * Cancelling ends the host activity instead of only closing this dialog.
     */
    @Override
	public void onCancel(DialogInterface dialog) {
		// 戻るキーの処理
    	getActivity().finish();
	}
}
