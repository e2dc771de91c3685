/*
 * Shows the owner dialog's items list as rows, each with a title and an optional icon on the left.
 * getCount and getEntry read owner.items each time they are called, so the rows follow whatever
 * list the dialog holds at that moment. A null list gives zero rows. getView reuses a recycled row
 * or inflates a new one, fills its text view and stores the item as the row's tag.
 */
package jp.co.ixvano.ebook.widget;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.co.ixvano.ebook.R;

/**
 * 表示するActionItemを保持するアダプタ実装クラス
 *
 */
class MenuAdapter extends BaseAdapter {

    /** 親View */
    final PopupMenuDialog owner;

    /**
     * コンストラクタ
     * @param parent 親View
     */
    MenuAdapter(final PopupMenuDialog parent) {
        this.owner = parent;
    }

    @Override
    public Object getItem(final int position) {
        return this.getEntry(position);
    }

    @Override
    public int getCount() {
        return this.owner.items != null
                ? this.owner.items.size()
                        : 0;
    }

    public ActionMenuItem getEntry(final int position) {
        // Returns null when the list is null or when position is at or past its size; for example,
        // with 3 items a position of 3 gives null.
        return this.owner.items != null && position < this.owner.items.size()
                ? (ActionMenuItem) this.owner.items.get(position)
                        : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View result = convertView;

        if (result == null) {
            LayoutInflater inflater = LayoutInflater.from(this.owner.getContext());
            result = inflater.inflate(R.layout.action_bar_list_item, null);
        }

        TextView txt = (TextView) result.findViewById(R.id.popup_menu_item_view);
        // Unlike getEntry, this indexes the list directly, so it depends on the list view asking
        // only for positions below getCount.
        ActionMenuItem item = (ActionMenuItem) this.owner.items.get(position);

        // 指定されているアイコンを描画する
        if (item.iconRes > 0) {
            // アイコンの表示
            Drawable icon = this.owner.getContext().getResources().getDrawable(item.iconRes);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to the icon's natural size first; without them the icon would have no size.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            txt.setCompoundDrawables(icon, null, null, null);
        } else {
            // Clears the icon so that a recycled row that showed an icon for an earlier item
            // doesn't keep it.
            txt.setCompoundDrawables(null, null, null, null);
        }

        txt.setText(item.title);
        // Keeps the item on the row so that code holding only the view can get the entry back.
        result.setTag(item);
        return result;
    }
}
