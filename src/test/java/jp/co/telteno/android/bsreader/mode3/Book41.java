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

    static final int HEADER = 64;

    /** face.bin: plain (1.0), flag 0x100 (right binding), one table-of-contents entry. */
    public static byte[] face(String contentsId, int pageMax, int width, int height, String tocTitle, int tocPage) {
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
        putShort(b, 56, 160);
        putShort(b, 58, id.length);
        System.arraycopy(id, 0, b, 160, id.length);
        // jump table at 256: count 1, item offset 12, block size, item
        putInt(b, HEADER + 16, 256);
        putShort(b, 256, 1);
        putInt(b, 260, 12);
        byte[] title = tocTitle.getBytes(StandardCharsets.UTF_8);
        putShort(b, 264, 8 + title.length);
        putShort(b, 268, tocPage);
        putShort(b, 270, 0);
        putShort(b, 272, title.length);
        System.arraycopy(title, 0, b, 276, title.length);
        return b;
    }

    /** pageNNN.bin with one width x height PNG block of the given colour; Blowfish (4.2) if key is set. */
    public static byte[] page(int width, int height, int rgb, String blowfishKey) throws Exception {
        byte[] png = png(width, height, rgb);
        if (blowfishKey != null) {
            Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(blowfishKey.getBytes(), "Blowfish"));
            int whole = png.length - png.length % 8;
            c.doFinal(png, 0, whole, png, 0);
        }
        int plane = 104;
        int img = plane + 30;
        byte[] b = new byte[img + png.length];
        putInt(b, 0, HEADER);
        if (blowfishKey != null) {
            b[4] = 4;
            b[5] = 2;
        } else {
            b[4] = 1;
        }
        putInt(b, 8, 0x100);
        putShort(b, 32, width);
        putShort(b, 34, height);
        putInt(b, HEADER + 4, 0);
        putInt(b, HEADER + 8, 96);
        putInt(b, 96, 1);
        putInt(b, 100, plane);
        putInt(b, plane, b.length - plane);
        putShort(b, plane + 8, width);
        putShort(b, plane + 10, height);
        putShort(b, plane + 12, width);
        putShort(b, plane + 14, height);
        putInt(b, plane + 18, img);
        putInt(b, plane + 22, img);
        putInt(b, plane + 26, b.length);
        System.arraycopy(png, 0, b, img, png.length);
        return b;
    }

    /** Writes dir/face.bin and dir/page000.bin ... to zip. */
    public static File zip(File zip, byte[] face, byte[]... pages) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            out.putNextEntry(new ZipEntry("book/face.bin"));
            out.write(face);
            for (int i = 0; i < pages.length; i++) {
                out.putNextEntry(new ZipEntry(String.format("book/page%03d.bin", i)));
                out.write(pages[i]);
            }
        } finally {
            out.close();
        }
        return zip;
    }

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

    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private Book41() {
    }
}
