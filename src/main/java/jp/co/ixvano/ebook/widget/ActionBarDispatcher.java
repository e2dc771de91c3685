/*
 * Forwards a popup menu selection to the action bar's listeners, the default listener first and
 * then the additional one, each only when it is set.
 */
package jp.co.ixvano.ebook.widget;

/**
 * アクションバーのイベントディスパッチ処理を行います。
 */
class ActionBarDispatcher implements ItemSelectListener {
    final ActionBar actionBar;

    ActionBarDispatcher(ActionBar bar) {
        actionBar = bar;
    }

    @Override
    public void onSelected(int menuId) {
        // デフォルトのリスナで処理する
        if (actionBar.defaultClickListener != null) {
            actionBar.defaultClickListener.onActionBarClick(menuId);
        }
        // 追加処理されている場合は追加処理のリスナで処理する
        if (actionBar.clickListener != null) {
            actionBar.clickListener.onActionBarClick(menuId);
        }
    }
}
