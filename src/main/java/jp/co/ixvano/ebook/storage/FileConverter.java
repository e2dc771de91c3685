/*
 * Converts a downloaded content file into a readable copy in the cache directory, keyed to the
 * user's suid. convert checks free space, derives the expected file header from the suid, and
 * compares it with the file's first bytes. Files stored at positions 4–7 are also rewritten into a
 * user directory under a new SHA-256 header. The content record is then moved to position 1 or 2
 * and marked file version 2. sha256 and hashCompressed both gzip and Base64 the suid first, using
 * GzipCompressor.
 */
package jp.co.ixvano.ebook.storage;

import android.content.ContentValues;
import android.content.Context;
import android.os.StatFs;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import jp.co.ixvano.ebook.AppConstants;
import jp.co.ixvano.ebook.ContentItem;
import jp.co.ixvano.ebook.ContentsContract;
import jp.co.ixvano.ebook.EbookModel;
import jp.co.ixvano.ebook.EbookUtil;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.util.DebugLog;

public class FileConverter {
    private Context context = null;
    private String suid = null;

    public FileConverter(Context context, String suid) {
        this.context = context;
        this.suid = suid;
    }

    /**
     * 変換処理を行う
     *
     * @return 変換開始した場合は処理結果を以下の値で返す。
     * <li>変換処理成功 … 0を返す。
     * <li>購入情報と一致しない… 1を返す。
     * <li>ストレージ容量が足りない… 2を返す。
     *
     * <br>変換不開始時・エラー時…-1を返す。
     */
    @SuppressWarnings("resource")
    public int convert(ContentItem ci) {

        // gc
        System.gc();

        // Samples are always treated as position 3; positions 1–3 are files already in the current
        // format, and 4–7 still need migrating.
        int dlPosition = (ci.sample) ? 3 : ci.downloadedPosition;

        StatFs cacheStatFs = new StatFs(context.getCacheDir().getAbsolutePath());

        // Free bytes are block size times available blocks; the long casts keep the product from
        // overflowing int.
        long cacheSdFreeSpace = (long) cacheStatFs.getBlockSize() * (long) cacheStatFs.getAvailableBlocks();
        long secureSdFreeSpace = -1;

        String downloadPath = "";
        if (ci.sample) {
            downloadPath = EbookUtil.getDownloadDir(context, ci.downloadedPosition) + "sample" + AppConstants.FILE_EXTENSION;
        } else {
            downloadPath = EbookUtil.getDownloadDir(context, ci.downloadedPosition) + ci.contentId + AppConstants.FILE_EXTENSION;
        }
        File downloadFile = new File(downloadPath);

        if (downloadFile == null || !downloadFile.exists()) {
            return -1;
        }

        long downloadFileSize = downloadFile.length();
        String secureDir = null;

        // Only positions 4–7 have a target directory; for the others secureSdFreeSpace stays -1
        // and the second space check is skipped.
        if (dlPosition == 5 || dlPosition == 7) {
            secureDir = EbookUtil.getExternalUserDir(context);

        } else if (dlPosition == 4 || dlPosition == 6) {
            secureDir = EbookUtil.getInternalUserDir(context);
        }

        StatFs statfs = (secureDir != null) ? new StatFs(secureDir) : null;
        secureSdFreeSpace = (statfs != null) ? (long) statfs.getBlockSize() * (long) statfs.getAvailableBlocks()
                : -1;

        // Uses >=, so a 10 MB file with exactly 10 MB free still returns 2.
        if (downloadFileSize >= cacheSdFreeSpace
                || (secureSdFreeSpace != -1 && downloadFileSize >= secureSdFreeSpace)) {
            return 2;
        }

        // DecodeKey生成
        byte[] decodeKey = null;
        String suidKey = null;

        // Current-format files start with the sha256 hex of the suid (64 characters); files at
        // positions 4–7 start with the hashCompressed value instead.
        if (dlPosition == 1 || dlPosition == 2 || dlPosition == 3) {
            suidKey = sha256(suid);
        } else {
            suidKey = hashCompressed(suid);
        }

        decodeKey = suidKey.getBytes();

        boolean result = true;

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        BufferedOutputStream internalStorageOut = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(downloadPath));

            // 復号するファイルの先頭バイト列を読み込む
            byte[] suidKeyBytes = new byte[decodeKey.length];
            // Reads as many leading bytes as the key has, so the copy below starts right after the
            // header.
            bis.read(suidKeyBytes, 0, decodeKey.length);

            // 先頭バイト列がデコードキーと一致しなかったら
            if (!Arrays.equals(suidKeyBytes, decodeKey)) {
                // 購入情報と一致しない…
                DebugLog.verbose("ParentConverter", "suid unmatch");
                // The finally block still closes bis on this early return.
                return 1;
            }

            // 変換後一時保存ストレージオブジェクト生成
            bos = new BufferedOutputStream(new FileOutputStream(context.getCacheDir().getPath() + File.separator
                    + ci.fileName));

            // 内部ストレージへ移動する場合
            if (dlPosition != 1 && dlPosition != 2 && dlPosition != 3) {

                internalStorageOut = new BufferedOutputStream(new FileOutputStream(secureDir + ci.contentId + AppConstants.FILE_EXTENSION));

                internalStorageOut.write(sha256(suid).getBytes());
                internalStorageOut.flush();

                // 16ブロック分、2バイトを読み捨てて次の2バイトを書き出す
                byte[] tmpKey = new byte[2];
                // Each of the 16 rounds consumes 4 bytes and keeps the last 2, so 64 input bytes
                // become 32 output bytes written to both streams.
                for (int i = 0; i < 16; i++) {
                    bis.read(tmpKey, 0, 2);
                    bis.read(tmpKey, 0, 2);
                    bos.write(tmpKey);
                    bos.flush();
                    internalStorageOut.write(tmpKey);
                    internalStorageOut.flush();
                }
            }

            // フォーマット変換&ファイル出力
            byte[] b = new byte[4096];
            int readByteSize = -1;
            // The rest of the file is copied in chunks of up to 4096 bytes, using the count
            // returned by each read so a short last chunk is not padded.
            while ((readByteSize = bis.read(b)) != -1) {
                bos.write(b, 0, readByteSize);

                if (internalStorageOut != null) {
                    internalStorageOut.write(b, 0, readByteSize);
                }
            }

            bos.flush();
            bos.close();

            if (internalStorageOut != null) {
                internalStorageOut.flush();
                internalStorageOut.close();
            }

            // Position 3 drops the temporary sample download; positions 1 and 2 keep their file;
            // positions 4–7 are migrated.
            if (dlPosition == 3) {
                // サンプルの一時ファイル削除
                downloadFile.delete();
            } else if (dlPosition != 1 && dlPosition != 2) {
                if (dlPosition == 5 || dlPosition == 7) {
                    ci.downloadedPosition = 2;
                } else if (dlPosition == 4 || dlPosition == 6) {
                    ci.downloadedPosition = 1;
                }
                ci.fileVersion = 2;

                // ContentItemの値を変更
                ContentValues values = new ContentValues();
                values.put("dl_position", ci.downloadedPosition);
                values.put("file_version", ci.fileVersion);
                // The database row is updated before the old file is deleted, so the record points
                // at the new copy first.
                EbookModel.updateById(context, ContentsContract.CONTENT_URI, ci.id, values);

                // 変換前のファイル削除
                downloadFile.delete();
            }

        } catch (Exception e) {
            Logger.logException(e);
            if (e instanceof IOException) {
                String msg = e.getMessage();
                // ENOSPC in the exception message means the disk filled up during the copy, so it
                // is reported like the free-space check, as 2.
                if (msg != null && msg.contains("ENOSPC")) {
                    return 2;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }

        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (internalStorageOut != null) {
                    internalStorageOut.close();
                }
            } catch (IOException e) {
                Logger.logException(e);
            }
        }

        // 0 on success and -1 for any other failure, including exceptions other than ENOSPC.
        return (result) ? 0 : -1;
    }

    /**
     * SHA-256ハッシュ値を生成する
     *
     * @param msg データ
     * @return ハッシュ値
     */
    public static String sha256(String msg) {
        // Gzips the input, Base64-encodes it without line breaks, then hashes the string's bytes
        // with SHA-256 and hex-encodes the result, giving 64 characters; it returns null if
        // SHA-256 is unavailable.
        String result = null;
        try {
            String compressed = Base64.encodeToString(GzipCompressor.compress(msg), Base64.NO_WRAP);

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(compressed.getBytes());
            byte[] digest = md.digest();
            result = toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(e);
        }

        return result;
    }

    /**
     * gzip圧縮ハッシュ値を生成する
     *
     * @param msg データ
     * @return ハッシュ値
     */
    public static String hashCompressed(String msg) {
        // Gzips and Base64-encodes the input like sha256, then passes the text to KeyHasher.hash;
        // any exception yields null.
        String result = null;
        try {
            String compressed = Base64.encodeToString(GzipCompressor.compress(msg), Base64.NO_WRAP);
            result = KeyHasher.hash(compressed);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    /**
     * バイト配列を16進のStringに変換する
     *
     * @param data バイト配列
     * @return 16進のString
     */
    public static String toHex(byte[] data) {
        // Each byte is masked to 0–255 and written as two lowercase hex digits, with values under
        // 0x10 padded, so 0x0a gives "0a" and -1 gives "ff".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            if ((data[i] & 0xff) < 0x10) {
                buf.append("0" + Integer.toHexString((data[i] & 0xff)));
            } else {
                buf.append(Integer.toHexString((data[i] & 0xff)));
            }
        }
        return buf.toString();
    }
}
