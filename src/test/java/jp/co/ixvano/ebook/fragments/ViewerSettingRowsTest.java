/*
 * Robolectric tests that go from the shelf into each reader's settings page and change its rows by
 * tapping them. Each test then checks the reader's getters, or the stored preference or book
 * config, against the value read before the tap. settingsOf taps the title, the volume and, for
 * downloads, Start. It then presses MENU until Settings shows. choose taps a row and then one of
 * its options. Every test begins on user 1001's shelf, and stop backs out of the XMDF or streamed
 * reader before the app start is stopped.
 */
package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.ixvano.ebook.SharpXmdfActivity;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.ViewerActivity;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welrirel.android.xmdf.app.db.T_BookConfig;
import jp.co.telteno.android.bsreaderfors.BSReader;
import stubhost.AppStart;
import stubhost.Host;

/** The readers' settings pages from the shelf: each reader's own rows, and the backlight row's summary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ViewerSettingRowsTest {

    private AppStart start;
    private Host host;

    @Before
    public void toShelf() throws Exception {
        start = AppStart.begin();
        // Every test starts from user 1001's shelf, so the titles tapped below must be on that
        // user's shelf.
        start.toShelf("1001");
        host = start.host;
    }

    @After
    public void stop() {
        // the XMDF reader keeps its book open in the library until it closes, the streamed reader its launch
        for (int i = 0; i < 4 && (host.current() instanceof SharpXmdfActivity || host.current() instanceof BSReader); i++) {
            host.back();
        }
        start.stop();
    }

    /** Shelf -> title -> volume (downloaded unless streamed) -> the reader's menu -> Settings. */
    private Activity settingsOf(String title, boolean download) {
        // The one-argument form opens the first volume, named as the title plus " 1", e.g. "XMDF
        // Novel" gives "XMDF Novel 1".
        return settingsOf(title, title + " 1", download);
    }

    private Activity settingsOf(String title, String volume, boolean download) {
        host.tap(title);
        host.tap(volume);
        // Streamed volumes open without a download, so there is no Start button to tap.
        if (download) {
            host.tap("Start");
        }
        // the reader takes the menu key once its book is open
        for (int i = 0; i < 10 && !host.screen().contains("Settings"); i++) {
            host.key("MENU");
        }
        host.tap("Settings");
        // Callers cast this to the reader they expect, so these tests pass only if the settings
        // page shows while that reader is still the current activity.
        return host.current();
    }

    private void choose(String row, String choice) {
        host.tap(row);
        host.tap(choice);
    }

    private void backlight() {
        // Every reader's backlight row takes the same choice and must then show it as "Current: 1
        // minute"; the screen text is the failure message.
        choose("Backlight", "1 minute");
        assertTrue(host.screen(), host.screen().contains("Current: 1 minute"));
    }

    @Test
    public void hyBookWritingDirectionAndBacklight() {
        // (its Font row's second face is a system font, found in /system/fonts, which this host lacks)
        ViewerActivity viewer = (ViewerActivity) settingsOf("DotBook Tales", true);
        int direction = viewer.getWritingDirection();
        // Picks the other direction: from 0 it taps "Horizontal" and expects 1 afterwards, from 1
        // it taps "Vertical" and expects 0, so the values are taken to be only 0 and 1.
        choose("Writing direction", direction == 0 ? "Horizontal" : "Vertical");
        assertEquals(1 - direction, viewer.getWritingDirection());
        backlight();
    }

    @Test
    public void xmdfWritingDirectionFontAndBacklight() {
        SharpXmdfActivity reader = (SharpXmdfActivity) settingsOf("XMDF Novel", true);
        int direction = reader.getWritingDirection();
        choose("Writing direction", direction == 0 ? "Horizontal" : "Vertical");
        assertEquals(1 - direction, reader.getWritingDirection());
        int font = reader.getFont();
        // Same flip as the direction: font 0 taps "Gothic" and expects 1, font 1 taps "Mincho" and
        // expects 0.
        choose("Font", font == 0 ? "Gothic" : "Mincho");
        assertEquals(1 - font, reader.getFont());
        backlight();
    }

    @Test
    public void xmdfComicBlinkVibrationAndComicFlowSize() {
        SharpXmdfActivity reader = (SharpXmdfActivity) settingsOf("XMDF Comic", true);
        boolean blink = reader.isBackLightBlinkSetting();
        boolean vibration = reader.isHardwareVib();
        // Blink and Vibration are toggles: one tap each flips them, with no choice to make.
        host.tap("Blink");
        host.tap("Vibration");
        assertEquals(!blink, reader.isBackLightBlinkSetting());
        assertEquals(!vibration, reader.isHardwareVib());
        int size = reader.getComicMagnify();
        // Size 2 is taken as large: from 2 it taps "Small" and expects 0, from any other value it
        // taps "Large" and expects 2.
        choose("Comic flow size", size == 2 ? "Small" : "Large");
        assertEquals(size == 2 ? 0 : 2, reader.getComicMagnify());
    }

    @Test
    public void streamedVolumeVibrationBlinkSoundAndBacklight() {
        BSReader reader = (BSReader) settingsOf("Streamed Comic", false);
        boolean vibration = reader.getVibrationSetting();
        boolean blink = reader.getBlinkSetting();
        boolean sound = reader.getSoundSetting();
        host.tap("Vibration");
        host.tap("Blink");
        // Unlike vibration and blink, Sound is a row with two choices: with sound on it taps
        // "Off", otherwise "On".
        choose("Sound", sound ? "Off" : "On");
        assertEquals(!vibration, reader.getVibrationSetting());
        assertEquals(!blink, reader.getBlinkSetting());
        assertEquals(!sound, reader.getSoundSetting());
        backlight();
    }

    @Test
    public void pageReaderBacklight() {
        // Only the backlight row is checked here, so the reader's type is not cast.
        settingsOf("Page Comic", true);
        backlight();
    }

    @Test
    public void hbcRotationBacklightAndBrightness() {
        // (its Writing direction row leaves a CTD comic as it is: the book's own page direction holds)
        ViewerActivity viewer = (ViewerActivity) settingsOf("Mixed Shelf", "Mixed Shelf 2", true);
        choose("Screen rotation", "Do not rotate");
        // The choice lands in the preference store under setting.autorotate; passing true as the
        // default means a missing key also fails this check.
        assertFalse(PreferenceStore.getBoolean("setting.autorotate", true));
        assertTrue(host.screen(), host.screen().contains("Current: Do not rotate"));
        backlight();
        host.tap("Brightness");
        // The drag may stop a little off 200, hence the tolerance of 2 on the progress.
        SeekBar slider = SettingScreen.dragBrightness(host, 200);
        assertEquals(200, slider.getProgress(), 2);
        // The window brightness is the slider's 0 to 255 progress scaled to 0 to 1, e.g. 200 gives
        // about 0.784.
        assertEquals(slider.getProgress() / 255f, viewer.getWindow().getAttributes().screenBrightness, 0.001f);
        // set with OK, the reader's settings left and opened again
        host.tap("OK");
        host.back();
        host.tap("Settings");
        // The brightness must survive leaving and reopening the settings, so it is read again from
        // the reader's window.
        assertEquals(slider.getProgress() / 255f, viewer.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void xmdfNovelBoldAndRubyAreStored() {
        SharpXmdfActivity reader = (SharpXmdfActivity) settingsOf("Mixed Shelf", "Mixed Shelf 1", true);
        boolean bold = reader.isBoldSetting();
        boolean ruby = reader.isRubySetting();
        host.tap("Bold text");
        host.tap("Ruby");
        // Reads the book config through the DAO with the reader as context, showing the toggles
        // were written to storage and not only held by the reader.
        T_BookConfig stored = DaoFactory.getInstance(reader).getBookConfig();
        assertEquals(!bold, stored.readBoolean(T_BookConfig.KEY_BOLD));
        assertEquals(!ruby, stored.readBoolean(T_BookConfig.KEY_RUBY));
        assertEquals(!bold, reader.isBoldSetting());
        assertEquals(!ruby, reader.isRubySetting());
    }
}
