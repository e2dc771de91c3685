/*
 * Seek bar that, while inverse is on (the default), draws itself rotated 180 degrees about a pivot
 * and mirrors touch coordinates to match, so dragging follows the flipped image. A pre-draw
 * listener is registered at construction. updatePivot sets the pivot to the view's center from its
 * current size.
 */
package jp.co.ixvano.ebook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

public class InverseSeekBar extends SeekBar 
{
    private boolean inverse = true;

    /**
     * Both stay 0 until updatePivot runs.
     */
    float pivotX;
    float pivotY;

    public InverseSeekBar(final Context context) 
    {
        this(context, null);
    }

    public InverseSeekBar(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public InverseSeekBar(final Context context, final AttributeSet attrs, final int style) 
    {
        super(context, attrs, style);
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new CenterOnPreDrawListener(this));
    }

    public void setInverse(final boolean inverse) 
    {
        this.inverse = inverse;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) 
    {
        // Both axes are mirrored. On a 300 px wide bar, a touch at x 50 reaches SeekBar as 250.
        event.setLocation(this.inverse ? getWidth() - event.getX(): event.getX(), this.inverse ? getHeight() - event.getY() : event.getY());
        return super.onTouchEvent(event);
    }
    
    @Override
    protected synchronized void onDraw(final Canvas canvas) 
    {
        // Save and restore keep the rotation from applying to later drawing on the same canvas.
        canvas.save();
        if ( this.inverse ) 
        {
            canvas.rotate(180.0F, pivotX, pivotY);
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    public void updatePivot() 
    {
        pivotX = getWidth() / 2.0F; 
        pivotY = getHeight() / 2.0F; 
    }
}
