package jp.co.ixvano.ebook.widget;

/**
 * ポップアップメニュー選択時のイベント通知を受け取るリスナー
 *
 */
public interface ItemSelectListener {
    /**
     * メニューの選択を通知する
     * @param position 選択されたアイテムの位置
     */
    void onSelected(int position);
}
