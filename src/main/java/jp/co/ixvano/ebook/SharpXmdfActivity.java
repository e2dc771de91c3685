/*
 * Hosts the reading screen: a main fragment tagged "frag_viewer_main" does the rendering, while
 * menu, move, setting, help, app-info and registration fragments are stacked above it on the
 * fragment back stack. Each back stack entry is named so that ViewerState.valueOf can parse the
 * name, and the field viewerState is re-read from the top entry after every pop. Because of this,
 * showViewerState and restoreViewerState must settle viewerState before updateMenuActionBar reads
 * it. Most settings, page and bookmark calls look up the main fragment by tag and forward to it,
 * returning a fallback when it is absent. Bookmarks are loaded in onCreate for the decrypted
 * stored user number and the current content id. The close receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package jp.co.ixvano.ebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.telteno.android.bsreader.custom.BSActivity;
import jp.co.ixvano.ebook.fragments.SettingBookmarkDialog;
import jp.co.ixvano.ebook.fragments.SettingFragment;
import jp.co.ixvano.ebook.fragments.common.CustomDialog;
import jp.co.ixvano.ebook.fragments.common.CustomInnerButtonDialog;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.ebook.viewer.IndexData;
import jp.co.ixvano.ebook.viewer.NextContentFragment;
import jp.co.ixvano.ebook.viewer.SharpXmdfMainFragment;
import jp.co.ixvano.ebook.viewer.ViewerCommonActivity;
import jp.co.ixvano.ebook.viewer.ViewerMenuDefaultFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveFragment;
import jp.co.ixvano.ebook.viewer.ViewerMenuMoveTabFragment;
import jp.co.ixvano.ebook.widget.ActionBarListener;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FileBrokenException;
import jp.co.welrirel.android.xmdf.app.FontInfoDef;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

/**
 * Implements the callback interfaces of the setting, dialog and menu fragments, so those fragments
 * call back into this activity instead of reaching the main fragment themselves.
 */
public class SharpXmdfActivity extends ViewerCommonActivity implements ServerTaskListener,
		SettingFragment.SettingCallback, CustomInnerButtonDialog.OnInnerButtonClickListener,
		ViewerMenuDefaultFragment.MenuActionListener, ViewerMenuDefaultFragment.MenuCallback, ActionBarListener {
	/** 終了通知受信 */
	BroadcastReceiver closeReceiver;
	/** ビューアのBundle情報 */
	private Bundle viewerBundle;
	/** Toast */
	private Toast toast = null;
	/** IndexDataのリスト */
	private ArrayList<IndexData> indexData = new ArrayList<IndexData>();

	/** 各ビューア状態の表示処理 */
	MainFragmentReplacer mainStateHandler = new MainFragmentReplacer(this);
	/**
	 * Each handler keeps a reference to this activity; showViewerState asks the ViewerState for
	 * its handler and lets it add the fragment to the open transaction.
	 */
	ViewerMenuFragmentReplacer menuStateHandler = new ViewerMenuFragmentReplacer(this);
	ViewerMoveMenuAction moveStateHandler = new ViewerMoveMenuAction(this);
	SettingMenuAction settingStateHandler = new SettingMenuAction(this);
	HelpFragmentReplacer helpStateHandler = new HelpFragmentReplacer(this);
	AppInfoFragmentReplacer appInfoStateHandler = new AppInfoFragmentReplacer(this);
	ImeiReplaceFragmentReplacer imeiRegistStateHandler = new ImeiReplaceFragmentReplacer(this);
	/** 現在のビューア状態 */
	ViewerState viewerState = null;

	/**
	 * Given to the move dialog in onResume as its action bar listener, while the menu fragment
	 * gets the activity itself.
	 */
	ActionBarListener titleBarClickHandler = new TitleBarClickHandler(this);

	/**
	 * Shows a state with no arguments and with animation.
	 */
	public void showViewerState(ViewerState state) {
		showViewerState(state, null, true);
	}

	/**
	 * Works as a toggle. If an entry named for the state is already on the back stack, it and
	 * everything above it are popped. Otherwise a new fragment is added under that name. For
	 * example, with the stack [MAIN, MENU], showing MENU pops back to [MAIN] and sets viewerState
	 * to MAIN, while showing MOVE pushes a third entry.
	 */
	public void showViewerState(ViewerState state, Bundle bundle, boolean animate) {
		boolean isPopped;
		try {
			// popBackStackImmediate returns true only when a matching entry was found and popped;
			// INCLUSIVE removes that entry as well as the ones above it.
			isPopped = mFragmentManager.popBackStackImmediate(state.getFragmentTag(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (Exception e) {
			Logger.logException(e);
			// A failed pop, such as the IllegalStateException thrown after state has been saved,
			// is treated as popped, so no new transaction is committed in that situation.
			isPopped = true;
		}
		if (isPopped) {
			int stackCount = mFragmentManager.getBackStackEntryCount();
			// When the stack is left empty, viewerState keeps its previous value.
			if (stackCount > 0) {
				String menu = mFragmentManager.getBackStackEntryAt(stackCount - 1).getName();
				if (menu != null) {
					viewerState = ViewerState.valueOf(menu);
				}
			}
		} else {
			// The handler fills this transaction and the entry is named with the state tag, so a
			// later showViewerState for the same state finds and pops it.
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			state.getHandler(this).showFragment(ft, bundle, animate);
			ft.addToBackStack(state.getFragmentTag());
			ft.commit();
			viewerState = state;
		}

		// 移動メニュー内のブックマークダイアログの表示を切り替える
		if ((viewerState == ViewerState.VIEWER_IMEI_REGIST || viewerState == ViewerState.VIEWER_HELP)
				&& !EbookApplication.isLargeScreen()) {
			// On small screens, the bookmark dialog nested inside the move tab's bookmark list is
			// hidden while help or registration covers it, and is shown again once the move state
			// is back on top. A missing child manager returns early, which also skips
			// updateMenuActionBar.
			Fragment fMove = (ViewerMenuMoveTabFragment) mFragmentManager.findFragmentByTag("frag_viewer_move");
			if (fMove != null) {
				FragmentManager moveFm = fMove.getChildFragmentManager();
				if (moveFm == null) {
					return;
				}
				Fragment fList = moveFm.findFragmentByTag("frag_viewer_bookmark_list");
				if (fList != null) {
					FragmentManager listFm = fList.getChildFragmentManager();
					if (listFm == null) {
						return;
					}
					SettingBookmarkDialog dialog = (SettingBookmarkDialog) listFm
							.findFragmentByTag("bookmark_dialog");
					if (dialog != null && dialog.getDialog() != null) {
						// The progress dialog is dismissed first, and the bookmark dialog is only
						// hidden rather than removed, so the show() call in the VIEWER_MOVE branch
						// can reveal the same instance later.
						dialog.dismissProgressDialog();
						dialog.hide();
					}
				}
			}
		} else if (viewerState == ViewerState.VIEWER_MOVE && !EbookApplication.isLargeScreen()) {
			Fragment fMove = (ViewerMenuMoveTabFragment) mFragmentManager.findFragmentByTag("frag_viewer_move");
			if (fMove != null) {
				FragmentManager moveFm = fMove.getChildFragmentManager();
				if (moveFm == null) {
					return;
				}
				Fragment fList = moveFm.findFragmentByTag("frag_viewer_bookmark_list");
				if (fList != null) {
					FragmentManager listFm = fList.getChildFragmentManager();
					if (listFm == null) {
						return;
					}
					SettingBookmarkDialog dialog = (SettingBookmarkDialog) listFm
							.findFragmentByTag("bookmark_dialog");
					if (dialog != null && dialog.getDialog() != null) {
						dialog.show();
					}
				}
			}
		}
		// Runs last, so the action bar reflects the viewerState settled above.
		updateMenuActionBar();
	}

	/** 現在の状態に合わせてメニューのアクションバーを更新します */
	private void updateMenuActionBar() {
		// Skipped only on a large screen in the move state. Otherwise the menu fragment takes its
		// mode from viewerState, applied only when positive, along with its action visibility.
		// This relies on viewerState being non-null whenever the menu fragment exists.
		if (!EbookApplication.isLargeScreen() || viewerState != ViewerState.VIEWER_MOVE) {
			ViewerMenuFragment fMenu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
			if (fMenu != null) {
				int mode = viewerState.getActionBarMode();
				if (mode > 0) {
					fMenu.setupActionBar(mode);
				}
				fMenu.setupActionVisibility(viewerState.isActionVisible() ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Cancels any toast still showing, so only the newest message is visible. The toast and its
	 * text are centred, with 1.5 line spacing.
	 */
	public Toast showToast(Context context, String text, int duration) {
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(context, text, duration);
		TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
		if (tv != null) {
			tv.setGravity(Gravity.CENTER);
			tv.setLineSpacing(0.0f, 1.5f);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return toast;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.verbose("SHARP_XMDF", "[SharpXmdfActivity#onCreate()] >>>>>>>>>>>>>>>>>>>>>>>>");
		// requestWindowFeature has to run before setContentView, because window features can't be
		// requested once content has been set.
		EbookUtil.applyOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.viewer_main_layout);

		// bookmark
		String userno = PreferenceStore.getString("UserID", "");
		final String dec_userno = SessionCrypto.decryptToken(this, userno);
		// Bookmarks are loaded before the first state is shown, so the menus find them already in
		// BookmarkManager.
		BookmarkManager.getInstance().loadBookmarks(this, dec_userno, mContentId);

		// On recreation, the FragmentManager rebuilds the back stack itself and
		// onRestoreInstanceState restores viewerState, so the main state is pushed only on a fresh
		// start.
		if (savedInstanceState == null) {
			showViewerState(ViewerState.VIEWER_MAIN);
		}

		EbookModel ebookModel = ((EbookApplication) getApplication()).getCache();
		// Registers this activity as the viewer callback of the shared model; onDestroy clears it
		// again.
		ebookModel.setViewerCallback(this);

		// アプリ終了・ビューア終了の通知をBroadcastReceiverで受け取る
		try {
			// Listens for app-finish and viewer-finish actions through LocalBroadcastManager, so
			// only in-process broadcasts arrive. A failed registration is logged and leaves
			// closeReceiver unset or unregistered.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("jp.co.ixvano.ebook.APP_FINISH");
			intentFilter.addAction("jp.co.ixvano.ebook.VIEWER_FINISH");
			closeReceiver = new SharpXmdfCloseReceiver(this);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(closeReceiver, intentFilter);
		} catch (Exception e) {
			Logger.logException(e);
			DebugLog.debug("SharpXmdfActivity", "[DEBUG5] mReceiver　Exception:" + e.toString());
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		EbookModel ebookModel = ((EbookApplication) getApplication()).getCache();
		if (ebookModel != null) {
			// The model is marked NORMAL after resume completes and PENDING in onPause, so it can
			// tell whether the viewer is in the foreground.
			ebookModel.setPendingViewState(DownloadState.NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	    EbookModel ebookModel = ((EbookApplication)getApplication()).getCache();
	    if (ebookModel != null) {
	        ebookModel.setPendingViewState(DownloadState.PENDING);
	    }
	    
	    // 目次データリストクリア
	    indexData.clear();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void finish() {
		DebugLog.verbose("SHARP_XMDF", "[SharpXmdfActivity#finish()] >>>>>>>>>>>>>>>>>>>>>>>>");
		super.finish();
	}

	@Override
	protected void onDestroy() {
		DebugLog.verbose("SHARP_XMDF", "[SharpXmdfActivity#onDestroy()] >>>>>>>>>>>>>>>>>>>>>>>>");
		EbookModel ebookModel = ((EbookApplication) getApplication()).getCache();
		if (ebookModel != null) {
			ebookModel.setViewerCallback(null);
		}
		if (closeReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(closeReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cleared here and set again in onSaveInstanceState, so the inherited flag is true only
		// between saving state and the next resume.
		mIsOnSaveInstanceStateCalled = false;

		// Listeners are attached again on every resume, so that fragments restored after
		// recreation call back into the current activity instance.
		Fragment fMenu = mFragmentManager.findFragmentByTag("frag_viewer_menu");
		if (fMenu != null) {
			((ViewerMenuFragment) fMenu).setOnActionBarClickListener(this);
		}

		// Looks for the move dialog in the menu's child manager when the menu exists, and
		// otherwise in the activity's own manager.
		FragmentManager fm = (fMenu != null) ? fMenu.getChildFragmentManager() : mFragmentManager;

		if (fm != null) {
			Fragment fMove = fm.findFragmentByTag("move_dialog");
			if (fMove != null) {
				((ViewerMenuMoveFragment) fMove).setOnActionBarClickListener(titleBarClickHandler);
				((ViewerMenuMoveFragment) fMove).setOnCancelListener(new CancelDialogListener(
						this));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		mIsOnSaveInstanceStateCalled = true;

		// viewerState is serializable because it is an enum; onRestoreInstanceState reads it back
		// under the same key.
		outState.putSerializable("Viewer.state", viewerState);
		outState.putBundle("Viewer.bundle", viewerBundle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		viewerState = (ViewerState) inState.getSerializable("Viewer.state");
		// Falls back to -1 when the key is absent.
		mCurrentSetting = inState.getInt("Viewer.setting.current", -1);

	}

	public void refreshMenuState() {

		// ページメニューが表示されている場合、ページをを更新する
		if (viewerState == ViewerState.VIEWER_MENU || viewerState == ViewerState.VIEWER_SETTING) {
			ViewerMenuFragment fMenu = (ViewerMenuFragment) mFragmentManager
					.findFragmentByTag("frag_viewer_menu");
			if (fMenu != null) {
				SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
						.findFragmentByTag("frag_viewer_main");
				if (fMain != null) {
					int maxPage = fMain.getTotalPage();
					int currentPage = fMain.getCurrentPage();
					fMenu.updatePageSlider(currentPage, maxPage);
				}
			}
		}

		// 移動メニューが表示されている場合、目次とブックマークを更新する
		if (viewerState == ViewerState.VIEWER_MOVE) {
			ViewerMenuMoveTabFragment f = (ViewerMenuMoveTabFragment) mFragmentManager
					.findFragmentByTag("frag_viewer_move");
			if (f != null) {
				f.updateIndexAndBookmark();
			}
		}
	}

	public void updatePageSlider(int currentPage, int maxPage) {
		ViewerMenuFragment fMenu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
		if (fMenu != null) {
			fMenu.updatePageSlider(currentPage, maxPage);

		}
	}

	/**
	 * Besides moving the slider, sets the static LAST_PAGE_FLG to 1 once the engine reports the
	 * last page. Nothing in this class sets it back.
	 */
	public void updatePageSlider(int currentPage) {
		ViewerMenuFragment fMenu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
		if (fMenu != null) {
			fMenu.updatePageSlider(currentPage);

			SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
					.findFragmentByTag("frag_viewer_main");
			if (fMain != null) {
				XmdfUIBase xmdfUIBase = fMain.getXmdfUIBase();
				if (xmdfUIBase != null) {
					if (xmdfUIBase.getPageController() != null && xmdfUIBase.isLastPage()) {
						SharpXmdfMainFragment.LAST_PAGE_FLG = 1;
					}
				}
			}
		}
	}

	/** スライドレートを取得します */
	public int getComicMagnify() {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			return fMain.getComicMagnify();
		} else {
			// 2 is the slide rate reported when no main fragment exists.
			return 2;
		}
	}

	/** スライドレートを変更します */
	public void setComicMagnify(int comicMagnify) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			fMain.setComicMagnify(comicMagnify);
		}
	}

	/** 直接制御バイブレーション設定を取得します */
	public boolean isHardwareVib() {
		// Like the other setting getters below, this returns false when there is no main fragment.
		// The matching setters do nothing in that case.
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			return fMain.getHardwareVib();
		}
		return false;
	}

	/** 直接制御バイブレーション設定を変更します */
	public void setHardwareVib(boolean _isHardwareVib) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			fMain.changeHardwareVib(_isHardwareVib);
		}
	}

	/** バックライト点滅設定を取得します */
	public boolean isBackLightBlinkSetting() {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			return fMain.getBackLightBlinkSetting();
		}
		return false;
	}

	/** バックライト点滅を変更します */
	public void setBackLightBlinkSetting(boolean _backLightBlinkSetting) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			fMain.changeBackLightBlinkSetting(_backLightBlinkSetting);
		}
	}

	public int getWritingDirection() {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			return fMain.getWritingDirection();
		}
		return 0;
	}

	/** フォントを取得します */
	public int getFont() {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		int font = 0;
		if (fMain != null) {
			font = fMain.getFont();
			// Negative font values from the fragment are clamped, so -1 becomes 0, which is also
			// the value returned when no fragment exists.
			if (font < 0)
				font = 0;
		}
		return font;
	}

	/** フォントを変更します */
	public void changeFont(int which) {
		DebugLog.verbose("DW1", "[SharpXmdfActivity#changeFontSetting()]which=" + which);
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			try {
				fMain.changeFont(which);
			} catch (FileBrokenException e) {
				// A broken file is only logged; the caller gets no signal that the font change
				// failed.
				Logger.logException(e);
			}
		}
	}

	public void changeWritingDirection(int writingDirection) {
		// Kept in the inherited field before any fragment lookup, so the choice survives even when
		// neither fragment exists.
		mWritingDirection = writingDirection;
		DebugLog.verbose("SHARP_XMDF", "[SmarpXmdfActivity#changeWritingDirection()] mWritingDirection="
				+ mWritingDirection);
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			fMain.changeWritingDirection(mWritingDirection);
		}

		ViewerMenuFragment fMenu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
		if (fMenu != null) {
			fMenu.changeWritingDirection(mWritingDirection);
		}
	}

	public void updateWritingDirection(int writingDirection) {
		// Updates only the stored value and the menu; unlike changeWritingDirection, it does not
		// touch the main fragment.
		mWritingDirection = writingDirection;

		ViewerMenuFragment fMenu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
		if (fMenu != null) {
			fMenu.changeWritingDirection(writingDirection);
		}
	}

	/**
	 * 文字サイズを変更します。
	 * 
	 * @param chSize
	 *            FontInfoDef.FONT_SIZE_INDEX_ARRAYのインデックス
	 */
	public void changeFontSize(int chSize) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			// chSize is an index into FONT_SIZE_INDEX_ARRAY. The fragment receives both the mapped
			// value and the raw index. An index outside the array throws only when the main
			// fragment exists.
			fMain.changeFontSize(FontInfoDef.FONT_SIZE_INDEX_ARRAY[chSize], chSize);
		}
	}

	/**
	 * 文字色を変更します。
	 * 
	 * @param color
	 *            色
	 */
	public void changeFontColor(int color) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			fMain.changeFontColor(color);
		}
	}

	/** 太字設定を取得します */
	public boolean isBoldSetting() {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			return fMain.getBoldSetting();
		}
		return false;
	}

	/** 太字設定を変更します */
	public void setBoldSetting(boolean isBold) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			fMain.changeBoldSetting(isBold);
		}
	}

	/** ルビ設定を取得します */
	public boolean isRubySetting() {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			return fMain.getRubySetting();
		}
		return false;
	}

	/** ルビを設定を変更します */
	public void setRubySetting(boolean isRuby) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			fMain.changeRubySetting(isRuby);
		}
	}

	// ActionBarListener
	@Override
	public void onActionBarClick(int btnId) {
		switch (btnId) {
		// Button id 1 opens the top URI in a browser; every other id is ignored.
		case 1:
			EbookUtil.openBrowser(this, EbookUtil.getTopUri(this));
			break;

		default:
			break;
		}
	}

	// メニュー表示中の場合は戻る操作を行う
	public boolean handleBackFromMenu() {
		boolean handled = false;
		// Only the top back stack entry is inspected; when it is the menu, onBackPressed pops it
		// through showViewerState.
		FragmentManager.BackStackEntry entry = mFragmentManager
				.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1);
		if (entry != null && ViewerState.VIEWER_MENU.toString().equals(entry.getName())) {
			handled = true;

			onBackPressed();
		}
		return handled;
	}

	@Override
	public void onTitleClick() {
		// From the menu, the title finishes the viewer and sets back_to_app. When the launcher
		// theme is "Translucent", the theme is switched to "Black" first and the normal launcher
		// is started with the same intent data, using NEW_TASK and CLEAR_TOP. From any other
		// state, the title acts as back.
		FragmentManager.BackStackEntry entry = mFragmentManager
				.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1);
		if (entry != null) {
			if (ViewerState.VIEWER_MENU.toString().equals(entry.getName())) {
				PreferenceStore.putBoolean("back_to_app", true);
				String theme = PreferenceStore.getString("EbookLauncherTheme", "");
				if ("Translucent".equals(theme)) {
					PreferenceStore.putString("EbookLauncherTheme", "Black");
					Intent intent = new Intent(this, EBookNormalLauncher.class);
					intent.setData(getIntent().getData());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(intent);
				}
				finish();
			} else {
				onBackPressed();
			}
		}
	}

	@Override
	public void onSettingChange(int currentSetting) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			SettingFragment fSetting = (SettingFragment) fm.findFragmentByTag("frag_viewer_setting");
			if (fSetting != null) {
				fSetting.updateCurrentSetting(currentSetting);
			}
		}
	}

	/**
	 * Filled by getIndexData and read by gotoPage when jumpType is not 0, so an IndexData position
	 * is also an index into this array.
	 */
	private Object[] mokujiList; // 目次

	/** 目次データ取得 */
	@Override
	public ArrayList<IndexData> getIndexData() {

		// Each engine entry is cast to BookMark and becomes an IndexData with its label and
		// position; for example, three entries yield positions 0, 1 and 2. The same list instance
		// is returned on every call.
		mokujiList = getXmdfUIBase().getMokujiList();
		indexData.clear();
		for (int i = 0; i < mokujiList.length; i++)

		{
			indexData.add(new IndexData(((BookMark) mokujiList[i]).getSioriString(), i));
		}

		return indexData;
	}

	@Override
	public ArrayList<Bookmark2> getBookmarkData() {

		String userno = PreferenceStore.getString("UserID", "");
		// The stored user number is decrypted on each call, so the lookup uses the same key as the
		// one used when loading in onCreate.
		final String dec_userno = SessionCrypto.decryptToken(this, userno);
		return BookmarkManager.getInstance().getBookmarks(this, dec_userno, mContentId);
	}

	/**
	 * 文字サイズのインデックスを取得します
	 * 
	 * @param defaultIndex
	 *            未使用
	 * @param lastIndex
	 *            メイン画面がない場合に返す値
	 * @return 設定されているindex又はlastIndex
	 */
	public int getCharSizeIndex(int defaultIndex, int lastIndex) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		// Returns lastIndex when there is no main fragment; defaultIndex is not read.
		return (int) ((fMain != null) ? (float) fMain.getCharSizeIndex() : lastIndex);
	}

	@Override
	public void addBookmark() {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		BookMark bookmark = fMain.getBookMark();
		if (fMain != null) {
			// The bookmark is filled with the user, the content, the format, the current page and
			// the current time.
			Bookmark2 b = BookmarkManager.getInstance().createBookmark(mContentId);
			if (b != null) {
				String userno = PreferenceStore.getString("UserID", "");
				final String dec_userno = SessionCrypto.decryptToken(this, userno);
				b.userNo = dec_userno;
				b.contentId = mContentId;
				b.contentFormat = getContentFormat();
				b.bookmarkPage = fMain.getCurrentPage();
				Calendar nowTime = Calendar.getInstance();
				b.bookmarkedDate = nowTime.getTime();
				b.bookmarkType = 0;
				// Content type 10 stores a page-based bookmark sized by the total page count.
				// Other types store the engine flow id and offset, and bookmarkAllPages is set to
				// 100.
				if (getContentType() == 10L) {
					b.bookmarkAllPages = fMain.getTotalPage();
				} else {
					b.charIndex = bookmark.getFlowID();
					b.xmdfOffset = bookmark.getOffset();
					b.bookmarkAllPages = 100;
				}
				BookmarkManager.insertBookmark(this, b);
			}
		}
	}

	@Override
	public void moveToBookmark(Bookmark2 bookmark) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			// The current position is pushed onto the undo history before the jump, and the new
			// position is recorded afterwards with isNotOpenUndo true.
			super.onUndoAddLast(fMain.getCurrentPageStack());
			fMain.setEnableLinkJump(false);

			fMain.enableBookmarkMove();
			BookMark bookMark = new BookMark();
			// Negative stored positions are clamped to 0 before being copied into the engine
			// bookmark.
			if (bookmark.charIndex < 0) {
				bookmark.charIndex = 0;
			}
			if (bookmark.xmdfOffset < 0) {
				bookmark.xmdfOffset = 0;
			}
			bookMark.setFlowID(bookmark.charIndex);
			bookMark.setOffset(bookmark.xmdfOffset);

			if (mBookType.longValue() == 10L) {
				// Cells are 1-based, so bookmarkPage 0 maps to cell 1. For example, with 20 cells,
				// page 19 jumps to cell 20 while page 20 is skipped.
				if (fMain.getXmdfUIBase().getAllCellCount() >= bookmark.bookmarkPage + 1
						&& bookmark.bookmarkPage + 1 > 0) {
					fMain.jumpByCell((int) bookmark.bookmarkPage + 1);
					updatePageSlider(fMain.getCurrentPage());
				}
			} else {
				// charIndex 0, including a clamped negative value, means no flow position is
				// stored. The jump then goes by rate, and the resulting flow id and offset are
				// written back into the passed bookmark, so containPage can later match it by
				// position.
				if (bookmark.charIndex == 0) {
					fMain.jumpByRate((int) bookmark.bookmarkPage);
					BookMark tempMark = fMain.getBookMark();
					bookmark.charIndex = tempMark.getFlowID();
					bookmark.xmdfOffset = tempMark.getOffset();
					updatePageSlider(fMain.getCurrentPage());
				} else {
					fMain.jumpToBookMark(bookMark);
					updatePageSlider(fMain.getCurrentPage());
				}
			}

			super.moveToPage(fMain.getCurrentPageStack(), true);
		}
	}

	@Override
	public void moveToUnreadBookmark() {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			fMain.setEnableLinkJump(false);
			// Fetches the fragment's unread bookmark and reuses the normal bookmark path, which
			// also records undo.
			Bookmark2 bookmark = fMain.getUnreadBookmark();
			moveToBookmark(bookmark);
		}
	}

	@Override
	public void removeBookmark(int bookmark_pos) {
		// Removes by list position from the manager. The database row is deleted by id only when
		// the manager returned a bookmark.
		Bookmark2 delBookmark = BookmarkManager.getInstance().delBookmark(mContentId,
				bookmark_pos);
		if (delBookmark != null) {
			EbookModel.deleteById(this, BookmarkContract.CONTENT_URI, delBookmark.id);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		// The main fragment redraws for the new configuration after the base class has handled it.
		fMain.redraw();
	}

	@Override
	public void displayToast(String text) {
		showToast(this, text, Toast.LENGTH_LONG);
	}

	@Override
	public int getCurrentPage() {
		return 0;
	}

	@Override
	public int getCurrentStep() {
		return 0;
	}

	/** キャッシュファイル削除(udtとcop) */
	public void deleteCacheFiles() {

		// The cache files are named after the content id, with ".udt" and ".cop" extensions, in
		// the app cache directory. Each is deleted only if present, and the result of delete is
		// not checked.
		String udtPath = getCacheDir().getAbsolutePath().concat("/")
				.concat(mContentId).concat(".udt");
		String copPath = getCacheDir().getAbsolutePath().concat("/")
				.concat(mContentId).concat(".cop");

		File fudt = new File(udtPath);
		if (fudt.exists()) {
			fudt.delete();
		}

		File fcop = new File(copPath);
		if (fcop.exists()) {
			fcop.delete();
		}

	}

	public void showNextContent() {
		EbookModel mModel = ((EbookApplication) this.getApplicationContext()).getCache();
		ContentItem contentItem = null;
		Bundle bundle = new Bundle();
		bundle.putLong("title_id", mTitleId);
		bundle.putBoolean(ExtraKeys.SAMPLE_FLG, mIsSample);
		// A purchased title looks up the next content by incrementing the current item id. A
		// sample passes no item, only its own content id. Either way the dialog is told this is
		// the last page.
		if (!mIsSample) {
			TitleInfo title = mModel.findTitleById(mTitleId);
			String nextContentId = EbookUtil.incrementItemId(mContentId);
			contentItem = title.findActiveItem(nextContentId);
		} else {
			mModel.findTitleById(mTitleId);
			bundle.putString(ExtraKeys.CONTENTS_ID, mContentId);
		}
		bundle.putInt(ExtraKeys.CONTENT_FORMAT, mFormat);
		bundle.putBoolean(ExtraKeys.IS_LAST_PAGE, true);
		NextContentFragment frag = NextContentFragment.getNextContentDialog(this, mFragmentManager,
				contentItem, bundle, mNextContentExist);
		if (frag != null) {
			// A dialog that is already added is dismissed before being shown again under
			// "frag_viewer_next".
			if (frag.isAdded()) {
				frag.dismiss();
			}
			frag.show(mFragmentManager, "frag_viewer_next");
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key is always consumed. Only from the main or menu state does it call
			// showViewerState(MENU), which opens the menu or, when it is already on top, pops it.
			handled = true;
			if (viewerState == ViewerState.VIEWER_MAIN || viewerState == ViewerState.VIEWER_MENU) {
				showViewerState(ViewerState.VIEWER_MENU);
			}
			break;
		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		// With one entry or fewer, only the main screen is left, so the activity finishes.
		// Otherwise showViewerState pops the current state.
		if (mFragmentManager.getBackStackEntryCount() <= 1) {
			finish();
		} else {
			showViewerState(viewerState);
		}
	}

	@Override
	public long getContentType() {
		return mBookType;
	}

	@Override
	public int getContentFormat() {
		return mFormat;
	}

	@Override
	public void popViewerToState(String state) {
		// The name must match a ViewerState constant, or valueOf throws IllegalArgumentException.
		// After popping, any open move dialog is dismissed.
		restoreViewerState(ViewerState.valueOf(state));

		ViewerMenuFragment fragMenu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
		// The menu's child manager is used only on large screens, where the move dialog is nested
		// in the menu.
		FragmentManager fragMgr = (fragMenu != null && EbookApplication.isLargeScreen()) ? fragMenu
				.getChildFragmentManager() : mFragmentManager;
		if (fragMgr != null) {
			ViewerMenuMoveFragment fMove = (ViewerMenuMoveFragment) fragMgr
					.findFragmentByTag("move_dialog");
			if (fMove != null) {
				fMove.dismiss();
			}
		}
	}

	public void restoreViewerState(ViewerState state) {
		// Flag 0 pops the entries above the named one but keeps it on top; for example, [MAIN,
		// MENU, MOVE] restored to MENU becomes [MAIN, MENU].
		boolean isRemoved = mFragmentManager.popBackStackImmediate(state.getFragmentTag(), 0);
		if (isRemoved) {
			int stackCount = mFragmentManager.getBackStackEntryCount();
			if (stackCount > 0) {
				FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(stackCount - 1);
				String menu = entry.getName();
				if (menu != null) {
					viewerState = ViewerState.valueOf(menu);
				}
				// Called only when entries remain, so an empty stack leaves the action bar
				// untouched.
				updateMenuActionBar();
			}
		}
	}

	public XmdfUIBase getXmdfUIBase() {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		return fMain != null ? fMain.getXmdfUIBase() : null;
	}

	@Override
	public void changeViewerState(String state, Bundle values) {
		// The state string must be a ViewerState constant name.
		showViewerState(ViewerState.valueOf(state), values, true);
	}

	@Override
	public int containPage(int currentPage) {
		// Returns -2 for samples, for a missing main fragment and for a book that is not open, -1
		// when no bookmark matches, and otherwise the index of the first match. The currentPage
		// argument is replaced by the fragment's page.
		if (mIsSample) {
			return -2;
		}
		int pos = -2;
		ArrayList<Bookmark2> bookmarks = getBookmarkData();
		SharpXmdfMainFragment vMainFragment = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (vMainFragment == null) {
			return -2;
		} else if (!vMainFragment.isOpenBook()) {
			return -2;
		}

		BookMark bookmark = vMainFragment.getBookMark();
		long flowid = bookmark.getFlowID();
		long offset = bookmark.getOffset();
		currentPage = vMainFragment.getCurrentPage();
		pos = -1;
		if (bookmarks != null) {
			int bookmark_num = bookmarks.size();
			for (int i = 0; i < bookmark_num; i++) {
				// Type 10 matches by page alone; other types match by exact flow id and offset.
				if (mBookType.longValue() == 10L) {
					if (currentPage == bookmarks.get(i).bookmarkPage) {
						pos = i;
						break;
					}
				} else {
					if (flowid == bookmarks.get(i).charIndex && offset == bookmarks.get(i).xmdfOffset) {
						pos = i;
						break;
					} else if (bookmarks.get(i).charIndex <= 0 && bookmarks.get(i).xmdfOffset <= 0
							&& currentPage == bookmarks.get(i).bookmarkPage) {
						bookmarks.get(i).charIndex = flowid;
						bookmarks.get(i).xmdfOffset = offset;
						pos = i;
						break;
					}
				}
			}
		}
		return pos;
	}

	/**
	 * Set when a slider jump is requested during a touch, and consumed by stopTouch.
	 */
	private boolean gotoPending = false;

	@Override
	public void gotoPage(int targetPage, int jumpType) {
		// jumpType 0 only records the target; the page actually changes in stopTouch when the
		// touch ends. Any other jumpType treats targetPage as an index into mokujiList, so
		// getIndexData must have run first, and an out-of-range index does nothing.
		if (jumpType == 0) {
			mGotoPage = targetPage;
			gotoPending = true;
			SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
					.findFragmentByTag("frag_viewer_main");
			if (fMain != null) {
				fMain.setEnableLinkJump(false);
			}
		} else {
			if (mokujiList != null && mokujiList.length > targetPage) {
				SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
						.findFragmentByTag("frag_viewer_main");
				super.onUndoAddLast(fMain.getCurrentPageStack());
				fMain.setEnableLinkJump(false);
				fMain.jumpToBookMark((BookMark) mokujiList[targetPage]);
				super.moveToPage(fMain.getCurrentPageStack(), true);
				gotoPending = false;
			}
		}
	}

	@Override
	public void gotoNext() {
	}

	@Override
	public void startTouch() {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		// The recorded target starts at the current page at the start of each touch.
		mGotoPage = fMain.getCurrentPage();
	}

	@Override
	public void stopTouch() {
		// Moves only when a jump was requested during this touch, then clears the request.
		if (gotoPending) {
			gotoPending = false;
			moveToPage(mGotoPage);
		}
	}

	@Override
	public void moveToPage(long jumpPos, boolean isNotOpenUndo) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			super.onUndoAddLast(fMain.getCurrentPageStack());
			fMain.moveToPage(jumpPos);
			refreshMenuState();
			super.moveToPage(fMain.getCurrentPageStack(), isNotOpenUndo);
		}
	}

	/**
	 * Moves without pushing undo history and records the target with isNotOpenUndo false.
	 */
	public void moveToPageInternal(long jumpPos) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			fMain.moveToPageStack(jumpPos);
			ViewerMenuFragment fMenu = (ViewerMenuFragment) mFragmentManager
					.findFragmentByTag("frag_viewer_menu");
			if (fMenu != null) {
				fMenu.updatePageSlider(fMain.getCurrentPage());
			}
			super.moveToPage(jumpPos, false);
		}
	}

	/**
	 * Does not move the main fragment; it only pushes the given undo value, refreshes the slider
	 * from the current page and records jumpPos.
	 */
	public void moveToUndoPage(long jumpPos,long undoStack) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			super.onUndoAddLast(undoStack);
			updatePageSlider(fMain.getCurrentPage());
			super.moveToPage(jumpPos, true);
		}
	}

	@Override
	public void popPage(long jumpPos) {
		SharpXmdfMainFragment fMain = (SharpXmdfMainFragment) mFragmentManager
				.findFragmentByTag("frag_viewer_main");
		if (fMain != null) {
			// Link jumps are turned off before the move, as on every other explicit jump path.
			fMain.setEnableLinkJump(false);
		}
		moveToPageInternal(jumpPos);
	}

	@Override
	public void onMenuPressed(int menuId) {
		ViewerMenuFragment fMenu = (ViewerMenuFragment) mFragmentManager.findFragmentByTag("frag_viewer_menu");
		switch (menuId) {
		// The move button sets action bar mode 5, on small screens only; the setting button sets
		// mode 4.
		case R.id.menu_btn_move:
			if (fMenu != null && !EbookApplication.isLargeScreen()) {
				fMenu.changeActionBarMode(5);
			}
			break;
		case R.id.menu_btn_setting:
			if (fMenu != null) {
				fMenu.changeActionBarMode(4);
			}
			break;
		}
	}

	@Override
	public void onUndo(int pageNo) {
		super.onUndoPageIndex(pageNo);
	}

	@Override
	public boolean onUndoEnable(int toPage) {
		return super.onUndoEnable(toPage);
	}

	@Override
	public void onInnerButtonClick(int requestCode, Intent intent) {
		Bundle b = intent.getExtras();
		switch (requestCode) {
		// 118 is the request code set by playSampleContent. Its inner button returns RESULT_OK
		// with error code 2 and the dialog's "item_id" as the next content id, then finishes the
		// viewer.
		case 118:
			switch (b.getInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON)) {
			case R.id.custom_dialog_inner_button1: // 読む
				if (b != null) {
					b.putInt(ExtraKeys.ERROR_CODE, 2);
					b.putString(ExtraKeys.NEXT_CONTENTS_ID, b.getString("item_id"));
					intent.putExtras(b);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;

			}
			break;
		}
	}

	@Override
	public int getCurrentSetting() {
		return mCurrentSetting;
	}

	@Override
	public void setCurrentSetting(int current) {
		mCurrentSetting = current;
	}

	@Override
	public void showNoNextContentDialog() {
		// Shows an OK-only dialog under "confirm_dialog", the same tag used by playSampleContent.
		FragmentManager fm = this.getSupportFragmentManager();
		if (fm != null) {
			CustomDialog frag = new CustomDialog();
			Bundle outbundle = new Bundle();
			outbundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_next_no_next_content);
			outbundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
			frag.setArguments(outbundle);
			frag.show(fm, "confirm_dialog");
		}
	}

	@Override
	public void onClickImeiHelp() {
		showViewerState(ViewerState.VIEWER_HELP);
	}

	@Override
	protected String getFragmentTagFromBackStack(String name) {
		String tag = null;
		// Maps a back stack name to its fragment tag. The move state uses the dialog tag on large
		// screens and the tab fragment tag otherwise. An unknown name gives null.
		if (name.equals(ViewerState.VIEWER_MAIN.name())) {
			tag = "frag_viewer_main";
		} else if (name.equals(ViewerState.VIEWER_MENU.name())) {
			tag = "frag_viewer_menu";
		} else if (name.equals(ViewerState.VIEWER_MOVE.name())) {
			tag = EbookApplication.isLargeScreen() ? "move_dialog" : "frag_viewer_move";
		} else if (name.equals(ViewerState.VIEWER_SETTING.name())) {
			tag = "frag_viewer_setting";
		} else if (name.equals(ViewerState.VIEWER_HELP.name())) {
			tag = "help_fragment";
		} else if (name.equals(ViewerState.VIEWER_APPINFO.name())) {
			tag = "appinfo_fragment";
		} else if (name.equals(ViewerState.VIEWER_IMEI_REGIST.name())) {
			tag = "imei_register_fragment";
		}
		return tag;
	}

	@Override
	public void playSampleContent() {
		final CustomInnerButtonDialog sDialog = new CustomInnerButtonDialog();
		Bundle bundle = new Bundle();
		// dialogMessage
		bundle.putInt(ExtraKeys.CUSTOM_DIALOG_MESSAGE, R.string.dialog_buy_already_done);
		// dialogInnerButton
		bundle.putInt(ExtraKeys.CUSTOM_DIALOG_INNER_BUTTON, R.string.dialog_goto_read);
		// dialogRightButton
		bundle.putInt(ExtraKeys.CUSTOM_DIALOG_RIGHT_BTN, R.string.ok);
		// requestCode
		bundle.putInt(ExtraKeys.CUSTOM_DIALOG_REQUESTCODE, 118);
		Bundle bdl = new Bundle();
		bdl.putLong("title_id", mTitleId);
		// The dialog offers the current content, or mNextContentId when the content id is null or
		// empty.
		if ((mContentId == null || "".equals(mContentId))) {
			bdl.putString("item_id", mNextContentId);
		} else {
			bdl.putString("item_id", mContentId);
		}
		bundle.putBundle(ExtraKeys.CUSTOM_DIALOG_EXTRA, bdl);
		// The activity receives the inner button click through onInnerButtonClick, matched by
		// request code 118.
		sDialog.setOnInnerButtonClickListener(this, null);
		sDialog.setArguments(bundle);
		sDialog.show(mFragmentManager, "confirm_dialog");
	}
}
