/*
 * Displays and applies the bookshelf sort state: the sort button, the new-items toggle and the
 * button that hides the recommendation container. loadSortSettings reads the stored state into
 * fields, and updateViews pushes those fields to the child views and wires one shared click
 * listener. applyAdapterSettings and setSortOrder pass the order on to a BookshelfItemAdapter.
 * sortOrder is used as a string resource id, so loadSortSettings or setSortOrder must fill it
 * before updateViews runs.
 */
package jp.co.ixvano.ebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.ixvano.ebook.BookshelfItemAdapter;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;

/**
 * 書棚画面でソートステータスを表示するためのViewです。
 */
public class SortBar extends RelativeLayout {

    Context context;
    /**
     * isTablet and isFreeMode are read once in the constructor and keep those values for the life
     * of the bar.
     */
    boolean isTablet = false;
    boolean isFreeMode = false;
    /**
     * String resource id of the current sort label; the same value is saved and handed to the
     * adapter.
     */
    int sortOrder;
    boolean newItemSelected;
    boolean recommendHidden;
    BaseAdapter adapter;
    View recommendContainer;

    /**
     * One listener instance is shared by the three controls wired in updateViews.
     */
    private View.OnClickListener clickListener = new SortBarClickListener(this);

    public SortBar(Context context) {
        this(context, null);
    }

    public SortBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        isTablet = EbookApplication.isLargeScreen();
        isFreeMode = EbookApplication.isLandscape(this.context);
    }

    /**
     * Preferenceに保存してあるソート情報を復元します。
     */
    public void loadSortSettings() {
        sortOrder = EbookUtil.getSortTypeStringId(context);
        // The current field value serves as the default, so the field is unchanged when the key
        // was never stored.
        newItemSelected = PreferenceStore.getBoolean(ExtraKeys.NEW_ITEM_ONLY, newItemSelected);
        // Tablets, and phones outside free mode, read RECOMMEND_HIDDEN; only a phone in free mode
        // reads the separate RECOMMEND_HIDDEN_TEMP key.
        if (isTablet || !isFreeMode) {
            recommendHidden = PreferenceStore.getBoolean(ExtraKeys.RECOMMEND_HIDDEN, recommendHidden);
        } else {
            recommendHidden = PreferenceStore.getBoolean(ExtraKeys.RECOMMEND_HIDDEN_TEMP, recommendHidden);
        }
    }

    /**
     * ソート情報の各ボタンを更新します。
     */
    public void updateViews() {
        // ソートボタン
        final Button sortButton = (Button) findViewById(R.id.dropdown_sort);
        sortButton.setText(sortOrder);
        sortButton.setOnClickListener(clickListener);

        // 新着優先ボタン
        View newItemContainer = findViewById(R.id.new_item_container);
        if (newItemSelected) {
            newItemContainer.setSelected(true);
        } else {
            newItemContainer.setSelected(false);
        }
        newItemContainer.setOnClickListener(clickListener);

        // Hide recommendボタン
        View hideRecommendBtn = findViewById(R.id.btn_hide_recommend);
        final View coverFlow = recommendContainer;
        // The hide button may be absent from the layout; the recommendation container is then left
        // as it is.
        if (hideRecommendBtn != null) {
            // Raised so it is drawn above any overlapping siblings.
            hideRecommendBtn.bringToFront();
            if (recommendHidden) {
                if (coverFlow != null) {
                    coverFlow.setVisibility(View.GONE);
                }
                hideRecommendBtn.setBackgroundResource(R.drawable.coverflow_on);
            } else {
                if (coverFlow != null) {
                    coverFlow.setVisibility(View.VISIBLE);
                }
                hideRecommendBtn.setBackgroundResource(R.drawable.coverflow_off);
            }
            hideRecommendBtn.setOnClickListener(clickListener);
        }
    }

    /**
     * Hide Recommendの対象OBJを設定します。
     * @param view 表示を切り替えるView
     */
    public void setRecommendViewContainer(View view) {
        this.recommendContainer = view;
    }
    
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * このViewの設定をAdapterに反映します。
     */
    public void applyAdapterSettings() {
        if (adapter != null && adapter instanceof BookshelfItemAdapter) {
            // アダプタに伝える
            final BookshelfItemAdapter bia = (BookshelfItemAdapter) adapter;
            // The content_saved order only notifies item 1 as changed; any other order is given to
            // the adapter and item 1 is notified as removed. Item 0 follows newItemSelected in the
            // same way.
            if (sortOrder == R.string.content_saved) {
                bia.notifyItemChanged(1);
            } else {
                bia.setSortOrder(sortOrder);
                bia.notifyItemRemoved(1);
            }
            if (newItemSelected) {
            	bia.notifyItemChanged(0);
            } else {
            	bia.notifyItemRemoved(0);
            }
        }
    }

    /**
     * ソート順を設定します。
     * @param sortset ソート順
     */
    public void setSortOrder(int sortset) {
        // Ignored when there is no BookshelfItemAdapter or the id is not positive; nothing is then
        // saved and sortOrder keeps its value.
        if (adapter != null && adapter instanceof BookshelfItemAdapter
                && sortset > 0) {

            final Button buttonSort = (Button) findViewById(R.id.dropdown_sort);
            final BookshelfItemAdapter bia = (BookshelfItemAdapter) adapter;

            // For content_saved the adapter sorts by sort_read while the button and the saved
            // setting keep content_saved; every other order also turns adapter selection off.
            if (sortset == R.string.content_saved) {
                bia.notifyItemChanged(1);
                bia.setSortOrder(R.string.sort_read);
            } else {
                bia.setSelectable(false);
                bia.notifyItemRemoved(1);
                bia.setSortOrder(sortset);
            }
            buttonSort.setText(sortset);

            // 状態を記録
            EbookUtil.saveSortType(getContext(), sortset);

            // The field changes last, after the choice has been saved.
            sortOrder = sortset;
        }
    }

    /**
     * 新着優先ボタンをブリンクさせます。
     */
    public void blinkNewItem() {
        TextView newItemText = (TextView) findViewById(R.id.btn_new_item);
        final Animation blink = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        // setFillBefore(true) applies the animation's starting state before the blink begins.
        blink.setFillBefore(true);
        newItemText.startAnimation(blink);
    }
}
