/*
 * Full-screen update dialog that cannot be cancelled and whose hidden state survives recreation.
 * hide and show set mIsHide and act on the Dialog when it exists. onSaveInstanceState stores the
 * flag and onCreateView reads it back. onResume hides the dialog again after DialogFragment has
 * shown it in onStart.
 */
package jp.co.ixvano.ebook.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.R;

public class UpdateDialog  extends  DialogFragment{
	
	private static final String KEY_DIALOG_HIDING = "key_dialog_hiding";

	private boolean mIsHide =  false;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        //透過ダイアログ化
        EbookUtil.setupFullscreenDialog(getDialog());
        
        //キャンセル無効
        setCancelable(false);

        //レイアウト定義
        View view = inflater.inflate(R.layout.dialog_update, container);
 
        // The cancel button's clicks go to UpdateDialogClickListener, which holds this dialog.
        view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(
        		new UpdateDialogClickListener(this));
        
        if(null != savedInstanceState) {
        	mIsHide = savedInstanceState.getBoolean(KEY_DIALOG_HIDING, false);
        }
        return view;
    }
    
    @Override
    public void onResume() {
    	if(mIsHide && (null != getDialog())) {
    		getDialog().hide();
    	}
    	super.onResume();
    }
    
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
    	outState.putBoolean(KEY_DIALOG_HIDING, mIsHide);
		super.onSaveInstanceState(outState);
	}

	/** ダイアログを隠す. */
    public void hide() {
    	mIsHide = true;
    	// When no Dialog exists yet, only the flag changes, and onResume applies it later.
    	if(null != getDialog()) {
    		getDialog().hide();
    	}
    }
    
    /** ダイアログを表示する. */
    public void show() {
    	mIsHide = false;
    	if(null != getDialog()) {
    		getDialog().show();
    	}
    }
}
