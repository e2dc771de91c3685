/*
 * Checks the CallBs activity with launch intents built the way the store builds them: AES over
 * "0000=" plus the parameters, Base64, then the query of a bsreader link. A valid link must start
 * BSReader with the decoded parameter map. A link with no cgi, a link for another device or a link
 * under another key must show a dialog and start nothing. An "exit" result must clear the map and
 * finish. The static map and the key property outlive each activity, so both are reset before and
 * after every test.
 */
package jp.co.telteno.android.bsreaderfors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.telteno.android.bsreaderfors.util.UriUtil;

/** Format 40 start: CallBs decodes the launch link and starts BSReader with its parameters. */
@RunWith(RobolectricTestRunner.class)
public class CallBsTest {

    /**
     * 16 ASCII characters give a 16-byte AES-128 key; the tests expect CallBs to take its key from
     * the ebook.o.linkKey property.
     */
    private static final String LINK_KEY = "bs40-link-key-16";

    @Before
    public void setUp() {
        System.setProperty("ebook.o.linkKey", LINK_KEY);
        CallBs.m_mapParam = null;
    }

    @After
    public void tearDown() {
        System.clearProperty("ebook.o.linkKey");
        CallBs.m_mapParam = null;
    }

    /** The link as the store hands it out: AES/ECB with the key from O over "0000=" + params. */
    private static Intent link(String params) throws Exception {
        // PKCS5 padding takes a parameter string of any length.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(LINK_KEY.getBytes("UTF-8"), "AES"));
        // NO_WRAP keeps the Base64 on one line, and Uri.encode escapes its '+', '/' and '=' so
        // they come through the query unchanged.
        String outer = Base64.encodeToString(cipher.doFinal(("0000=" + params).getBytes("UTF-8")), Base64.NO_WRAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bsreader://launch?" + Uri.encode(outer)));
        intent.setClass(RuntimeEnvironment.getApplication(), CallBs.class);
        intent.putExtra("title_id", 40L);
        return intent;
    }

    @Test
    public void launchLinkStartsReaderWithItsParameters() throws Exception {
        // An empty value such as vu= must reach the reader as "", as checked below.
        Robolectric.buildActivity(CallBs.class,
                link("cgi=127.0.0.1/bs/get&name=book40&cpid=cp1&vu=&key=k1")).setup();

        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BSReader.class.getName(), started.getComponent().getClassName());
        HashMap<?, ?> params = (HashMap<?, ?>) started.getSerializableExtra("map_param");
        assertEquals("127.0.0.1/bs/get", params.get("cgi"));
        assertEquals("book40", params.get("name"));
        assertEquals("", params.get("vu"));
        assertEquals(40L, started.getLongExtra("title_id", 0));
        // Besides the extra passed to BSReader, the static map keeps parameters such as cpid.
        assertEquals("cp1", CallBs.m_mapParam.get("cpid"));
    }

    @Test
    public void badLinksShowAnErrorAndStartNothing() throws Exception {
        // no cgi
        Robolectric.buildActivity(CallBs.class, link("name=book40&cpid=cp1")).setup();
        // A link without cgi must be refused with a dialog.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // terminal check: the link is bound to another ANDROID_ID
        ShadowAlertDialog.reset();
        // Key 1110 binds the link to a device id, here one that differs from this device's
        // ANDROID_ID.
        Robolectric.buildActivity(CallBs.class, link("cgi=127.0.0.1/bs/get&1110=another-device")).setup();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // encrypted with another key
        System.setProperty("ebook.o.linkKey", "another-key-16ch");
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(CallBs.class, link("cgi=127.0.0.1/bs/get")).setup();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // None of the three launches may start an activity or leave a parameter map.
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(CallBs.m_mapParam);
    }

    @Test
    public void readerExitClearsTheParametersAndFinishes() throws Exception {
        // The map is set first so the test shows that exit clears it.
        CallBs.setParamMap(new HashMap<String, String>());
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), CallBs.class);
        exit.putExtra("bs_result", "exit");
        Activity callBs = Robolectric.buildActivity(CallBs.class, exit).setup().get();

        assertNull(CallBs.m_mapParam);
        assertTrue(callBs.isFinishing());
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void launchLinkWithoutExtrasStartsReader() throws Exception {
        // as opened from a web page: the link alone, no extras
        Intent intent = link("cgi=127.0.0.1/bs/get&name=book40&cpid=cp1&vu=&key=k1");
        // Removing every extra, title_id included, must still start the reader from the link
        // alone.
        intent.replaceExtras((android.os.Bundle) null);
        Robolectric.buildActivity(CallBs.class, intent).setup();

        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BSReader.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bin2hexWritesTwoDigitsForEveryByte() {
        // Each byte gives exactly two lowercase digits: 0x00 gives "00", and the negative byte
        // 0xff gives "ff", not a sign-extended value.
        assertEquals("0a00ff", new UriUtil(null, null).bin2hex(new byte[] {0x0a, 0x00, (byte) 0xff}));
    }
}
