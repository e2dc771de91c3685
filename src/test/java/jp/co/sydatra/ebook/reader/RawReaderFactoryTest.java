/*
 * Checks, under Robolectric, how RawReaderFactory and RendererFactory handle files that cannot be
 * read as books: an .epub that holds no zip data, a file with a .txt extension, and a valid zip
 * that holds only an image. Each case writes its own file into a per-test temporary folder, so the
 * tests share no state.
 */
package jp.co.sydatra.ebook.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.renderer.RendererFactory;

/**
 * The checks a volume passes before a renderer opens it: its file type, its zip, and an entry
 * that a renderer reads.
 */
@RunWith(RobolectricTestRunner.class)
public class RawReaderFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void brokenZipIsReportedAndUnknownTypesAreNotOpened() throws Exception {
        File broken = tmp.newFile("broken.epub");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Plain ASCII bytes give the file no zip structure. Opening it must therefore throw
            // HBReaderException with FILE_BROKEN_ERROR, not return a reader.
            out.write("not a zip".getBytes("US-ASCII"));
        }
        try {
            RawReaderFactory.createReader(app, broken.getPath());
            fail();
        } catch (HBReader.HBReaderException e) {
            assertEquals(HBReader.HBReaderException.ErrorCode.FILE_BROKEN_ERROR, e.getErrorCode());
        }
        // An unknown extension is not an error: createReader returns null, so callers must check
        // the result for null.
        assertNull(RawReaderFactory.createReader(app, tmp.newFile("notes.txt").getPath()));
    }

    @Test
    public void zipWithoutABookEntryGetsNoRenderer() throws Exception {
        File file = tmp.newFile("images.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("page1.jpg"));
            zip.write(new byte[] {1, 2, 3});
            zip.closeEntry();
        }
        HBReader reader = RawReaderFactory.createReader(app, file.getPath());

        // The reader lists the one image entry, which shows the zip itself was readable. The null
        // renderer below is then due only to the missing book entry.
        assertEquals(1, reader.getEntries().size());
        assertNull(RendererFactory.create(reader));
    }
}
