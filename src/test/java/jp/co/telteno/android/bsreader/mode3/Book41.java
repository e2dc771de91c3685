/*
 * Builds format-41 book archives for tests. face() fills a fixed 512-byte header with the page
 * count, size, contents id and one table-of-contents entry. page() wraps a generated single-colour
 * PNG, with an optional event area and optional Blowfish encryption, in a page header whose
 * offsets follow from the event area's length. zip() stores the face and pages under "book/".
 * Every multi-byte field goes through putInt/putShort, which write little-endian.
 */
package jp.co.telteno.android.bsreader.mode3;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Writes a format-41 book as FaceData.initFaceBin and PageData.initPageBin read it (little-endian):
 * a ZIP with dir/face.bin and dir/pageNNN.bin, each page one plane of one PNG block.
 */
public final class Book41 {

    /**
     * The header size, written at offset 0 of both face and page files; pointer fields sit at
     * fixed distances past it, e.g. HEADER + 16 = 80 holds the jump table's offset.
     */
    static final int HEADER = 64;

    /** face.bin: plain (1.0), flag 0x100 (right binding), one table-of-contents entry. */
    public static byte[] face(String contentsId, int pageMax, int width, int height, String tocTitle, int tocPage) {
        // stepBits 0 skips the step block, so offsets 144, HEADER + 56 and 320 stay zero.
        return face(contentsId, pageMax, width, height, tocTitle, tocPage, 0);
    }

    /** As above; stepBits (MSB first: 0x80 is page 0) marks the pages whose frames are read. */
    public static byte[] face(String contentsId, int pageMax, int width, int height, String tocTitle, int tocPage,
            int stepBits) {
        // The size is fixed, so the contents id must fit in the 96 bytes from 160 to the jump
        // table at 256, and the title in the bytes from 276 up to 320 when a step block is
        // written, or else up to 512.
        byte[] b = new byte[512];
        putInt(b, 0, HEADER);
        b[4] = 1;
        putInt(b, 8, 0x100);
        putInt(b, 12, pageMax);
        b[24] = (byte) 0xFF;
        b[29] = 46;
        putShort(b, 32, width);
        putShort(b, 34, height);
        putShort(b, 36, height);
        // info: total size, max size, clip frame, safety frame, add flag 0
        putShort(b, 44, 128);
        putShort(b, 46, 20);
        putInt(b, 128, 4096);
        putInt(b, 132, 1024);
        byte[] id = contentsId.getBytes(StandardCharsets.UTF_8);
        // Offset and length of the id string; the length counts UTF-8 bytes, so "face-id-41" gives
        // 10.
        putShort(b, 56, 160);
        putShort(b, 58, id.length);
        System.arraycopy(id, 0, b, 160, id.length);
        // jump table at 256: count 1, item offset 12, block size, item
        putInt(b, HEADER + 16, 256);
        putShort(b, 256, 1);
        putInt(b, 260, 12);
        byte[] title = tocTitle.getBytes(StandardCharsets.UTF_8);
        // Item block size is 8 fixed bytes from 268 to 275 (page, a zero short, title length and
        // two unset bytes) plus the title, e.g. "Chapter 2" gives 8 + 9 = 17.
        putShort(b, 264, 8 + title.length);
        putShort(b, 268, tocPage);
        putShort(b, 270, 0);
        putShort(b, 272, title.length);
        System.arraycopy(title, 0, b, 276, title.length);
        // The step bits go into the single byte at 322, so only pages 0 to 7 can be marked, and
        // HEADER + 56 = 120 is pointed at the step block at 320.
        if (stepBits != 0) {
            putInt(b, 144, 0x10);
            putInt(b, HEADER + 56, 320);
            putShort(b, 320, 1);
            b[322] = (byte) stepBits;
        }
        return b;
    }

    /** pageNNN.bin with one width x height PNG block of the given colour; Blowfish (4.2) if key is set. */
    public static byte[] page(int width, int height, int rgb, String blowfishKey) throws Exception {
        // No frames means no event area and a zero event pointer at HEADER + 4.
        return page(width, height, rgb, blowfishKey, null);
    }

    /** As above, with frames {x, y, w, h}: each gets a rectangular clipping and scroll code 0. */
    public static byte[] page(int width, int height, int rgb, String blowfishKey, int[][] frames) throws Exception {
        byte[] png = png(width, height, rgb);
        byte[] events = frames == null ? new byte[0] : events(96, frames);
        if (blowfishKey != null) {
            Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(blowfishKey.getBytes(), "Blowfish"));
            // NoPadding accepts only whole 8-byte blocks, so only the leading blocks are encrypted
            // in place and the tail stays plain; a 203-byte PNG has 200 bytes encrypted and 3 left
            // as they are.
            int whole = png.length - png.length % 8;
            c.doFinal(png, 0, whole, png, 0);
        }
        // Layout is header up to 96, event area, an 8-byte plane table (count, offset), a 30-byte
        // plane header, then the PNG; without frames that is table 96, plane 104, image at 134.
        int table = 96 + events.length;
        int plane = table + 8;
        int img = plane + 30;
        byte[] b = new byte[img + png.length];
        putInt(b, 0, HEADER);
        if (blowfishKey != null) {
            // Bytes 4 and 5 hold the version, 4.2 for encrypted pages and 1.0 for plain ones.
            b[4] = 4;
            b[5] = 2;
        } else {
            b[4] = 1;
        }
        putInt(b, 8, 0x100);
        putShort(b, 32, width);
        putShort(b, 34, height);
        putInt(b, HEADER + 4, frames == null ? 0 : 96);
        System.arraycopy(events, 0, b, 96, events.length);
        putInt(b, HEADER + 8, table);
        putInt(b, table, 1);
        putInt(b, table + 4, plane);
        // The plane size runs from the plane header to the end of the file.
        putInt(b, plane, b.length - plane);
        putShort(b, plane + 8, width);
        putShort(b, plane + 10, height);
        putShort(b, plane + 12, width);
        putShort(b, plane + 14, height);
        // Block offsets are absolute within the page file; b.length at plane + 26 marks where the
        // PNG ends.
        putInt(b, plane + 18, img);
        putInt(b, plane + 22, img);
        putInt(b, plane + 26, b.length);
        System.arraycopy(png, 0, b, img, png.length);
        return b;
    }

    /** Event area at start: frames, clipping masks and frame extras, offsets relative to start + 4. */
    static byte[] events(int start, int[][] frames) {
        // Sizes: a 48-byte head, a frame table of 4 + 11n, a clip table of 8 + 23n and an extra
        // table of 7 + 3n; for n = 2, clipAt = 74, extraAt = 128 and the area is 141 bytes.
        int n = frames.length;
        int frameAt = 48;
        int clipAt = frameAt + 4 + 11 * n;
        int extraAt = clipAt + 8 + 23 * n;
        byte[] e = new byte[extraAt + 6 + 1 + 3 * n];
        putInt(e, 0, e.length);
        // Offsets are stored 4 less than their place in the array, so the frame table at 48 is
        // written as 44.
        putInt(e, 12, frameAt - 4);
        putInt(e, 40, clipAt - 4);
        putInt(e, 44, extraAt - 4);
        putInt(e, frameAt, n);
        putShort(e, clipAt + 4, n);
        putInt(e, extraAt, n);
        putShort(e, extraAt + 4, 1);
        for (int i = 0; i < n; i++) {
            int[] f = frames[i];
            // Each frame record is 11 bytes wide, but only the 8 bytes of x, y, w and h are
            // written; the rest stay zero.
            int r = frameAt + 4 + 11 * i;
            putShort(e, r, f[0]);
            putShort(e, r + 2, f[1]);
            putShort(e, r + 4, f[2]);
            putShort(e, r + 6, f[3]);
            // A clip record is 7 header bytes (7, the frame index, then 4 for the corner count)
            // plus four x/y short pairs, 7 + 16 = 23 bytes.
            int c = clipAt + 8 + 23 * i;
            putShort(e, c, 7);
            putInt(e, c + 2, i);
            e[c + 6] = 4;
            // Corners run clockwise from the top left; {10, 20, 30, 40} gives (10,20), (40,20),
            // (40,60), (10,60).
            int[][] corners = {{f[0], f[1]}, {f[0] + f[2], f[1]}, {f[0] + f[2], f[1] + f[3]}, {f[0], f[1] + f[3]}};
            for (int k = 0; k < 4; k++) {
                putShort(e, c + 7 + 4 * k, corners[k][0]);
                putShort(e, c + 9 + 4 * k, corners[k][1]);
            }
            // One bit per frame, MSB first, in a single byte; 0x80 >> i is 0 from i = 8 on, so
            // only frames 0 to 7 get a bit.
            e[extraAt + 6] |= (byte) (0x80 >> i);
            putShort(e, extraAt + 7 + 3 * i, 3);
        }
        return e;
    }

    /** Writes dir/face.bin and dir/page000.bin ... to zip. */
    public static File zip(File zip, byte[] face, byte[]... pages) throws IOException {
        // The finally block closes the stream even when a write fails; closing also finishes the
        // ZIP directory, without which the archive would not open.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            out.putNextEntry(new ZipEntry("book/face.bin"));
            out.write(face);
            for (int i = 0; i < pages.length; i++) {
                // Zero-based, three-digit names, so the second page is book/page001.bin.
                out.putNextEntry(new ZipEntry(String.format("book/page%03d.bin", i)));
                out.write(pages[i]);
            }
        } finally {
            out.close();
        }
        return zip;
    }

    /**
     * BSBeanTest compares a decrypted plane with a fresh call, so equal arguments must give equal
     * bytes.
     */
    public static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Lowest byte first: 0x100 is written as 00 01 00 00.
     */
    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    /**
     * Bits above 16 are dropped, so 70000 (0x11170) is stored as 0x1170.
     */
    static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private Book41() {
    }
}
