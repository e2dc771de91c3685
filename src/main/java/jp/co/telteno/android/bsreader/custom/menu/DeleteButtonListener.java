/*
 * Click handler for the delete screen's button: it deletes the checked bookmarks, reloads the
 * list, redraws the checkboxes and shows completion dialog 0. A BSException at any step shows an
 * error dialog and skips the remaining steps.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.view.View;
import android.widget.LinearLayout;

import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.util.DialogUtil;
import jp.co.ixvano.ebook.R;

class DeleteButtonListener implements View.OnClickListener{

	final CustomBookmarkDeleteActivity activity;
	
	DeleteButtonListener( CustomBookmarkDeleteActivity activity ) {
		this.activity = activity;
	}
	
	/**
	 * 削除ボタン押下時の処理
	 */
	@Override
	public void onClick(View arg0) {
		try {
			activity.deleteBookmark();

			// 削除後のしおり一覧の再取得、表示
			activity.getManualBookmarkList();

			LinearLayout listArea = (LinearLayout) activity.bookmarkDeleteView
					.findViewById(R.id.bookmark_list_area);
			// Redraws from the reloaded list; setBookmarkInfo clears the area first.
			activity.setBookmarkInfo(listArea);

			// Dialog 0 is the one execFinish later dismisses.
			activity.showDialog(0);

		} catch (BSException e) {
			DialogUtil.createErrorDialog(activity, e);
		}

	}

}
