/*
 * Loads a content package stored as a ZIP archive. getInstance scans the archive's entry names to
 * find the folder prefix of face.bin and count page entries, records the count and archive path
 * per content id, and returns one shared instance. getFaceData parses face.bin once per content id
 * and caches it. getPageData builds the entry name from the page number, reopens the archive and
 * parses that page with values taken from the face data. Counts, paths and the folder prefix live
 * in static fields that each getInstance call replaces, so getInstance for a content id must run
 * before the other methods are called with it.
 */
package jp.co.telteno.android.bsreader.mode3.data;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.telteno.android.bsreader.mode3.common.BinParser;
import jp.co.telteno.android.bsreader.mode3.data.page.IPageData;
import jp.co.telteno.android.bsreader.mode3.data.page.PageData;
import jp.co.telteno.android.bsreader.mode3.exception.BSException;
import jp.co.telteno.android.bsreader.mode3.exception.BSFileIOException;
import jp.co.telteno.android.bsreader.mode3.res.error.ErrorCode;
import jp.co.ixvano.ebook.ContainsNameFilter;

public class BSBean implements IBSBean {

    // コンテンツフォルダ名
    public static final String CONTENTS_FOLDER_NAME = "contents";
    // 顔ファイル名
    public static final String FACE_BIN_FILENAME = "face.bin";
    // ページファイル名パターン
    public static final String PAGE_BIN_FILENAME_PATTERN = "page%03d";

    /**
     * Shared instance that is created once and then returned by every getInstance call, so the
     * Context it holds is the first caller's.
     */
    private static IBSBean bsBean = null;
    /**
     * Prefix found before face.bin in the latest scan; it is prepended to every entry name looked
     * up, and it keeps its previous value if no entry contains face.bin.
     */
    private static String parentFolder = "";
    private static String storeContentsId = null;
    private Context context;

    /**
     * Maps content id to Integer page count; getInstance refills it, and getPageData and
     * getMaxPage read it.
     */
    public static LinkedHashMap totalPageCountMap;
    /** 顔情報キャッシュ */
    public LinkedHashMap<String, FaceData> faceDataMap = new LinkedHashMap<String, FaceData>();
    /**
     * Maps content id to the archive path, which face and page loading use to reopen the archive.
     */
    private static LinkedHashMap filePathMap;
    
    /**
     * コンストラクタ
     */
    private BSBean(Context context) {
        this.context = context;
    }

    /**
     * インスタンス取得
     * @param context コンテキスト
     * @return {@link #BSBean}
     * @throws BSException
     */
    public static IBSBean getInstance(Context context, String filePath, String contentsId) throws BSException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(new File(filePath));
            storeContentsId = contentsId;
            // Both maps are new on each call, so counts and paths recorded for earlier content ids
            // are dropped.
            totalPageCountMap = new LinkedHashMap();
            filePathMap = new LinkedHashMap();
            File dir = context.getCacheDir();
            FilenameFilter filter = new ContainsNameFilter(contentsId);
            // The scan runs once for each cache entry accepted by a filter built from the content
            // id, repeating the same work on the same archive; if none is accepted, the maps stay
            // empty for this id.
            String[] children = dir.list(filter);

            int totalPageCount;
            for (String child : children) {
                Enumeration<? extends ZipEntry> en = zipFile.entries();
                totalPageCount = 0;

                // ZIP内のファイルをすべて取得
                List<String> fileList = new ArrayList<String>();
                // Gathers the name of every non-directory entry in the archive.
                for (Enumeration<?> enu = en; enu.hasMoreElements();) {
                    ZipEntry zipEntry = (ZipEntry) enu.nextElement();
                    fileList.addAll(BSBean.listFile(zipEntry));
                }
                
                for (String fileName : fileList) {
                    if (fileName.contains(FACE_BIN_FILENAME)) {
                        // Example: for the entry "book/face.bin" the prefix becomes "book/".
                        parentFolder = fileName.substring(0, fileName.indexOf(FACE_BIN_FILENAME));
                    }

                    // substring(0, 4) of "page%03d" is "page", so every entry name containing
                    // "page" is counted; with "book/page000.bin" and "book/page001.bin" the count
                    // is 2.
                    if (fileName.indexOf(PAGE_BIN_FILENAME_PATTERN.substring(0, 4)) >= 0) {
                        totalPageCount++;
                    }
                }
                totalPageCountMap.put(contentsId, totalPageCount);
                filePathMap.put(contentsId, filePath);
            }

            // インスタンス生成
            if (bsBean == null) {
                bsBean = new BSBean(context);
            }
        } catch (IOException e) {
            // Any I/O failure while opening or reading the archive is reported as a BSException
            // carrying the load error code.
            throw new BSException(ErrorCode.ERRCODE_LOADCONNECT);
        } finally {
            if (zipFile != null)
                try { zipFile.close(); } catch (IOException e) { }
        }
        return bsBean;
    }

    /**
     * 顔データ取得
     * @param contentsId コンテンツID
     * @return 顔データ
     */
    @Override
    public FaceData getFaceData(String contentsId) throws BSFileIOException {
        // Parsed face data is kept on the shared instance, so it survives later getInstance calls.
        if(!faceDataMap.containsKey(contentsId)) {
            InputStream bis = null;
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile((String)filePathMap.get(contentsId));
                // An unknown content id (a null path) or a missing face entry leads to a
                // NullPointerException, which is reported below with the same load error code as
                // an I/O failure.
                ZipEntry in = zipFile.getEntry(parentFolder.concat(FACE_BIN_FILENAME));
                bis = new BufferedInputStream(zipFile.getInputStream(in));
                faceDataMap.put(contentsId, BinParser.parseFaceBin(bis));
            } catch (NullPointerException npe) {
                throw new BSFileIOException(ErrorCode.ERRCODE_LOADCONNECT);
            } catch (IOException e) {
                throw new BSFileIOException(ErrorCode.ERRCODE_LOADCONNECT);
            } finally {
                if (zipFile != null)
                    try { zipFile.close(); } catch (IOException e) { }
                if (bis != null)
                    try { bis.close(); } catch (Exception e) { }
            }
        }
        return faceDataMap.get(contentsId);
    }

    /**
     * ページデータ取得
     * @param contentsId コンテンツID
     * @param pageNo ページ番号
     * @return ページデータ（ページファイルがない場合はnull）
     */
    @Override
    public IPageData getPageData(String contentsId, int pageNo) throws BSFileIOException {
        PageData pageData = null;
        // Only pages 0 to count-1 are read: with a count of 3, page 3 fails because 4 > 3.
        // Out-of-range numbers return null without opening the archive.
        if (pageNo >= 0 && pageNo + 1 <= ((Integer) totalPageCountMap.get(contentsId)).intValue()) {
            ZipFile zipFile = null;
            InputStream bis = null;
            try {
                // Example: page 7 gives "page007", then "page007.bin", which is looked up under
                // the face.bin prefix.
                String fileName = String.format(PAGE_BIN_FILENAME_PATTERN, pageNo);
                fileName = fileName.concat(".bin");
                zipFile = new ZipFile((String)filePathMap.get(contentsId));
                ZipEntry in = zipFile.getEntry(parentFolder.concat(fileName));
                // Face data is loaded, or taken from the cache, before the page entry is checked,
                // so a missing face file throws even when the page entry is absent.
                FaceData faceData = getFaceData(contentsId);
                // A page number that is in range but has no matching entry leaves the result null.
                if (in != null) {
                    bis = new BufferedInputStream(zipFile.getInputStream(in));
                    // The parser receives the page number, the face data's isEnableStep result for
                    // this page and its getDecryptNum value.
                    pageData = BinParser.parsePageBin(bis, pageNo, getFaceData(contentsId).isEnableStep(pageNo), faceData.getDecryptNum());
                }
            }catch (IOException e) {
                throw new BSFileIOException(ErrorCode.ERRCODE_LOADCONNECT);
            } finally {
                if (zipFile != null)
                    try { zipFile.close(); } catch (IOException e) { }
                if (bis != null)
                    try { bis.close(); } catch (Exception e) { }
            }
        }
        return pageData;
    }

    /**
     * 読み込み可能なコンテンツのページ数を取得する
     * @param contentsId コンテンツID
     * @return ページ数
     */
    @Override
    public int getMaxPage(String contentsId) {
        // Unboxing throws NullPointerException for a content id that getInstance did not record.
        return (Integer)totalPageCountMap.get(contentsId);
    }

    /**
     * Returns a one-element list holding the entry name for a file, or an empty list for a
     * directory.
     */
    private static List<String> listFile(ZipEntry entry) {
        List<String> fileList = new ArrayList<String>();
        String name = entry.getName();
        if (!entry.isDirectory()) {
            fileList.add(name);
        }

        return fileList;
    }

}
