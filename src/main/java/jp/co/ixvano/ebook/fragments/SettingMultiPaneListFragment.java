/*
 * Wraps the standard list of a list fragment under a header layout that carries a title, styles
 * the list, and passes item clicks on to a listener set from outside. The header title can be set
 * before the view exists: it is held and applied when onCreateView builds the header.
 */
package jp.co.ixvano.ebook.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.ixvano.ebook.R;

public class SettingMultiPaneListFragment extends ListFragment {

    private AdapterView.OnItemClickListener mItemClickListener;

    private TextView mHeader;
    /**
     * This holds a title set while mHeader is still null; onCreateView applies it once the header
     * exists.
     */
    private String mHeaderPendingTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup list = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup parent = (ViewGroup)inflater.inflate(R.layout.setting_multipane_header, null);

        mHeader = (TextView)parent.findViewById(android.R.id.title);
        if (mHeaderPendingTitle != null && mHeader != null) {
            mHeader.setText(mHeaderPendingTitle);
        }

        // The list is appended after the header content, so the returned root is the header
        // layout, with the list below the title.
        parent.addView(list);
        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // パディング
        Resources res = getResources();
        ListView lv = getListView();
        lv.setDivider(getResources().getDrawable(R.drawable.list_divider));
        lv.setDividerHeight(1);
        lv.setSelector(R.drawable.list_selector_holo_dark);
        // A cache color hint of 0 makes the list's scrolling cache transparent over the
        // background.
        lv.setCacheColorHint(0);
        int padding = res.getDimensionPixelSize(R.dimen.setting_fragment_padding_side);
        lv.setPadding(padding, 0, padding, res.getDimensionPixelSize(R.dimen.setting_fragment_padding_bottom));
    }

    /**
     * リストクリックリスナー
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // When no listener has been set, a click reaches only the superclass handling.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(l, v, position, id);
        }
    }

    /**
     * リストアイテムリスナーセット.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Set text of header
     * @param title header text
     */
    public void setHeaderTitle(String title) {
        if (mHeader != null) {
            mHeader.setText(title);
        } else {
            // Before onCreateView has run there is no header view, so the title waits here.
            mHeaderPendingTitle = title;
        }
    }

}
