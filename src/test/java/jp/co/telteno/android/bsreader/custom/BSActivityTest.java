package jp.co.telteno.android.bsreader.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.ixvano.ebook.Bookmark2;
import jp.co.ixvano.ebook.EbookApplication;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.TitleContract;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.telteno.android.bsreader.mode3.Book41;
import jp.co.telteno.android.bsreader.mode3.common.Conf;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.dao.BSReaderBookmarkDao;
import jp.co.telteno.android.bsreader.mode3.data.page.PageNo;

/**
 * Format 41 as EbookUtil starts it (BSActivity over the cached ZIP): page turns to the end of the
 * book, resume position, seek bar and app bookmarks, frame mode, zoom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EbookApplication.class)
public class BSActivityTest {

    /** A three-page volume of the given title on the bookshelf, downloaded to the cache. */
    private static Intent book(long titleId) throws Exception {
        return book(titleId, null);
    }

    /** With frames, pages 0 and 1 have them (top and bottom half) and the face marks both. */
    private static Intent book(long titleId, int[][] frames) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a device always has this setting; the viewers read it on resume
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        String cid = String.format("%010d", titleId);
        File zip = Book41.zip(new File(app.getCacheDir(), cid + "_book.zip"),
                Book41.face("face-" + titleId, 3, 40, 60, "Start", 0, frames == null ? 0 : 0xC0),
                Book41.page(40, 60, 0xFF0000, null, frames),
                Book41.page(40, 60, 0x00FF00, null, frames),
                Book41.page(40, 60, 0x0000FF, null));
        ContentValues row = new ContentValues();
        row.put("title_id", titleId);
        row.put("book_name", "Book " + titleId);
        app.getContentResolver().insert(TitleContract.CONTENT_URI, row);
        TitleInfo title = new TitleInfo();
        title.titleId = titleId;
        ((EbookApplication) app).getCache().setTitleInfoList(new ArrayList(Collections.singletonList(title)));
        return new Intent(app, BSActivity.class)
                .putExtra("title_id", titleId)
                .putExtra(ExtraKeys.CONTENTS_ID, cid)
                .putExtra(ExtraKeys.BOOK_FILE_NAME, zip.getName())
                .putExtra(ExtraKeys.CONTENT_FORMAT, 41);
    }

    private static ActivityController<BSActivity> launch(Intent intent) {
        ActivityController<BSActivity> controller = Robolectric.buildActivity(BSActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void opensBookTurnsPagesToTheEnd() throws Exception {
        ActivityController<BSActivity> controller = launch(book(50L));
        BSActivity activity = controller.get();

        assertEquals("face-50", PageManager.getInstance().getCurrentFaceData().getContentsId());
        assertEquals(0, PageNo.getCurrent());
        BSView view = BSView.getInstance(activity);
        view.goNextPageByFling();
        view.goNextPageByFling();
        assertEquals(2, PageNo.getCurrent());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("frag_viewer_next"));
        view.goNextPageByFling();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PageNo.getCurrent());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("frag_viewer_next"));

        controller.pause().stop();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(Integer.valueOf(2), new BSReaderBookmarkDao(app).getAutoBookmark("face-50").getPageNo());
        controller.destroy();
    }

    @Test
    public void reopensAtThePageLastRead() throws Exception {
        ActivityController<BSActivity> first = launch(book(60L));
        BSView.getInstance(first.get()).goNextPageByFling();
        assertEquals(1, PageNo.getCurrent());
        // closing the viewer deletes the book from the cache; opening writes it again
        first.pause().stop().destroy();

        ActivityController<BSActivity> second = launch(book(60L));
        assertEquals(1, PageNo.getCurrent());
        second.pause().stop().destroy();
    }

    @Test
    public void seekBarMovesAndBookmarksReturnToThePage() throws Exception {
        ActivityController<BSActivity> controller = launch(book(70L));
        BSActivity activity = controller.get();

        activity.startTouch();
        activity.gotoPage(2, 0);
        activity.stopTouch();
        assertEquals(2, PageNo.getCurrent());
        activity.addBookmark();
        assertEquals(0, activity.containPage(2));
        assertEquals(-1, activity.containPage(1));

        activity.startTouch();
        activity.gotoPage(0, 0);
        activity.stopTouch();
        assertEquals(0, PageNo.getCurrent());
        activity.moveToBookmark((Bookmark2) activity.getBookmarkData().get(0));
        assertEquals(2, PageNo.getCurrent());

        activity.removeBookmark(0);
        assertEquals(-1, activity.containPage(2));
        controller.pause().stop().destroy();
    }

    @Test
    public void doubleTapEntersFrameModeAndFramesLeadOnToTheNextPage() throws Exception {
        ActivityController<BSActivity> controller = launch(book(80L, new int[][] {{0, 0, 40, 30}, {0, 30, 40, 30}}));
        BSView view = BSView.getInstance(controller.get());
        assertFalse(Conf.getInstance().isFrameMode());

        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
        PageManager.getInstance().getCurrent().onDoubleTap(tap, view);
        assertTrue(Conf.getInstance().isFrameMode());
        assertEquals(0, PageManager.getInstance().getCurrent().getCurrentFrameNo());

        view.goNextFrame();
        assertEquals(1, PageManager.getInstance().getCurrent().getCurrentFrameNo());
        view.goNextFrame();
        assertEquals(1, PageNo.getCurrent());
        assertEquals(0, PageManager.getInstance().getCurrent().getCurrentFrameNo());
        controller.pause().stop().destroy();
        Conf.getInstance().setViewMode(Conf.ViewMode.PAGE);
    }

    @Test
    public void zoomStepsThroughTheScaleTable() throws Exception {
        ActivityController<BSActivity> controller = launch(book(90L));
        BSView view = BSView.getInstance(controller.get());

        view.zoomIn();
        assertEquals(1.25f, view.getCurrentScale(), 0f);
        view.zoomIn();
        view.zoomIn();
        assertEquals(1.5f, view.getCurrentScale(), 0f);
        view.zoomOut();
        view.zoomOut();
        view.zoomOut();
        assertEquals(0.75f, view.getCurrentScale(), 0f);
        controller.pause().stop().destroy();
    }
}
