/*
 * Bookmark menu screen: it loads the user bookmarks and the resume point, lists the used slots as
 * tappable rows, and wires buttons for adding, deleting and jumping to the resume point. The
 * delete button is enabled only when at least one slot has a page other than -1, and the resume
 * button is disabled when the resume page equals the PageManager max page number. When another
 * screen returns result 1, the list and the delete button are rebuilt from a fresh load.
 * registerBookmark writes the current page, plus the current frame in frame mode, into the first
 * free slot.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.telteno.android.bsreader.custom.BSActivity;
import jp.co.telteno.android.bsreader.mode3.common.Conf;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.dao.BSReaderBookmarkDao;
import jp.co.telteno.android.bsreader.mode3.data.BSReaderBookmark;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.util.DialogUtil;
import jp.co.ixvano.ebook.R;

/**
 * 目次画面/しおり画面
 */
public class CustomBookmarkSettingActivity extends CustomAbstractBookmarkActivity    {
	
	/**
	 * Created with no action at construction; onCreate fills in CHANGE_STATE_ACTION as its first
	 * step after the superclass call.
	 */
	Intent intent = new Intent();
	
	/** 目次/しおり画面 */
	private View bookmarkSettingView;
	
	/**
	 * しおり画面の初期化
	 * 
	 * @param savedInstanceState
	 *            保存済みのアクティビティ状態情報
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		intent.setAction(BSActivity.CHANGE_STATE_ACTION);
		
		LinearLayout listArea;

		// しおり情報の取得
		try {
			// Both loads share one try, so a failure in the first skips loading the resume point.
			getManualBookmarkList();
			getNotreadBookmark();
		} catch (BSException e) {
			DialogUtil.createErrorDialog(this, e);
		}

		// ビューのインスタンス化
		bookmarkSettingView = getLayoutInflater().inflate(R.layout.custom_bookmark, null);

		// ビューにしおりデータを設定する
		listArea = (LinearLayout) bookmarkSettingView.findViewById(R.id.bookmark_list_area);

		setBookmarkInfo(listArea);
		
		// しおり登録ボタン設定
		bookmarkSettingView.findViewById(R.id.register_button).
			setOnClickListener(new BookmarkSettingAddClickListener( this ));

		// しおり削除ボタン設定
		bookmarkSettingView.findViewById(R.id.delete_button).
			setOnClickListener(new BookmarkSettingDeleteClickListener( this ));

		// しおりが登録されていなければボタンを無効化する
		int count = 0;
		// Counts used slots only, since -1 entries are empty and have nothing to delete.
		for (BSReaderBookmark bookmark : bookmarkList) {
			if (bookmark.getPageNo().intValue() != -1) {
				count++;
			}
		}

		if (count != 0) {
			bookmarkSettingView.findViewById(R.id.delete_button).setEnabled(true);
		} else {
			bookmarkSettingView.findViewById(R.id.delete_button).setEnabled(false);
		}

		// Below, the button is disabled only when the resume page is non-null and equals
		// getMaxPageNo; a null page leaves it enabled.
		bookmarkSettingView.findViewById(R.id.goto_notread_button).
			setOnClickListener(new NotReadBookmarkSettingClickListener(this));
		
		// 既読箇所のページが最大ページ番号と等しければボタンを無効化する
		if (notReadBookmark.getPageNo() != null && notReadBookmark.getPageNo()
				.equals(PageManager.getInstance().getMaxPageNo())) {
			bookmarkSettingView.findViewById(R.id.goto_notread_button).setEnabled(false);
		} else {
			bookmarkSettingView.findViewById(R.id.goto_notread_button).setEnabled(true);
		}
		setTitle(getString(R.string.menu_bookmark));

		// しおり画面表示
		setContentView(bookmarkSettingView);
	}

	/**
	 * 別画面遷移の終了後に始まる画面の初期化
	 * 
	 * @param requestCode
	 *            制御コード
	 * @param resultCode
	 *            終了コード
	 * @param data
	 *            データ
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 飛んでから戻ってきた場合制御
		if (resultCode == 1) {
			// ビューのインスタンス化
			LinearLayout listArea = (LinearLayout) bookmarkSettingView.findViewById(R.id.bookmark_list_area);
			// resultCode 1 is ACTIVITY_COMPLETE, the value execFinish sets; other results leave
			// the screen untouched. Clearing is needed because this class's setBookmarkInfo only
			// appends rows.
			listArea.removeAllViews();

			try {
				// On failure the old list is kept and redrawn after the error dialog.
				getManualBookmarkList();
			} catch (BSException e) {
				DialogUtil.createErrorDialog(this, e);
			}

			setBookmarkInfo(listArea);

			Button delBtn = (Button) bookmarkSettingView.findViewById(R.id.delete_button);
			int count = 0;
			for (BSReaderBookmark bookmark : bookmarkList) {
				if (bookmark.getPageNo().intValue() != -1)
					count++;
			}

			// Same rule as onCreate: delete stays enabled only while a used slot remains.
			if (count != 0) {
				delBtn.setEnabled(true);
			} else {
				delBtn.setEnabled(false);
			}

			setContentView(bookmarkSettingView);
		}
		// The superclass is called for every result, including those that skipped the rebuild.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * しおり一覧アイテムに表示する情報をセットする。
	 * 
	 * @param bookmarkListArea
	 *            しおり一覧アイテムの表示領域
	 */
	@Override
	protected void setBookmarkInfo(LinearLayout bookmarkListArea) {

		TextView text;
		boolean isFirst = true;
		
		for (int i = 0; i < bookmarkList.size(); i++) {
			BSReaderBookmark bookmark = bookmarkList.get(i);
			// しおり一覧アイテムに表示する情報を設定する
			if (bookmark.getPageNo().intValue() != -1) {
				// The title row is added once, just before the first used slot, so a list holding
				// only -1 entries shows neither title nor rows.
				if (isFirst) {
					TextView title = new TextView(getApplicationContext());
					title.setText(getString(R.string.bookmark_list_title));
					bookmarkListArea.addView(title);
					isFirst = false;
				}
				text = new TextView(getApplicationContext());

				// The id is the index in bookmarkList, counting skipped -1 entries; e.g. [-1, page
				// 5] gives the only row id 1.
				text.setId(i);
				text.setText(createBookmarkInfo(bookmark));
				text.setOnClickListener(new BookmarkItemSettingClickListener(this));
				bookmarkListArea.addView(text);
			}
		}
	}

	/**
	 * しおりを登録処理
	 * 
	 * @throws BSException
	 */
	final void registerBookmark() throws BSException {
		BSReaderBookmarkDao bkD = new BSReaderBookmarkDao(this);
		
		// Defaults to the first element, so the list must not be empty; if no slot has page -1,
		// slot 0 is overwritten.
		BSReaderBookmark bkobj = bookmarkList.get(0);
		
		for (int i = 0; i < bookmarkList.size(); i++) {
			BSReaderBookmark bookmark = bookmarkList.get(i);
			
			// The first free slot wins: for [page 2, -1, -1] index 1 is chosen, for [page 2, page
			// 9] the default index 0 remains.
			if (bookmark.getPageNo().intValue() == -1) {
				bkobj = bookmarkList.get(i);
				break;
			}
		}
		
		Conf con = Conf.getInstance();
		// In frame mode the current frame number is stored with the page; otherwise the frame is
		// stored as -1.
		if (con.isFrameMode()) {
			// コマ単位登録
			bkD.registerManualBookmark(
					PageManager.getInstance().getCurrentFaceData().getContentsId(), 
					Integer.valueOf(PageManager.getInstance().getCurrent().getNo()), 
					Integer.valueOf(PageManager.getInstance().getCurrent().getCurrentFrameNo()),
					bkobj);
		} else {
			bkD.registerManualBookmark(
					PageManager.getInstance().getCurrentFaceData().getContentsId(),
					Integer.valueOf(PageManager.getInstance().getCurrent().getNo()),
					Integer.valueOf(-1),
					bkobj);				
		}
	}
}
