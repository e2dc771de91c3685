/*
 * Reads the stub server's catalog.json and handles each volume whose book_format_id lies in
 * 10..21. For each one it builds a reader and renderer from the file under books/, lays out pages
 * on a 480 x 800 rectangle with a font copied from app resources, and checks the page count, the
 * chapter names and that the first chapter starts on page 0. The expected chapter names are keyed
 * by file name, and the number of opened volumes must come to 6. A DotBookRenderer finishes its
 * layout asynchronously, so the test polls a listener flag through the stub Host before it reads
 * any results.
 */
package jp.co.sydatra.ebook.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sydatra.ebook.core.R;
import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.model.BookSettings;
import jp.co.sydatra.ebook.core.renderer.DotBookRenderer;
import jp.co.sydatra.ebook.core.renderer.RenderRequest;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.renderer.RendererFactory;
import jp.co.sydatra.ebook.core.view.RenderListener;
import stubhost.Host;

/**
 * Every volume that the stub store server's catalogue lists in a page-view format (EPUB, dotBook,
 * CTD) opens from the served file through the reader and renderer factories, as the viewer opens
 * it, and has pages and its table of contents.
 */
@RunWith(RobolectricTestRunner.class)
public class ServedBooksTest {

    /**
     * A relative path, resolved against the test's working directory. It must contain catalog.json
     * and a books/ folder.
     */
    private static final File DATA = new File("stubs/server/data");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void catalogueVolumesOpenWithPagesAndContents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the application with ViewerUtils before any reader or renderer is built.
        ViewerUtils.setAppContext(app);
        Map<String, String[]> contents = new HashMap<String, String[]>();
        contents.put("stories1.epub", new String[] {"The Lighthouse", "The Orchard", "The Night Train"});
        contents.put("stories2.epub", new String[] {"The Clockmaker", "The Paper Kite", "The Snow Fox", "The Harbour"});
        // The dotBook volume's single chapter name is taken from a string resource, so this
        // expectation follows the resource, not the book file.
        contents.put("tales1.book", new String[] {app.getString(R.string.hbcore_book_cover)});
        contents.put("comics1.hbc", new String[] {"Episode 1: Arrival", "Episode 2: The Market", "Episode 3: Departure"});
        HBFont font = font(app);
        // Used below only for settleUntil while a dotBook reflow is running.
        Host host = new Host(null);

        JSONArray titles = new JSONObject(new String(Files.readAllBytes(new File(DATA, "catalog.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("titles");
        int opened = 0;
        for (int i = 0; i < titles.length(); i++) {
            JSONArray volumes = titles.getJSONObject(i).getJSONArray("volumes");
            for (int j = 0; j < volumes.length(); j++) {
                int format = volumes.getJSONObject(j).getInt("book_format_id");
                // Volumes whose format falls outside 10..21 are skipped. The chapter map and the
                // final count of 6 cover only the volumes inside this range.
                if (format < 10 || format > 21) {
                    continue;
                }
                String name = volumes.getJSONObject(j).getString("file");
                Renderer renderer = RendererFactory.create(
                        RawReaderFactory.createReader(app, new File(DATA, "books/" + name).getPath()));
                // The file name is the assertion message, so a failure points at the volume that
                // did not open.
                assertNotNull(name, renderer);
                Listener listener = new Listener();
                renderer.setRenderListener(listener);
                // Layout runs before any query. The page count, book info and character-index
                // lookups below are all read after it.
                renderer.layoutPages(RenderRequest.create(new Rect(0, 0, 480, 800), 0L, 1.0f, 0, false,
                        font, font, 0, 0));
                if (renderer instanceof DotBookRenderer) {
                    // its reflow runs on the renderer's thread and answers through the main looper
                    host.settleUntil(() -> listener.reflowDone);
                }

                BookSettings info = renderer.getBookInfo();
                assertTrue(name, renderer.pageCount() > 0);
                assertArrayEquals(name, contents.get(name), info.getChapterNames());
                // The first chapter offset is a character index, so mapping it to page 0 checks
                // that the contents begin on the first laid-out page.
                assertEquals(name, 0, renderer.pageAtCharIndex(info.getChapterOffsets()[0]));
                opened++;
            }
        }
        // A count below 6 means that a catalogue volume was skipped or removed, even when every
        // volume that did open passed its checks.
        assertEquals("the Stories volumes, the expired one, Tales and the two Comics", 6, opened);
    }

    private HBFont font(Application app) throws Exception {
        // The font resource is copied to a real file because HBFont is given a path, not a stream.
        File file = tmp.newFile("main.ttf");
        try (InputStream in = app.getResources().openRawResource(R.raw.hbcore_hanazono_external);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read stops returning bytes, which at end of stream means
            // -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        HBFont font = new HBFont();
        font.setFamilyName("main");
        font.setPath(file.getPath());
        return font;
    }

    private static class Listener implements RenderListener {
        /**
         * Set by onAsyncReflowFinished and polled by settleUntil. The other callbacks stay empty
         * because only results after layout are checked.
         */
        boolean reflowDone;

        @Override
        public void onPrepared(int pageIndex, boolean reflow) {
        }

        @Override
        public void onAsyncReflowFinished(int startPageIndex) {
            reflowDone = true;
        }

        @Override
        public void onSearchResultFound(long characterIndex) {
        }

        @Override
        public void onRendererError(Renderer.RendererException e) {
        }

        @Override
        public void onTextSelected(Renderer.HitArea area, boolean isRemove) {
        }

        @Override
        public void onRendererRefreshed() {
        }

        @Override
        public void onRendererRecycled() {
        }
    }
}
