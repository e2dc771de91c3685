/*
 * Test page implementing IPageData that holds a page number, a frame list and an image read from
 * the app's assets. loadImage must be called to fill the image; until then, or when the read
 * fails, getImage returns null. PageMapGenerator creates one per page, loads its image and then
 * attaches its frames.
 */
package jp.co.telteno.android.bsreader.mode3.test.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.mode3.data.page.IPageData;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * テスト用のページデータを生成します。
 *
 */
public class PageDataStub implements IPageData {

    private List frameList = new ArrayList();
    private Image image;
    private int no;

    public PageDataStub(int no) {
        this.no = no;
    }

    /**
     * リソースから画像データを読み込みます。
     * @param context Activityの参照
     */
    public void loadImage(Context context) {

        try {
            DebugLog.info("BSRM3", "no " + no);
            // The asset path is built from the page number, so page 3 reads
            // contents/test/page003.jpg.
            image = new Image(getBitmapFromAsset("contents/test/page" + "00" + String.valueOf(no) + ".jpg", context));
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, leaving image unset instead of failing
            // the caller.
            DebugLog.debug("BSRM3", "テスト用の画像データの読み込みに失敗しました。" + e);
        }

    }

    /**
     * 画像データを読み込み。
     * @throws IOException 
     */
    private Bitmap getBitmapFromAsset(String strName, Context context) throws IOException
    {
     AssetManager assetManager = context.getAssets();

     // open throws IOException when the asset is absent, which loadImage catches.
     InputStream istr = assetManager.open(strName);
     try {
      // decodeStream returns null for data it cannot decode rather than throwing.
      Bitmap bitmap = BitmapFactory.decodeStream(istr);

      return bitmap;
     } finally {
      // Closed in finally so the asset stream is released even if decoding throws.
      istr.close();
     }
    }


    /**
     * 枠情報を設定します。
     * @param list 枠情報のリスト
     */
    public void setFrameList(List list) {
        this.frameList = list;
    }

    @Override
    public List getFrameList() {
        return this.frameList;
    }

    @Override
    public Image getImage() {
        return this.image;
    }

    @Override
    public void clear() {
    }

    @Override
    public int getNo() {
        return this.no;
    }

}
