/*
 * Checks the rows of the save-folder dialog against the values they write to PreferenceStore. Each
 * test reaches the shelf of user 1001 in the @Before method, and the @After method stops the
 * started app.
 */
package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvano.ebook.PreferenceStore;
import stubhost.AppStart;
import stubhost.Host;

/** The save-folder choice in the settings (request 11002): row 0 asks each time, other rows store a storage type. */
@RunWith(RobolectricTestRunner.class)
public class SaveFolderSettingTest {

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
    public void aRowStoresItsStorageTypeAndClosesTheDialog() {
        SettingScreen.open(host, "Save folder");
        host.tap("SD card");

        assertFalse(PreferenceStore.getBoolean("setting.ask.storage", true));
        // The read uses a default of 1, so the assertion passes only if the tap wrote 2, not if
        // the key was left unset.
        assertEquals(2, PreferenceStore.getInt("setting.storage", 1));
        assertFalse(host.screen(), host.screen().contains("Ask each time"));
    }

    @Test
    public void theFirstRowAsksEachTime() {
        // The flag is preset to false, so the later true read can only come from the tap and not
        // from a default.
        PreferenceStore.putBoolean("setting.ask.storage", false);
        SettingScreen.open(host, "Save folder");
        host.tap("Ask each time");

        assertTrue(PreferenceStore.getBoolean("setting.ask.storage", false));
    }
}
