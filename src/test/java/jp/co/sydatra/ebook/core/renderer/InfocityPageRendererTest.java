/*
 * Builds small CTD comic volumes in a temp folder and opens them through RawReaderFactory and
 * RendererFactory. makeVolume writes a CTD header and an IDT index of two episodes of 2 and 1
 * pages. For each page it also writes a PGD layout naming a 60 by 80 PNG, which goes into the same
 * zip. Tags and Payload write the tagged binary through DataOutputStream, so shorts and ints are
 * big-endian. The tests check layout and the episode list, the rejection of format version "0020",
 * and that a page of a served .hbc file is drawn as one bitmap covering the whole target.
 */
package jp.co.sydatra.ebook.core.renderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import jp.co.sydatra.ebook.core.ViewerUtils;
import jp.co.sydatra.ebook.core.model.BookSettings;
import jp.co.sydatra.ebook.reader.RawReaderFactory;

/**
 * Opens a CTD comic volume (an .hbc zip of tagged CTD, IDT and PGD files and page images, made
 * here) through the reader and renderer factories, as the page view does. Graphics are
 * Robolectric's default (legacy) ones, which record what is drawn on a bitmap as text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // records what is drawn as text
public class InfocityPageRendererTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ViewerUtils.setAppContext(app);
    }

    /** A tagged file: an 8-byte magic, then tags of a 2-byte id, a 4-byte length and a payload. */
    private static final class Tags {
        /**
         * Holds the whole file: the magic first, then each tag in the order tag is called.
         */
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Tags(String magic) {
            // The magic is zero-padded to 8 bytes, e.g. the 7 letters of "SDCOMIC" leave one zero
            // byte; a magic longer than 8 bytes would make arraycopy throw.
            byte[] m = new byte[8];
            byte[] s = magic.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(s, 0, m, 0, s.length);
            bytes.write(m, 0, 8);
        }

        /**
         * Writes the id as a 2-byte short, the payload length as a 4-byte int, then the payload;
         * e.g. str("book.idt") is 2 + 8 = 10 bytes, so that tag takes 16 bytes.
         */
        Tags tag(int id, Payload payload) throws IOException {
            byte[] body = payload.out.toByteArray();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(id);
            out.writeInt(body.length);
            out.write(body);
            return this;
        }
    }

    /**
     * A big-endian byte buffer; each method returns this so that writes chain.
     */
    private static final class Payload {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(out);

        Payload s(int v) throws IOException {
            data.writeShort(v);
            return this;
        }

        Payload i(int v) throws IOException {
            data.writeInt(v);
            return this;
        }

        /**
         * A string is a 2-byte length followed by its ASCII bytes, so "" writes just two zero
         * bytes.
         */
        Payload str(String v) throws IOException {
            byte[] b = v.getBytes(StandardCharsets.US_ASCII);
            data.writeShort(b.length);
            data.write(b);
            return this;
        }

        /**
         * Appends another payload's bytes as they are, with no length before them; the layer
         * writes that length itself just before.
         */
        Payload raw(Payload p) throws IOException {
            data.write(p.out.toByteArray());
            return this;
        }
    }

    private File makeVolume(String formatVersion) throws IOException {
        // Tag 1 holds the version string that rejectsAnotherFormatVersion changes, and tag 8 names
        // the index entry put in the zip. Tag 7 lists two entries of a short, a name and an id,
        // and those names come back as the chapter names.
        Tags ctd = new Tags("SDCOMIC")
                .tag(1, new Payload().str(formatVersion))
                .tag(8, new Payload().str("book.idt"))
                .tag(12, new Payload().str("Comic Title"))
                .tag(14, new Payload().str("Volume 1"))
                .tag(6, new Payload().s(2))
                .tag(7, new Payload().s(1).str("Episode One").str("ep1").s(2).str("Episode Two").str("ep2"));
        Payload episodes = new Payload();
        // Episode one has two pages and episode two one; page keeps counting across episodes, so
        // they start at pages 0 and 2, the offsets checked later.
        int[] pagesPerEpisode = {2, 1};
        int page = 0;
        for (int count : pagesPerEpisode) {
            // Each episode block holds its page count, then its first and last page numbered from
            // 1, e.g. episode one writes 2, 1, 2 and episode two writes 1, 3, 3.
            episodes.s(count).s(page + 1).s(page + count);
            for (int j = 0; j < count; j++, page++) {
                // One entry per page, naming its PGD file p0.pgd to p2.pgd; only that name varies
                // between pages.
                episodes.s(0).s(0).str("p" + page + ".pgd").i(0).i(0).str("").i(0).i(0x50);
            }
        }
        // Tag 3 of the index carries the episode blocks built above.
        Tags idt = new Tags("SDCINDX").tag(1, new Payload().s(2)).tag(2, new Payload().s(1)).tag(3, episodes);

        File file = tmp.newFile("comic.hbc");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "book.ctd", ctd.bytes.toByteArray());
            put(zip, "book.idt", idt.bytes.toByteArray());
            // After the loop page is 3, the total page count, so one PGD and one PNG are written
            // per page.
            for (int p = 0; p < page; p++) {
                // The image record gives the size 60 by 80 and the PNG's name, matching the bitmap
                // written below.
                Payload image = new Payload().i(60).i(80).i(0).i(0).i(0).i(0).str("p" + p + ".png");
                // The layer ends with a short 3, the image record's byte length taken from
                // out.size(), and then the record itself through raw.
                Payload layer = new Payload().i(0).i(0).i(60).i(80).i(0).i(0).s(1)
                        .s(3).i(image.out.size()).raw(image);
                Tags pgd = new Tags("SDCPAGE").tag(1, new Payload().s(1)).tag(2, layer);
                put(zip, "p" + p + ".pgd", pgd.bytes.toByteArray());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // A blank 60 by 80 bitmap compressed as PNG; its width of 60 is what info.getWidth
                // reports.
                Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                put(zip, "p" + p + ".png", png.toByteArray());
            }
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    @Test
    public void opensLaysOutAndListsEpisodes() throws Exception {
        Renderer renderer = RendererFactory.create(RawReaderFactory.createReader(app, makeVolume("0010").getPath()));
        assertTrue(renderer instanceof InfocityPageRenderer);

        // Asks for layout from position 2 and gets page 2 back, so for this comic the position is
        // a page index, here the first page of episode two.
        int page = renderer.layoutPages(RenderRequest.create(new Rect(0, 0, 480, 800), 2L, 1.0f, 0,
                false, null, null, 0, 0));

        BookSettings info = renderer.getBookInfo();
        assertEquals(2, page);
        // Three pages: two from episode one and one from episode two.
        assertEquals(3, renderer.pageCount());
        assertEquals("HyC", info.getLabel());
        assertEquals("Comic Title", info.getTitle());
        assertArrayEquals(new String[] {"Episode One", "Episode Two"}, info.getChapterNames());
        assertArrayEquals(new long[] {0L, 2L}, info.getChapterOffsets());
        // The width comes from the 60 by 80 pages, not from the 480-wide request.
        assertEquals(60, info.getWidth());
    }

    @Test
    public void rejectsAnotherFormatVersion() throws Exception {
        try {
            // Only the version string differs from the volume that opens, and create is where the
            // exception must come from, so fail() after it marks a volume that was accepted.
            RendererFactory.create(RawReaderFactory.createReader(app, makeVolume("0020").getPath()));
            fail();
        } catch (Renderer.RendererException e) {
            assertEquals(Renderer.RendererException.ErrorType.VERSION_ERROR, e.getErrorType());
        }
    }

    @Test
    public void drawsAServedPage() throws Exception {
        // The served volume is read from a path relative to the working directory of the test run.
        Renderer renderer = RendererFactory.create(RawReaderFactory.createReader(app, "stubs/server/data/books/comics1.hbc"));
        renderer.layoutPages(RenderRequest.create(new Rect(0, 0, 480, 800), 0L, 1.0f, 0, false, null, null, 0, 0));
        Bitmap page = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        renderer.renderInto(page, new RectF(0, 0, 480, 800), 0);

        // a decoded image is recorded as just "Bitmap": the served page image covers the page
        String drawn = shadowOf(page).getDescription();
        // With legacy graphics the bitmap's shadow lists each draw as text; this line shows one
        // bitmap drawn at the origin, scaled to 480 by 800.
        assertTrue(drawn, drawn.contains("\nBitmap at (0.0,0.0) with height=800.0 and width=480.0"));
    }
}
