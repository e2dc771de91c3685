package jp.co.ixvano.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Store page links carry the signed-in session, encrypted under the link's own type and seed.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLinkSessionTest {

    /**
     * PreferenceStore keeps its first preferences for the whole JVM: each test starts clean and
     * leaves nothing behind for the next.
     */
    @Before
    @After
    public void freshPreferences() throws Exception {
        stubhost.AppStart.freshPreferences();
    }

    @Test
    public void storePageCarriesTheStoredSession() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore.putString("UserID", SessionCrypto.encryptToken(context, "u100"));
        PreferenceStore.putString("SessionID", SessionCrypto.encryptToken(context, "s-abc"));
        assertNotEquals("u100", PreferenceStore.getString("UserID", ""));

        Uri top = EbookUtil.appendSessionParams(context, Uri.parse("https://store.example/top").buildUpon()).build();

        UserSession session = SessionCrypto.decryptUserSession(top.getQueryParameter("data"),
                Integer.parseInt(top.getQueryParameter("type")),
                Integer.parseInt(top.getQueryParameter("seed")));
        assertEquals("u100", session.getUserNo());
        assertEquals("s-abc", session.getSessionId());
    }
}
