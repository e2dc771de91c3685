/*
 * Reader for a single non-archive file. Its one entry is its own path, getByteBuffer reads
 * whichever file the entry names in one pass, and getBookFile opens a channel on the reader's
 * path.
 */
package jp.co.sydatra.ebook.reader;

import android.util.AndroidException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import jp.co.sydatra.ebook.core.common.reader.HBBookFile;

public class RawFileReader extends AbstractFileReader {
    /**
     * The path with ".temp" appended; this class never creates the file.
     */
    private File mTemp = null;

    protected RawFileReader(String path) {
        super(path);
        mEntries.add(path);
        mTemp = new File(String.format("%s.temp", path));
    }

    @Override
    public ByteBuffer getByteBuffer(String entry) {
        ByteBuffer buf = null;
        InputStream in = null;
        try {
            File file = new File(entry);
            in = new FileInputStream(file);
            long length = file.length();
            // Lengths above Integer.MAX_VALUE pass -1 so the stream is read to its end; a missing
            // file or a read error returns null.
            buf = getByteBuffer(in, length > Integer.MAX_VALUE ? -1 : (int) length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buf;
    }

    @Override
    public HBBookFile getBookFile(String entry) {
        RawBookChannel bookFile;
        try {
            // The entry argument is ignored and mPath is always opened read-only; an
            // AndroidException gives null.
            bookFile = new RawBookChannel(mPath, "r");
        } catch (AndroidException e) {
            e.printStackTrace();
            bookFile = null;
        }
        return bookFile;
    }

    @Override
    public boolean isProgressive() {
        return false;
    }

    @Override
    public void close() {
        // Nothing to do.
    }

    @Override
    public File getTempPath() {
        return mTemp;
    }
}
