package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.R;
import stubhost.AppStart;
import stubhost.Host;

/** Device registration on first run, against the store's limit of two devices a user. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLimitTest {

    private AppStart start;

    @After
    public void stop() throws Exception {
        if (start != null) {
            start.stop();
        }
        newProcess();
    }

    /** The IMEI is read once a process. */
    private static void newProcess() throws Exception {
        java.lang.reflect.Field cached = EbookUtil.class.getDeclaredField("imei");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /** A device's call to the store for user 1001 (what that device's own app sends); returns Error-Code. */
    private String deviceCall(String api, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(start.server.baseUrl() + "api/" + api).openConnection();
        c.setRequestProperty("Cookie", "PHPSESSID=" + start.server.signIn("1001"));
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c.getHeaderField("Error-Code");
    }

    @Test
    public void thirdDeviceIsRefusedUntilTheUserReplacesOne() throws Exception {
        // This device: a new process reads the IMEI of the phone it runs on.
        newProcess();
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("350000000000003");
        start = AppStart.begin();
        // The user's two other devices are already registered.
        deviceCall("imei/register", "imei=350000000000001&dev_nm=Tab1");
        deviceCall("imei/register", "imei=350000000000002&dev_nm=Tab2");

        start.toShelf("1001");
        Host host = start.host;
        FragmentActivity launcher = (FragmentActivity) host.current();
        assertNotNull(launcher.getSupportFragmentManager().findFragmentByTag("imei_register_fragment"));
        assertEquals("402", deviceCall("imei/verify", "imei=350000000000003"));

        // The user gives up Tab1 for this device.
        RadioGroup devices = (RadioGroup) launcher.findViewById(R.id.imei_list);
        assertEquals(2, devices.getChildCount());
        String tab1 = ((TextView) devices.getChildAt(0)).getText().toString();
        assertTrue(tab1, tab1.startsWith("Tab1\n" + new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date())));
        host.tap(tab1);
        host.tap("OK");

        assertNull(launcher.getSupportFragmentManager().findFragmentByTag("imei_register_fragment"));
        assertEquals("000", deviceCall("imei/verify", "imei=350000000000003"));
        assertEquals("402", deviceCall("imei/verify", "imei=350000000000001"));
    }
}
