/*
 * Writes a fake download into download dir 1: the file key for user u100 followed by a short body.
 * It then runs FileConverter for two users. For another user convert returns 1 and no readable
 * copy appears in the cache dir. For the buyer it returns 0, and the cache copy holds exactly the
 * body, so the key header is stripped.
 */
package jp.co.ixvano.ebook.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.EbookUtil;
import stubserver.StoreServer;

/** A downloaded book is readable only for the user it was sold to (the file's key header). */
@RunWith(RobolectricTestRunner.class)
public class FileConverterTest {

    @Test
    public void onlyTheBuyerGetsTheBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers block stats for the cache dir, so StatFs reports space there during the test.
        ShadowStatFs.registerStats(app.getCacheDir(), 1000000, 500000, 500000);
        ContentItem item = new ContentItem();
        item.contentId = "B10000000010001";
        item.fileName = "stories1.epub";
        item.downloadedPosition = 1;
        byte[] body = "book body".getBytes(StandardCharsets.US_ASCII);
        // The path is built from the dir for position 1, the content id and the extension,
        // matching item.downloadedPosition.
        File download = new File(EbookUtil.getDownloadDir(app, 1) + item.contentId + AppConstants.FILE_EXTENSION);
        FileOutputStream out = new FileOutputStream(download);
        try {
            out.write(StoreServer.fileKey("u100").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
        } finally {
            out.close();
        }
        File readable = new File(app.getCacheDir(), item.fileName);

        // The wrong user runs first, so the missing cache file shows nothing was written for them.
        assertEquals(1, new FileConverter(app, "u200").convert(item));
        assertFalse(readable.exists());

        assertEquals(0, new FileConverter(app, "u100").convert(item));
        assertArrayEquals(body, Files.readAllBytes(readable.toPath()));
    }
}
