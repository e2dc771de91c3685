/*
 * Grid view that paints alternating backgrounds behind each visible row of items before the items
 * themselves are drawn. The two drawables are loaded from resources at construction and can be
 * replaced through the setters. Row parity comes from the adapter position, so each stripe stays
 * with its row while scrolling.
 */
package jp.co.ixvano.ebook.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import jp.co.ixvano.ebook.R;

public class BookShelfGridView extends GridView 
{
    private Rect drawRect;
    private Drawable evenRowDrawable;
    private Drawable oddRowDrawable;
    private int numColumns;
    
    public BookShelfGridView(Context context) 
    {
        this(context, null);
    }

    public BookShelfGridView(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }

    public BookShelfGridView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        initDrawables();
    }

    private void initDrawables() 
    {
        drawRect = new Rect();
        final Resources resources = getResources();
        evenRowDrawable = resources.getDrawable(R.drawable.grid_bg_color1);
        oddRowDrawable = resources.getDrawable(R.drawable.grid_bg_color2);
    }

    public void setShelveEvenRowBackground(final Drawable drawable) 
    {
        evenRowDrawable = drawable;
    }

    public void setShelveOddRowBackground(final Drawable drawable) 
    {
        oddRowDrawable = drawable;
    }
    
    @Override
    public void setNumColumns(final int numColumns)
    {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int getColumnNum()
    {
        // getNumColumns exists from API 11; older versions fall back to the value cached by
        // setNumColumns.
        return Build.VERSION.SDK_INT >= 11 ? getNumColumns() : numColumns;    
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) 
    {
        // Only the even drawable is null-checked, so the odd one must be set whenever the even one
        // is.
        if ( evenRowDrawable != null ) 
        {
            final int count = getChildCount();
            final int columnNum = getColumnNum();
            // Visits the first child of each visible row. The column count must be positive, since
            // it is both the step and the divisor below.
            for ( int i = 0; i < count; i += columnNum ) 
            {
                int child_top = getChildAt(i).getTop();
                int child_bottom = getChildAt(i).getBottom();
                drawRect.set(0, child_top, getWidth(), child_bottom);

                // i is index not position, So have to add firstVisiblePosition.
                final int pos = getFirstVisiblePosition() + i + 1;
                // With 3 columns and first visible position 0, i = 0, 3 and 6 give pos 1, 4 and 7
                // and row values 0, 1 and 2, so even, odd, even. When the first visible position
                // is 3, the first visible row is odd.
                final boolean isEvenRow = ((pos / columnNum) % 2) == 0;

                if ( isEvenRow ) 
                {
                    evenRowDrawable.setBounds(drawRect);
                    evenRowDrawable.draw(canvas);
                } 
                else 
                {
                    oddRowDrawable.setBounds(drawRect);
                    oddRowDrawable.draw(canvas);
                }
            }
        }
        // Drawn after the stripes, so items appear on top of them.
        super.dispatchDraw(canvas);
    }
}
