/*
 * Opens the dialog's mUri with an ACTION_VIEW intent when one is set and leaves the dialog open;
 * with no URI the click does nothing.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * ダイアログのURIを開くクリック用リスナ
 */
class CustomDialogUriListener implements OnClickListener {

	final CustomDialog dialog;

	CustomDialogUriListener(CustomDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.mUri != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(dialog.mUri);
			dialog.startActivity(intent);
		}
	}
}
