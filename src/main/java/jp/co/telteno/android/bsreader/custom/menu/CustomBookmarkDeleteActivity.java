/*
 * Screen for deleting user bookmarks: each bookmark whose page number is not -1 gets a checkbox,
 * checkedIndex holds one flag per listed bookmark, and deleteBookmark turns every flagged bookmark
 * into an empty slot by registering it again with page and frame -1. The checkbox ids, the
 * checkedIndex slots and the delete loop all count only non -1 bookmarks in list order, so the
 * three must stay in step. After a delete, dialog 0 reports completion and execFinish closes the
 * screen with ACTIVITY_COMPLETE.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.telteno.android.bsreader.mode3.dao.BSReaderBookmarkDao;
import jp.co.telteno.android.bsreader.mode3.data.BSReaderBookmark;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.util.DialogUtil;
import jp.co.ixvano.ebook.R;

/**
 * しおり削除画面
 */
public class CustomBookmarkDeleteActivity extends CustomAbstractBookmarkActivity    {

	/** しおり削除画面 */
	View bookmarkDeleteView;
	
	/** しおり一覧のチェック状態  */
	boolean checkedIndex[];	
	
	/**
	 * しおり削除画面の初期化
	 * @param savedInstanceState 保存済みのアクティビティ状態情報
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)    {
		
		super.onCreate(savedInstanceState);
		// ビューのインスタンス化
		bookmarkDeleteView = getLayoutInflater().inflate(R.layout.custom_bookmark_delete, null);

		setTitle(getString(R.string.menu_bookmark));
		
		try {
			getManualBookmarkList();
		} catch(BSException e) {
			// Setup continues after the error dialog, using whatever bookmarkList already held,
			// which is the empty initial list on a first failure.
			DialogUtil.createErrorDialog(this, e);
		}
		
		int count = 0;
		for(BSReaderBookmark bookmark : bookmarkList) {
			// A page number of -1 marks an unused slot, the same value deleteBookmark writes.
			if(bookmark.getPageNo().intValue() != -1) {
				count++;
			}
		}
		
		// One flag per visible entry, all false at first; e.g. five bookmarks with two at -1 give
		// three flags.
		checkedIndex = new boolean[count];
		
		// ビューにしおりデータを設定する
		LinearLayout listArea = (LinearLayout) bookmarkDeleteView.findViewById(R.id.bookmark_list_area);

		setBookmarkInfo(listArea);

		Button delBtn = (Button) bookmarkDeleteView.findViewById(R.id.delete_button);
		delBtn.setText(R.string.dialog_button_delete);
		// Disabled at first because no box starts checked.
		delBtn.setEnabled(false);
		delBtn.setOnClickListener(new DeleteButtonListener(this));

		setContentView(bookmarkDeleteView);

	}

	/**
	 * Any id yields the same completion dialog; DeleteButtonListener shows it as id 0 and
	 * execFinish dismisses id 0.
	 */
	@Override
	public Dialog onCreateDialog(int id)    {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.bookmark_delete_complete))
		.setPositiveButton(R.string.dialog_button_back, new BookmarkDeleteClickListener( this ))
        .setOnCancelListener(new BookmarkDeleteCancelListener( this ))
		.setOnKeyListener(new DeleteDialogKeyListener( this ));
		AlertDialog alert = builder.create();
		return alert;
	}

	/**
	 * しおり一覧アイテムに表示する情報をセットする。
	 * 
	 * @param listArea
	 *            しおり一覧アイテムの表示領域
	 */
	@Override
	protected void setBookmarkInfo(LinearLayout listArea){

		// Clearing first lets DeleteButtonListener call this again after a delete without
		// duplicating rows.
		listArea.removeAllViews();

		int count = 0;

		// しおり一覧アイテムに表示する情報を設定する
		for(BSReaderBookmark bookmark : bookmarkList) {
			if(bookmark.getPageNo().intValue() != -1) {
				CheckBox check = new CheckBox(getApplicationContext());

				// The id is the position among listed bookmarks, not the index in bookmarkList, so
				// it equals the checkedIndex slot that deleteBookmark reads for the same bookmark.
				check.setId(count);

				check.setText(createBookmarkInfo(bookmark));
				// setHeight takes pixels, so each row is a fixed 50 pixels tall regardless of
				// screen density.
				check.setHeight(50);
				check.setGravity(Gravity.CENTER_VERTICAL);
				check.setOnCheckedChangeListener(new BookmarkCheckChangeListener(this));

				listArea.addView(check);

				count++;
			}
		}
	}

	/**
	 * 選択したしおりを削除する。
	 * @throws BSException 
	 */
	final void deleteBookmark() throws BSException	{

		// index advances only over non -1 entries: for [page 3, -1, page 7], page 3 reads slot 0
		// and page 7 reads slot 1.
		int index = 0;

		// 選択したものを削除する
		for(BSReaderBookmark bookmark : bookmarkList)    {

			if( bookmark.getPageNo().intValue() != -1 )    {

				// チェックしたものを削除する
				if( checkedIndex[index++] )    {
					// Deletion is a re-registration of the same bookmark with page and frame -1; a
					// BSException stops the loop with the earlier deletions already written.
					new BSReaderBookmarkDao(this).registerManualBookmark(bookmark.getContentsId(),Integer.valueOf(-1),Integer.valueOf(-1),bookmark);
				}
			}
		}
	}

	/**
	 * 画面終了処理を行う。
	 */
	final void execFinish() {
		// The result is set before finish so the caller's onActivityResult sees 1.
		setResult(ACTIVITY_COMPLETE);
		// Activity requires dialog 0 to have been shown through showDialog before it can be
		// dismissed.
		CustomBookmarkDeleteActivity.this.dismissDialog(0);
		finish();
	}
}
