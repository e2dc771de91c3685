package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.DownloadQueueContract;
import jp.co.ixvano.ebook.DownloadRecord;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.ViewerActivity;
import stubhost.AppStart;
import stubhost.Host;

/**
 * Downloading volumes from the shelf: one in the foreground dialog, several in the background; a
 * download broken off part way, retried or handed to the background; deleting one from the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DownloadJobsTest {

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

    private static ContentItem volume(long titleId, String itemId) {
        EbookModel model = ((EbookApplication) RuntimeEnvironment.getApplication()).getCache();
        return model.findContentById(titleId, itemId);
    }

    private static boolean downloaded(ContentItem item) {
        return item != null && item.downloaded;
    }

    @Test
    public void aVolumeDownloadedInTheDialogOpensInTheViewer() {
        host.tap("EPUB Stories");
        host.tap("EPUB Stories 1");
        assertTrue(host.screen(), host.screen().contains("\n1 item(s) will be downloaded.\n"));
        host.tap("Internal storage");
        host.tap("Start");

        assertTrue(host.screen(), host.current() instanceof ViewerActivity);
        assertTrue(volume(1000000001L, "B10000000010001").downloaded);
    }

    /**
     * Exactly the checked volumes (Mixed Shelf 1 of a title with two) download, all of them, while
     * the user looks at other titles on the shelf; the shelf keeps showing them downloaded.
     */
    @Test
    public void checkedVolumesDownloadInTheBackgroundWithNotifications() {
        // the first download takes a while: the other waits in the queue meanwhile
        start.server.stallDownload("B10000000010001", 1000);
        ShelfJobsTest.menu(host, "Download");
        host.tap("EPUB Stories 1");
        host.tap("Mixed Shelf 1");
        host.tap("Download");
        assertTrue(host.screen(), host.screen().contains("2 item(s) will be downloaded."));
        host.tap("Internal storage");
        host.tap("Start");
        // the shelf shows a ticked title's detail then: back to the shelf for each other title
        host.back();
        host.tap("DotBook Tales");
        host.back();
        host.tap("Mixed Shelf");
        start.server.endStall(false);
        host.settleUntil(() -> downloaded(volume(1000000001L, "B10000000010001"))
                && downloaded(volume(1000000031L, "B10000000310001")));

        ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        for (ContentItem done : new ContentItem[] {volume(1000000001L, "B10000000010001"),
                volume(1000000031L, "B10000000310001")}) {
            assertTrue(downloaded(done));
            // the progress notice gave way to the completion notice
            assertNull(notices.getNotification((int) done.id));
            assertNotNull(notices.getNotification(-(int) done.id));
        }
        assertFalse(downloaded(volume(1000000031L, "B10000000310002")));
        assertTrue(EbookModel.queryContents(RuntimeEnvironment.getApplication()).isEmpty());
        host.back();
        host.tap("EPUB Stories");
        assertTrue(host.screen(), host.screen().contains("EPUB Stories 1\nSaved"));
    }

    private void startDownload() {
        host.tap("EPUB Stories");
        host.tap("EPUB Stories 1");
        host.tap("Internal storage");
        host.tap("Start");
    }

    @Test
    public void withoutAnSdCardOrRoomTheDownloadSaysSoAndOffersToDeleteSavedVolumes() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        org.robolectric.shadows.ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100, 0, 0);
        host.tap("EPUB Stories");
        host.tap("EPUB Stories 1");
        host.tap("SD card");
        host.tap("Start");
        assertTrue(host.screen(), host.screen().contains("The SD card cannot be used. Save to internal storage?"));
        host.tap("Download");
        assertTrue(host.screen(), host.screen().contains("Not enough storage."));
        host.tap("Delete the saved file");
        assertTrue(host.screen(), host.screen().contains("Delete from this app"));
    }

    @Test
    public void aBrokenOffDownloadResumesWithARangeWhenTheUserRetries() {
        start.server.stallDownload("B10000000010001", 1000);
        startDownload();
        start.server.endStall(true);
        // the app waits 20 s for the network, then asks for the rest by itself
        host.settleUntil(() -> start.server.lastRange != null);
        host.settleUntil(() -> host.current() instanceof ViewerActivity);

        assertTrue(host.screen(), host.current() instanceof ViewerActivity);
        assertTrue(start.server.lastRange, start.server.lastRange.startsWith("bytes=1000-"));
    }

    @Test
    public void downloadInBackgroundHandsTheRestToTheDownloadService() {
        start.server.stallDownload("B10000000010001", 1000);
        startDownload();
        host.tap("Download in background");
        start.server.endStall(false);
        host.settleUntil(() -> downloaded(volume(1000000001L, "B10000000010001")));

        assertTrue(downloaded(volume(1000000001L, "B10000000010001")));
        assertTrue(start.server.lastRange, start.server.lastRange.startsWith("bytes=1000-"));
        host.tap("EPUB Stories 1");
        assertTrue(host.screen(), host.current() instanceof ViewerActivity);
    }

    @Test
    public void aVolumeThatCannotBeOpenedIsDownloadedAgain() throws Exception {
        startDownload();
        host.back();
        // the stored book loses the key that ties it to the user
        ContentItem item = volume(1000000001L, "B10000000010001");
        Files.write(Paths.get(EbookUtil.getDownloadDir(host.current(), item.downloadedPosition) + item.contentId
                + AppConstants.FILE_EXTENSION), new byte[64]);
        host.tap("EPUB Stories 1");
        assertTrue(host.screen(), host.screen().contains("The book could not be opened."));
        host.tap("Delete and download again");
        host.tap("Start");
        assertTrue(host.screen(), host.current() instanceof ViewerActivity);
    }

    @Test
    public void aVolumeDownloadedInTheBackgroundIsDeletedFromTheApp() {
        ShelfJobsTest.menu(host, "Download");
        host.tap("EPUB Stories 1");
        host.tap("Download");
        host.tap("Internal storage");
        host.tap("Start");
        host.settleUntil(() -> downloaded(volume(1000000001L, "B10000000010001")));

        ShelfJobsTest.menu(host, "Delete");
        DeleteListTest.tapInDialog(host, R.id.check_dialog_btn_right);
        // the shelf behind shows the volume too: its row in the delete list (the only title there)
        android.widget.ExpandableListView list = host.current().findViewById(R.id.delete_list);
        host.tap(list.getChildAt(1));
        host.tap("Delete");
        DeleteListTest.tapInDialog(host, R.id.custom_dialog_button_positive);
        host.tap("Cancel");

        assertFalse(volume(1000000001L, "B10000000010001").downloaded);
        String shelf = host.screen();
        assertTrue(shelf, shelf.contains("EPUB Stories 1") && !shelf.contains("Saved"));
    }

    @Test
    public void aDownloadCancelledInTheDialogIsNotKeptNorOpened() {
        start.server.stallDownload("B10000000010001", 1000);
        startDownload();
        host.tap("Cancel");
        start.server.endStall(false);
        host.settle();

        assertFalse(host.screen(), host.current() instanceof ViewerActivity);
        assertFalse(downloaded(volume(1000000001L, "B10000000010001")));
    }

    /** The device restarted while volumes waited in the queue: failure notices, which the user can clear. */
    @Test
    public void aRebootTurnsQueuedDownloadsIntoFailureNoticesThatTheUserCanClear() throws Exception {
        ContentItem queued = volume(1000000002L, "B10000000020001");
        // the queue row as the app writes it for a volume it will download
        EbookModel.updateValues(RuntimeEnvironment.getApplication(), DownloadQueueContract.CONTENT_URI,
                DownloadRecord.fromRequest(RuntimeEnvironment.getApplication(), queued));
        host.settleUntil(() -> !EbookModel.queryContents(RuntimeEnvironment.getApplication()).isEmpty());

        // What the system sends; the manifest's BackGroundDownloadReceiver takes it.
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_BOOT_COMPLETED));
        host.settleUntil(() -> EbookModel.queryContents(RuntimeEnvironment.getApplication()).isEmpty());
        ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        android.app.Notification failed = notices.getNotification(-(int) queued.id);
        assertNotNull(failed);
        assertTrue(EbookModel.queryContents(RuntimeEnvironment.getApplication()).isEmpty());
        assertFalse(downloaded(queued));

        // The user swipes the notice away: the manifest's ClearNotification clears the app's notices.
        failed.deleteIntent.send();
        host.settle();
        assertEquals(0, notices.size());
    }

    /** A tap on a volume's own check box in the download list selects it for the download. */
    @Test
    public void aTapOnAVolumesCheckBoxSelectsItForTheDownload() {
        ShelfJobsTest.menu(host, "Download");
        android.widget.ExpandableListView list = host.current().findViewById(R.id.download_all_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            android.widget.TextView title = row.findViewById(R.id.download_all_list_item_title_child);
            if (title != null && "EPUB Stories 1".contentEquals(title.getText())) {
                host.tap(row.findViewById(R.id.download_all_list_item_check_child));
            }
        }
        host.tap("Download");
        assertTrue(host.screen(), host.screen().contains("1 item(s) will be downloaded."));
    }

    /** A retry dialog made again from what it saved (its activity made again) keeps its volume and stays hidden. */
    @Test
    public void aRetryDialogMadeAgainKeepsWhatItSaved() {
        android.support.v4.app.FragmentManager fm = ((android.support.v4.app.FragmentActivity) host.current())
                .getSupportFragmentManager();
        DownloadRetryDialog retry = new DownloadRetryDialog();
        retry.setContentInfo(volume(1000000001L, "B10000000010001"));
        retry.show(fm, "download_retry_fragment");
        host.settle();
        retry.hide();
        DownloadRetryDialog again = new DownloadRetryDialog();
        again.setInitialSavedState(fm.saveFragmentInstanceState(retry));
        retry.dismiss();
        again.show(fm, "download_retry_fragment");
        host.settle();

        assertTrue(again.getContentInfo() == volume(1000000001L, "B10000000010001"));
        assertFalse(again.getDialog().isShowing());
    }
}
