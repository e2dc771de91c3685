/*
 * Checks BSBean on format-41 ZIPs built with Book41 in the cache directory. The first test reads
 * the face data and table of contents and then draws a plain page and a Blowfish page, checking
 * that decryption gives back the PNG. It also checks that a page past the end is null. The second
 * test clears the mode-3 flag in the face and expects BSInvalidDataException when the face is
 * read.
 */
package jp.co.telteno.android.bsreader.mode3.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telteno.android.bsreader.custom.constant.BinConstSp;
import jp.co.telteno.android.bsreader.mode3.Book41;
import jp.co.telteno.android.bsreader.mode3.data.page.IPageData;
import jp.co.telteno.android.bsreader.mode3.data.page.PageData;
import jp.co.telteno.android.bsreader.mode3.exception.BSInvalidDataException;

/** Opening a format-41 ZIP: face data, table of contents and drawn pages, plain and Blowfish. */
@RunWith(RobolectricTestRunner.class)
public class BSBeanTest {

    /**
     * The ZIP is named after the contents id, and the same id is passed to every getter of the
     * bean.
     */
    private IBSBean open(String cid, byte[] face, byte[]... pages) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File zip = Book41.zip(new File(context.getCacheDir(), cid + ".zip"), face, pages);
        return BSBean.getInstance(context, zip.getPath(), cid);
    }

    @Test
    public void opensBookAndDrawsPlainAndEncryptedPages() throws Exception {
        // The second page is encrypted with the reader's own key constant, so reading it requires
        // a decrypt with the same key.
        IBSBean bean = open("0000000041",
                Book41.face("face-id-41", 2, 40, 60, "Chapter 2", 1),
                Book41.page(40, 60, 0xFF0000, null),
                Book41.page(40, 60, 0x0000FF, BinConstSp.BLOWFISH_KEY));

        assertEquals(2, bean.getMaxPage("0000000041"));
        IFaceData face = bean.getFaceData("0000000041");
        assertEquals("face-id-41", face.getContentsId());
        assertEquals(Const.BoundDirection.RIGHT, face.getBoundDirection());
        // The page table holds one entry per page, matching the page count of 2.
        assertEquals(2, face.getTotalPageTable().size());
        JumpItemTable toc = face.getJumpTable().getJumpItemTableList().get(0);
        assertEquals("Chapter 2", toc.getJumpStr());
        assertEquals(1, toc.getPageNumber());

        Bitmap plain = bean.getPageData("0000000041", 0).getImage().getBitmap();
        assertEquals(40, plain.getWidth());
        assertEquals(60, plain.getHeight());
        PageData encrypted = (PageData) bean.getPageData("0000000041", 1);
        PlaneData plane = (PlaneData) encrypted.getPlaneDataList().get(0);
        // The plane bytes equal a fresh PNG of the same colour, so the encrypted whole blocks are
        // decrypted and the plain tail is kept as it was.
        assertArrayEquals(Book41.png(40, 60, 0x0000FF), plane.getPlaneImg()[0]);

        // Pages are 0 and 1; index 2 gives null rather than an exception.
        IPageData missing = bean.getPageData("0000000041", 2);
        assertNull(missing);
    }

    @Test
    public void refusesFaceWithoutMode3Flag() throws Exception {
        byte[] face = Book41.face("face-id-42", 1, 40, 60, "x", 0);
        // Byte 9 is the second byte of the little-endian flag at 8, so 0x100 becomes 0.
        face[9] = 0; // flag 0x100 cleared
        IBSBean bean = open("0000000042", face, Book41.page(40, 60, 0xFF0000, null));
        try {
            bean.getFaceData("0000000042");
            fail();
        } catch (Exception expected) {
            // fail() throws an AssertionError, which this catch does not take, so a face read that
            // does not throw still fails the test.
            assertTrue(expected instanceof BSInvalidDataException);
        }
    }
}
