package jp.co.ixvano.ebook.viewer;

/**
 * ボタン番号
 * 
 */
enum ViewerMenuType {
    /**
     * メイン画面(メニューを抜けた時)
     */
    MAIN,
    /**
     * 移動ボタン
     */
    MOVE,
    /**
     * 次へボタン
     */
    NEXT,
    /**
     * 設定ボタン
     */
    SETTING,
    /**
     * ヘルプボタン
     */
    HELP,
    /**
     * しおりボタン
     */
    BOOKMARK
}
