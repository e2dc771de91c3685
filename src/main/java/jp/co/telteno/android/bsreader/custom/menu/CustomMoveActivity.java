/*
 * Move screen for jumping within the open content: createView builds, from PageManager, the jump
 * table entries, a seek bar over the total pages, first, last and resume buttons and the user
 * bookmark rows. Targets reach changePage, which maps a number to a PageManager position, picks a
 * frame or half of a double page from frame mode and binding direction, clears the cache,
 * broadcasts CHANGE_STATE_ACTION and closes the screen. A rotation updates Conf, notifies its
 * listeners and rebuilds the whole view.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.telteno.android.bsreader.custom.BSActivity;
import jp.co.telteno.android.bsreader.mode3.common.Conf;
import jp.co.telteno.android.bsreader.mode3.common.Conf.ViewMode;
import jp.co.telteno.android.bsreader.mode3.common.ConfNotifier;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.data.BSReaderBookmark;
import jp.co.telteno.android.bsreader.mode3.data.IFrame;
import jp.co.telteno.android.bsreader.mode3.data.JumpItemTable;
import jp.co.telteno.android.bsreader.mode3.data.JumpTable;
import jp.co.telteno.android.bsreader.mode3.data.page.AbstractPage.ShowDoublePagePart;
import jp.co.telteno.android.bsreader.mode3.data.page.IPage;
import jp.co.telteno.android.bsreader.mode3.data.page.OrientationLandscapeAtDoublePageModePage;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.exception.BSPageNotFoundException;
import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;
import jp.co.telteno.android.bsreader.mode3.util.DialogUtil;
import jp.co.ixvano.ebook.R;

/**
 * 移動画面の表示
 */
public class CustomMoveActivity extends CustomAbstractBookmarkActivity {

	/**
	 * Broadcast once by each changePage call that completes without an exception.
	 */
	Intent intent = new Intent(BSActivity.CHANGE_STATE_ACTION);

	/** 移動画面にセットするビュー */
	private View moveView;

	/**
	 * Set in createView to the current total page number plus one.
	 */
	TextView currentProgress;

	/**
	 * Null until createView runs, which onKeyUp checks before reading it.
	 */
	SeekBar moveSeekBar;

	/**
	 * Assigned only when the content has a jump table; otherwise it keeps its previous value, null
	 * at first.
	 */
	ArrayList<JumpItemTable> jumpItemTableList;

	/**
	 * 目次に画面に切り替え時の目次ページ読込、リソースや画面レイアウトなどの初期化し、 目次画面を表示する。
	 * 
	 * @param savedInstanceState
	 *            保存済みのアクティビティ状態情報
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// しおり情報の取得
		try {
			getManualBookmarkList();
			getNotreadBookmark();
		} catch (BSException e) {
			DialogUtil.createErrorDialog(this, e);
		}
		
		// createView reads notReadBookmark and bookmarkList, so both loads must come first.
		setContentView(createView());
	}

	/**
	 * The D-pad center key commits the seek bar position as a page jump; every other key goes to
	 * the default handler.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flg = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (moveSeekBar != null) {
				int pageNo = moveSeekBar.getProgress();
				
				// When these two counts differ, the seek value is a total-page position, so it is
				// passed to setShowBlankDirection and mapped by getPageNo before the jump.
				if (PageManager.getInstance().getMaxPageNo() != PageManager
						.getInstance().getCurrent().getTotalPageMax()) {
					PageManager.getInstance().setShowBlankDirection(pageNo);
					pageNo = PageManager.getInstance().getPageNo(pageNo);
				}
				changePage(pageNo);
				flg = true;
			} else {
				flg = super.onKeyUp(keyCode, event);
			}
			break;
		default:
			flg = super.onKeyUp(keyCode, event);
			break;
		}
		return flg;
	}

	/**
	 * 画面回転イベント
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		
		// The flag compares against the stored orientation, so it must be computed before
		// setConfiguration overwrites that value.
		Conf.getInstance().setChangedOrientation(Conf.getInstance().getOrientation() != newConfig.orientation);
		Conf.getInstance().setConfiguration(newConfig);
		ConfNotifier.getInstance().notify(Conf.getInstance());
		// This callback runs in place of recreating the activity, so the view is rebuilt here for
		// the new configuration.
		setContentView(createView());
	}

	/**
	 * ビューの生成
	 * 
	 * @return View
	 */
	private View createView() {

		// A fresh view on each call, so rows and listeners from a previous build are dropped with
		// the old view.
		moveView = getLayoutInflater().inflate(R.layout.custom_move, null);

		// テーブルの表示処理
		LinearLayout tableArea = (LinearLayout) moveView.findViewById(R.id.jump_table_area);
		// テーブル領域のインデックスの取得
		JumpTable jumpTbl = PageManager.getInstance().getCurrentFaceData().getJumpTable();

		if (jumpTbl != null) {
			jumpItemTableList = jumpTbl.getJumpItemTableList();

			// 取得したデータ分、表示文字列を作成する。
			int index = 0;
			for (JumpItemTable jumpTable : jumpItemTableList) {

				TextView titleTxt = new TextView(this);
				// Labels are one-based while ids are zero-based: the third entry shows the prefix
				// "3." and has id 2.
				titleTxt.setText(index + 1 + "." + jumpTable.getJumpStr());
				titleTxt.setTextSize(20);
				titleTxt.setId(index++);
				titleTxt.setSingleLine(true);
				titleTxt.setOnClickListener(new JumpItemClickListener(this));
				tableArea.addView(titleTxt);
				// index has already been incremented, so it equals the size only after the last
				// entry; separators go between entries, never after the last.
				if (index != jumpTbl.getJumpItemTableList().size()) {
					TextView dummy = new TextView(this);
					dummy.setHeight(3);
					dummy.setBackgroundColor(Color.DKGRAY);
					tableArea.addView(dummy);
				}
			}
		} else {
			TextView titleTxt = new TextView(this);
			titleTxt.setText(getString(R.string.empty_jumptable));
			titleTxt.setGravity(Gravity.CENTER_VERTICAL);
			tableArea.addView(titleTxt);
		}

		currentProgress = ((TextView) moveView.findViewById(R.id.now));
		currentProgress.setText(String.valueOf(PageManager.getInstance()
				.getCurrentTotalNo() + 1));

		((TextView) moveView.findViewById(R.id.move_max)).setText(String
				.valueOf(PageManager.getInstance().getCurrent()
						.getTotalPageMax()));

		// シークバーの表示処理
		moveSeekBar = (SeekBar) moveView.findViewById(R.id.seekbar);
		// Max is total pages minus one so progress spans the zero-based positions, e.g. 0 to 199
		// for 200 pages.
		moveSeekBar.setMax(PageManager.getInstance()
				.getCurrent().getTotalPageMax() - 1);
		moveSeekBar.setProgress(PageManager.getInstance()
				.getCurrentTotalNo());
		moveSeekBar
				.setOnSeekBarChangeListener(new MoveSeekBarChangeListener(this));

		moveView.findViewById(R.id.rew_button).setOnClickListener(
				new MoveFirstPageClickListener(this));
		moveView.findViewById(R.id.ff_button).setOnClickListener(
				new MoveLastPageClickListener(this));
		// Below, the resume button is disabled only for a non-null resume page equal to
		// getMaxPageNo; a null page leaves it enabled.
		moveView.findViewById(R.id.goto_notread_button).setOnClickListener(
				new MoveNotReadBookmarkClickListener(this));
		
		// 既読箇所のページが最大ページ番号と等しければボタンを無効化する
		if (notReadBookmark.getPageNo() != null
				&& notReadBookmark.getPageNo().equals(
						PageManager.getInstance().getMaxPageNo())) {
			moveView.findViewById(R.id.goto_notread_button).setEnabled(false);
		} else {
			moveView.findViewById(R.id.goto_notread_button).setEnabled(true);
		}

		// しおり領域のインデックスの取得
		LinearLayout listArea = (LinearLayout) moveView.findViewById(R.id.bookmark_list_area);

		setBookmarkInfo(listArea);

		setTitle(R.string.menu_move);

		return moveView;
	}

	/**
	 * シークバーおよびリストタップしたときのページ移動
	 * 
	 * @param pageNo
	 */
	final void changePage(int pageNo) {
		try {
			// An exact class comparison, so only that page class converts pageNo to a total page
			// number and back.
			if (PageManager.getInstance().getCurrent().getClass() == OrientationLandscapeAtDoublePageModePage.class) {
				int totalPageNo = PageManager.getInstance().getCurrentFaceData()
						.getTotalPageNo(pageNo);
				
				pageNo = PageManager.getInstance().getPageNo(totalPageNo);
			}
			
			// If page is null, the first call on it throws NullPointerException, which the catch
			// below reports as page not found.
			IPage page = PageManager.getInstance().getAt(pageNo);
			Conf con = Conf.getInstance();
			if (con.isFrameMode()) {
				if (page.hasFrame()) {
					if (PageManager.getInstance().isBoundedLeft() && 
							page.isDoublePage()) {
						
						// Chooses the first frame whose x lies left of the bitmap midpoint: with
						// width 1600 and frames at x 900 then 200, frame 1 is chosen. If none
						// qualifies, goAt is not called and the method still clears the cache,
						// broadcasts and finishes.
						for (int i = 0; i < page.getFrameList().size(); i++) {
							// 左綴じの見開きは先頭の左側のコマから開始する
							if (((IFrame) page.getFrameList().get(i)).getX() < page.getBitmapWidth() / 2) {
								PageManager.getInstance().goAt(pageNo, i);
								break;
							}
						}				
					} else {
						PageManager.getInstance().goAt(pageNo, 0);						
					}
				} else {
					
					// A page without frames switches Conf to page view mode and notifies listeners
					// before moving.
					con.setViewMode(ViewMode.PAGE);
					ConfNotifier.getInstance().notify(Conf.getInstance());
					// Right-bound content opens the first half of a double page, any other binding
					// the second half.
					if (PageManager.getInstance().isBoundedRight()) {
						PageManager.getInstance().goAt(pageNo,
								ShowDoublePagePart.FIRST_HALF);
					} else {
						PageManager.getInstance().goAt(pageNo,
								ShowDoublePagePart.SECOND_HALF);
					}
				}
			} else {
				if (PageManager.getInstance().isBoundedRight()) {
					PageManager.getInstance().goAt(pageNo,
							ShowDoublePagePart.FIRST_HALF);
				} else {
					PageManager.getInstance().goAt(pageNo,
							ShowDoublePagePart.SECOND_HALF);
				}
			}

			// 指定されたページ以外をキャッシュから削除する
			PageManager.getInstance().clearUnnecessaryCache();

			// ページ変更のブロードキャストを生成
			sendBroadcast(intent);
			// Reached only when no exception was thrown; on an error the screen stays open behind
			// the error dialog.
			finish();

		} catch (NullPointerException e) {
			
			DialogUtil.createErrorDialog(this, new BSPageNotFoundException(
					ErrorCode.ERRCODE_PAGE_NOT_FOUND));
		} catch (BSException e) {

			DialogUtil.createErrorDialog(this, e);
		}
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
				if (isFirst) {
					TextView title = new TextView(getApplicationContext());
					title.setText(getString(R.string.bookmark_list_title));
					bookmarkListArea.addView(title);
					isFirst = false;
				}

				text = new TextView(getApplicationContext());

				// The id is the index in bookmarkList, counting skipped -1 entries.
				text.setId(i);
				text.setText(createBookmarkInfo(bookmark));
				text.setOnClickListener(new MoveBookmarkItemClickListener(this));
				bookmarkListArea.addView(text);
			}
		}
	}
}
