package jp.co.ixvano.ebook.fragments;

import android.widget.SeekBar;

import jp.co.ixvano.ebook.R;
import stubhost.Host;

/** What the user does to reach a settings row: the menu key, Settings, then the row. */
final class SettingScreen {

    private SettingScreen() {
    }

    static void open(Host host, String row) {
        host.key("MENU");
        host.tap("Settings");
        host.tap(row);
    }

    /** Taps a button of the showing dialog whose label repeats its title. */
    static void tapDialogButton(Host host, int id) {
        host.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** The brightness dialog's slider dragged by a finger from its middle to about the value (of 255). */
    static SeekBar dragBrightness(Host host, int value) {
        SeekBar slider = (SeekBar) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_brightness);
        int[] at = new int[2];
        slider.getLocationOnScreen(at);
        int track = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
        int y = at[1] + slider.getHeight() / 2;
        host.swipe(at[0] + slider.getWidth() / 2, y, at[0] + slider.getPaddingLeft() + Math.round(track * value / 255f), y);
        return slider;
    }
}
