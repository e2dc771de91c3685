package jp.co.welrirel.android.xmdf.app;

import android.widget.Filter;

/**
 * 外字一覧用のフィルタです.<br>
 * A filter for the gaiji list.<br>
 */
class GaijiListFilter extends Filter {

    final GaijiListAdapter adapter;

    /**
     * コンストラクタ<br>
     * Constructor
     * 
     * @param owner GaijiListAdapterインスタンス
     */
    GaijiListFilter(GaijiListAdapter owner) {
        super();
        adapter = owner;
    }

    /**
     * 絞り込みは行わず、アダプタの件数のみを返す<br>
     * Returns only the item count of the adapter without filtering
     */
    @Override
    protected FilterResults performFiltering(CharSequence prefix) {
        // The prefix is ignored. The result only reports the adapter's current count.
        FilterResults results = new FilterResults();

        // publishResults does nothing, so filtering never changes the displayed list.
        results.count = adapter.getCount();

        return results;
    }

    /**
     * 何もしない<br>
     * Does nothing
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
    }
}
