package jp.co.ixvano.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.ixvano.ebook.fragments.PolicyFragment;
import stubhost.AppStart;
import stubhost.Host;

/** The launcher entry hands over to the launcher, which asks for the terms first. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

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
    public void firstLaunchForwardsLinkAndShowsTerms() throws Exception {
        AppStart start = AppStart.begin();
        try {
            Uri link = Uri.parse("ixvanoebook://open?title_id=1001&item_id=");
            start.launch(link.toString());

            // the entry handed the link to the launcher and left
            EBookNormalLauncher launcher = (EBookNormalLauncher) start.host.current();
            assertEquals(link, launcher.getIntent().getData());
            assertTrue(launcher.getSupportFragmentManager().findFragmentByTag("appinfo_policy") instanceof PolicyFragment);
            assertEquals(LauncherScreen.POLICY.name(), launcher.getTopBackStackEntry().getName());
            assertTrue(start.host.screen(), start.host.screen().contains("Terms of use"));
        } finally {
            start.stop();
        }
    }

    /**
     * First run from the home screen: terms, splash, the version check that the store answers
     * with Error-Code 100 (nobody signed in), the sign-in page, then the shelf from the store.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstRunAgreesSignsInAndShowsTheShelf() throws Exception {
        AppStart start = AppStart.begin();
        try {
            Host host = start.host;
            start.launch(null);
            // Agree takes no tap until the terms are read to their end
            host.tap("Agree");
            assertFalse(PreferenceStore.getBoolean("policy", false));
            start.readTerms();
            host.tap("Agree");
            android.support.v4.app.FragmentManager fm =
                    ((EBookNormalLauncher) host.current()).getSupportFragmentManager();
            assertTrue(PreferenceStore.getBoolean("policy", false));
            assertNotNull(fm.findFragmentByTag("certification_fragment"));
            assertTrue(fm.findFragmentByTag("main_bookshelf_fragment") == null);

            host.signIn("1001");
            assertTrue(fm.findFragmentByTag("certification_fragment") == null);
            assertNotNull(fm.findFragmentByTag("main_bookshelf_fragment"));
            assertEquals("1001", SessionCrypto.decryptToken(host.current(), PreferenceStore.getString("UserID", "")));
            assertTrue(host.screen(), host.screen().contains("Streamed Scroll"));
            // The auth key check keeps the account id for the push user properties.
            host.settleUntil(() -> PreferenceStore.getString("AccountID", "").length() > 0);
            assertEquals("1001", accountId());
            // The first-run welcome shows its whole text, closes on "Start" and is not shown again.
            android.widget.TextView welcome = (android.widget.TextView) org.robolectric.shadows.ShadowDialog
                    .getLatestDialog().findViewById(R.id.welcome_message_text);
            assertTrue(welcome.getLayout().getHeight() <= welcome.getHeight());
            host.tap("Start");
            assertTrue(PreferenceStore.getBoolean("starting", false));
        } finally {
            start.stop();
        }
    }

    /** The account id as the app keeps it: encrypted under the push property key. */
    private static String accountId() throws Exception {
        java.lang.reflect.Method key = SessionCrypto.class.getDeclaredMethod("sha256", String.class);
        java.lang.reflect.Method decrypt = SessionCrypto.class.getDeclaredMethod("decrypt", byte[].class, String.class);
        key.setAccessible(true);
        decrypt.setAccessible(true);
        return (String) decrypt.invoke(null, key.invoke(null, AppConstants.PROPERTY_CIPHER_KEY),
                PreferenceStore.getString("AccountID", ""));
    }

    /** An app update (the package replaced, its data kept) renews the account id for push. */
    @Test
    public void anAppUpdateRenewsTheAccountIdForPush() throws Exception {
        AppStart start = AppStart.begin();
        try {
            start.toShelf("1001");
            PreferenceStore.putString("AccountID", "");
            // What the system sends, which the manifest's UpdateAppReceiver takes (Robolectric
            // registers manifest receivers by their actions only, so without the package: data).
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED)
                    .putExtra(Intent.EXTRA_REPLACING, true));
            start.host.settleUntil(() -> PreferenceStore.getString("AccountID", "").length() > 0);

            assertEquals("1001", accountId());
            assertEquals(PreferenceStore.getString("AccountID", ""),
                    biz.quataren.push.android.sdk.QuataRenPush.sharedInstance().getUserPropertyWithGroup(2));
        } finally {
            start.stop();
        }
    }

    /** Each new process's start cleans leftovers: partial downloads, the old sample file, decoded books in the cache. */
    @Test
    public void aNewStartCleansLeftoverFiles() throws Exception {
        AppStart start = AppStart.begin();
        try {
            start.toShelf("1001");
            android.content.Context app = RuntimeEnvironment.getApplication();
            String books = EbookUtil.getDownloadDir(app, 1);
            java.io.File partial = new java.io.File(books, "B10000000020001" + AppConstants.TEMP_EXTENSION);
            java.io.File sample = new java.io.File(books, "sample" + AppConstants.FILE_EXTENSION);
            java.io.File decoded = new java.io.File(app.getCacheDir(), "tales1.book");
            java.io.File bought = new java.io.File(books, "B10000000010001" + AppConstants.FILE_EXTENSION);
            for (java.io.File file : new java.io.File[] {partial, sample, decoded, bought}) {
                file.getParentFile().mkdirs();
                assertTrue(file.createNewFile());
            }
            startAgain(start);
            start.host.settleUntil(() -> !partial.exists() && !decoded.exists());

            assertFalse(partial.exists());
            assertFalse(sample.exists());
            assertFalse(decoded.exists());
            assertTrue(bought.exists());
        } finally {
            start.stop();
        }
    }

    /** A book that was read and is not kept as downloaded is cleaned at the next start. */
    @Test
    public void aNewStartCleansAReadBookThatIsNotDownloaded() throws Exception {
        AppStart start = AppStart.begin();
        try {
            start.toShelf("1001");
            android.content.Context app = RuntimeEnvironment.getApplication();
            java.io.File read = new java.io.File(EbookUtil.getDownloadDir(app, 1), "B10000000010001" + AppConstants.FILE_EXTENSION);
            read.getParentFile().mkdirs();
            assertTrue(read.createNewFile());
            // read without saving: the shelf's own copy of the volume says so too, as the reader leaves it
            ContentItem volume = ((EbookApplication) app).getCache().findContentById(1000000001L, "B10000000010001");
            volume.read = true;
            volume.downloaded = false;
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("is_read", 1);
            values.put("is_downloaded", 0);
            assertEquals(1, app.getContentResolver().update(ContentsContract.CONTENT_URI, values,
                    "contents_id = ?", new String[] {"B10000000010001"}));
            startAgain(start);
            start.host.settleUntil(() -> !read.exists());

            assertFalse(read.exists());
        } finally {
            start.stop();
        }
    }

    /** The user leaves the app with back from the shelf; the next start is a new process. */
    private static void startAgain(AppStart start) throws Exception {
        start.host.back();
        java.lang.reflect.Field started = CleaningService.class.getDeclaredField("serviceStarted");
        started.setAccessible(true);
        started.set(null, false);
        start.launch(null);
    }
}
