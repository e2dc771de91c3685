/*
 * Persists which tab of the move dialog was chosen through PreferenceStore, under the key
 * viewer_move_current_tab: the index tab id stores 0 and the bookmark tab id stores 1.
 */
package jp.co.ixvano.ebook.viewer;

import android.widget.TabHost;

import jp.co.ixvano.ebook.PreferenceStore;

/**
 * 移動ダイアログ(目次タブ＆しおりタブ)内の、タブ切替えリスナ
 * 
 */
class MoveMenuTabChangeListener implements TabHost.OnTabChangeListener {
    /**
     * outerの参照
     */
    final ViewerMenuMoveFragment fragment;
    
    /**
     * コンストラクタ
     * 
     * @param fragment outerインスタンス
     */
    MoveMenuTabChangeListener(final ViewerMenuMoveFragment fragment) {
        super();
        this.fragment = fragment;
    }    
    
    /**
     * Any other tab id leaves the stored value unchanged; tabId must not be null, since equals is
     * called on it.
     */
    @Override
    public void onTabChanged(String tabId) {
        // タブが選択された場合にリスナー処理される
        if (tabId.equals("frag_viewer_index_list")) {
            // 移動ボタン用のタグ(indexTab)
            PreferenceStore.putInt("viewer_move_current_tab", 0);
        } else if (tabId.equals("frag_viewer_bookmark_list")) {
            // 移動ボタン用のタグ(bookmarkTab)
            PreferenceStore.putInt("viewer_move_current_tab", 1);
        }
    }
}
