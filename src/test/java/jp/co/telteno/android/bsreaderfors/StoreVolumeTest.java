/*
 * Signs user 1001 into a store server started from the stubbed data, then syncs the title and
 * requests its launch link on a worker thread. Both results pass back through a one-element array,
 * and the test joins that thread before building the Host. It then starts the volume with
 * EbookUtil.openContent from an Activity the host launches. Once the host settles, the test checks
 * that the current screen's intent names BSReader, and polls the reader until koma 0 is drawn. The
 * store is stopped in the finally block whatever the outcome.
 */
package jp.co.telteno.android.bsreaderfors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.CookieManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.SessionCrypto;
import jp.co.ixvano.ebook.api.OneBookSyncTask;
import jp.co.ixvano.ebook.api.RequestHelper;
import jp.co.ixvano.ebook.api.SyncMode;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.graphics.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubhost.Host;
import stubserver.StoreServer;

/**
 * A format-40 volume on the shelf opens as the app opens it: the store's download/bsurl hands out
 * the launch link, EbookUtil.openContent starts CallBs with it, CallBs starts BSReader, and the
 * reader fetches the book from the store's content server and shows its first koma.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class)
public class StoreVolumeTest extends ReaderTestBase {

    /**
     * The title id is kept as a long for the model lookups and formatted by
     * EbookUtil.formatTitleId for the sync parameters.
     */
    private static final long TITLE = 1000000006L;
    private static final String ITEM = "B10000000060001";

    @Test
    public void streamedVolumeOpensFromTheShelfAtItsFirstKoma() throws Exception {
        StoreServer store = StoreServer.startForApp(new File("stubs/server/data"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The session is kept as the app keeps it: encrypted tokens under UserID and
            // SessionID, and the session cookie for the store's base URL.
            String sessionId = store.signIn("1001");
            PreferenceStore.putString("UserID", SessionCrypto.encryptToken(app, "1001"));
            PreferenceStore.putString("SessionID", SessionCrypto.encryptToken(app, sessionId));
            CookieManager.getInstance().setCookie(store.baseUrl(), RequestHelper.sessionCookiePrefix + sessionId);
            EbookModel model = ((EbookApplication) app).getCache();
            Map<String, String> params = new HashMap<String, String>();
            params.put("title_id", EbookUtil.formatTitleId(TITLE));
            params.put("item_id", ITEM);
            params.put("move_to_state", SyncMode.NONE.name());
            OneBookSyncTask sync = new OneBookSyncTask(app);
            sync.setParams(params);
            // One slot the worker writes and the test thread reads after join returns.
            String[] link = new String[1];
            Thread worker = new Thread(() -> {
                // The sync runs first, because findContentById can only find the item once the
                // sync has put it into the model.
                sync.run();
                try {
                    link[0] = EbookUtil.requestDownloadUrl(app, model.findContentById(TITLE, ITEM));
                } catch (Exception e) {
                    // This ends only the worker thread; the test then fails at assertNotNull
                    // because link[0] is still null.
                    throw new AssertionError(e);
                }
            });
            worker.start();
            // Waits at most 30 seconds; after a timeout link[0] may still be null.
            worker.join(30000);
            host = new Host(store.baseUrl());
            host.settle();
            ContentItem item = model.findContentById(TITLE, ITEM);
            assertNotNull(link[0]);

            Activity shelf = host.launch(new Intent(app, Activity.class));
            EbookUtil.openContent(shelf, model.findTitleById(TITLE), item, Uri.parse(link[0]));
            host.settle();
            // After settle the current screen's intent already names BSReader, so CallBs has
            // already handed the launch on.
            assertEquals(BSReader.class.getName(), host.current().getIntent().getComponent().getClassName());

            // the koma's image holds the served colour (red) and was drawn on the screen image
            waitFor(() -> {
                BSCanvasImage screen = reader().m_canvas.m_BSImage;
                // The sheet array may not exist yet while the reader is loading, so it is checked
                // for null first.
                Image sheet = screen.m_imgSheet == null ? null : screen.m_imgSheet[0];
                // The bitmap must not be recycled, since getPixel throws on a recycled bitmap; the
                // pixel tested is the sheet's centre.
                return reader().m_canvas.m_koma != null && reader().m_canvas.m_koma.getKomaNo() == 0
                        && sheet != null && !sheet.getBitmap().isRecycled()
                        && sheet.getBitmap().getPixel(sheet.getWidth() / 2, sheet.getHeight() / 2) == Color.RED
                        && screen.m_imgDisp != null
                        && shadowOf(screen.m_imgDisp.getBitmap()).getDescription().contains("Bitmap at ");
            });
            // Mode 2 is the mode whose page is read through m_koma, as onPage in the shelf tests
            // also assumes.
            assertEquals(2, reader().m_canvas.m_face.getViewerMode());
        } finally {
            store.stop();
        }
    }
}
