/*
 * Shows a rotating loading indicator. The theme's indeterminate drawable is rendered once into a
 * bitmap shared by all instances, and a keyframe animation on the layer transform turns it. The
 * bitmap is drawn only while an animation is active, so removing the animations hides it.
 * PageLayer starts the animation through asLayer from setPage and stops it through setHidden.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import jp.co.sydatra.animation.FrameClock;
import jp.co.sydatra.animation.a.Rect2;
import jp.co.sydatra.ebook.core.R;
import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.animation.KeyframeAnimation;
import jp.co.sydatra.ebook.core.animation.AnimatedProperty;
import jp.co.sydatra.ebook.core.animation.Keyframe;
import jp.co.sydatra.ebook.core.animation.Matrix4;
import jp.co.sydatra.ebook.core.animation.TransformState;
import jp.co.sydatra.ebook.core.animation.Transaction;
import jp.co.sydatra.ebook.core.animation.layer.extended.ExtendedLayerController;
import jp.co.sydatra.ebook.core.renderer.a.StyledPaint;

public class SpinnerLayer extends ExtendedLayerController {

    private static final StyledPaint paint = new StyledPaint();
    private static Bitmap spinnerBitmap;
    private final KeyframeAnimation animation;
    private final Keyframe[] keyframes;
    private final Interpolator[] interpolators;
    private final Matrix matrix = new Matrix();

    public SpinnerLayer() {
        Resources resources = ViewerUtils.getResources();
        TypedArray a = ViewerUtils.getAppContext().getTheme().obtainStyledAttributes(R.style.HBViewerCore_Viewer, new int[]{
                android.R.attr.indeterminateDrawable,
                android.R.attr.minWidth,
        });
        // Size of both the bounds and the bitmap in pixels, taken from the theme's minWidth and
        // defaulting to 1.
        int minWidth = a.getDimensionPixelSize(1, 1);

        Transaction.begin();
        Rect2 bounds = new Rect2(0.0f, 0.0f, minWidth, minWidth);
        setBounds(bounds);
        Transaction.commit();

        // Built only by the first instance; later instances reuse it.
        if (spinnerBitmap == null) {
            Drawable d = resources.getDrawable(a.getResourceId(0, 0));
            spinnerBitmap = Bitmap.createBitmap(minWidth, minWidth, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(spinnerBitmap);
            d.setBounds(0, 0, minWidth, minWidth);
            d.draw(c);
        }
        a.recycle();

        Matrix4 m1 = new Matrix4();
        Matrix4 m2 = new Matrix4();
        Matrix4 m3 = new Matrix4();
        // Rotations of 0, 120 and 240 degrees about the z axis, with the last keyframe back at the
        // start. One linear interpolator per segment gives a steady turn over the set duration.
        m2.rotate(120.0f, 0.0f, 0.0f, 1.0f);
        m3.rotate(240.0f, 0.0f, 0.0f, 1.0f);

        keyframes = new Keyframe[]{
                new Keyframe(0.0f, m1),
                new Keyframe(1.0f / 3.0f, m2),
                new Keyframe(2.0f / 3.0f, m3),
                new Keyframe(1.0f, m1),
        };

        interpolators = new Interpolator[]{
                new LinearInterpolator(),
                new LinearInterpolator(),
                new LinearInterpolator(),
        };

        animation = new KeyframeAnimation(AnimatedProperty.TRANSFORM, TransformState.FACTORY);
        animation.setSpeed(1.0E6f);
        animation.setDuration(500);
        animation.setKeyframes(keyframes);
        animation.setInterpolators(interpolators);
    }

    @Override
    public void drawContent(FrameClock frameClock, Canvas canvas) {
        if (this.hasActiveAnimations() && spinnerBitmap != null) {
            // matrix is never changed, so the bitmap sits at the layer origin and turns only
            // through the layer's animated transform.
            canvas.drawBitmap(spinnerBitmap, matrix, paint);
        }
    }

    public void asLayer() {
        // Adds the animation only if none named progress exists, so repeated calls do not restart
        // it. Its begin time is 800 ms after the current animation time.
        if (getAnimation("progress") == null) {
            removeAllAnimations();
            animation.setBeginTime(AnimationUtils.currentAnimationTimeMillis() + 800);
            addAnimation("progress", animation);
        }
    }
}
