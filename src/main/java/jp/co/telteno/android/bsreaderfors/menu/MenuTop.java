/*
 * Runs the reader's menu screen. onCreate takes the MenuModel from the launching intent's
 * "MENU_DATA" extra, loads this book's bookmarks from the database and fills the setting summaries
 * from the default SharedPreferences. It inflates the index, back-link, continue and use-bookmark
 * rows only when the model and the stored bookmarks allow them. Every click goes through
 * execEvent, which ignores input while m_fclickable is false (from callIntent until the next
 * onResume) or while m_alertDialog is showing. A choice either closes the menu with a result code,
 * starts a sub-activity, opens a dialog or flips a stored setting.
 */
package jp.co.telteno.android.bsreaderfors.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.bookmark.BookmarkBase;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBHelper;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBUtil;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.ixvano.ebook.R;

/**
 * メニュートップのActivityです。
 */
public class MenuTop extends Activity implements View.OnClickListener {
	/** メニュー画面を呼び出すリクエストコード */
	private static final int ACTIVITY_MENU_MAIN = 1;
	
	/** 文庫の目次レベル */
	private static final int MODE_INDEX = 1;
	
	/** 文庫の補足ページ */
	private static final int MODE_BACK_LINK = 2;
	
	/** 文庫のつづきから読む */
	private static final int MODE_NEXT_SEARCH = 3;
	
	/** 文庫のしおりからよむ */
	private static final int MODE_USE_BOOKMARK = 4;

	// Preferenceのkey名
	/** エントリーキー */
	private static final String SETTINGS_KEY_ENTRIES = "entries";

	/** 値キー */
	private static final String SETTINGS_KEY_VALUES = "values";

	/** メニュー情報 */
	private MenuModel m_menuModel;

	/** 利用可能なしおりの一覧 */
	private HashMap m_dispUseBookmarkItemsMap = new HashMap();

	/** 保存可能なしおりの一覧 */
	private HashMap m_dispSaveBookmarkItemsMap = new HashMap();

	/** 保存済みしおり種別およびしおり存在フラグ */
	HashMap m_savedBookmarkMap = new HashMap();

	/** BookmarkBaseのID。しおりリストを取得するために使用する */
	private long m_bookmarkBaseID;

	/** しおりが存在する場合の表示文字列 */
	private String m_bookmarkItemExists;

	/** しおりが存在しない場合の表示文字列 */
	private String m_bookmarkItemNoExists;

	/** しおり詳細リスト */
	private ArrayList m_bookmarkDetailList = new ArrayList();
	
	/** データベースヘルパー */
	private BookmarkDBHelper m_dbHelper=null;

	/** Settingの設定情報を格納しているMap */
	private Map m_settingsMap = null;

	/** Settingリストのサマリー文 */
	private String m_summaryBase = null;

	/** Settingリストの反映お知らせ文 */
	private String m_strReflected = null;

	/** SharedPreferences */
	SharedPreferences m_sharedPref = null;

	/** サウンド設定のサマリー */
	private TextView m_soundSummary = null;
	
	/** バイブレーションエントリーのサマリー */
	private TextView m_vibrationSummary = null;

	/** バックライトエントリーのサマリー */
	private TextView m_backlightSummary = null;
	
	/** ステータスバーエントリーのサマリー */
	private TextView m_statusBarSummary = null;

	/** バイブレーションチェックボックス */
	private CheckBox m_vibrationCheckBox = null;

	/** ステータスバーチェックボックス */
	private CheckBox m_statusBarCheckBox = null;

	/** バックライトチェックボックス */
	private CheckBox m_backlightCheckBox = null;

	/** ダイアログ */
	private AlertDialog m_alertDialog = null;

	/** 連続クリック防止用のフラグ */
	private boolean m_fclickable = false;

	/***********************************************************************
	 * コンストラクタ
	 **********************************************************************/
	public MenuTop() {

	}

	/***********************************************************************
	 * アクティビティ生成時に呼び出されます。
	 **********************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps below must keep this order: initBookmark needs m_dbHelper and m_menuModel, and
		// initPreference reads m_settingsMap from initSettings and the bookmark list from
		// initBookmark.
		super.onCreate(savedInstanceState);

		// データベースヘルパーの作成
		m_dbHelper =new BookmarkDBHelper(this, 5, 3, 0);

		// レイアウトを設定する
		setContentView(R.layout.menu_layout);

		// Intentからメニュー情報を取得する
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		// getExtras returns null when the intent carries no extras, so launching without
		// "MENU_DATA" fails here with a NullPointerException.
		m_menuModel = (MenuModel) (bundle.get("MENU_DATA"));

		// 各種設定のSharedPrefを取得する
		m_sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// データベース関連の初期化を行う
		initBookmark();

		// Settingsのリストを初期化する
		initSettings();

		// Preferenceの初期化を行う
		initPreference();

	}

	/************************************************************************
	 * 次のアクティビティから戻ってきたときに呼び出されます。
	 ************************************************************************/
	@Override
	protected void onResume() {
		super.onResume();

		// クリックフラグを有効にする
		m_fclickable = true;
		// onPause closes the helper, so a fresh one is made on every resume; on first start this
		// replaces the one built in onCreate. Setting m_fclickable above re-enables clicks after a
		// sub-activity started by callIntent returns.
		m_dbHelper =new BookmarkDBHelper(this, 5, 3, 0);
	}

	/***********************************************************************
	 * アクティビティ移動時、解放時に呼び出されます。
	 **********************************************************************/
	@Override
	protected void onPause() {
		super.onPause();
		
		// アクティビティを閉じるときにデータベースも解放する
		if(m_dbHelper!=null){
			// Pairs with the re-creation in onResume, so the helper stays closed while the
			// activity is paused.
			m_dbHelper.close();
		}
	}

	/***********************************************************************
	 * Settingsのリストの初期化をします。
	 **********************************************************************/
	private void initSettings() {
		
		// Settingsの状態を格納しているMap
		m_settingsMap = new HashMap();

		String[] entryArray;
		String[] valueArray;

		// サウンド設定のエントリー/値の取得
		entryArray = ResourceString.getResStringList(ResString.SETTINGS_SOUND_DIALOG_LIST);
		valueArray = ResourceString.getResStringList(ResString.SETTINGS_SOUND_VALUE_LIST);
		// Each setting key maps to a small map that holds its display labels under "entries". For
		// the sound list only, it also holds the stored values under "values" at matching indexes.
		m_settingsMap.put("sound_setting", createSettingMap(entryArray, valueArray));

		// バイブレーションON/OFFのエントリー
		entryArray = ResourceString.getResStringList(ResString.SETTINGS_NOW_VALUE_LIST);
		// The three on/off settings share one two-label list: setSummary shows index 0 for true
		// and index 1 for false.
		m_settingsMap.put("vibration_setting", createSettingMap(entryArray, null));

		// バックライトON/OFFのエントリー
		entryArray = ResourceString.getResStringList(ResString.SETTINGS_NOW_VALUE_LIST);
		m_settingsMap.put("backlight_setting", createSettingMap(entryArray, null));
		
		// ステータスバーON/OFFのエントリー
		entryArray = ResourceString.getResStringList(ResString.SETTINGS_NOW_VALUE_LIST);
		m_settingsMap.put("status_bar_setting", createSettingMap(entryArray, null));

		// サマリー文,お知らせ文
		m_summaryBase = ResourceString.getResString(ResString.SETTINGS_NOW_VALUE);
		m_strReflected = ResourceString.getResString(ResString.SETTINGS_REFLECTED_NEXT);

	}

	/**********************************************************************************
	 * リスト用のMapを作成して返します。
	 * @param entrys エントリー
	 * @param values 値
	 * @return リスト用のMap
	 *********************************************************************************/
	private Map createSettingMap(String[] entrys, String[] values) {

		// A null array leaves its key absent, so map.get for that key returns null; only
		// sound_setting ever gets a "values" entry.
		Map map = new HashMap();

		if (entrys != null) {
			map.put(SETTINGS_KEY_ENTRIES, entrys);
		}

		if (values != null) {
			map.put(SETTINGS_KEY_VALUES, values);
		}

		return map;
	}

	/***********************************************************************************
	 * メインメニューの各項目のレイアウトを設定する
	 ***********************************************************************************/
	private void initPreference() {
		// サマリーのTextView
		m_soundSummary = (TextView) findViewById(R.id.sound_setting_summary);
		m_vibrationSummary = (TextView) findViewById(R.id.vibration_setting_summary);
		m_backlightSummary = (TextView) findViewById(R.id.backlight_setting_summary);
		m_statusBarSummary = (TextView) findViewById(R.id.status_bar_setting_summary);

		// チェックボックス
		m_vibrationCheckBox = (CheckBox) findViewById(R.id.vibration_check);
		m_backlightCheckBox = (CheckBox) findViewById(R.id.backlight_check);
		m_statusBarCheckBox = (CheckBox) findViewById(R.id.status_bar_check);

		// サウンド設定
		setSummary("sound_setting");

		// バイブレーション設定
		setSummary("vibration_setting");

		// バックライト設定
		setSummary("backlight_setting");

		// ステータスバー設定
		setSummary("status_bar_setting");

		// 目次を有効化
		if (m_menuModel.isDisenableMoveMenu() || m_menuModel.getMode() != 4) {
			// When isDisenableMoveMenu is true or the mode is not 4, the index row appears only
			// for a non-empty index list.
			List index = m_menuModel.getIndex();
			if(index != null && index.size() != 0) {
				setLayout(MODE_INDEX);
			}
		} else if (m_menuModel.getMode() == 4) {
			// Reached only when isDisenableMoveMenu is false and the mode is 4. The row appears
			// when the index page number is at least 1; for example, page 0 gives -1 and no row.
			if (m_menuModel.getBunkoIndexPageNo() - 1 >= 0) {
				setLayout(MODE_INDEX);
			}
		}

		// 補足ページ表示を有効化
		if (m_menuModel.getMode() == 4 &&
				m_menuModel.isBunkoBackLink() &&
				!m_menuModel.isDisenableMoveMenu()) {
			// The back-link row needs mode 4, isBunkoBackLink true and isDisenableMoveMenu false.
			setLayout(MODE_BACK_LINK);
		}

		// つづきからを有効化
		if (m_menuModel.isNextSearchCP()) {
			setLayout(MODE_NEXT_SEARCH);
		}

		// しおりを有効化
		if (isExistsUsedBookmark()) {
			// Shown only when initBookmark loaded more than one bookmark detail.
			setLayout(MODE_USE_BOOKMARK);
		}
	}

	/*********************************************************************************
	 * 有効化するレイアウトを設定します。
	 * @param mode モード
	 ********************************************************************************/
	private void setLayout(int mode) {
		// ルートのLinearLayout
		LinearLayout root = (LinearLayout) findViewById(R.id.root);

		// inflaterを生成
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

		// layout ends as the clickable inner view of the new row, or stays null for an unknown
		// mode so that no listener is set.
		LinearLayout layout = null;
		LinearLayout child = null;

		switch (mode) {
		case MODE_INDEX:

			// 目次を含むLinearLayoutをinflateする
			child = (LinearLayout) inflater.inflate(R.layout.menu_category_index, null);
			// The index row goes to the top of the root; the other rows are added into their own
			// placeholder parents.
			root.addView(child, 0);

			// inflateしたレイアウトの目次をEventListenerに設定する
			layout = (LinearLayout) child.findViewById(R.id.index);

			break;
		case MODE_BACK_LINK:

			// 補足ページを含むLinearLayoutをinflateする
			layout = (LinearLayout) findViewById(R.id.back_link_parent);
			child = (LinearLayout) inflater.inflate(R.layout.menu_category_back_link, null);
			layout.addView(child);

			// inflateしたレイアウトの補足ページをEventListenerに設定する
			layout = (LinearLayout) child.findViewById(R.id.back_link);

			break;
		case MODE_NEXT_SEARCH:

			// 次の操作を含むLinearLayoutをinflateする
			layout = (LinearLayout) findViewById(R.id.next_search_parent);
			child = (LinearLayout) inflater.inflate(R.layout.menu_category_nextsearch, null);
			layout.addView(child);

			// inflateしたレイアウトの次の操作をEventListenerに設定する
			layout = (LinearLayout) child.findViewById(R.id.next_search);

			break;
		case MODE_USE_BOOKMARK:

			// しおりを含むLinearLayoutをinflateする
			layout = (LinearLayout) findViewById(R.id.use_bookmark_parent);
			child = (LinearLayout) inflater.inflate(R.layout.menu_category_use_bookmark, null);
			layout.addView(child);

			// inflateしたレイアウトのしおりをEventListenerに設定する
			layout = (LinearLayout) child.findViewById(R.id.use_bookmark);

			break;
		default:
			break;
		}

		if (layout != null) {
			// Only the inner view gets this activity as listener, and its id (index, back_link,
			// next_search or use_bookmark) is what execEvent dispatches on. Calling again with the
			// same mode adds a second row.
			layout.setOnClickListener(this);
		}
	}

	/**********************************************************************
	 * 各ListPreferenceのサマリー文を設定します。
	 * @param key Listを表すキー。
	 *********************************************************************/
	final void setSummary(String key) {
		// キーのリスト情報を取得する
		Map map = (Map) m_settingsMap.get(key);

		// サウンド設定のサマリー更新
		if (key.equals("sound_setting")) {

			// Defaults to the first stored value when the preference is unset; getString then
			// returns the saved value if there is one.
			String currentValue = ((String[]) map.get(SETTINGS_KEY_VALUES))[0];
			currentValue = m_sharedPref.getString(key, currentValue);

			String summaryValue = null;

			// Finds the label at the index whose value matches: values {"a","b"} with saved "b"
			// pick entries[1]. If nothing matches, summaryValue stays null and the text ends in
			// "null".
			for (int i = 0; i < ((String[]) map.get(SETTINGS_KEY_VALUES)).length; i++) {
				if (((String[]) map.get(SETTINGS_KEY_VALUES))[i].equals(currentValue)) {
					summaryValue = ((String[]) map.get(SETTINGS_KEY_ENTRIES))[i];
					break;
				}
			}

			m_soundSummary.setText(m_summaryBase + summaryValue);

		} else if (key.equals("vibration_setting")) {
			// バイブレーション設定のサマリー更新
			String summary = null;
			// An unset preference counts as on. The checkbox is set to the same state so that
			// later toggles can read it back.
			boolean bValue = m_sharedPref.getBoolean(key, true);

			if (bValue) {
				summary = ((String[]) map.get(SETTINGS_KEY_ENTRIES))[0];
			} else {
				summary = ((String[]) map.get(SETTINGS_KEY_ENTRIES))[1];
			}

			m_vibrationSummary.setText(m_summaryBase + summary);
			m_vibrationCheckBox.setChecked(bValue);

		} else if (key.equals("backlight_setting")) {
			// バックライト設定のサマリー更新
			String summary = null;
			boolean bValue = m_sharedPref.getBoolean(key, true);

			if (bValue) {
				summary = ((String[]) map.get(SETTINGS_KEY_ENTRIES))[0];
			} else {
				summary = ((String[]) map.get(SETTINGS_KEY_ENTRIES))[1];
			}

			m_backlightSummary.setText(m_summaryBase + summary);
			m_backlightCheckBox.setChecked(bValue);
		} else if ("status_bar_setting".equals(key)) {
			// ステータスバー設定のサマリー更新
			String summary = null;
			boolean bValue = m_sharedPref.getBoolean(key, true);

			if (bValue) {
				summary = ((String[]) map.get(SETTINGS_KEY_ENTRIES))[0];
			} else {
				summary = ((String[]) map.get(SETTINGS_KEY_ENTRIES))[1];
			}

			// Unlike the other summaries, this one also adds the reflected notice in parentheses
			// on a new line.
			m_statusBarSummary.setText(m_summaryBase + summary + "\n(" + m_strReflected + ")" );
			m_statusBarCheckBox.setChecked(bValue);
		}

	}

	/*******************************************************************
	 * サウンド設定ダイアログを表示します。
	 ******************************************************************/
	private void startSoundSetting() {
		// キーのリスト情報を取得する
		Map map = (Map) m_settingsMap.get("sound_setting");

		// 現在選んでいるリストの項目を検索する
		int selection = 0;
		// selection stays 0 when the saved value matches nothing, so the first item is then
		// checked.
		String currentValue = ((String[]) map.get(SETTINGS_KEY_VALUES))[selection];
		currentValue = m_sharedPref.getString("sound_setting", currentValue);

		for (int i = 0; i < ((String[]) map.get(SETTINGS_KEY_VALUES)).length; i++) {
			if (((String[]) map.get(SETTINGS_KEY_VALUES))[i].equals(currentValue)) {
				selection = i;
				break;
			}
		}

		String[] arrEntry;
		
		// ダイアログの作成
		AlertDialog.Builder builder = new AlertDialog.Builder(MenuTop.this);

		// リスト情報を取得する
		arrEntry = ResourceString.getResStringList(ResString.SETTINGS_SOUND_DIALOG_LIST);

		builder.setTitle(ResourceString.getResString(ResString.SETTINGS_SOUND_TILTE));

		// arrEntry comes from the same resource list as the map's "entries", so dialog positions
		// match indexes in its "values".
		builder.setSingleChoiceItems(arrEntry, selection, new SoundSettingClickListener(this,map));

		builder.setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new NoOpClickListener(this));

		// Keeping the dialog in m_alertDialog lets isShowing block other menu clicks while it is
		// open.
		m_alertDialog = builder.create();

		m_alertDialog.show();
	}

	/*****************************************************************
	 * バイブレーション設定を行います。
	 ****************************************************************/
	private void startVibrationSetting() {
		// The checkbox mirrors the stored value because setSummary keeps them in step, so writing
		// its inverse flips the setting. For example, checked stores false, and setSummary then
		// unchecks it and shows entries[1].
		boolean isChecked = m_vibrationCheckBox.isChecked();

		// バイブレーション設定の設定変更
		m_sharedPref.edit().putBoolean("vibration_setting", !isChecked).commit();

		// サマリー文を設定
		setSummary("vibration_setting");
	}

	/*****************************************************************
	 * バックライト設定を行います。
	 ****************************************************************/
	private void startBacklightSetting() {
		// Same toggle as startVibrationSetting, for the backlight key.
		boolean isChecked = m_backlightCheckBox.isChecked();

		// バックライト設定の変更
		m_sharedPref.edit().putBoolean("backlight_setting", !isChecked).commit();

		// サマリー文を設定
		setSummary("backlight_setting");
	}

	/*****************************************************************
	 * ステータスバー設定を行います。
	 ****************************************************************/
	private void startStatusBarSetting() {
		// Same toggle as startVibrationSetting, for the status bar key.
		boolean isChecked = m_statusBarCheckBox.isChecked();

		// ステータスバー設定の変更
		m_sharedPref.edit().putBoolean("status_bar_setting", !isChecked).commit();

		// サマリー文を設定
		setSummary("status_bar_setting");
	}
	
	/**
	 * 押下されたボタンに対応するイベントを実行します。
	 * @param v ボタンのView
	 */
	public void eventStart(View v){
		// Same dispatch as onClick; a null view is ignored.
		if(v != null){
			execEvent(v.getId());
		}
	}
	
	/**********************************************************************************
	 * ボタンのクリックイベントのコールバックを実装します。
	 * @param v setOnClickListenerで登録されたView(ボタンなど) 
	 *********************************************************************************/
	@Override
	public void onClick(View v) {
		if (v != null) {
			execEvent(v.getId());
		}
	}
	
	/**
	 * イベントを実行します。
	 */
	private void execEvent(int id){
		
		// すでにボタンがクリックされてるか、ダイアログが出てる場合は処理しない
		if (!m_fclickable || isShowing()) {
			// Blocks repeated taps after a sub-activity was started, and any click while a menu
			// dialog is open.
			return;
		}

		// In mode 4 the index row closes the menu with result 5, with "now" set to the index page
		// number minus one, instead of opening MenuIndex.
		if ((R.id.index == id) && m_menuModel.getMode() == 4) {

			Intent intent = new Intent();
			intent.putExtra("now", m_menuModel.getBunkoIndexPageNo() - 1);
			setResult(5, intent);
			finish();

		} else if ((R.id.index == id) && m_menuModel.getMode() != 4) {

			Intent intent = new Intent(this, MenuIndex.class);
			callIntent(intent);

		} else if (R.id.back_link == id) {

			// Result codes 6 (back link) and 7 (continue) close the menu without intent data.
			setResult(6);
			finish();

		} else if(R.id.next_search == id){
			
			setResult(7);
			finish();
			
		}else if (R.id.use_bookmark == id ) {

			// しおりを利用するダイアログを表示する
			useBookmarkDialog();

		} else if (R.id.about == id ) {

			Intent intent = new Intent(this, MenuAbout.class);
			callIntent(intent);

		} else if (R.id.save_bookmark == id ) {

			// しおりを保存するダイアログを表示する
			saveBookmarkDialog();

		} else if (R.id.sound_setting == id ) {
			// サウンド設定のダイアログを表示
			startSoundSetting();
		} else if (R.id.vibration_setting == id ) {
			// バイブレーション設定の切り替え
			startVibrationSetting();
		} else if (R.id.backlight_setting == id ) {

			// バックライト設定の切り替え
			startBacklightSetting();

		} else if (R.id.status_bar_setting == id) {
			// ステータスバー設定の変更
			startStatusBarSetting();
		} else if (R.id.help == id ) {
			// ヘルプを開く
			Intent intent = new Intent(this, MenuHelp.class);
			callIntent(intent);

		} else if (R.id.abt_booksurfing == id ) {
			
			// ブックサーフィンについて
			Intent intent = new Intent(this, MenuAbtBooksurfing.class);
			callIntent(intent);
			
		} else if (R.id.app_finish == id ) {

			// アプリ終了の確認ダイアログを表示
			m_alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(ResourceString.getResString(ResString.APP_FINISH_DIALOG_TITLE))
					.setMessage(ResourceString.getResString(ResString.APP_FINISH_DIALOG_MESSAGE))
					.setPositiveButton(ResourceString.getResString(ResString.DIALOG_OK), new ExitResultClickListener(this))
					.setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new NoOpClickListenerB(this)).show();
		}
	}

	/******************************************************************************************
	 * Activityを実行します。クリックフラグも無効にします。
	 * @param intent インテント
	 *****************************************************************************************/
	private void callIntent(Intent intent) {
		// Cleared before starting, so further taps are ignored until onResume sets it again.
		m_fclickable = false;

		// 現在のmodelをインテントに加える
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		MenuModel model = ((MenuModel) bundle.get("MENU_DATA"));
		// The model is re-read from this activity's own intent extras, and the screen orientation
		// extra is forwarded as well; Bundle.getInt gives 0 when that extra is absent.
		intent.putExtra("MENU_DATA", model);
		// システム画面設定の保持
		intent.putExtra("MENU_SCR_ORIENTATION",bundle.getInt("MENU_SCR_ORIENTATION"));

		// onActivityResult switches only on the result code, so the request code is not checked
		// there.
		startActivityForResult(intent, ACTIVITY_MENU_MAIN);
	}
	
	/**********************************************************************************
	 * 次のアクティビティから戻ってきたときに呼び出されます。
	 **********************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A child result of 1 is passed up with its data and closes this menu. Any other code,
		// cancel included, records -1 (the value of Activity.RESULT_OK) and keeps the menu open.
		switch (resultCode) {
		case 1:
			//この画面を閉じて、一つ前の画面に処理を返す
			setResult(resultCode, data);
			finish();
			break;
		default:
			setResult(-1, data);
			break;
		}
	}

	/**********************************************************************************
	 * しおりを利用するダイアログの項目を作成して返します。また、表示項目IDとしおり詳細の対応を
	 * m_dispUseBookmarkItemsMapに格納します。
	 * @return ダイアログの項目
	 *********************************************************************************/
	private String[] createUseBookmarkDialogItem() {

		// しおりリストを最新化する
		remakeBookmarkDetailList();
		
		// しおりの表示文字列を取得する
		String[] strBookmark = ResourceString.getResStringList(ResString.BOOKMARK_USE_DIALOG_LIST);

		// 表示項目IDとしおり詳細の対応をクリアする
		m_dispUseBookmarkItemsMap.clear();
		
		// ダイアログの項目を取得する
		ArrayList dialogItem = new ArrayList();
		BookmarkDetail detail = null;
		StringBuilder sb = new StringBuilder();

		// 表示項目ID
		int id = 0;

		// Only details with a non-zero type become items, and id counts only those, so it maps
		// dialog positions to details. For example, types [0, 1, 2] give positions 0 and 1 for
		// types 1 and 2.
		for (Iterator i = m_bookmarkDetailList.iterator(); i.hasNext();) {

			detail = (BookmarkDetail) i.next();

			if (detail.type != 0) {

				// しおり文字列の編集
				sb.setLength(0);
				// The use list is indexed by the type itself, while the save list uses type minus
				// one. Each item shows the 1-based page number and the exists label.
				sb.append(strBookmark[detail.type]).append("\u3000(")
					.append(getBookmarkPageNo(detail))
					.append(m_bookmarkItemExists).append(")");

				dialogItem.add(sb.toString());
				
				// しおり詳細の追加
				m_dispUseBookmarkItemsMap.put(id, detail);

				id++;
			}
		}

		// ダイアログの項目として返す
		return (String[]) dialogItem.toArray(new String[0]);
	}

	/*********************************************************************************
	 * しおりを保存するダイアログの項目を作成して返します。また、しおり種別ごとの保存有無を
	 * m_savedBookmarkMapに格納します。
	 * @return ダイアログの項目
	 ********************************************************************************/
	private String[] createSaveBookmarkDialogItem() {

		// しおり詳細のリストを最新化する
		remakeBookmarkDetailList();

		
		String[] strBookmark = ResourceString.getResStringList(ResString.BOOKMARK_SAVE_DIALOG_LIST);
		ArrayList dialogItem = new ArrayList();
		StringBuilder sb = new StringBuilder();

		// ダイアログに表示する項目を生成する
		for (int i = 0; i < strBookmark.length; i++) {
			// Each slot, one per save-list entry, starts as unsaved with the no-exists label.
			m_savedBookmarkMap.put(new Integer(i), false);
			// しおり文字列の編集
			sb.setLength(0);
			sb.append(strBookmark[i]).append("\u3000(").append(m_bookmarkItemNoExists).append(")");
			dialogItem.add(sb.toString());
		}

		// 既に保存されているしおり種別の表示項目を編集する
		for (Iterator i = m_bookmarkDetailList.iterator(); i.hasNext();) {
			BookmarkDetail detail = (BookmarkDetail) i.next();
			if (detail.type != 0) {

				// しおり文字列の編集
				sb.setLength(0);
				sb.append(strBookmark[detail.type - 1]).append("\u3000(").append(getBookmarkPageNo(detail)).append(m_bookmarkItemExists).append(
						")");
				// A saved type overwrites slot type minus one; type 2, for example, fills slot 1
				// with its page number. A type beyond the list length throws on the array index
				// above.
				dialogItem.set(detail.type - 1, sb.toString());
				m_savedBookmarkMap.put(new Integer(detail.type - 1), true);
			}
		}
		
	
		// ダイアログの項目として返す
		return (String[]) dialogItem.toArray(new String[0]);
	}
	
	
	/**
	 * しおりのページ番号を取得します
	 * @param detail しおり詳細
	 * @return ページ番号
	 */
	private int getBookmarkPageNo(BookmarkDetail detail){
		// viewerMode 2 and 4 take komaNO, 3 takes pageNO, and any other mode leaves 0.
		int nPageNo=0;
		// 画面モードでページ位置を決める
		if (detail.viewerMode == 2) {
			// komaNOより取得する
			nPageNo = detail.komaNO;
		}else if (detail.viewerMode == 3) {
			// pageNOより取得する
			nPageNo = detail.pageNO;
		} else if (detail.viewerMode == 4) {
			// komaNOより取得する
			nPageNo = detail.komaNO;
		}
		
		// Without segment page counts the number is only made 1-based; for example, pageNO 9 in
		// mode 3 gives 10.
		if(m_menuModel.getArraySegmentPageCount()==null){
			nPageNo++;
			return nPageNo;
		}

		// Otherwise BSMaster.getPageNo converts the number using the detail's masterSegment, and
		// then the same +1 is applied.
		nPageNo = BSMaster.getPageNo(m_menuModel.getArraySegmentPageCount(),detail.masterSegment,nPageNo);
		nPageNo += 1;
		
		return nPageNo;
	}
	
	
	

	/****************************************************************************************
	 * しおりを保存するダイアログの項目が押された場合の処理を行います。
	 * すでにある項目の場合は上書き、新規の項目の場合は追加されます。
	 * @param which クリックされたアイテム
	 ***************************************************************************************/
	final void saveBookmark(int which) {
		
		// which is the save dialog position. initBookmark maps 0 to type 1 and 1 to type 2; any
		// other position finds no entry and throws a NullPointerException here.
		int type = ((Integer) m_dispSaveBookmarkItemsMap.get(new Integer(which))).intValue();
		// しおり詳細を準備する
		BookmarkDetail detail = m_menuModel.getSaveBookmarkDetail();
		// The model's detail gets the chosen type and this book's base id before it is written.
		detail.type = type;
		detail.bookmarkbaseid = m_bookmarkBaseID;
		
		// しおりを更新する
		BookmarkDBUtil util = new BookmarkDBUtil(m_dbHelper, 0);

		// A non-zero base id means a base record exists, so the detail is updated. Otherwise a
		// base record with the book's guid is inserted together with the detail, and the new id is
		// read back so that later saves update instead.
		if (m_bookmarkBaseID!=0) {
			// データが取得できている場合は、しおりリストを更新する
			util.updateBookmark(detail, BookmarkDBUtil.UpdateMode.TRUE);
		} else {
			// データが取得できていない場合は、しおり情報を新規作成する
			BookmarkBase bookmark = new BookmarkBase();
			bookmark.guid = m_menuModel.getGuid();

			// しおりを新規書き込みする
			util.insertBookmark(bookmark, detail);
			m_bookmarkBaseID = util.selectBookmark(m_menuModel.getGuid());
		}

		// The in-memory detail list is not reloaded here; the dialogs refresh it through
		// remakeBookmarkDetailList.
		util.close();
		
		// しおりボタン追加判定。すでにある場合は追加しない
		LinearLayout layout = (LinearLayout) findViewById(R.id.use_bookmark);
		// The use-bookmark row is added only when getInitBookmark is true and no R.id.use_bookmark
		// view exists yet, so it is never added twice.
		if(m_menuModel.getInitBookmark() && layout == null){
			setLayout(MODE_USE_BOOKMARK);
		}
	}
	

	/**************************************************************************
	 * ＜しおりを保存する＞ダイアログを表示します。
	 *************************************************************************/
	public void saveBookmarkDialog() {
		// Building the items first refreshes the detail list from the database.
		String[] items = createSaveBookmarkDialogItem();
		
		// 「しおりを保存する」ダイアログを生成
		m_alertDialog = new AlertDialog.Builder(MenuTop.this)
			.setTitle(ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_TITLE))
			.setItems(items, new BookmarkSaveClickListener(this))
			.setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new NoOpClickListenerC(this))
			.setOnKeyListener(new SearchKeyListener(this))
			.create();

		m_alertDialog.show();
	}

	/****************************************************************************
	 * ＜しおりを利用する＞ダイアログを表示します。
	 *****************************************************************************/
	private void useBookmarkDialog() {
		// Also refills m_dispUseBookmarkItemsMap, which finishUseBookmark later reads by dialog
		// position.
		String[] items = createUseBookmarkDialogItem();

		// 「しおりを利用する」ダイアログを生成
		m_alertDialog = new AlertDialog.Builder(MenuTop.this).setTitle(
				ResourceString.getResString(ResString.BOOKMARK_USE_DIALOG_TITLE)).setItems(items, new BookmarkUseClickListener(this))
				.setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new NoOpClickListenerD(this)).setOnKeyListener(
						new SearchKeyListenerB(this)).create();

		m_alertDialog.show();
	}

	/*****************************************************************************
	 * しおり詳細のリストを最新化します。
	 ****************************************************************************/
	private void remakeBookmarkDetailList() {
		
		// データが取得できている場合、しおりリストを更新する
		if (m_bookmarkBaseID != 0) {
			// With base id 0 nothing is read, and the previous list (empty at start) is kept.
			BookmarkDBUtil util = new BookmarkDBUtil(m_dbHelper);
			m_bookmarkDetailList = util.selectBookDetail(m_bookmarkBaseID);
			util.close();
		}

	}

	/*************************************************************************************
	 * 引数で指定した表示項目IDからしおり種別を取得し、アクティビティ間を移動します。
	 * @param which 表示項目ID
	 **************************************************************************************/
	final void finishUseBookmark(int which) {
		// 引数で渡された表示項目IDから、しおり種別を取得する
		BookmarkDetail detail = (BookmarkDetail) m_dispUseBookmarkItemsMap.get(new Integer(which));

		// しおり種別をインテントに詰める
		Intent intent = new Intent();
		// The detail comes from m_dispUseBookmarkItemsMap, so useBookmarkDialog must have filled
		// it first; the autoboxed keys put there are equal to the Integer built here. Its type is
		// set on the model from the intent extras, which is returned with result 3.
		MenuModel model = ((MenuModel) getIntent().getExtras().get("MENU_DATA"));
		model.setSelectedBookmark(detail.type);
		intent.putExtra("MENU_DATA", model);

		// アクティビティ間を移動する
		setResult(3, intent);
		finish();
	}

	/************************************************************************************
	 * しおり情報の初期設定をします。ダイアログの項目に使用するしおり表示文字列を取得し、
	 * しおりリストの読み込みも行います。
	 ***********************************************************************************/
	private void initBookmark() {
		// しおりの表示文字列設定
		m_bookmarkItemExists = ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_ITEM_EXISTS);
		m_bookmarkItemNoExists = ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_ITEM_NO_EXISTS);

		// 現在開いている文庫のしおり情報を取得する
		BookmarkDBUtil util = new BookmarkDBUtil(m_dbHelper);
		// This class treats a result of 0 as meaning there is no base record for the book.
		m_bookmarkBaseID = util.selectBookmark(m_menuModel.getGuid());

		// データが取得できている場合は、しおりリストを更新する
		if (m_bookmarkBaseID != 0) {
			m_bookmarkDetailList = util.selectBookDetail(m_bookmarkBaseID);
		}
		util.close();

		// 保存可能なしおりの種別をキーとして対応付ける
		m_dispSaveBookmarkItemsMap.put(new Integer(0), new Integer(1));
		m_dispSaveBookmarkItemsMap.put(new Integer(1), new Integer(2));
	}

	/***********************************************************************************
	 * 現在オープンしている文庫の利用可能なしおりが存在するか否かを返します。
	 * @return true:存在する/false:存在しない
	 **********************************************************************************/
	private boolean isExistsUsedBookmark() {
		// At least two details are needed; a single stored detail, for example, gives false and no
		// use-bookmark row.
		if (m_bookmarkDetailList.size() <= 1) {
			return false;
		} else {
			return true;
		}
	}

	/**********************************************************************************
	 * アクティビティ再実行時に呼び出されます。
	 *********************************************************************************/
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Any recreation with saved state closes the menu at once instead of rebuilding it.
		super.onRestoreInstanceState(savedInstanceState);
		// アクティビティを終了する
		finish();
	}

	/*****************************************************************************
	 * ダイアログが出てるかを返します。
	 * @return true:出てる/false:出てない
	 ****************************************************************************/
	private boolean isShowing() {
		// False until the first dialog has been created.
		return (m_alertDialog == null) ? false : m_alertDialog.isShowing();
	}
}
