/*
 * Base activity that controls the options menu: while isShowBookshelf is true both menu callbacks
 * return false so no menu appears, otherwise the custom_menu layout is inflated into it. Item
 * selection branches on ControlSettings.isHybridOptionMenu, and only the non-hybrid branch acts on
 * an item, by starting another screen through an intent.
 */
package jp.co.telteno.android.bsreader.custom.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import jp.co.telteno.android.bsreader.custom.constant.ControlSettings;
import jp.co.ixvano.ebook.R;

/**
 * カスタムメニュー基底クラス
 */
public class BSMenuActivity extends Activity {

	// 書棚表示中かどうか
	protected volatile boolean isShowBookshelf = true;

	/**
	 * オプションメニューの生成。
	 * 
	 * @param menu
	 * @return true:表示する false:表示しない
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isShowBookshelf) {
			// 書棚表示中はメニュー表示しない
			return false;
		}
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		// In hybrid mode nothing is inflated here, so the menu starts empty; onPrepareOptionsMenu
		// still inflates custom_menu every time the menu opens.
		if (!ControlSettings.isHybridOptionMenu) {
			inflater.inflate(R.layout.custom_menu, menu);
		}
		return true;
	}

	/**
	 * オプションメニューの開閉時に呼ばれる
	 * 
	 * @param menu
	 * @return true:表示する false:表示しない
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (isShowBookshelf) {
			// 書棚表示中はメニュー表示しない
			return false;
		}

		// Clearing first keeps each opening from adding a second copy of every item to the same
		// menu.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.custom_menu, menu);
		return true;
	}

	/**
	 * オプションメニューのアイテムが選択されたイベント
	 * 
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (ControlSettings.isHybridOptionMenu) {
			hybridOptionMenuSelected(item.getItemId());
		} else {
			customOptionMenuSelected(item.getItemId());
		}

		// The result always comes from the superclass, so the true returned by either helper is
		// discarded.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * オプションメニュー選択時の処理 （Hybrid版）
	 * 
	 * @param id
	 * @return 常にtrue
	 */
	private boolean hybridOptionMenuSelected(int id) {
		// Ignores the id; the hybrid branch performs no action for any item.
		return true;
	}

	/**
	 * オプションメニュー選択時の処理
	 * 
	 * @param id
	 * @return 常にtrue
	 */
	private boolean customOptionMenuSelected(int id) {
		// Only move, bookmark and help start an activity; bookshelf, config, search_buy and any
		// unknown id fall through with no action.
		if (id == R.id.bookself) {
			// 処理なし
		} else if (id == R.id.move) {
			Intent intent = new Intent(BSMenuActivity.this,
					CustomMoveActivity.class);
			startActivity(intent);
		} else if (id == R.id.bookmark) {
			Intent intent1 = new Intent(BSMenuActivity.this,
					CustomBookmarkSettingActivity.class);
			startActivity(intent1);
		} else if (id == R.id.config) {
			// 処理なし
		} else if (id == R.id.search_buy) {
			// 処理なし
		} else if (id == R.id.help) {
			Intent intent = new Intent(BSMenuActivity.this,
					CustomHelpActivity.class);
			startActivity(intent);
		}

		return true;
	}
}
