/*
 * Opens the radio group dialog's mUri in an ACTION_VIEW activity and then dismisses the dialog;
 * when no URI is set, the click does nothing and the dialog stays open.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * ラジオグループダイアログのURIを開いて閉じるクリック用リスナ
 */
class CustomRadioGroupUriListener implements OnClickListener {

	final CustomRadioGroupDialog dialog;

	CustomRadioGroupUriListener(CustomRadioGroupDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.mUri != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(dialog.mUri);
			dialog.startActivity(intent);
			dialog.dismiss();
		}
	}
}
