/*
 * Builds face.bin images byte by byte with little-endian helpers and feeds them to
 * BSFace.initFaceBin. It checks the decoded version, viewer mode, binding, file count, clip and
 * safety frames and GUID, then how full-screen mode and an oversized safety frame change the
 * frames, and finally which error code each malformed header raises. The face builder fixes the
 * layout: version bytes at 4 and 5, the attribute word at 8, the file count at 12, a data info
 * block pointed to from 44, and a GUID block pointed to from 56.
 */
package jp.co.telteno.android.bsreader.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;

/** Format 40 face.bin: version, viewer mode, page count, clip frames and GUID. */
@RunWith(RobolectricTestRunner.class)
public class BSFaceTest {

    /**
     * Copied to byte 96 of every face, and read back through the static BSFace.getGuid.
     */
    private static final byte[] GUID = {1, 2, 3, 4, 5, 6, 7, 8};

    /** A face.bin laid out as BSFace reads it (little-endian). */
    static byte[] face(int major, int minor, int atr, int files, int infoLen, int clipW, int clipH, int safeW, int safeH) {
        // 128 bytes leave room for the header, the data fields at 64..79 and the 8-byte GUID at
        // 96..103.
        byte[] b = new byte[128];
        b[4] = (byte) major;
        b[5] = (byte) minor;
        putInt(b, 8, atr);
        putShort(b, 12, files);
        putShort(b, 44, 64);        // data info block
        // An infoLen of 0 makes initFaceBin throw ERRCODE_ILLEGALCONTENTSSIZE, as rejectsBadFaces
        // shows.
        putShort(b, 46, infoLen);
        putInt(b, 64, 100);          // offset and size of the data
        putInt(b, 68, 2048);
        putShort(b, 72, clipW);
        putShort(b, 74, clipH);
        putShort(b, 76, safeW);
        putShort(b, 78, safeH);
        putShort(b, 56, 96);         // GUID
        putShort(b, 58, GUID.length);
        System.arraycopy(GUID, 0, b, 96, GUID.length);
        return b;
    }

    private static void putShort(byte[] b, int i, int v) {
        b[i] = (byte) v;
        // Writes the low byte first, and the casts drop any bits above 16. For example,
        // putShort(b, i, 0x12345) writes 0x45 and then 0x23.
        b[i + 1] = (byte) (v >> 8);
    }

    private static void putInt(byte[] b, int i, int v) {
        putShort(b, i, v);
        // An int is written as two shorts, low half first. For example, 0x8101 becomes the bytes
        // 01 81 00 00.
        putShort(b, i + 2, v >> 16);
    }

    private static int error(byte[] bin) {
        try {
            new BSFace().initFaceBin(bin, null);
        } catch (BSException e) {
            return e.getErrorCode();
        }
        // Reached only when no BSException was thrown. The return is there only to satisfy the
        // compiler, because fail throws.
        fail("no error");
        return 0;
    }

    @Test
    public void readsScrollFace() throws Exception {
        BSFace face = new BSFace();
        // The attribute word is 0x100 | 0x1 | 0x8000 = 0x8101, and from it the test expects viewer
        // mode 3, left binding and a disabled move menu.
        face.initFaceBin(face(5, 3, 0x100 | 0x1 | 0x8000, 12, 16, 320, 480, 300, 400), null);

        assertEquals(3, face.getViewerMode());
        assertEquals(12, face.getFileMax());
        assertTrue(face.isLeftBinding());
        assertTrue(face.isDisenableMoveMenu());
        assertEquals(320, face.getClipFrameW());
        assertEquals(480, face.getClipFrameH());
        assertEquals(300, face.getSafetyFrameW());
        assertEquals(400, face.getSafetyFrameH());
        assertArrayEquals(GUID, BSFace.getGuid());
        // Version 5.3 counts as over 5.0 but not over 5.4.
        assertTrue(face.checkFileVersionOver(5, 0));
        assertFalse(face.checkFileVersionOver(5, 4));
    }

    @Test
    public void modesAndClipFrameRules() throws Exception {
        BSFace comic = new BSFace();
        // With attribute 0x20 | 0x400 the face reads as mode 2 with right binding.
        comic.initFaceBin(face(5, 0, 0x20 | 0x400, 3, 16, 320, 480, 200, 300), null);
        assertEquals(2, comic.getViewerMode());
        assertFalse(comic.isLeftBinding());
        // full screen replaces the clip frame and keeps the safety frame that fits
        assertEquals(240, comic.getClipFrameW());
        assertEquals(400, comic.getClipFrameH());
        assertEquals(200, comic.getSafetyFrameW());
        assertEquals(300, comic.getSafetyFrameH());

        BSFace text = new BSFace();
        text.initFaceBin(face(5, 3, 0x2000, 3, 16, 320, 480, 400, 400), null);
        assertEquals(4, text.getViewerMode());
        // a safety frame wider than the clip is invalid: both become 240 x 240
        assertEquals(240, text.getClipFrameW());
        assertEquals(240, text.getClipFrameH());
        assertEquals(240, text.getSafetyFrameW());
        assertEquals(240, text.getSafetyFrameH());
    }

    @Test
    public void rejectsBadFaces() {
        // A major version of 6 is rejected with ERRCODE_FILEVERSION.
        assertEquals(ErrorCode.ERRCODE_FILEVERSION.getErrorID(), error(face(6, 0, 0x100, 3, 16, 320, 480, 300, 400)));
        // 0x120 combines 0x100, used for mode 3 above, with 0x20, used for mode 2, while 0 sets
        // neither. Both cases give ERRCODE_VIEWERMODE.
        assertEquals(ErrorCode.ERRCODE_VIEWERMODE.getErrorID(), error(face(5, 0, 0x120, 3, 16, 320, 480, 300, 400)));
        assertEquals(ErrorCode.ERRCODE_VIEWERMODE.getErrorID(), error(face(5, 0, 0, 3, 16, 320, 480, 300, 400)));
        assertEquals(ErrorCode.ERRCODE_ILLEGALCONTENTSSIZE.getErrorID(), error(face(5, 0, 0x100, 3, 0, 320, 480, 300, 400)));
        // 10001 files gives ERRCODE_CONTENTSSIZEOVER, while the counts of 3 and 12 used elsewhere
        // pass.
        assertEquals(ErrorCode.ERRCODE_CONTENTSSIZEOVER.getErrorID(), error(face(5, 0, 0x100, 10001, 16, 320, 480, 300, 400)));
    }
}
