/*
 * Opens one recommended book's detail URI in a browser when its view is clicked, using the parent
 * view's context and the id of the held entry.
 */
package jp.co.ixvano.ebook.widget;

import android.view.View;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.QueuedEntry;

/**
 * おすすめ本クリック時のイベントリスナ
 *
 */
class RecommendClickListener implements View.OnClickListener {
    /** 親ビュー */
    final RecommendView view;
    /** おすすめ本情報 */
    final QueuedEntry item;

    RecommendClickListener(final RecommendView paramView, final QueuedEntry paramItem) {
        this.view = paramView;
        this.item = paramItem;
    }

    @Override
    public void onClick(final View paramView) {
        // The id is boxed to Long and passed with an empty string as the third argument of
        // getDetailUri.
        EbookUtil.openBrowser(this.view.getContext(), EbookUtil
                .getDetailUri(this.view.getContext(), Long.valueOf(this.item.id), ""));
    }

}
