/*
 * ListView that remembers the adapter exactly as it was passed to setAdapter. ListView's own
 * getAdapter can return a wrapper when header or footer views are present, so getNormalAdapter
 * gives callers the original.
 */
package jp.co.ixvano.ebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AdvListView extends ListView 
{
    /**
     * Null until setAdapter is called.
     */
    ListAdapter adapter;

    public AdvListView(Context context)
    {
        super(context);
    }
    
    public AdvListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public AdvListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) 
    {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }
    
    /**
     *  setAdapter()で設定されたAdapterをそのまま返します。
     *  
     * @return 既存のAdapter。
     */
    public ListAdapter getNormalAdapter() 
    {
        return adapter;
    }
}
