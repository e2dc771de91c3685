/*
 * Holds the app's fixed Japanese UI text as enum constants: dialog buttons and titles, option menu
 * titles and summaries, settings, bookmark, startup warning and next-episode search messages. Each
 * constant stores either one string, read with getString, or a list of two to four strings, read
 * with getStringList. The constructor picked by the number of arguments decides which of the two
 * fields is filled, and the other stays null, so a caller must use the getter that matches the
 * constant. All values are set once when the enum is loaded.
 */
package jp.co.telteno.android.bsreader.resource;

/**
 * List constants keep their argument order, and the meaning of an index differs per constant:
 * getStringList()[1] is しおり１ for BOOKMARK_USE_DIALOG_LIST but しおり２ for BOOKMARK_SAVE_DIALOG_LIST,
 * because the use list starts with 前回終了時.
 */
public enum ResString {
	/** はい */DIALOG_YES("はい"),
	/** いいえ */DIALOG_NO("いいえ"),
	/** OK */DIALOG_OK("OK"),
	/** キャンセル */DIALOG_CANCEL("キャンセル"),
	/** ブラウザ起動 */DIALOG_BROWSER_BUTTON("ブラウザ起動"),
	/** 閲覧開始 */DIALOG_NEXTREAD_BUTTON("閲覧開始"),
	/** 選択 */DEFALUT_DIALOG_TITLE("選択"),
	/** 作品を終了する・先頭に戻る・次の話を読む */
	CONTENTSEND_DIALOG_LIST("作品を終了する","先頭に戻る","次の話を読む"),
	/** ブラウザを起動しますか？ */INTENT_BRWSCHK_TITLE("ブラウザを起動しますか？"),
	/** 電話を発信しますか？ */INTENT_PHONECHK_TITLE("電話を発信しますか？"),
	/** メーラーを起動しますか？ */INTENT_MAILCHK_TITLE("メーラーを起動しますか？"),
	/** オプションメニュー項目 */
	/** 目次 */MENU_INDEX_TITLE("目次"),
	/** リンクを戻る */MENU_LINK_TITLE("リンクを戻る"),
	/** この作品について */MENU_ABOUNT_CONTENTS_TITLE("この作品について"),
	/** ヘルプ */MENU_HELP_TITLE("ヘルプ"),
	/** バージョン情報 */MENU_APP_VERSION_TITLE("バージョン情報"),
	/** 動作設定 */MENU_SETTINGS_TITLE("動作設定"),
	/** しおりをひらく */MENU_BOOKMARK_USE_TITLE("しおりをひらく"),
	/** しおりをはさむ */MENU_BOOKMARK_SAVE_TITLE("しおりをはさむ"),
	/** アプリ終了 */MENU_APP_FINISH_TITLE("アプリ終了"),
	/** 次の話を読む */MENU_NEXT_SEARCH_TITLE("次の話を読む"),

	/** オプションメニューサマリー(説明文) */
	/** この作品の目次を表示 */MENU_INDEX_SUMMARY("この作品の目次を表示"),
	/** リンク移動の履歴を戻る */MENU_LINK_SUMMARY("リンク移動の履歴を戻る"),
	/** この作品の情報を表示 */MENU_ABOUNT_CONTENTS_SUMMARY("この作品の情報を表示"),
	/** ビューア操作のヘルプを表示 */MENU_HELP_SUMMARY("ビューア操作のヘルプを表示"),
	/** ビューアのバージョン情報を表示 */MENU_APP_VERSION_SUMMARY("ビューアのバージョン情報を表示"),
	/** ビューアの動作設定 */MENU_SETTINGS_SUMMARY("ビューアの動作設定"),
	/** 保存されているしおりを使用 */MENU_BOOKMARK_USE_SUMMARY("保存されているしおりを使用"),
	/** ページにしおりをはさむ（最大２つ） */MENU_BOOKMARK_SAVE_SUMMARY("ページにしおりをはさむ（最大２つ）"),
	/** 次の話があるか検索 */MENU_NEXT_SEARCH_SUMMARY("次の話があるか検索"),

	/** 文字列一覧 */
	/** [0]ページ、[1]コマ目 */INDEX_JUMPMENU_OPTSTR("ページ","コマ目"),
	/** [0]バージョン： */ABOUNT_CONTENTS_VERSION("バージョン："),
	/** [0]本ファイルの内容を無断で転載、複製、又は転送することを禁じます。 */
	ABOUNT_CONTENTS_WARNING("本ファイルの内容を無断で転載、複製、又は転送することを禁じます。"),
	/** [0]ビューアエンジン */APP_VERSION_VIEWER("ビューアエンジン"),
	/** [0]アプリケーション */APP_VERSION_APPLICATION("アプリケーション"),
	/** [0]著作権表示(ビューア) */APP_VERSION_COPYRIGTH1("(c) Example Works Co."),
	/** [0]著作権表示(アプリケーション) */APP_VERSION_COPYRIGTH2("(c) Example Press Ltd."),
	/** サウンド音量 */SETTINGS_SOUND_TILTE("サウンド音量"),
	/** サウンド音量設定を切り替えます */SETTINGS_SOUND_DIALOG_TITLE("サウンド音量設定を切り替えます"),
	/** 大　・中　・小　・消音 */SETTINGS_SOUND_DIALOG_LIST("大","中","小","消音"),
	/** high　・middle　・low　・mute */SETTINGS_SOUND_VALUE_LIST("high","middle","low","mute"),
	/** バイブ効果 */SETTINGS_VIBRATION_TILTE("バイブ効果"),
	/** バックライト効果 */SETTINGS_BACKLIGHT_TITLE("バックライト効果"),
	/** 現在： */SETTINGS_NOW_VALUE("現在："),
	/** ON　・OFF */SETTINGS_NOW_VALUE_LIST("ON","OFF"),
	/** 設定は次回起動時に反映されます */
	SETTINGS_REFLECTED_NEXT("設定は次回起動時に反映されます"),
	/** 使用するしおりを指定してください */
	BOOKMARK_USE_DIALOG_TITLE("使用するしおりを指定してください"),
	/** 前回終了時　・しおり１　・しおり２ */
	BOOKMARK_USE_DIALOG_LIST("前回終了時","しおり１","しおり２"),
	/** 保存するしおりを指定してください */
	BOOKMARK_SAVE_DIALOG_TITLE("保存するしおりを指定してください"),
	/** しおり１　・しおり２ */
	BOOKMARK_SAVE_DIALOG_LIST("しおり１","しおり２"),
	/** ページ */BOOKMARK_SAVE_DIALOG_ITEM_EXISTS("ページ"),
	/** 未使用 */BOOKMARK_SAVE_DIALOG_ITEM_NO_EXISTS("未使用"),
	/** 確認 */BOOKMARK_SAVE_DIALOG_UPDATE_TITLE("確認"),
	/** しおりを上書きして\nよろしいですか？ */
	BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE("しおりを上書きして\nよろしいですか？"),
	/** しおりが設定されていません */
	BOOKMARK_NO_EXISTS("しおりが設定されていません"),
	/** 確認 */APP_FINISH_DIALOG_TITLE("確認"),
	/** アプリを終了しますよろしいですか？ */
	APP_FINISH_DIALOG_MESSAGE("アプリを終了します\nよろしいですか？"),

	/** フリースクロールモード */
	RSCRL_SEQSCRL_START_MESSAGE("フリースクロールモード"),

	/** フリースクロールモード解除されました */
	RSCRL_SEQSCRL_END_MESSAGE("フリースクロールモード\n解除されました"),
	/** 「フリースクロール作品」 */
	RSCRL_SEQSCRL_CONST_MESSAGE("「フリースクロール作品」"),

	/** 複数コンテンツによる同時起動が行われた際のメッセージ */
	APP_START_WARNING("複数コンテンツの同時閲覧は出来ません。\n現在閲覧中のコンテンツを終了してから再度コンテンツを選択して下さい。"),

	/** 起動方法が不正な場合のメッセージ */
	APP_ICON_START_WARNING_TITLE("作品を読むには"),
	/**
	 * Several messages, such as APP_AUTH_WARNING and APP_PARAM_WARNING below, contain \n, which a
	 * dialog shows as a line break, so their text is laid out over two lines.
	 */
	APP_ICON_START_WARNING("電子書籍サイトより読みたい作品を選択してお楽しみください。"),

	/** 端末認証に失敗した場合のメッセージ */
	APP_AUTH_WARNING("端末認証に失敗しました。\nご利用の携帯端末からの閲覧はできません。"),
	/** 起動パラメータ異常の場合のメッセージ */
	APP_PARAM_WARNING("アプリケーション起動に失敗しました(起動パラメータエラー)。\n本メッセージをコンテンツサイトへご連絡下さい。"),
	/** 次話検索のダイアログタイトル */
	NS_DIALOG_TITLE("次話検索結果"),
	/** 次話検索のエラーダイアログ */
	NS_FAILED_MESSAGE("次話検索失敗"),
	/** 次話が見つからない場合に表示するダイアログメッセージ */
	NS_NOEXIST_MESSAGE("次話はありません"),
	/** 次話がある場合に表示するダイアログメッセージ */
	NS_EXIST_MESSAGE("次話があります"),
	/** 次話購入のメッセージ表示 */
	NS_BUYABLE_MESSAGE("次話が未購入です"),
	/** 必要ポイントダイアログ表示 */
	NS_REQPOINT_DIALOG_MESSAGE("必要ポイント"),
	/** 所有ポイントダイアログ表示 */
	NS_OWNPOINT_DIALOG_MESSAGE("所有ポイント"),
	/** 次話に未購入分のコンテンツを持つ場合のメッセージ */
	NS_NB1_DIALOG_MESSAGE("次話が未購入です"),
	/** 次話の続きを表示するか */
	NS_NB2_DIALOG_MESSAGE("次話を購入して続きを見ますか?"),
	/** ポイントが足りない場合に表示するメッセージ */
	NS_SHORT_DIALOG_MESSAGE("ポイントが足りません"),
	/** コンテンツを取得した場合のダイアログメッセージ */
	NS_GET_DIALOG_MESSAGE("次話の購入が成功しました"),

/**
 * The lone semicolon ends the constant list; Java allows the comma left before it, so new
 * constants can be appended above this line without editing the previous entry.
 */
;

	/**
	 * Set only by the one-argument constructor; it stays null for list constants.
	 */
	private String string;
	/**
	 * Set only by the two-, three- and four-argument constructors; it stays null for single-string
	 * constants.
	 */
	private String[] strItem;

	// 文字列は一つの場合
	private ResString(String string) {
		this.string = string;
	}

	// 文字列リストを配列で保持する場合
	private ResString(String l1,String l2) {
		// The array length equals the argument count, so a caller can read the number of choices
		// from it, for example 2 for SETTINGS_NOW_VALUE_LIST and 4 for SETTINGS_SOUND_DIALOG_LIST.
		strItem = new String[2];
		strItem[0] = l1;
		strItem[1] = l2;
	}
	private ResString(String l1,String l2,String l3) {
		strItem = new String[3];
		strItem[0] = l1;
		strItem[1] = l2;
		strItem[2] = l3;
	}
	private ResString(String l1,String l2,String l3,String l4) {
		strItem = new String[4];
		strItem[0] = l1;
		strItem[1] = l2;
		strItem[2] = l3;
		strItem[3] = l4;
	}

	/** 文字列を取得 */
	public String getString() {
		// Returns null for list constants such as CONTENTSEND_DIALOG_LIST, because their
		// constructors never set string.
		return string;
	}

	/** 文字列リストを取得 */
	public String[] getStringList() {
		// Returns the stored array itself, so writing into it changes the text every later caller
		// sees; it returns null for single-string constants such as DIALOG_OK.
		return strItem;
	}
}
