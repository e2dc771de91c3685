/*
 * Supplies the bookmark tab's list rows from the bookmark list held by the fragment's activity,
 * reading that list again on each call so the rows follow its current contents. getView inflates
 * or reuses a row view. It then fills the row with either a page number and total, when the
 * activity's content type is 10, or a progress percentage for any other type. Every row also gets
 * the bookmark date and a delete button. Clicks on the delete button go to the fragment's shared
 * mOnClickListener, with the row position stored as the button's tag.
 */
package jp.co.ixvano.ebook.viewer;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.R;

/**
 * ブックマークタブ内一覧のListViewに表示するデータをセットするアダプタ
 * 
 */
class BookmarkListAdapter extends BaseAdapter {
    /**
     * outerの参照
     */
    final ViewerMenuBookmarkFragment fragment;
    
    /**
     * コンストラクタ
     * 
     * @param fragment outerのインスタンス
     */
    BookmarkListAdapter(final ViewerMenuBookmarkFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public int getCount() {
        // The list is fetched from the activity on every call rather than cached, so getCount,
        // getItem and getView always see the same current data; a null list means zero rows.
        ArrayList<Bookmark2> data = this.fragment.mActivity.getBookmarkData();
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        ArrayList<Bookmark2> data = this.fragment.mActivity.getBookmarkData();
        // A null list yields a null item; otherwise position must lie within the range reported by
        // getCount.
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when an earlier bookmark is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row views are reused, and a row is inflated only when none is offered.
        if (convertView == null) {
            convertView = this.fragment.getActivity().getLayoutInflater().inflate(
                R.layout.viewer_menu_move_tab_item, null);
        }
        
        Bookmark2 bookmark = (Bookmark2) getItem(position);
        long page = 0;
        long totalPage = 0;
        
        TextView titleText = (TextView) convertView.findViewById(R.id.menu_move_bookmark_page);
        TextView totalPageText = (TextView) convertView.findViewById(R.id.menu_move_bookmark_total_page);
        TextView dateText = (TextView) convertView.findViewById(R.id.menu_move_bookmark_set_date);
        ImageView btnDelete = (ImageView) convertView.findViewById(R.id.menu_move_bookmark_delete);
        
        ViewerMenuDefaultFragment.MenuCallback activity = (ViewerMenuDefaultFragment.MenuCallback) this.fragment.getActivity();
        // Content type 10 selects the page-number display; every other type shows a progress
        // percentage.
        if (activity.getContentType() == 10L) {
            long nowpage = 0;
            long maxpage = 0;
            
            if (titleText != null) {
                // ページ番号表示
                switch((int) bookmark.contentFormat) {
                case 10:
                case 11:
                case 20:
                case 21:
                    // Stored page indexes are zero-based, so one is added for display:
                    // bookmarkPage 4 with bookmarkAllPages 120 shows "5 page /120". Formats 40 and
                    // 41 take their index from bsKomaPageNo or bsHybPageNo instead, and an
                    // unlisted format leaves both numbers at 0.
                    nowpage = bookmark.bookmarkPage + 1;
                    maxpage = bookmark.bookmarkAllPages;
                    break;
                case 30:
                    nowpage = bookmark.bookmarkPage + 1;
                    maxpage = bookmark.bookmarkAllPages;
                    break;
                case 40:
                    nowpage = bookmark.bsKomaPageNo + 1;
                    maxpage = bookmark.bookmarkAllPages;
                    break;
                case 41:
                    nowpage  = bookmark.bsHybPageNo + 1;
                    maxpage = bookmark.bookmarkAllPages;
                    break;
                }
                String title = new String(Long.toString(nowpage));
                titleText.setText(title + " " + this.fragment.getResources().getString(R.string.page) + " ");
            }
            if (totalPageText != null) {
                totalPageText.setText("/" + new String(Long.toString(maxpage)));
            }
        } else {
            // 進捗率(%)表示
            switch((int) bookmark.contentFormat) {
            case 10:
            case 11:
            case 20:
            case 21:
                // For formats 10 to 21 the page is recomputed from the bookmark's charIndex
                // through the main viewer fragment, so the percentage follows the current
                // pagination rather than a stored page.
                FragmentActivity act = this.fragment.getActivity();
                // Without an attached activity or fragment manager, the row is returned before its
                // texts, date and delete button are bound.
                if (act == null) {
                    return convertView;
                }
                FragmentManager fm = act.getSupportFragmentManager();
                if (fm == null) {
                    return convertView;
                }
                HyBookMainFragment frag = (HyBookMainFragment) fm.findFragmentByTag("frag_viewer_main");
                page = frag.convertCharacterIndexToPageIndex(bookmark.charIndex);
                totalPage = frag.getTotalPage();
                break;
            case 30:
                page = bookmark.bookmarkPage;
                // Format 30 adds one to bookmarkAllPages: with 10 stored pages, a page index of 10
                // gives 10*100/10 = 100%.
                totalPage = bookmark.bookmarkAllPages + 1;
                break;
            case 40:
                page = bookmark.bsKomaPageNo;
                totalPage = bookmark.bookmarkAllPages;
                break;
            case 41:
                page  = bookmark.bsHybPageNo;
                totalPage = bookmark.bookmarkAllPages;
                break;
            }
            // The last zero-based page is totalPage-1, so page 5 of 11 gives 5*100/10 = 50. A
            // totalPage of 0 gives 0 and a totalPage of 1 gives 100, which keeps the divisor from
            // reaching zero.
            int per = (totalPage == 0) ? 0 : (totalPage < 2) ? 100 : (int) ((page)*100 / (totalPage - 1));
            String title = new String(Integer.toString(per));
            titleText.setText(title + " % ");
            // The total text is emptied because a recycled row may still carry a "/N" from page
            // mode.
            totalPageText.setText("");
        }
        
        if (dateText != null) {
            dateText.setText(DateFormat.format("yyyy/MM/dd", bookmark.bookmarkedDate));
        }
        
        if (btnDelete != null) {
            // The tag carries this row's position so the single shared listener knows which
            // bookmark was tapped. It is set on every bind because rows are recycled.
            btnDelete.setTag(Integer.valueOf(position));
            btnDelete.setOnClickListener(this.fragment.mOnClickListener);
        }
        
        return convertView;
    }
}
