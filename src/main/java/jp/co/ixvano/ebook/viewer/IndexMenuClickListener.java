/*
 * Handles a click in the index screen by asking the hosting activity, as MenuCallback, to move to
 * the unread bookmark, and then has the index fragment close itself; the view that was clicked is
 * not inspected.
 */
package jp.co.ixvano.ebook.viewer;

import android.view.View;

/**
 * 目次画面のクリックリスナー
 * 
 */
class IndexMenuClickListener implements View.OnClickListener {
    /**
     * outerの参照
     */
    final ViewerMenuIndexFragment fragment;
    
    /**
     * コンストラクタ
     * 
     * @param frag outerのインスタンス
     */
    IndexMenuClickListener(final ViewerMenuIndexFragment frag) {
        this.fragment = frag;
    }
    
    @Override
    public void onClick(View v) {
        // ビューワのActivityのメソッドをコール
        ViewerMenuDefaultFragment.MenuCallback callback = (ViewerMenuDefaultFragment.MenuCallback) this.fragment.getActivity();
        callback.moveToUnreadBookmark();
        // 自らを消去
        this.fragment.finishFromChild();
    }
}
