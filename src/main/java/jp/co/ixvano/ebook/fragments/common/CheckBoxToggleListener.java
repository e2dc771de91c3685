/*
 * Toggles the selected state of the owning dialog's mCheckBox on each click;
 * CheckDialogClickListener later reads that state as the result.
 */
package jp.co.ixvano.ebook.fragments.common;

import android.view.View;
import android.view.View.OnClickListener;

//チェックボックスの選択状態を切り替えるリスナクラス
class CheckBoxToggleListener implements OnClickListener {

	final CheckDialogFragment dialog;

	CheckBoxToggleListener(CheckDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.mCheckBox.setSelected(!dialog.mCheckBox.isSelected());
	}

}
