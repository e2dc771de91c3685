/*
 * Exercises single rows of the shelf's settings screen end to end through the host. Each test
 * checks a row's effect on system settings, the activity window, PreferenceStore, the vibrator
 * shadow or the stub server. Every test starts at user 1001's shelf through the @Before method and
 * reaches its row with SettingScreen.open; @After stops the app. The bookmark test pairs a helper
 * that reads the server's sync list over HTTP with a helper that walks one send, receive or delete
 * round of the bookmark dialog.
 */
package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.BookmarkManager;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.ViewerActivity;
import stubhost.AppStart;
import stubhost.Host;

/** The settings rows of the shelf not covered elsewhere, each from the signed-in shelf. */
@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {

    private AppStart start;
    private Host host;

    @Before
    public void toShelf() throws Exception {
        start = AppStart.begin();
        start.toShelf("1001");
        host = start.host;
    }

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void brightnessFollowsTheSliderAndCancelRestoresIt() {
        ContentResolver resolver = host.current().getContentResolver();
        // Sets a known level of 100 in manual mode first. The window's brightness can then be
        // compared with 100/255 when the dialog opens, and Cancel has a value to restore.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        SettingScreen.open(host, "Brightness");
        assertEquals(100 / 255f, host.current().getWindow().getAttributes().screenBrightness, 0.001f);
        SeekBar slider = SettingScreen.dragBrightness(host, 200);
        // The swipe target is a rounded pixel, so the slider lands only near 200, hence the
        // tolerance of 2. The system setting and the window are then compared with the actual
        // progress instead of 200.
        assertEquals(200, slider.getProgress(), 2);
        assertEquals(slider.getProgress(), Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(slider.getProgress() / 255f, host.current().getWindow().getAttributes().screenBrightness, 0.001f);

        // Cancel must put back the 100 set before opening, in both the system setting and the
        // window's attributes.
        host.tap("Cancel");
        assertEquals(100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(100 / 255f, host.current().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /** The brightness set with OK stays the window's when the settings open again. */
    @Test
    public void brightnessSetWithOkHoldsWhenTheSettingsOpenAgain() {
        Settings.System.putInt(host.current().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        SettingScreen.open(host, "Brightness");
        int value = SettingScreen.dragBrightness(host, 204).getProgress();
        host.tap("OK");
        // Back leaves the settings and the menu reopens them, so the check sees the window after
        // the settings screen is shown again.
        host.back();
        host.key("MENU");
        host.tap("Settings");
        assertEquals(value / 255f, host.current().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void doNotRotateLocksTheScreen() {
        SettingScreen.open(host, "Screen rotation");
        host.tap("Do not rotate");
        assertFalse(PreferenceStore.getBoolean("setting.autorotate", true));
        // Only checks that some fixed orientation is requested, not which one.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.current().getRequestedOrientation());
        assertTrue(host.screen(), host.screen().contains("Current: Do not rotate"));
    }

    @Test
    public void backlightSetsTheScreenTimeout() {
        SettingScreen.open(host, "Backlight");
        host.tap("1 minute");
        // One minute is stored in milliseconds: 60 × 1000 = 60000.
        assertEquals(60000L, Settings.System.getLong(host.current().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertTrue(host.screen(), host.screen().contains("Current: 1 minute"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void aSaveFolderChosenInTheSettingsIsNotAskedAgain() {
        SettingScreen.open(host, "Save folder");
        host.tap("Internal storage");
        host.back();
        // After the choice, opening a volume must go straight into the viewer; a storage prompt
        // would keep another activity current and fail the instanceof check.
        host.tap("EPUB Stories");
        host.tap("EPUB Stories 1");
        assertTrue(host.screen(), host.current() instanceof ViewerActivity);
    }

    @Test
    public void noVibrationAtTheEndOfADownloadOnceTheRowIsUnchecked() {
        // Opening the row taps it, which unchecks it, and back then returns to the shelf.
        SettingScreen.open(host, "Vibrate when a download ends");
        host.back();
        host.key("MENU");
        host.tap("Download");
        host.tap("EPUB Stories 1");
        host.tap("Download");
        // The confirmation must name exactly one item before the storage is chosen.
        assertTrue(host.screen(), host.screen().contains("\n1 item(s) will be downloaded.\n"));
        host.tap("Internal storage");
        host.tap("Start");
        // Waits until the cache marks the content downloaded, so the vibration check runs only
        // after the download has ended.
        host.settleUntil(() -> ((EbookApplication) host.current().getApplication()).getCache()
                .findContentById(1000000001L, "B10000000010001").downloaded);
        // A duration of 0 in the vibrator shadow means no vibration was requested.
        assertEquals(0, shadowOf((Vibrator) host.current().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void notificationsCanBeTurnedOff() {
        SettingScreen.open(host, "Notifications");
        // the label stands out from the screen around it
        View label = host.current().findViewById(R.id.checkbox_receive);
        // Native graphics render the whole window into a bitmap, so the label's pixels can be read
        // with getPixel.
        Bitmap screen = ShelfJobsTest.shot(host.current().getWindow().getDecorView());
        int[] at = new int[2];
        label.getLocationInWindow(at);
        // The label's top-left pixel is taken as the ground colour. The loops then scan the left
        // half of the label for the largest difference in the green channel.
        int ground = screen.getPixel(at[0], at[1]), most = 0;
        for (int x = at[0]; x < at[0] + label.getWidth() / 2; x++) {
            for (int y = at[1]; y < at[1] + label.getHeight(); y++) {
                most = Math.max(most, Math.abs(Color.green(screen.getPixel(x, y)) - Color.green(ground)));
            }
        }
        // A green difference above 128 (of 255) means some pixel of the label stands well apart
        // from its corner colour.
        assertTrue(String.valueOf(most), most > 128);
        host.tap("Receive notifications");
        assertFalse(PreferenceStore.getBoolean("remote_notification", true));
    }

    /** The bookmarks the store holds for user 1001, as its bookmark/sync call lists them. */
    private String serverBookmarks() throws Exception {
        // Signs user 1001 in on the stub server and sends that session as a PHPSESSID cookie, so
        // the sync call lists that user's bookmarks; the body is read whole as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(start.server.baseUrl() + "api/bookmark/sync").openConnection();
        c.setRequestProperty("Cookie", "PHPSESSID=" + start.server.signIn("1001"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void bookmarkAction(String button, String done) {
        host.tap("Bookmarks on the server");
        host.tap(button);
        // Delete sent bookmarks is confirmed with a Delete button, and the other actions are
        // confirmed with OK.
        host.tap(button.equals("Delete sent bookmarks") ? "Delete" : "OK");
        assertTrue(host.screen(), host.screen().contains(done));
        // Closes the result message; the back that follows returns to the settings list for the
        // next round.
        host.tap("OK");
        // the send/receive dialog is still open under the result
        host.back();
    }

    @Test
    public void bookmarksAreSentReceivedAndDeletedOnTheServer() throws Exception {
        // The bookmark is inserted locally for user 1001 before the settings open, so Send has
        // something to upload.
        Bookmark2 mark = new Bookmark2();
        mark.userNo = "1001";
        mark.contentId = "1000000001001";
        mark.contentFormat = 10;
        mark.bookmarkPage = 12;
        mark.bookmarkAllPages = 120;
        mark.bookmarkedDate = new Date();
        BookmarkManager.insertBookmark(host.current(), mark);
        host.key("MENU");
        host.tap("Settings");

        bookmarkAction("Send", "Bookmarks were sent.");
        assertNotEquals("[]", serverBookmarks());

        // Clears the local bookmarks, so the count of 1 after Receive can only come from the
        // server.
        BookmarkManager.deleteAllBookmarks(host.current(), "1001");
        bookmarkAction("Receive", "Bookmarks were received.");
        assertEquals(1, BookmarkManager.countBookmarks(host.current(), "1001"));

        bookmarkAction("Delete sent bookmarks", "Bookmarks on the server were deleted.");
        // After deletion the server's sync list must read exactly [].
        assertEquals("[]", serverBookmarks());
    }
}
