/*
 * Narrows the adapter's full item list to the titles that match two status bits kept in the
 * adapter, then hands the result back to the adapter for sorting and display. enableFlag and
 * disableFlag change one bit and start a new filter pass only when the bits actually change.
 * applyFilter starts an asynchronous Filter pass: performFiltering runs on a worker thread and
 * publishResults runs on the UI thread. The constraint text is never consulted; only the flags
 * decide the result.
 */
package jp.co.ixvano.ebook;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * ブックシェルフの本棚ビューの本棚アイテムをフィルターかけるクラスです。
 */
public class BookFilter extends Filter {

    /** 本棚一覧をもつ本棚アイテムアダプタークラスのインスタンス */
    final BookshelfItemAdapter adapter;

    /**
     * コンストラクタ
     */
    public BookFilter(BookshelfItemAdapter bookshelfItemAdapter) {
        adapter = bookshelfItemAdapter;
    }

    /**
     * フィルタリングを行う。
     * ワーカースレッドを使うため、表示中のアイテムは変更しない。
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        List<TitleInfo> values = new ArrayList<TitleInfo>();
        // Bit 0 asks for a current item with contentsType 2, and bit 1 asks for an unread item.
        // For example, statusFlags 3 gives downloadedFlag 1 and readFlag 1, so both conditions
        // must hold. Higher bits are ignored.
        int downloadedFlag = (adapter.statusFlags & 1) >> 0;
        int readFlag = (adapter.statusFlags & 2) >> 1;
        for (TitleInfo item : (List<TitleInfo>) adapter.items) {
            // With no bits set, every title passes, so the result equals the full item list.
            if(downloadedFlag == 0 && readFlag == 0) {
                values.add(item);
            } else if(downloadedFlag==1 && readFlag == 0) {
                // A title with no current item never passes this branch.
                ContentItem current = item.getCurrentItem();
                if(current != null && current.contentsType == 2) {
                    values.add(item);
                }
            } else if(downloadedFlag==0 && readFlag == 1) {
                if (item.hasUnreadItem()) {
                    values.add(item);
                }
            } else if(downloadedFlag==1 && readFlag == 1) {
                ContentItem current = item.getCurrentItem();
                if (current != null && current.contentsType == 2
                        && item.hasUnreadItem()) {
                    values.add(item);
                }
            }
        }
        results.values = values;
        results.count = values.size();
        return results;
    }

    /**
     * フィルタリングの結果をアダプターに渡す。
     * メインUIスレッドから呼ばれる。
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Replaces the displayed list wholesale before sorting, so sorting always acts on the
        // freshly filtered list.
        adapter.displayedItems = (List<TitleInfo>) results.values;
        adapter.sortItems(adapter.itemObserver);
    }

    /**
     * フィルターを適用する。
     */
    public void applyFilter() {
        // The empty string only starts a pass. When a listener is set, it is notified once
        // filtering completes.
        if (adapter.filterListener == null) {
            filter("");
        } else {
            filter("", adapter.filterListener);
        }
    }

    /**
     * 指定されたフラグへ、フィルタの状態を変更する。
     * @param flag 変更するフラグ
     */
    public void enableFlag(int flag) {
        int oldFlags = adapter.statusFlags;
        // flag is a bit position, not a mask: enableFlag(1) sets the value 2. No pass runs if that
        // bit was already set.
        adapter.statusFlags |= (1 << flag);
        if(oldFlags != adapter.statusFlags) {
            applyFilter();
        }
    }

    /**
     * 指定されたフラグ以外へ、フィルタの状態を変更する。
     * @param flag 変更するフラグ
     */
    public void disableFlag(int flag) {
        int oldFlags = adapter.statusFlags;
        // Clears the bit at position flag. For example, flags 3 with flag 0 become 2. No pass runs
        // if that bit was already clear.
        adapter.statusFlags &= ~(adapter.statusFlags & (1 << flag));
        if(oldFlags != adapter.statusFlags) {
            applyFilter();
        }
    }

    /**
     * 表示状態フラグを取得する。
     * @return 表示状態フラグ
     */
    public int getFlags() {
        return adapter.statusFlags;
    }
}
