package jp.co.welrirel.android.xmdf.app;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.xmdf.SearchAllListInfo;

/**
 * 共通して使用するbitmapユーティリティクラス
 *
 */
public class DictUtil {
  
    /**
     * Bitmapを確実に解放するメソッド
     * @param bitmap Bitmap
     */
    public static void releaseBitmap(Bitmap bitmap) {
  
        // A null bitmap is ignored.
        if (null != bitmap) {
            bitmap.recycle();
        }
    }

    /**
     * 画像をリソースIDで取得する。
     * 
     * @param res リソース
     * @param resId リソースID
     * @param width 最大幅
     * @param height 最大高さ
     * @return リサイズ後画像
     */
    public static Bitmap decodeLiteBitmap(Resources res, int resId,
        int width, int height) {

        return decodeLiteBitmap(null, res, resId, width, height);
    }
    
    /**
     * バイナリの画像を取得する。
     * 
     * @param imgData 画像データ
     * @param width 最大幅
     * @param height 最大高さ
     * @return リサイズ後画像
     */
    public static Bitmap decodeLiteBitmap(byte[] imgData, int width, int height) {
        return decodeLiteBitmap(imgData, null, 0, width, height);
    }

    /**
     * 画像を取得する。
     * 
     * @param imgData 画像データ
     * @param res リソース
     * @param resId リソースID
     * @param width 最大幅
     * @param height 最大高さ
     * @return リサイズ後画像
     */
    private static Bitmap decodeLiteBitmap(byte[] imgData, Resources res, int resId, 
        int width, int height) {

        // With neither source given there is nothing to decode, so null is returned.
        if ((imgData == null) && (res == null)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode pass only fills outWidth and outHeight; it builds no bitmap.
        options.inJustDecodeBounds = true;

        // When imgData is present, res and resId are ignored.
        if (imgData != null) {
            BitmapFactory.decodeByteArray(imgData, 0,
                imgData.length, options);
        } else {
            BitmapFactory.decodeResource(res, resId, options);
        }



        // リサイズ値を取得
        int inSampleSize = Math.max(options.outWidth / width  + 1,
            options.outHeight / height + 1);

        // The sample size is outWidth / width + 1, taking the larger of the two axes. For 1000x600
        // into 300x300, that gives max(4, 3) = 4, so the decode is about 250x150. It is never
        // below 1, and a zero width or height throws ArithmeticException.
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        // 16bitカラーモードに設定
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bmp;

        // バイナリ、リソースIDのいずれかからBitmapを生成
        if (imgData != null) {
            bmp = BitmapFactory.decodeByteArray(imgData, 0,
                imgData.length, options);
        } else {
            bmp = BitmapFactory.decodeResource(res, resId, options);
        }
        
        return bmp;
    }
    
    /**
     * コンテンツ画像リストを取得する。
     * @param cur Cursor
     * @param dbhold データベースホルダ
     * @return 画像リスト
     */
    public static List getContentsImageInfoList(Cursor cur, String dbhold) {
        return getContentsImageInfoList(cur, dbhold, 0, 0);
    }
    /**
     * コンテンツ画像リストを取得する。
     * @param cur Cursor
     * @param dbHold データベースホルダ
     * @param width 幅
     * @param height 高さ
     * @return 画像リスト
     */
    public static List getContentsImageInfoList(Cursor cur, String dbHold,
            int width, int height) {

        List imageList = new ArrayList();
        int count = cur.getCount();

        // An empty cursor yields null rather than an empty list, so callers must check for null.
        if (count <= 0) {

            return null;
        }

        // 最初のデータの位置に移動
        cur.moveToFirst();

        for (int i = 0; i < count; i++) {

            // カーソルからコンテンツ情報を取得
            int kind = cur.getInt(cur.getColumnIndex("kind"));
            byte[] blob = cur.getBlob(cur.getColumnIndex("icon"));

            Bitmap bitmap = null;
            // A width or height of zero or less skips scaling, which also avoids the division by
            // zero in decodeLiteBitmap.
            if (width > 0 && height > 0) {
                bitmap = decodeLiteBitmap(blob, width, height);
            } else {
                bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            }

            String title = cur.getString(cur.getColumnIndex("name"));
            // For kind 1, dataId is appended directly to dbHold, so dbHold must already end with a
            // path separator.
            String dataId = cur.getString(cur.getColumnIndex("_id"));

            // 有効なBitmapかチェック&種類が1の場合はファイルの存在チェック
            if (null != bitmap 
                && (kind != 1
                    || (null != dataId && isExistsFile(dbHold + dataId)))) {
                // Bitmapが有効の場合、イメージリストに追加
                ImageListAdapter.ImageInfo imageInfo = new ImageListAdapter.ImageInfo(bitmap, title, dataId, kind);

                imageList.add(imageInfo);
            }

            // 次の位置に移動
            cur.moveToNext();
        }

        return imageList;
    }
    /**
     * 検索結果の文字列を取得する。
     * @param result 検索結果
     * @return 検索結果の文字列
     */
    public static String[] getResultString(SearchAllListInfo result) {
        if (result == null) {
            return null;
        }

        int hitCount = result.getHitCount();
        // Zero hits yields null rather than an empty array.
        if (hitCount == 0) {
            return null;
        }

        String[] resultStrings = new String[hitCount];

        for (int i = 0; i < hitCount; i++) {
            resultStrings[i] = result.getHitDataResultString(i);
        }

        return resultStrings;
    }
    /**
     * pathに対応するファイルの存在をチェックします。
     * @param path ファイルパス
     * @return path に対応するファイルが存在する場合は true
     */
    public static boolean isExistsFile(String path) {

        File file = new File(path);

        return file.exists();
    }
}
