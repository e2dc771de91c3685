/*
 * Records the tab chosen inside the move dialog's bookmark tab area by writing 0 for the index tab
 * id or 1 for the bookmark tab id to viewer_move_current_tab. The move dialog's own tab listener
 * writes the same key and values.
 */
package jp.co.ixvano.ebook.viewer;

import android.widget.TabHost;

import jp.co.ixvano.ebook.PreferenceStore;

/**
 * 移動ボタンダイアログのしおりタブ内の、タブ切り替えリスナー
 * 
 */
class MoveTabFragmentTabChangeListener implements TabHost.OnTabChangeListener {
    /**
     * outerの参照
     */
    final ViewerMenuMoveTabFragment fragment;
    
    /**
     * コンストラクタ
     * 
     * @param fragment outerインスタンス
     */
    MoveTabFragmentTabChangeListener(final ViewerMenuMoveTabFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void onTabChanged(String tabId) {
        // Other ids write nothing, so the last stored choice is kept.
        if (tabId.equals("frag_viewer_index_list")) {
            // 移動ボタン用のタグ(indexTab)
            PreferenceStore.putInt(
                "viewer_move_current_tab",
                0);
        } else if (tabId.equals("frag_viewer_bookmark_list")) {
            // 移動ボタン用のタグ(bookmarkTab)
            PreferenceStore.putInt(
                "viewer_move_current_tab",
                1);
        }
    }
}
