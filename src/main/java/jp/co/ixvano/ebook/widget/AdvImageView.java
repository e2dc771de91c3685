/*
 * Image view that, for bitmap images, overrides the measured size so the image keeps its aspect
 * ratio when one side fills the parent. ImageView measures first, and the result is replaced only
 * when the width or the height is MATCH_PARENT.
 */
package jp.co.ixvano.ebook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AdvImageView extends ImageView
{
    public AdvImageView(Context context)
    {
        super(context);
    }
    public AdvImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public AdvImageView(Context context, AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a BitmapDrawable is scaled. Any other drawable, or none, keeps the default
        // measurement.
        Bitmap bitmap = (getDrawable() instanceof BitmapDrawable) ? ((BitmapDrawable) getDrawable()).getBitmap() : null;

        if (bitmap != null) 
        {
            ViewGroup.LayoutParams mLayoutParams = getLayoutParams();

            // Width is checked first, so when both sides are MATCH_PARENT the height is the
            // derived one. Example: a 720 px width with a 360x200 bitmap gives a ratio of 2.0 and
            // a height of 400.
            if (mLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT)
            {
                int surfaceWidth = MeasureSpec.getSize(widthMeasureSpec);

                float fWidthRatio = (float)surfaceWidth / (float)bitmap.getWidth();
                // The int cast drops any fractional pixel.
                int iHeight = (int) ((float)bitmap.getHeight() * fWidthRatio);
                setMeasuredDimension(surfaceWidth, iHeight);
            }
            else if (mLayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT)
            {
                int surfaceHeight = MeasureSpec.getSize(heightMeasureSpec);

                float fHeightRatio = (float)surfaceHeight / (float)bitmap.getHeight();
                int iWidth = (int) ((float)bitmap.getWidth() * fHeightRatio);
                setMeasuredDimension(iWidth, surfaceHeight);
            }
        }
    }
}
