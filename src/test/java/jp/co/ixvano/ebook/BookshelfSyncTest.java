package jp.co.ixvano.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.ixvano.ebook.fragments.BookShelfMainFragment;
import stubhost.Host;
import stubserver.StoreServer;

/** A signed-in user who accepted the terms starts the app and gets the shelf from the store. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfSyncTest {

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
    public void launchSyncsTheShelfFromTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What a device has: the rotation setting and free storage.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        ShadowStatFs.registerStats(app.getCacheDir(), 1000000, 500000, 500000);
        StoreServer server = StoreServer.startForApp(new File("stubs/server/data"));
        // Volume 2 of EPUB Stories (not bought) goes on sale today: a new item on the shelf.
        server.releaseToday(1000000001L);
        Host host = new Host(server.baseUrl());
        try {
            PreferenceStore.putBoolean("policy", true);
            PreferenceStore.putString("UserID", SessionCrypto.encryptToken(app, "1001"));
            PreferenceStore.putString("SessionID", SessionCrypto.encryptToken(app, server.signIn("1001")));
            PreferenceStore.putString("SyncTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

            host.offerBoundService(DownloadService.class);
            host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, EbookActivity.class));

            FragmentActivity launcher = (FragmentActivity) host.current();
            assertTrue(launcher instanceof EBookNormalLauncher);
            assertNotNull((BookShelfMainFragment) launcher.getSupportFragmentManager()
                    .findFragmentByTag("main_bookshelf_fragment"));
            List<String> names = new ArrayList<String>();
            for (Object title : ((EbookApplication) app).getCache().getTitleInfoList()) {
                names.add(((TitleInfo) title).titleName);
            }
            assertTrue(names.toString(), names.contains("EPUB Stories") && names.contains("Streamed Comic"));
            Cursor stored = app.getContentResolver().query(TitleContract.CONTENT_URI, null, null, null, null);
            try {
                assertEquals(names.size(), stored.getCount());
            } finally {
                stored.close();
            }
            // The new volume's name comes from the store (item name).
            EbookModel model = ((EbookApplication) app).getCache();
            host.settleUntil(() -> "EPUB Stories 2".equals(model.findContentById(1000000001L, "B10000000010002").contentName));
            assertEquals("EPUB Stories 2", model.findContentById(1000000001L, "B10000000010002").contentName);
            // The volumes' covers come from the store into the files the shelf draws them from.
            host.settleUntil(() -> EbookUtil.thumbnailExists(app, 1000000001L, "B10000000010001"));
            assertTrue(java.util.Arrays.toString(new File(EbookUtil.getThumbnailDirPath(app)).list()),
                    EbookUtil.thumbnailExists(app, 1000000001L, "B10000000010001"));
        } finally {
            host.close();
            server.stop();
        }
    }
}
