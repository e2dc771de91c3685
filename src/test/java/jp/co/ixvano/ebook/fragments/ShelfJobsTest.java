/*
 * Tests the shelf's own features from a fresh start: the new-items toggle, store links from rows,
 * the banner and the recommendation strip, Update, and which screens cover the shelf. Each test
 * signs in by itself, because some tests change server state through releaseToday or markPurchased
 * before or after reaching the shelf. The static helpers pause, menu and shot are shared with
 * other tests in the package. coversTheShelf and encloses walk the view tree to decide whether a
 * screen hides the shelf under it.
 */
package jp.co.ixvano.ebook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.ixvano.ebook.EBookNormalLauncher;
import jp.co.ixvano.ebook.ExtraKeys;
import jp.co.ixvano.ebook.PreferenceStore;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.TitleInfo;
import jp.co.ixvano.ebook.widget.ActionBar;
import stubhost.AppStart;
import stubhost.Host;

import static org.robolectric.Shadows.shadowOf;

/** The shelf's own jobs, from the start: new items only, store pages, updating the whole shelf. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ShelfJobsTest {

    private AppStart start;
    private Host host;

    @Before
    public void begin() throws Exception {
        start = AppStart.begin();
        host = start.host;
    }

    @After
    public void stop() {
        start.stop();
    }

    /** The user waits a second (SettingRowsTest still calls it; the host's steps let time pass). */
    static void pause(Host host) {
        host.idle(1000);
    }

    /** The action bar's overflow button (it shows no text), then the entry of its popup menu. */
    static void menu(Host host, String entry) {
        ActionBar bar = ((EBookNormalLauncher) host.current()).getLauncherActionBar();
        // The bar's last child is the overflow button; it has no text, so it is tapped as a view.
        host.tap(bar.getChildAt(bar.getChildCount() - 1));
        host.tap(entry);
    }

    /** The view as it draws itself. */
    static Bitmap shot(View view) {
        // ARGB_8888 keeps full colour. The view must already be laid out, because a zero width or
        // height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** Some view from the screen up to the frame it shares with the shelf paints an opaque background. */
    private static boolean coversTheShelf(View screen) {
        // Looks up the shelf's contents frame from the window root, so the caller needs to pass
        // only the screen's view.
        View shelf = screen.getRootView().findViewById(R.id.frag_bookshelf_contents);
        // Walks up from the screen's view and stops at the first ancestor that contains the shelf
        // frame; an opaque view met before that point hides the shelf.
        for (View v = screen; !encloses(v, shelf); v = (View) v.getParent()) {
            if (v.isOpaque()) {
                return true;
            }
        }
        return false;
    }

    private static boolean encloses(View group, View view) {
        // Climbs from view through its parents until a parent is not a View, so reaching the root
        // without meeting group returns false.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == group) {
                return true;
            }
        }
        return false;
    }

    private View screen(String tag) {
        // Finds the fragment by tag in the launcher's manager and returns its root view.
        return ((EBookNormalLauncher) host.current()).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void aTitlesDetailHelpSettingsAndAppInformationCoverTheShelf() throws Exception {
        start.toShelf("1001");
        host.tap("EPUB Stories");
        android.support.v4.app.Fragment shelf = ((EBookNormalLauncher) host.current()).getSupportFragmentManager()
                .findFragmentByTag("main_bookshelf_fragment");
        // The detail fragment lives in the shelf fragment's child manager, not in the activity's
        // manager.
        assertTrue(coversTheShelf(shelf.getChildFragmentManager().findFragmentByTag("detail_contents_fragment").getView()));
        host.back();
        menu(host, "Help");
        assertTrue(coversTheShelf(screen("help_fragment")));
        host.back();
        menu(host, "Settings");
        assertTrue(coversTheShelf(screen("frag_viewer_setting")));
        // App information is opened from inside the settings screen.
        host.tap("App information");
        assertTrue(coversTheShelf(screen("appinfo_fragment")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newItemsOnlyShowsTitlesWithANewVolumeOnSale() throws Exception {
        // The release is set on the server before sign-in, so the shelf's first load already sees
        // a new volume for that title.
        start.server.releaseToday(1000000001L);
        start.toShelf("1001");
        View toggle = host.current().findViewById(R.id.btn_new_item);
        // Captures the toggle before the tap, so a pixel comparison with native graphics can show
        // that its look changed.
        Bitmap off = shot(toggle);
        host.tap("New");
        // the toggle shows that it is on
        assertFalse(off.sameAs(shot(toggle)));
        String shelf = host.screen();
        assertTrue(shelf, shelf.contains("EPUB Stories"));
        assertFalse(shelf, shelf.contains("DotBook Tales"));
        // Tapping New again turns the filter off and brings back the titles without new volumes.
        host.tap("New");
        assertTrue(host.screen().contains("DotBook Tales"));
    }

    @Test
    public void aTitleShowingNewOpensItsDetailAndNewItsStorePage() throws Exception {
        start.server.releaseToday(1000000001L);
        start.toShelf("1001");
        // The cover and the New button of the same row go to different places: the cover opens the
        // detail, and the button opens a store page.
        host.tap(epubStories(R.id.content_list).findViewById(R.id.book_cover));
        assertTrue(host.screen(), host.screen().contains("EPUB Stories 1"));
        host.back();
        host.tap(epubStories(R.id.content_list).findViewById(R.id.btn_new_content));
        // The last intent that host.outside recorded is the store page just opened.
        Uri page = host.outside.get(host.outside.size() - 1).getData();
        assertTrue(page.toString(), page.getPath().contains("item_id/B10000000010002"));
        menu(host, "Change view");
        // In grid mode the cover must still open the detail.
        host.tap(epubStories(R.id.bookshelf_grid).findViewById(R.id.book_cover));
        assertTrue(host.screen(), host.screen().contains("EPUB Stories 1"));
    }

    /** The row or grid cell of EPUB Stories. */
    private View epubStories(int list) {
        // The list argument is the id of the list or grid view. Children without a TitleInfo tag
        // are skipped, and null is returned when no row of the title is shown.
        ViewGroup rows = (ViewGroup) host.current().findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getTag() instanceof TitleInfo
                    && "EPUB Stories".equals(((TitleInfo) rows.getChildAt(i).getTag()).titleName)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the row's background is read as pixels
    public void theDetailsNewVolumeRowIsReadable() throws Exception {
        start.toShelf("1001");
        host.tap("EPUB Stories");
        // Here the release comes after the detail is open, so only the Update entry can make the
        // row show the new volume.
        start.server.releaseToday(1000000001L);
        menu(host, "Update");
        assertEquals("New volume available", ((TextView) host.current().findViewById(R.id.content_state_text)).getText().toString());
        for (int id : new int[] {R.id.content_state_text, R.id.text_content_chapter}) {
            TextView text = (TextView) host.current().findViewById(id);
            View row = (View) text.getParent();
            // Climbs to the nearest ancestor that has a background. The top-left pixel of that
            // background's bitmap is taken as the colour behind the text, so the background must
            // be a BitmapDrawable.
            while (row.getBackground() == null) {
                row = (View) row.getParent();
            }
            int behind = ((BitmapDrawable) row.getBackground()).getBitmap().getPixel(0, 0);
            // Contrast ratio from relative luminance is (lighter + 0.05) / (darker + 0.05). Black
            // on white gives (1 + 0.05) / (0 + 0.05) = 21, and the row passes at 4.5 or more.
            double contrast = (Math.max(Color.luminance(behind), Color.luminance(text.getCurrentTextColor())) + 0.05)
                    / (Math.min(Color.luminance(behind), Color.luminance(text.getCurrentTextColor())) + 0.05);
            assertTrue(text.getText() + ": " + contrast, contrast >= 4.5);
        }
    }

    @Test
    public void bannerAndRecommendationOpenStorePagesInTheBrowser() throws Exception {
        start.toShelf("1001");
        View banner = host.current().findViewById(R.id.bookshelf_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        WebView page = (WebView) banner.findViewById(R.id.webview);
        // The user taps the banner's link: the WebView asks its client first (the host loads no
        // page into a WebView to touch).
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, start.server.baseUrl() + "store/top"));
        host.settle();
        Intent browser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getData().toString(), browser.getData().getPath().endsWith("store/top"));
        // The store URL must gain a data query parameter on its way to the browser; the test for
        // another site expects none.
        assertTrue(browser.getData().getQueryParameter("data") != null);

        // The user waits for the recommendations strip to show its covers.
        host.settleUntil(() -> host.current().findViewById((int) 1000000007L) != null);
        host.tap(host.current().findViewById((int) 1000000007L));
        Uri detail = host.outside.get(host.outside.size() - 1).getData();
        assertTrue(detail.toString(), detail.getPath().contains("title_id/1000000007"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h640dp-large-land")
    public void theStripButtonHidesAndShowsRecommendationsOnATablet() throws Exception {
        start.toShelf("1001");
        View strip = host.current().findViewById(R.id.frag_market_recommendation);
        View button = host.current().findViewById(R.id.btn_hide_recommend);
        // Under the large landscape qualifiers of this test, the strip starts out visible.
        assertEquals(View.VISIBLE, strip.getVisibility());
        host.tap(button);
        assertEquals(View.GONE, strip.getVisibility());
        // Reads the preference with a default of false, so only the hide tap can make it true.
        assertTrue(PreferenceStore.getBoolean(ExtraKeys.RECOMMEND_HIDDEN, false));
        host.tap(button);
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void updateBringsAVolumeBoughtMeanwhile() throws Exception {
        start.toShelf("1001");
        // The purchase happens after the shelf has loaded, so EPUB Stories 2 can only appear
        // through Update.
        start.server.markPurchased("B10000000010002");
        menu(host, "Update");
        host.tap("EPUB Stories");
        assertTrue(host.screen().contains("EPUB Stories 2"));
    }

    @Test
    public void aBannerLinkToAnotherSiteOpensWithoutTheSession() throws Exception {
        start.toShelf("1001");
        WebView page = (WebView) host.current().findViewById(R.id.bookshelf_banner).findViewById(R.id.webview);
        // A link to a host other than the stub server must also be taken over and sent to the
        // browser.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://news.example.org/article"));
        host.settle();
        Uri opened = host.outside.get(host.outside.size() - 1).getData();
        assertEquals("news.example.org", opened.getHost());
        // No data parameter is added for that outside host.
        assertEquals(null, opened.getQueryParameter("data"));
    }
}
