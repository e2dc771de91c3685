/*
 * Frame layout that shows a scrollable row or column of recommendation items built from a list of
 * QueuedEntry objects. The list is kept in a static field shared by every instance. setRecommends
 * stores a list without touching any views, while initView and refresh rebuild this instance's
 * items from the stored list. bindRecommendations both replaces the shared list and redraws, and
 * updateItem changes one item already shown.
 */
package jp.co.ixvano.ebook.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.QueuedEntry;
import jp.co.ixvano.ebook.R;

public class RecommendView extends FrameLayout 
{
    ViewGroup listContainer = null;
    /**
     * Static, so one list serves every instance; null means there is nothing to bind.
     */
    static ArrayList recommendations;

    public RecommendView(final Context context)
    {
        super(context);
        initView(LayoutInflater.from(context));
    }

    public RecommendView(final Context context, final AttributeSet attrs) 
    {
        super(context, attrs);
        initView(LayoutInflater.from(context));
    }

    public RecommendView(final Context context, final AttributeSet attrs, final int defStyle) 
    {
        super(context, attrs, defStyle);
        initView(LayoutInflater.from(context));
    }

    @SuppressLint("InflateParams") 
    public void initView(final LayoutInflater inflater)
    {
        listContainer = (ViewGroup)inflater.inflate(R.layout.recommendation_list, null);
        // Full width and coverflow height by default; a large screen in landscape switches to full
        // height and coverflow width.
        int width = LayoutParams.MATCH_PARENT;
        int height = getResources().getDimensionPixelSize(R.dimen.coverflow_height);
        if ( EbookApplication.isLargeScreen() && EbookApplication.isLandscape(getContext()) )
        {
            height = LayoutParams.MATCH_PARENT;
            width = getResources().getDimensionPixelSize(R.dimen.coverflow_width);
        }
        listContainer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        
        addView(listContainer);
        // Fills in items at once if a list was already stored, for example by setRecommends before
        // this view existed.
        refresh();
    }
    
    public void updateItem(long docomoBookId, String itemName, boolean downloaded) 
    {
        ViewGroup list = (ViewGroup)listContainer.findViewById(R.id.list);
        if ( list != null ) 
        {
            // Looks up the item whose view id equals the given id narrowed to int; if the list or
            // the item is missing, nothing changes.
            RecommendationItemView item = (RecommendationItemView)list.findViewById((int)docomoBookId);
            if ( item != null )
            {
                item.updateData(docomoBookId, itemName, downloaded);
            }
        }
    }

    public void bindRecommendations(final ArrayList recommendations) 
    {
        // The shared list is replaced before the null check, so passing null clears it for all
        // instances and leaves the current views unchanged.
        RecommendView.recommendations = recommendations;
        if ( RecommendView.recommendations == null )
        {
            return;
        }
        ViewGroup list = (ViewGroup)listContainer.findViewById(R.id.list);
        // Cleared first, so binding the same list again does not duplicate items.
        list.removeAllViews();
        // An empty list shows the empty view and hides the list.
        if ( RecommendView.recommendations.size() > 0 ) 
        {
            for ( Iterator i = RecommendView.recommendations.iterator(); i.hasNext();)
            {
                final QueuedEntry item = (QueuedEntry)i.next();
                RecommendationItemView itemView = new RecommendationItemView(getContext(), item);
                itemView.setOnClickListener(new RecommendClickListener(this, item));
                list.addView(itemView);
            }
            listContainer.findViewById(R.id.empty).setVisibility(View.GONE);
            listContainer.findViewById(R.id.list).setVisibility(View.VISIBLE);
        } else {
            listContainer.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            listContainer.findViewById(R.id.list).setVisibility(View.GONE);
        }
        // Scrolls the list's parent back to its start after rebinding, whichever scroll direction
        // the layout uses.
        View scrollContainer = (View)list.getParent();
        if( scrollContainer instanceof HorizontalScrollView )
        {
            ((HorizontalScrollView)scrollContainer).scrollTo(0, 0);
        }
        else if( scrollContainer instanceof ScrollView )
        {
            ((ScrollView)scrollContainer).scrollTo(0, 0);
        }
    }
    
    public void refresh() 
    {
        if ( recommendations != null )
        {
            bindRecommendations(recommendations);
        }
    }

    /**
     * Only stores the list; an instance shows it at its next refresh or when it is constructed.
     */
    public static void setRecommends(ArrayList recommends) 
    {
        recommendations = recommends;
    }

}
