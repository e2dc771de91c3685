/*
 * Sets an InverseSeekBar's pivot to its centre at the first pre-draw, when its size is known, then
 * unregisters so this runs only once.
 */
package jp.co.ixvano.ebook.widget;

import android.view.ViewTreeObserver;

/**
 * InverseSeekBarの中心を特定するためのリスナーです。
 */
class CenterOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final InverseSeekBar seekBar;

    CenterOnPreDrawListener(InverseSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public boolean onPreDraw() {
        seekBar.pivotX = seekBar.getWidth() / 2f;
        seekBar.pivotY = seekBar.getHeight() / 2f;
        seekBar.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
