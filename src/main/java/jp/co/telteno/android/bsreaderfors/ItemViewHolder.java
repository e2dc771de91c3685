/*
 * Holds the title and URL text views of one CPSiteJumpAdapter row; it is stored as the row
 * layout's tag.
 */
package jp.co.telteno.android.bsreaderfors;

import android.widget.TextView;

class ItemViewHolder {
    TextView title;
    TextView url;   
}
