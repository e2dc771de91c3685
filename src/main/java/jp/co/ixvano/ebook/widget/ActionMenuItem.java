package jp.co.ixvano.ebook.widget;

/**
 * ポップアップメニューの項目情報を表します。
 *
 */
public class ActionMenuItem {
    /**
     * This value is what PopupItemClickListener passes to onSelected.
     */
    public int id; // 識別子
    public String title; // 表示文字列
    public int iconRes; // 画像のリソースID
}
