/*
 * Picks a reader by file extension, ignoring case: archive types get the zip reader, single-file
 * types the plain reader, anything else null.
 */
package jp.co.sydatra.ebook.reader;

import android.content.Context;

import jp.co.sydatra.ebook.core.common.reader.HBReader;

public class RawReaderFactory {
    public static HBReader createReader(Context context, String path) throws HBReader.HBReaderException {
        if (path.matches("(?i).+\\.(EPUB|HBC|ZIP)$")) {
            return new RawZipReader(path);
        } else if (path.matches("(?i).+\\.(BOOK|ZBF|PDF)$")) {
            return new RawFileReader(path);
        } else {
            return null;
        }
    }
}
