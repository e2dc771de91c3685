package jp.co.telteno.android.bsreaderfors;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Format-40 comic book made by hand from the reader's parsing code (BSFace, BSProg, BSKoma,
 * BSFastBoot): a FASTBOOT pack with face.bin and prog.bin, and one koma file per page holding a
 * single image section. Version 1.0, plain (not obfuscated), little-endian.
 */
final class Book40 {

    static final byte[] GUID = {4, 0, 4, 0, 1, 2, 3, 4};

    private Book40() {
    }

    static void putShort(byte[] b, int i, int v) {
        b[i] = (byte) v;
        b[i + 1] = (byte) (v >> 8);
    }

    static void putInt(byte[] b, int i, int v) {
        putShort(b, i, v);
        putShort(b, i + 2, v >> 16);
    }

    /** face.bin: version 1.0, comic mode (attribute 0x20), page count, data info and GUID. */
    static byte[] comicFace(int pages) {
        byte[] b = new byte[128];
        b[4] = 1;
        b[5] = 0;
        putInt(b, 8, 0x20);
        putShort(b, 12, pages);
        putShort(b, 44, 64);
        putShort(b, 46, 8);
        putInt(b, 64, 100);
        putInt(b, 68, 2048);
        putShort(b, 56, 96);
        putShort(b, 58, GUID.length);
        System.arraycopy(GUID, 0, b, 96, GUID.length);
        return b;
    }

    /** prog.bin: per koma a 7-byte record (one 1x1 image, one step) and an 8-byte step at 0,0. */
    static byte[] comicProg(int pages, int background) {
        int first = 2 + pages * 2;
        byte[] b = new byte[first + pages * 15];
        for (int k = 0; k < pages; k++) {
            int off = first + k * 15;
            putShort(b, 2 + k * 2, off);
            b[off] = 0;                          // flags
            b[off + 1] = (byte) background;      // background colour
            b[off + 2] = (byte) (background >> 8);
            b[off + 3] = (byte) (background >> 16);
            b[off + 4] = 0x11;                   // 1 x 1 image
            b[off + 5] = 1;                      // steps
            b[off + 6] = 0;                      // balloons
        }
        return b;
    }

    /** k####.bin: one section, a PNG of the given size and colour. */
    static byte[] koma(int width, int height, int argb) {
        byte[] image = png(width, height, argb);
        byte[] b = new byte[4 + image.length];
        putInt(b, 0, image.length);
        System.arraycopy(image, 0, b, 4, image.length);
        return b;
    }

    /** FASTBOOT pack: sizes of face, prog, master and data, next-search flag, then the parts. */
    static byte[] fastboot(byte[] face, byte[] prog) {
        byte[] b = new byte[24 + face.length + prog.length];
        putInt(b, 0, face.length);
        putInt(b, 4, prog.length);
        putInt(b, 8, 0);
        putInt(b, 12, 0);
        putInt(b, 16, 0);
        System.arraycopy(face, 0, b, 24, face.length);
        System.arraycopy(prog, 0, b, 24 + face.length, prog.length);
        return b;
    }

    /** face.bin for the scroll viewer: version 3.0, attribute 0x100. */
    static byte[] scrollFace(int pages) {
        byte[] b = comicFace(pages);
        b[4] = 3;
        putInt(b, 8, 0x100);
        return b;
    }

    /**
     * page###.bin: header (size 64, background colour at 24), an event block whose frame table
     * holds one frame over the whole page, and one plane of one block, a PNG.
     */
    static byte[] scrollPage(int width, int height, int argb) {
        byte[] image = png(width, height, argb);
        byte[] b = new byte[240 + image.length];
        putInt(b, 0, 64);
        putInt(b, 68, 96);           // event block at 96 + 4
        putInt(b, 72, 160);          // plane table
        putInt(b, 100 + 8, 40);      // frame table at event block + 40
        putInt(b, 140, 1);
        putShort(b, 148, width);
        putShort(b, 150, height);
        putInt(b, 160, 1);
        putInt(b, 164, 200);
        putInt(b, 200, 40);
        putShort(b, 208, width);
        putShort(b, 210, height);
        putShort(b, 212, width);
        putShort(b, 214, height);
        putInt(b, 222, 240);
        putInt(b, 226, 240 + image.length);
        System.arraycopy(image, 0, b, 240, image.length);
        return b;
    }

    static byte[] png(int width, int height, int argb) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(argb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Android ignores the quality for PNG; Robolectric's legacy graphics store at 100 (a 480x800
        // koma then passes the 1 MiB the reader takes) and deflate fully at 0
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, png);
        return png.toByteArray();
    }
}
