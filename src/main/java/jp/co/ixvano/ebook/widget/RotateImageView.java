/*
 * Spins an image view by loading the rotate animation with a step interpolator. The constructors
 * that take XML attributes start it at once; the context-only one starts nothing until
 * startRotation is called.
 */
package jp.co.ixvano.ebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.StyleableAttrs;

/**
 * 画像を回転させます。
 * アニメーションの間隔を指定できます。
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimation(attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAnimation(attrs);
    }
    
    private void setAnimation(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, StyleableAttrs.RotateImageView);
        // Attribute index 0 is the interval type, default 12; index 1 is the duration in
        // milliseconds, default 1000. recycle returns the array before the animation starts.
        final int intervalType = a.getInt(0, 12);
        final int duration = a.getInt(1, 1000);
        a.recycle();
        
        startRotation(intervalType, duration);
    }
    
    /**
     * 回転アニメーションを開始します。
     * @param intervalType 回転の刻み
     * @param duration アニメーションの時間（ミリ秒）
     */
    public void startRotation(int intervalType, int duration) {
        final Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        rotate.setDuration(duration);
        // The interpolator receives this view and the interval type; the duration set above
        // replaces whatever the animation resource holds.
        rotate.setInterpolator(new StepInterpolator(this, intervalType));
        startAnimation(rotate);
    }
}
