package jp.co.telteno.android.bsreader.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.telteno.android.bsreader.mode3.Book41;
import jp.co.telteno.android.bsreader.mode3.common.PageManager;
import jp.co.telteno.android.bsreader.mode3.dao.BSReaderBookmarkDao;
import jp.co.telteno.android.bsreader.mode3.data.page.PageNo;

/** Format 41 as EbookUtil starts it: open the ZIP, turn pages by fling, end of book, resume bookmark. */
@RunWith(RobolectricTestRunner.class)
public class BSActivityTest {

    @Test
    public void opensBookTurnsPagesAndKeepsResumePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File zip = Book41.zip(new File(app.getCacheDir(), "0000000050_book.zip"),
                Book41.face("face-50", 3, 40, 60, "Start", 0),
                Book41.page(40, 60, 0xFF0000, null),
                Book41.page(40, 60, 0x00FF00, null),
                Book41.page(40, 60, 0x0000FF, null));
        Intent intent = new Intent(app, BSActivity.class)
                .putExtra("title_id", 50L)
                .putExtra(ExtraKeys.CONTENTS_ID, "0000000050")
                .putExtra(ExtraKeys.BOOK_FILE_NAME, zip.getName())
                .putExtra(ExtraKeys.CONTENT_FORMAT, 41);

        ActivityController<BSActivity> controller = Robolectric.buildActivity(BSActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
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
        assertEquals(Integer.valueOf(2), new BSReaderBookmarkDao(app).getAutoBookmark("face-50").getPageNo());
    }
}
