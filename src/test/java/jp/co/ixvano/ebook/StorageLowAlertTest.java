package jp.co.ixvano.ebook;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.AppStart;
import stubhost.Host;

/** The device reports low storage while the shelf shows: the app's alert, then the app closes. */
@RunWith(RobolectricTestRunner.class)
public class StorageLowAlertTest {

    @Test
    public void lowStorageAlertClosesTheApp() throws Exception {
        AppStart start = AppStart.begin();
        try {
            start.toShelf("1001");
            Host host = start.host;
            Activity launcher = host.current();
            // What the system sends; the manifest's StorageCheckReceiver takes it.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
            host.settle();
            assertTrue(host.current() instanceof DeviceStorageLowAlertActivity);
            assertTrue(host.screen(), host.screen().contains(launcher.getString(R.string.error_low_storage)));

            host.tap("OK");
            assertTrue(launcher.isFinishing());
        } finally {
            start.stop();
        }
    }
}
