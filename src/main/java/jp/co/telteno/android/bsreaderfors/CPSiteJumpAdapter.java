/*
 * List adapter for a jump list whose backing list holds URL and title strings alternately, so each
 * row shows one pair. Each row is a vertical layout built in code: a white, single-line title
 * above a single-line URL, both cut off with an ellipsis at the end. Rows are reused through an
 * ItemViewHolder stored as the layout's tag.
 */
package jp.co.telteno.android.bsreaderfors;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.ixvano.ebook.R;

class CPSiteJumpAdapter extends ArrayAdapter {
	
    /**
     * Holder of the row bound most recently; it is reassigned on every getView call.
     */
    ItemViewHolder viewHolder;
	/**
	 * The same list that is passed to the superclass; even indexes hold URLs and odd indexes hold
	 * titles.
	 */
	private List items;
	final BSCPSiteJumpList jumpList;
	
	public CPSiteJumpAdapter(BSCPSiteJumpList jumpList, Context context, List list) {
		// A resource id of -1 is passed because getView builds every row itself and never inflates
		// a layout.
		super(context, -1, list);
		this.jumpList = jumpList;
		this.items =list;
	}
	
	@Override
	public int getCount() {
		// Two entries make one row, so a list of 5 entries gives 2 rows and the trailing entry is
		// never shown.
		return (items != null) ? (items.size() / 2) : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = getContext();
		View view = convertView;
        
        if (view == null) {
        	LinearLayout layout = new LinearLayout(context);
        	layout.setOrientation( LinearLayout.VERTICAL );
        	view = layout;
            // The title size is read as a dimension in pixels, which is why COMPLEX_UNIT_PX is
            // used below; the URL keeps the default text size.
            int fontSize = (int) view.getResources().getDimension(R.dimen.fontsize_medium);
        	
        	TextView title = new TextView(context);
        	title.setTag("title");
        	title.setTextColor( Color.WHITE );
        	title.setSingleLine( );
        	title.setEllipsize( TextUtils.TruncateAt.END );
        	title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        	layout.addView( title );
        	TextView url = new TextView(context);
        	url.setTag("url");
        	url.setSingleLine( );
        	url.setEllipsize( TextUtils.TruncateAt.END );
        	layout.addView( url );
        	viewHolder = new ItemViewHolder();
        	viewHolder.title = title;
        	viewHolder.url = url;
        	layout.setTag(viewHolder);
        } else {
        	viewHolder = (ItemViewHolder) view.getTag();
        }

        // リストはURLとタイトルを交互に保持する
        viewHolder.title.setText( (CharSequence) items.get(position * 2 + 1));
        viewHolder.url.setText( (CharSequence) items.get(position * 2 ));

        return view;

	}
}
