/*
 * Shared base for the bookmark-related screens: it loads the user bookmark list and the
 * resume-point bookmark for the content that PageManager currently has open, builds the display
 * text for one bookmark, and declares setBookmarkInfo for subclasses to fill a list area.
 * Subclasses call the loaders before rendering, since rendering reads bookmarkList and
 * notReadBookmark. The back key is consumed on press and finishes the activity on release.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.dao.BSReaderBookmarkDao;
import jp.co.telteno.android.bsreader.mode3.data.BSReaderBookmark;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.ixvano.ebook.R;

/**
 * 目次画面/しおり画面、既読箇所からの再開画面 基底クラス
 */
public abstract class CustomAbstractBookmarkActivity extends Activity {

	/** 目次のしおり情報のリスト */
	protected ArrayList<BSReaderBookmark> bookmarkList = new ArrayList<BSReaderBookmark>();

	/** 既読箇所からの再開ページ */
	protected BSReaderBookmark notReadBookmark;

	/** アクティビティの結果：未完了 */
	protected static final int ACTIVITY_NOT_COMPLETE = 0;

	/** アクティビティの結果：完了 */
	protected static final int ACTIVITY_COMPLETE = 1;

	/**
	 * しおり一覧アイテムに表示する情報をセットする。
	 * 
	 * @param bookmarkListArea
	 *            しおり一覧表示領域
	 */
	protected abstract void setBookmarkInfo(LinearLayout bookmarkListArea);

	/**
	 * ページ数の表示情報を作成する。
	 * 
	 * @param bookmark
	 *            しおり情報
	 * @return 表示情報
	 */
	protected String createBookmarkInfo(BSReaderBookmark bookmark) {
		// Stored page numbers are zero-based, so one is added: a bookmark on stored page 4 in
		// content whose max page number is 120 shows its registration datetime, then "5/120",
		// between the two resource strings.
		String str = getResources().getString(R.string.bookmark_info_mark)
				+ bookmark.getRegisterDatetime()
				+ " "
				+ (bookmark.getPageNo().intValue() + 1)
				+ "/"
				+ PageManager.getInstance().getMaxPageNo()
				+ getResources().getString(R.string.bookmark_info_page);

		return str;
	}

	/**
	 * ユーザーが登録した目次のしおり情報を取得する。
	 * 
	 * @throws BSException
	 */
	protected void getManualBookmarkList() throws BSException {
		// The field is replaced only after the DAO returns, so if it throws, the previous list,
		// initially empty, stays in place.
		bookmarkList = new BSReaderBookmarkDao(this)
				.getManualBookmarkList(PageManager.getInstance()
						.getCurrentFaceData().getContentsId());
	}

	/**
	 * 既読箇所のページを取得する。
	 * 
	 * @throws BSException
	 */
	protected void getNotreadBookmark() throws BSException {
		// On a BSException the assignment is skipped and notReadBookmark keeps its previous value,
		// which is null before the first successful load.
		notReadBookmark = new BSReaderBookmarkDao(this)
				.getNotreadBookmark(PageManager.getInstance()
						.getCurrentFaceData().getContentsId());
	}

	/**
	 * キー入力のイベント処理
	 * 
	 * @param event
	 *            キーイベント
	 * @return true:処理した false:処理しなかった
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Consuming the press means the release is the event that closes the screen.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
			// After finish the release is still passed to the superclass below.
			finish();
		}

		return super.dispatchKeyEvent(event);
	}

}
