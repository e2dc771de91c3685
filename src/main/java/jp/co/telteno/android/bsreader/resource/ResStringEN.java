package jp.co.telteno.android.bsreader.resource;

/**
 * リソースの定数(英語版)群
 */
public enum ResStringEN {
    /** 共通(ダイアログ)－ はい */
    DIALOG_YES("Yes"),
    /** 共通(ダイアログ)－ いいえ */
    DIALOG_NO("No"),
    /** 共通(ダイアログ)－ ＯＫ */
    DIALOG_OK("OK"),
    /** 共通(ダイアログ)－ Ｃａｎｃｅｌ */
    DIALOG_CANCEL("Cancel"),
    /** 共通(ダイアログ)－ 「ブラウザー起動」ボタン */
    DIALOG_BROWSER_BUTTON("Browser Start"),
    /** 共通(ダイアログ)－ 「次の話を読む」ボタン */
    DIALOG_NEXTREAD_BUTTON("Read Story"),
    /** 共通(ダイアログ)－ 選択指定ダイアログのデフォルトタイトル */
    DEFALUT_DIALOG_TITLE("Select"),
    /** 共通(ダイアログ)－ 選択指定ダイアログの下の選択項目 */
    CONTENTSEND_DIALOG_LIST("End Story", "Back to Top", "Search Next Story"),
    /** Intent－ ブラウザ起動チェック－ タイトル */
    INTENT_BRWSCHK_TITLE("Run Browser?"),
    /** Intent－ 電話発信チェック－ タイトル */
    INTENT_PHONECHK_TITLE("Make a Call?"),
    /** Intent－ メール起動チェック－ タイトル */
    INTENT_MAILCHK_TITLE("Start Mailer?"),
    /** オプションメニュー－ 目次 タイトル */
    MENU_INDEX_TITLE("Table of Contents"),
    /** オプションメニュー－ 履歴リンクへ タイトル */
    MENU_LINK_TITLE("Back to Link"),
    /** オプションメニュー－ この話について タイトル */
    MENU_ABOUNT_CONTENTS_TITLE("About this Story"),
    /** オプションメニュー－ ヘルプ タイトル */
    MENU_HELP_TITLE("Help"),
    /** オプションメニュー－ バージョン情報 タイトル */
    MENU_APP_VERSION_TITLE("Version Info"),
    /** オプションメニュー－ 各種設定 タイトル */
    MENU_SETTINGS_TITLE("Operation Settings"),
    /** オプションメニュー－ しおり 使う タイトル */
    MENU_BOOKMARK_USE_TITLE("Reopen Bookmarks"),
    /** オプションメニュー－ しおり 保存 タイトル */
    MENU_BOOKMARK_SAVE_TITLE("Put a Bookmark"),
    /** オプションメニュー－ ビューワー終了 タイトル */
    MENU_APP_FINISH_TITLE("End Application"),
    /** オプションメニュー－ 次の話を探す タイトル */
    MENU_NEXT_SEARCH_TITLE("Read Next Story"),
    /** オプションメニュー－ 目次 サマリ */
    MENU_INDEX_SUMMARY("Show Contents of this Story"),
    /** オプションメニュー－ 履歴リンクへ サマリ */
    MENU_LINK_SUMMARY("Go back to the history link"),
    /** オプションメニュー－ この話について サマリ */
    MENU_ABOUNT_CONTENTS_SUMMARY("Show Info About this Story"),
    /** オプションメニュー－ ヘルプ サマリ */
    MENU_HELP_SUMMARY("Show Viewer\u2019s Manual Help"),
    /** オプションメニュー－ バージョン情報 サマリ */
    MENU_APP_VERSION_SUMMARY("Show Version Info of this Viewer"),
    /** オプションメニュー－ 各種設定 サマリ */
    MENU_SETTINGS_SUMMARY("Operation Settings of this Viewer"),
    /** オプションメニュー－ しおり 使う サマリ */
    MENU_BOOKMARK_USE_SUMMARY("Use Saved Bookmarks"),
    /** オプションメニュー－ しおり 保存 サマリ */
    MENU_BOOKMARK_SAVE_SUMMARY("Put a Bookmark\uff08At Most Two)"),
    /** オプションメニュー－ 次の話を探す サマリ */
    MENU_NEXT_SEARCH_SUMMARY("Search the Next Story"),
    /** 目次－ ジャンプメニュー の選択項目 */
    INDEX_JUMPMENU_OPTSTR("Page", "Frame"),
    /** この話について－ バージョン */
    ABOUNT_CONTENTS_VERSION("Version\uff1a"),
    /** この話について－ 禁止事項警告 */
    ABOUNT_CONTENTS_WARNING("Don't Reprint, Duplicate or Transfer this File without Permission."),
    /** バージョン情報－ ビューワーエンジン */
    APP_VERSION_VIEWER("Viewer Engine"),
    /** バージョン情報－ アプリケーション */
    APP_VERSION_APPLICATION("Application"),
    /** バージョン情報－ 著作権文字列1 */
    APP_VERSION_COPYRIGTH1("(c) Example Software Co."),
    /** バージョン情報－ 著作権文字列2 */
    APP_VERSION_COPYRIGTH2("(c) Sample Books Co."),
    /** 各種設定－ 音量 タイトル */
    SETTINGS_SOUND_TILTE("Sound Volume"),
    /** 各種設定－ 音量選択 ダイアログ用 タイトル文字列 */
    SETTINGS_SOUND_DIALOG_TITLE("Switch Sound Volume Settings"),
    /** 各種設定－ 音量選択 ダイアログ 各項目表記文字列 */
    SETTINGS_SOUND_DIALOG_LIST("High", "Medium", "Low", "Silent"),
    /** 各種設定－ 音量選択 ダイアログ 各項目判定文字列(0:高、1:中、2:低、3:無) */
    SETTINGS_SOUND_VALUE_LIST("high", "middle", "low", "mute"),
    /** 各種設定－ バイブレーション演出 タイトル */
    SETTINGS_VIBRATION_TILTE("Vibration Effect"),
    /** 各種設定－ バックライト演出 タイトル */
    SETTINGS_BACKLIGHT_TITLE("Backlight Effect"),
    /** 各種設定－ 文字ゲージ タイトル */
    SETTINGS_TEXT_GUAGE_TITLE("Text Gauge"),
    /** 各種設定－ 切り替え演出 タイトル */
    SETTINGS_TEXT_TURNOVER_TITLE("Switching Effect"),
    /** 各種設定－ 現在の設定値 */
    SETTINGS_NOW_VALUE("Current Status\uff1a"),
    /** 各種設定－ 各設定の状態判定文字列(0:有効、1:無効) */
    SETTINGS_NOW_VALUE_LIST("ON", "OFF"),
    /** 各種設定－ 設定は次回起動時に反映 */
    SETTINGS_REFLECTED_NEXT("Setting will be reflected next launch"),
    /** しおりを使うダイアログ－ タイトル */
    BOOKMARK_USE_DIALOG_TITLE("Select a Bookmark"),
    /** しおりを使うダイアログ－ 選択項目 */
    BOOKMARK_USE_DIALOG_LIST("Last Time", "Bookmark1", "Bookmark2"),
    /** しおりを保存ダイアログ－ タイトル */
    BOOKMARK_SAVE_DIALOG_TITLE("Select a Bookmark You Want to Save"),
    /** しおりを保存ダイアログ－ 選択項目 */
    BOOKMARK_SAVE_DIALOG_LIST("Bookmark1", "Bookmark2"),
    /** しおりを保存ダイアログ－ 使用中の項目表記 */
    BOOKMARK_SAVE_DIALOG_ITEM_EXISTS("Page"),
    /** しおりを保存ダイアログ－ 未使用の項目表記 */
    BOOKMARK_SAVE_DIALOG_ITEM_NO_EXISTS("Unused"),
    /** しおりを保存ダイアログ(上書き確認)ダイアログ－ 選択指定ダイアログのタイトル */
    BOOKMARK_SAVE_DIALOG_UPDATE_TITLE("Confirmation"),
    /** しおりを保存ダイアログ(上書き確認)ダイアログ－ 選択指定ダイアログのメッセージ */
    BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE("Overwrite a Bookmark?"),
    /** ビューワー終了ダイアログ－ タイトル */
    APP_FINISH_DIALOG_TITLE("Check"),
    /** ビューワー終了ダイアログ－ メッセージ */
    APP_FINISH_DIALOG_MESSAGE("End Application?\nIs it OK?"),
    /** 自由スクロール－ 自由スクロール開始メッセージ */
    RSCRL_SEQSCRL_START_MESSAGE("Free Scroll Mode"),
    /** 自由スクロール－ 自由スクロール終了メッセージ */
    RSCRL_SEQSCRL_END_MESSAGE("Deactivate Free Scroll Mode"),
    /** 自由スクロール－ 自由スクロール中の吹き出しタッチメッセージ */
    RSCRL_SEQSCRL_CONST_MESSAGE("Story in Free Scroll"),
    /** ビューワー起動時メッセージ */
    APP_START_WARNING("Can't Multi View Contents\nExit Now Contents"),
    /** ビューワーアイコン起動時警告タイトル */
    APP_ICON_START_WARNING_TITLE("For reading a title"),
    /** ビューワーアイコン起動時警告メッセージ */
    APP_ICON_START_WARNING("Please choose a digital book that you want from e-book web site."),
    /** 端末認証失敗メッセージ */
    APP_AUTH_WARNING("Failed in the Terminal Certification\nIt is not possible to read from the terminal used"),
    /** パラメータエラーメッセージ */
    APP_PARAM_WARNING("Failed in the Start of the Application(Start Parameter Error)\nPlease Inform a Contents Site of This Message."),
    /** 次話探しダイアログ－ タイトル */
    NS_DIALOG_TITLE("Next Story Search Results"),
    /** 次話探し－ エラー(エラーの為、次話が存在するかどうか分かりません) */
    NS_FAILED_MESSAGE("Next Story Search Failure"),
    /** 次話探し－ 次の話は存在しません */
    NS_NOEXIST_MESSAGE("There is No Next Story"),
    /** 次話探し－ 次の話が存在します */
    NS_EXIST_MESSAGE("There is Next Story"),
    /** 次話探し－ 次の話は非購入です */
    NS_BUYABLE_MESSAGE("Next Story is non-purchase"),
    /** 次話探し－ 購入に必要なポイント表記 */
    NS_REQPOINT_DIALOG_MESSAGE("Required Point"),
    /** 次話探し－ 所有ポイント表記 */
    NS_OWNPOINT_DIALOG_MESSAGE("Possession Point"),
    /** 次話探し－ 非購入時メッセージ１(購入と続き読みが出来ない場合) */
    NS_NB1_DIALOG_MESSAGE("Next Story is non-purchase"),
    /** 次話探し－ 非購入時メッセージ２(購入と続き読みが出来る場合) */
    NS_NB2_DIALOG_MESSAGE("Purchase Next Story and do Watch a Continuance?"),
    /** 次話探し－ 非購入時メッセージ３(ポイントが不足している場合 */
    NS_SHORT_DIALOG_MESSAGE("Point is Insufficient"),
    /** 次話探し－ 購入成功 */
    NS_GET_DIALOG_MESSAGE("Purchase of the Next Story Succeeded");

    /** 通常文字列 */
    private String string;
    /** 配列文字列 */
    private String[] strItem;

    /**
     * 通常文字列
     */
    private ResStringEN(String string) {
        // Single-string constants keep strItem null, so getStringList() returns null for them.
        this.string = string;
    }

    /**
     * 配列文字列(引数２)
     */
    private ResStringEN(String str1, String str2) {
        // Two-item list constants keep string null, so getString() returns null for them. The
        // order of the arguments is the order of the array.
        strItem = new String[2];
        strItem[0] = str1;
        strItem[1] = str2;
    }

    /**
     * 配列文字列(引数３)
     */
    private ResStringEN(String str1, String str2, String str3) {
        // Three-item list constants keep string null. Callers read the items by position, so the
        // argument order must not change.
        strItem = new String[3];
        strItem[0] = str1;
        strItem[1] = str2;
        strItem[2] = str3;
    }

    /**
     * 配列文字列(引数４)
     */
    private ResStringEN(String str1, String str2, String str3, String str4) {
        // Four-item list constants keep string null. SETTINGS_SOUND_DIALOG_LIST and
        // SETTINGS_SOUND_VALUE_LIST are read by the same index, 0 to 3 from high to mute, so both
        // must keep the same order and length.
        strItem = new String[4];
        strItem[0] = str1;
        strItem[1] = str2;
        strItem[2] = str3;
        strItem[3] = str4;
    }

    /**
     * 通常文字列を返す
     */
    public String getString() {
        // Returns null for constants built with a list constructor. ResourceString does not fall
        // back to Japanese in that case, because the lookup by name has still succeeded.
        return string;
    }

    /**
     * 配列文字列リストを返す
     */
    public String[] getStringList() {
        // Returns the array held by the constant itself, not a copy. A caller that writes into it
        // changes the text every later caller sees. Returns null for single-string constants.
        return strItem;
    }

}
