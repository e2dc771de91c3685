/*
 * Runs XmdfUIBase in Robolectric against the five-page sample volume. setUp loads the asset key
 * and IV into system properties, copies the volume into the cache directory and initializes the
 * app manager, the app and then the core. It also attaches the ScrollLayout to a parent and turns
 * on synchronized magnification. Each test opens the volume, moves through it or changes its
 * settings, and checks the position the core reports. Exceptions reported through the listener
 * collect in errors, and most tests require that list to stay empty; tearDown destroys the viewer,
 * the manager and the properties in that order.
 */
package jp.co.welrirel.android.xmdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FileBrokenException;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.PageController;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welrirel.android.xmdf.app.db.T_BookMarkForViewer;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.app.view.ScrollSurface;
import jp.co.welrirel.android.xmdfBook.data.ViewerData;

/**
 * The XMDF viewer as SharpXmdfMainFragment drives it: core set-up, opening a volume (5 pages in
 * src/test/resources/xmdf/sample.zbf), jumping pages, and the closing bookmark kept in
 * the viewer database. The native library runs as the xmdf_CA stand-in in stubs/shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XmdfUIBaseTest {

    private Context context;
    private ScrollLayout scrollLayout;
    private XmdfUIBase uiBase;
    private String bookPath;
    /**
     * Filled only by the exception listener given to XmdfUIBase, so an error the core reports
     * without throwing still fails any test that checks this list.
     */
    private final List<Exception> errors = new ArrayList<Exception>();

    @Before
    public void setUp() throws Exception {
        // the core's drawing helper loads the bundled font (AssetDecryptor, key and IV from O, as
        // the start sets them from stubs/server/data/o.properties)
        Properties o = new Properties();
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        try (InputStream in = new FileInputStream("stubs/server/data/o.properties")) {
            o.load(in);
        }
        // System.setProperty throws NullPointerException if the file lacks either key, because
        // getProperty then returns null.
        System.setProperty("ebook.o.assetKey", o.getProperty("ebook.o.assetKey"));
        System.setProperty("ebook.o.assetIv", o.getProperty("ebook.o.assetIv"));
        context = RuntimeEnvironment.getApplication();
        // bookOpen takes a file path, so the classpath resource is copied to a real file;
        // REPLACE_EXISTING lets every test overwrite the copy left by an earlier one.
        File book = new File(context.getCacheDir(), "sample.zbf");
        try (InputStream in = getClass().getResourceAsStream("/xmdf/sample.zbf")) {
            Files.copy(in, book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        bookPath = book.getPath();

        XmdfAppManager.initializeAll(4194304);
        scrollLayout = new ScrollLayout(context);
        uiBase = new XmdfUIBase(context, scrollLayout, new XmdfUIBase.OnXmdfExceptionListener() {
            public void onXmdfException(Exception e) {
                errors.add(e);
            }
        });
        uiBase.setContentId("xmdf-test");
        uiBase.setOnRequestResourceListener(new Resources());
        // The app is initialized before the core; the bookmark test calls initializeXmdfCore again
        // after destroyAll to reopen the volume.
        uiBase.initializeApp();
        uiBase.initializeXmdfCore();
        // as SharpXmdfMainFragment.setScrollLayoutView
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Adding the layout to a RelativeLayout gives it the MATCH_PARENT params the fragment
        // uses.
        new RelativeLayout(context).addView(scrollLayout, params);
        uiBase.setSyncDisplayMagnify(true);
    }

    @After
    public void tearDown() {
        uiBase.destroyAll(false);
        XmdfAppManager.destroyAll();
        System.clearProperty("ebook.o.assetKey");
        System.clearProperty("ebook.o.assetIv");
    }

    @Test
    public void opensVolumeAtFirstPageAndShowsIt() {
        // Measures the screen from the volume before opening it; the missing-volume test shows
        // this call is where an unreadable file fails.
        uiBase.setDefaultScreenSize(bookPath);
        uiBase.bookOpen(bookPath, null, null, 0);

        assertTrue(uiBase.isShowingBook());
        // Cells count from 1, so a freshly opened five-page volume reports cell 1 of 5.
        assertEquals(5, uiBase.getAllCellCount());
        assertEquals(1, uiBase.getCurrentCellNumber());
        assertFalse(uiBase.isLastPage());
        // the drawn page reached the screen through XmdfDraw.completed
        assertNotNull(((ScrollSurface) scrollLayout.getChildAt(0)).getBitmap());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void missingVolumeIsReportedAsBroken() {
        try {
            uiBase.setDefaultScreenSize(new File(context.getCacheDir(), "gone.zbf").getPath());
            // Reached only if setDefaultScreenSize returned normally.
            fail("no FileBrokenException");
        } catch (FileBrokenException expected) {
        }
    }

    @Test
    public void jumpsPagesByCellAndRate() {
        uiBase.bookOpen(bookPath, null, null, 0);

        // the keys that turn pages and go back through the history of jumps are pressed through
        // the reader's window in SharpXmdfActivityMenuTest
        PageController pages = uiBase.getPageController();
        // Jumping to cell 5 of 5 reaches the end, so the reading rate is 100.
        pages.jumpByCell(5);
        assertTrue(uiBase.isLastPage());
        assertEquals(100, uiBase.getCurrentRate());
        // A rate of 50 on this volume lands on cell 3, the middle of five.
        pages.jumpByRate(50);
        assertEquals(3, uiBase.getCurrentCellNumber());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void closingBookmarkIsKeptInViewerDatabaseAndReopens() {
        uiBase.bookOpen(bookPath, null, null, 0);
        // Cell 4 differs from the opening cell 1, so a reopen that ignored the bookmark would fail
        // the check.
        uiBase.getPageController().jumpByCell(4);

        // as SharpXmdfMainFragment.saveAutoBookmark on pause
        BookMark closed = uiBase.destroyAll(false);
        T_BookMarkForViewer bookmarks = DaoFactory.getInstance(context).getBookMarkForViewer();
        bookmarks.insert(closed, bookPath, T_BookMarkForViewer.SIORI_KIND_AUTO);

        BookMark saved = bookmarks.read(bookPath, T_BookMarkForViewer.SIORI_KIND_AUTO);
        assertNotNull(saved);
        // The core was torn down by destroyAll and must be initialized again before bookOpen.
        uiBase.initializeXmdfCore();
        uiBase.bookOpen(bookPath, null, saved, 0);
        assertEquals(4, uiBase.getCurrentCellNumber());
    }

    @Test
    public void opensWithSettingsKeptForTheVolumeAndAppliesChanges() {
        // The row is keyed by the content id set in setUp, so bookOpen reads 52 back as the
        // character size index.
        DaoFactory.getInstance(context).getBookConfig().insert(1, 52, "xmdf-test");
        uiBase.bookOpen(bookPath, null, null, 0);
        assertEquals(52, uiBase.getFontInfo().getCharSizeIndex());

        FontInfo larger = new FontInfo();
        larger.setCharSizeIndex((byte) 63);
        // Applying new font info keeps the reader on cell 1 while the size index changes from 52
        // to 63.
        uiBase.setFontInfo(larger);
        assertEquals(63, uiBase.getFontInfo().getCharSizeIndex());
        assertEquals(1, uiBase.getCurrentCellNumber());
        assertTrue(errors.isEmpty());
    }

    /** Resource ids the fragment hands over (its ResourceListener). */
    private static class Resources implements XmdfUIBase.OnRequestResourceListener {
        /**
         * Returning 0 gives no resource id for copy, search and movie controls, which these tests
         * never show.
         */
        public int getTextCopyResource() {
            return 0;
        }

        public int getNotSearchResultListener() {
            return 0;
        }

        public int getSearhHintResource() {
            return 0;
        }

        public int getMovieStopResource() {
            return 0;
        }

        public int getMovieRestartResource() {
            return 0;
        }

        public int getMovieStopIcon() {
            return 0;
        }

        public int getMovieRestartIcon() {
            return 0;
        }

        /**
         * Only the exception dialog receives real ids, taken from ViewerData.
         */
        public int getExceptionDialogButtonResource() {
            return ViewerData.EXCEPTIOPN_DIALOG_BUTTON_ID;
        }

        public int getExceptionDialogMessageResource() {
            return ViewerData.EXCEPTIOPN_DIALOG_MESSAGE_ID;
        }
    }
}
