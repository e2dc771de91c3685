/*
 * Moves bookmarks that were saved as separate shelf files into the bookmark database. migrateAll
 * resolves the user number once, then sends each shelf file, chosen by its last extension, to the
 * format migrators. Serialized bookmark data (.bkm, .rdi) is read through readSerialized, which
 * only admits classes passing isBookmarkClass, and JSON view state (.ebkm, .ecop, .bkm, .cop) is
 * read through readJsonFile. Each migrator builds Bookmark2 rows, inserts them through
 * BookmarkManager and deletes the source file only after its inserts.
 */
package jp.co.ixvano.ebook;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Calendar;
import java.util.List;

import jp.co.sydatra.ebook.data.BookMark;
import jp.co.sydatra.ebook.data.Reading;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;
import jp.co.ixvano.viewstate.ViewState;

import org.json.JSONException;

/**
 * Bookmark migration (内包ファイルブックマークから新ブックマークへ).
 */
class BookmarkMigrator {

    /**
     * Debug log tag shared by the migration trace lines.
     */
    private static final String MIG = "MIG";

    /**
     * migrate stray bookmark files into a bookmark database.
     *
     * @param context : context of an activity
     */
    public static void migrateAll(final Context context) {

        // A null or empty list skips straight to the end log line.
        final List<File> fileList = EbookUtil.getShelfFiles(context);
        String userNo;

        try {
            // The stored UserID is decrypted first, and if decryption throws
            // IllegalArgumentException, the stored value is used as the user number unchanged.
            userNo = SessionCrypto.decryptTokenStrict(context,
                    PreferenceStore.getString("UserID", ""));
        } catch (final IllegalArgumentException e) {
            Logger.logException(e);
            userNo = PreferenceStore.getString("UserID", "");
        }

        DebugLog.verbose(MIG, "============== START FILE BOOKMARK MIGRATION ==============");
        DebugLog.verbose(MIG, "userNo = " + userNo);

        if (fileList != null && fileList.size() > 0) {

            final int fileCount = fileList.size();

            DebugLog.verbose(MIG, "file bookmark count = " + fileCount);

            for (int i = 0; i < fileCount; i++) {

                final File file = fileList.get(i);

                final String fileName = file.getName();
                // The extension is taken from the last dot, so "X.book.bkm" is routed as ".bkm"
                // even though the migrators later read the inner ".book" part.
                final int index = fileName.lastIndexOf(".");

                // Files that vanished since listing or have no dot at all are skipped without
                // touching them.
                if (!file.exists() || index < 0) {
                    DebugLog.debug(MIG, "empty file or no ext : " + fileName);
                    continue;
                }

                final String ext = fileName.substring(index, fileName.length());

                DebugLog.verbose(MIG, "fileName : " + fileName);

                // each migration runs only while the previous ones did not handle the file
                final boolean handled =
                        (".bkm".equals(ext) && migrateBkm(context, file, userNo))
                        || (".rdi".equals(ext)
                        && migrateRdi(context, file, userNo))
                        || ((".ebkm".equals(ext)
                                || ".ecop".equals(ext)
                                || ".bkm".equals(ext)
                                || ".cop".equals(ext))
                            && migrateEpub(context, file, userNo))
                        || ((".udt".equals(ext)
                                || ".cop".equals(ext))
                            && migrateUdt(context, file, userNo));
                if (!handled) {
                    // nothing to do
                }
            }
        }

        DebugLog.verbose(MIG, "============== END FILE BOOKMARK MIGRATION ==============");
    }

    /**
     * Handles no data; it only logs and reports the file as not migrated.
     */
    private static boolean migrateUdt(Context context, File file, String userId) {

        DebugLog.verbose(MIG, "============== START MIGRATION XMDF ==============");
        DebugLog.debug(EbookLauncher.TAG, "lose UDT!! ");

        DebugLog.verbose(MIG, "============== END MIGRATION XMDF ==============");

        return false;
    }

    /**
     * migrate a epub stray file into the bookmark database.
     *
     * @param context : context of an activity
     * @param file : epub stray file
     * @return Whether the conversion succeeded.
     */
    private static boolean migrateEpub(final Context context, final File file, final String userNo) {

        // Returns false without deleting when the file cannot be read or is not valid view-state
        // JSON, so the caller may try the next migrator.
        final ViewState vs = readJsonFile(file);

        if (vs == null) {
            return false;
        }

        DebugLog.verbose(MIG, "============== START MIGRATION EPUB ==============");

        final String fileName = file.getName();
        // The content id is the first 16 characters of the file name.
        final String contentId = fileName.substring(0, 16);
        // Here the extension runs from the first dot to the end: "X.ebkm" gives ".ebkm" (type 1),
        // while "X.book.bkm" gives ".book.bkm", which matches neither test and so gets type 2.
        final String ext = fileName.substring(fileName.indexOf("."), fileName.length());

        final long type = ext.equals(".ebkm")
            || ext.equals(".bkm")
                ? 1L : 2L;

        DebugLog.verbose(MIG,
                "EPUB = content id : " + contentId
                + ", contentformat : 10");

        final Bookmark2 bk = new Bookmark2();

        bk.userNo = userNo;
        bk.contentId = contentId;
        bk.contentFormat = 10L;
        bk.bookmarkType = type;
        bk.bookmarkedDate = Calendar.getInstance().getTime();
        // The stored page is one less than the view-state page, e.g. page 5 becomes 4; charIndex
        // -1 marks that no character position is known.
        bk.bookmarkPage = vs.getPage() - 1;
        bk.charIndex = -1L;

        BookmarkManager.insertBookmark(context, bk);

        DebugLog.verbose(MIG, "============== END MIGRATION EPUB ==============");

        file.delete();

        return true;
    }


    /**
     * migrate a rdi stray file into the bookmark database.
     *
     * @param context : context of an activity
     * @param file : rdi stray file
     * @return Whether the conversion succeeded.
     */
    private static boolean migrateRdi(final Context context, final File file, final String userNo) {

        // readSerialized returns null on any read or close failure, which makes this migrator
        // decline the file.
        final Reading reading = (Reading) readSerialized(file);

        if (reading == null) {
            return false;
        }

        DebugLog.verbose(MIG, "============== START MIGRATION RDI ==============");

        final String fileName = file.getName();

        final String contentId = fileName.substring(0, 16);
        // The inner extension lies between the first and last dots: "ABCDEFGHIJKLMNOP.book.rdi"
        // gives ".book" and format 20, any other inner part gives 21.
        final String ext =
            fileName.substring(fileName.indexOf("."), fileName.lastIndexOf("."));

        final long contentFormat = ext.equals(".book")
                ? 20L : 21L;

        DebugLog.verbose(EbookLauncher.TAG,
                "RDI = content id : " + contentId
                + ", contentformat : " + contentFormat);

        final Bookmark2 bk = new Bookmark2();
        // The resume position becomes a type 1 row with font scale 100; each of the two bookmarks
        // is inserted only if present.
        final BookMark mark = reading.getResumeBookmark();

        if (mark != null) {

            bk.userNo = userNo;
            bk.contentId = contentId;
            bk.contentFormat = contentFormat;
            bk.bookmarkPage = -1L;
            bk.bookmarkType = 1L;
            bk.bookmarkedDate = mark.getDate();
            bk.fontScale = 100f;
            bk.charIndex = mark.getCharacterIndex();

            BookmarkManager.insertBookmark(context, bk);
        }

        final Bookmark2 bkm = new Bookmark2();
        // The last-read position becomes a type 2 row with no font scale set.
        final BookMark mark2 = reading.getLastBookmark();

        if (mark2 != null) {

            bkm.userNo = userNo;
            bkm.contentId = contentId;
            bkm.contentFormat = contentFormat;
            bkm.bookmarkPage = -1L;
            bkm.bookmarkType = 2L;
            bkm.bookmarkedDate = mark2.getDate();
            bkm.charIndex = mark2.getCharacterIndex();

            BookmarkManager.insertBookmark(context, bkm);
        }

        DebugLog.verbose(MIG, "============== END MIGRATION RDI ==============");

        // The file is deleted and true returned even when neither bookmark existed.
        file.delete();

        return true;
    }


    /**
     * migrate a bkm stray file into the bookmark database.
     *
     * @param context : context of an activity
     * @param file : bkm stray file
     * @return Whether the conversion succeeded.
     */
    @SuppressWarnings("unchecked")
    private static boolean migrateBkm(final Context context, final File file, final String userNo) {

        // A list with no entries counts as not migrated, leaving the file for the JSON attempt in
        // migrateAll.
        final List<BookMark> listBm = (List<BookMark>) readSerialized(file);

        if (listBm == null || listBm.isEmpty()) {
            return false;
        }

        DebugLog.verbose(MIG, "============== START MIGRATION BKM ==============");

        final String fileName = file.getName();
        final String contentId = fileName.substring(0, 16);
        final String ext = fileName.substring(fileName.indexOf("."), fileName.lastIndexOf("."));
        // Same inner-extension rule as migrateRdi: ".book" maps to 20, anything else to 21.
        final long ct = ext.equals(".book") ? 20L : 21L;

        DebugLog.verbose(MIG,
                "BKM = content id : " + contentId
                        + ", contentformat : " + ct + ", count : " + listBm.size());

        // Every saved bookmark becomes its own type 0 row with page -1 and its character index.
        for (final BookMark mark : listBm) {

            final Bookmark2 bk = new Bookmark2();

            bk.userNo = userNo;
            bk.contentId = contentId;
            bk.bookmarkPage = -1L;
            bk.contentFormat = ct;
            bk.bookmarkType = 0L;
            bk.bookmarkedDate = mark.getDate();
            bk.charIndex = mark.getCharacterIndex();

            BookmarkManager.insertBookmark(context, bk);
        }

        DebugLog.verbose(MIG, "============== END MIGRATION BKM ==============");

        // Runs only after every insert call has returned.
        file.delete();

        return true;
    }



    /**
     * Joins all lines without separators and parses the text as ViewState; returns null on an I/O
     * or JSON error.
     */
    private static ViewState readJsonFile(File jsonFile) {

        BufferedReader reader = null;
        String line;
        ViewState state = null;

        try {

            reader = new BufferedReader(new FileReader(jsonFile));
            final StringBuilder builder = new StringBuilder();

            while((line = reader.readLine()) != null) {
                builder.append(line);
            }

            reader.close();

            state = new ViewState(builder.toString());

        } catch (final IOException e) {
            Logger.logException(e);
        } catch (final JSONException e) {
            Logger.logException(e);
        } finally {

            if (reader != null) {

                try {
                    reader.close();
                } catch (final IOException e) {
                    Logger.logException(e);
                }
            }
        }

        return state;
    }


    /**
     * read a bookmark stray file.
     *
     * @param file : the stray file
     * @return the list of {@link BookMark} object or the {@link Reading} object,
     *         or null if reading or closing the file failed
     */
    private static Object readSerialized(final File file) {

        Object dataObject = null;
        FileInputStream fin = null;
        ObjectInputStream ois = null;

        try {

            fin = new FileInputStream(file);
            // Subclassing the stream lets every class and proxy interface be checked by name
            // before it is loaded, so an unexpected type ends the read with InvalidClassException.
            ois = new ObjectInputStream(fin) {
                @Override
                protected Class<?> resolveClass(final ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!isBookmarkClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(final String[] interfaces)
                        throws IOException, ClassNotFoundException {
                    for (final String name : interfaces) {
                        if (!isBookmarkClass(name)) {
                            throw new InvalidClassException(name, "unexpected class");
                        }
                    }
                    return super.resolveProxyClass(interfaces);
                }
            };

            dataObject = ois.readObject();

        } catch (final IOException e) {
            Logger.logException(e);
        } catch (final ClassNotFoundException e) {
            Logger.logException(e);
        } finally {

            if (ois != null) {

                try {
                    ois.close();
                } catch (final IOException e) {
                    Logger.logException(e);
                    // A failed close discards an object that was already read, so callers see
                    // null.
                    dataObject = null;
                }
            }

            if (fin != null) {

                try {
                    fin.close();
                } catch (final IOException e) {
                    Logger.logException(e);
                    dataObject = null;
                }
            }
        }

        return dataObject;
    }

    /**
     * whether a class may appear in a bookmark stray file.
     *
     * @param className : the class name from the stream
     * @return true if the class belongs to the bookmark data or the core library
     */
    private static boolean isBookmarkClass(final String className) {
        // Class names may come in array form, e.g. "[Ljp.co.sydatra.ebook.data.BookMark;": leading
        // brackets are stripped, then the L and semicolon wrapper.
        String name = className;
        while (name.startsWith("[")) {
            name = name.substring(1);
        }
        // After stripping, "[[I" leaves "I"; a one-character name is a primitive element type and
        // is allowed.
        if (name.length() == 1) {
            // primitive array component
            return true;
        }
        if (name.startsWith("L") && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
        }
        // Only the core java.lang and java.util packages and the bookmark data package pass.
        return name.startsWith("java.lang.")
                || name.startsWith("java.util.")
                || name.startsWith("jp.co.sydatra.ebook.");
    }
}
