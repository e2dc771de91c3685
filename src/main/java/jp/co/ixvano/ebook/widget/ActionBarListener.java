/*
 * Callbacks an action bar sends its owner for item and title clicks.
 */
package jp.co.ixvano.ebook.widget;

/**
 * 親クラスからアクションバーにぶら下げる、イベントリスナの定義です。
 */
public interface ActionBarListener {
    public void onActionBarClick(int itemId);
    public void onTitleClick();
}
