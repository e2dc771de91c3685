/*
 * Gzip-compresses a string into an in-memory byte array, used to build FileConverter's keys.
 */
package jp.co.ixvano.ebook.storage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor {
    /**
     * gzip圧縮処理を行う
     *
     * @param content 文字列
     * @return 結果のbyte配列(失敗の場合はnull)
     */
    public static byte[] compress(final String content) {
        byte[] result = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(os);
            StringReader reader = new StringReader(content);
            int data;
            // write(int) keeps only the low 8 bits of each char, so 'A' (0x41) becomes the single
            // byte 0x41.
            while ((data = reader.read()) != -1) {
                gzip.write(data);
            }
            reader.close();
            // finish writes the gzip trailer; toByteArray runs after it so the returned bytes form
            // a complete gzip stream.
            gzip.finish();
            gzip.close();

            // When an IOException is caught this assignment is skipped and the method returns
            // null.
            result = os.toByteArray();
        } catch (IOException e) {
        }
        return result;
    }
}
