/*
 * Grid view that draws one-pixel divider lines over its items after they are drawn. It draws a
 * horizontal line under each visible row and a vertical line at the right edge of each row's first
 * item. Both lines use the same drawable loaded from resources.
 */
package jp.co.ixvano.ebook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import org.apache.commons.lang.StringUtils;
import jp.co.ixvano.ebook.R;

public class BookShelfGridViewFor2Col extends GridView 
{
    private Drawable dividerDrawable;
    private int columnCount;
    private Rect dividerRect;
    
    public BookShelfGridViewFor2Col(Context context) 
    {
        this(context, null);
    }

    public BookShelfGridViewFor2Col(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }

    public BookShelfGridViewFor2Col(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        initDivider();
    }
    
    private void initDivider()
    {
        dividerRect = new Rect();
        dividerDrawable = getResources().getDrawable(R.drawable.list_divider);
    }
    
    @Override
    public void setNumColumns(final int numColumns)
    {
        super.setNumColumns(numColumns);
        this.columnCount = numColumns;
    }
    
    public int getColumnNum()
    {
        // getNumColumns exists from API 11; older versions use the value cached by setNumColumns.
        return Build.VERSION.SDK_INT >= 11 ? getNumColumns() : columnCount;    
    }    
    
    @Override
    protected void dispatchDraw(final Canvas canvas) 
    {
        // Children are drawn first, so the dividers lie on top of them.
        super.dispatchDraw(canvas);
        if ( dividerDrawable != null ) 
        {
            final int count = getChildCount();
            final int column_num = getColumnNum();
            for ( int i = 0; i < count; i += column_num ) 
            {                
                View lastView = getChildAt(i);
                int down = lastView.getBottom();
                
                // For the two listed device models the horizontal line ends one pixel further
                // left; every other model gets the full span.
                if( !StringUtils.equals(Build.MODEL, "F-02F") && !StringUtils.equals(Build.MODEL,  "SH-08E"))
                {
                    // The line is one pixel tall and sits one pixel below the row's bottom.
                    dividerRect.set(getLeft(), down+1, getRight(), down + 2);                                                           
                }
                else
                {
                    dividerRect.set(getLeft(), down+1, getRight()-1, down + 2);                     
                }

                dividerDrawable.setBounds(dividerRect);
                dividerDrawable.draw(canvas);
                // i is a multiple of the column count, so this holds whenever there is more than
                // one column. With 2 columns, i = 0 gives 1 % 2 = 1 and a line is drawn between
                // the two items; with 1 column it is never drawn.
                if( (i+1) % getColumnNum() != 0 )
                {
                    dividerRect.set(lastView.getRight()-1, lastView.getTop(), lastView.getRight(), lastView.getBottom());
                    dividerDrawable.setBounds(dividerRect);
                    dividerDrawable.draw(canvas);
                }
            }
        }
    }
}
