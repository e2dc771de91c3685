package jp.co.ixvano.ebook.widget;

import android.view.animation.Interpolator;

/**
 * 回転を段階的に進めるための Interpolator。
 * ステップ数の分だけ瞬間移動を繰り返す。
 */
class StepInterpolator implements Interpolator {
    /** ビュー */
    final RotateImageView view;
    /** ステップ数 */
    final int steps;

    /**
     * コンストラクタ
     * @param v ビュー
     * @param count ステップ数
     */
    StepInterpolator(final RotateImageView v, final int count) {
        this.view = v;
        this.steps = count;
    }

    @Override
    public float getInterpolation(final float input) {
        // Rounds progress down to whole steps, e.g. steps 4 and input 0.6 give floor(2.4) / 4 =
        // 0.5. The count must not be zero, or the result is NaN.
        return (float) Math.floor(this.steps * input) / this.steps;
    }
}
