/*
 * Renders the current balloon's page into a fresh off-screen image sized to the free-scroll view,
 * for the reader's small-page display. It relies on the canvas's shared BSCanvasImage and BSRScrl,
 * which are taken from the canvas once at construction. The balloon list must build first, then
 * the page plane is scaled to fill the view and centred, and the balloons are drawn over it.
 */
package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Image;

/**
 * 自由スクロール機能の画像の形を変えるクラス
 */

public class BSRScrlImageCash implements BSDef {

    private AbstractBSCanvas m_canvas = null;

    private BSCanvasImage m_BSImage = null;

    private BSRScrl m_rscrl = null;

    /**
     * コンストラクタ
     */
    public BSRScrlImageCash(AbstractBSCanvas canvas) {
        m_canvas = canvas;
        m_BSImage = m_canvas.m_BSImage;
        m_rscrl = m_canvas.m_rscrl;
    }

    /**
     * スモールページ画像を作成
     */
    protected boolean createRScrlSmallpage(int[] rcMove) {

        // Stops before any image work if the balloon list cannot be built, so the previous reader
        // image is left in place.
        if (!m_rscrl.createRScrlballoonList(true, false)) {
            return false;
        }

        int balloonNo = m_rscrl.getBalloonParam();

        // 起点を原点にする
        int[] pagePlane = m_rscrl.getPagePlane(balloonNo);
        // Both rectangles are moved to origin 0,0 in place, so the caller's rcMove also comes back
        // with its X and Y zeroed.
        rcMove[X] = rcMove[Y] = 0;
        pagePlane[X] = pagePlane[Y] = 0;

        // 既存のリーダー用画像を破棄する
        if (m_BSImage.m_imgRSPage != null) {
            m_BSImage.m_imgRSPage = null;
            m_BSImage.m_graRSPage = null;
        }

        // OutOfMemoryError対策
        System.gc();
        // The old image reference is dropped and collection is requested twice before allocating a
        // full-view image, to reduce the risk of OutOfMemoryError.
        System.gc();
        m_BSImage.m_imgRSPage = Image.createImage(rcMove[W], rcMove[H]);
        m_BSImage.m_graRSPage = m_BSImage.m_imgRSPage.getGraphics();

        // ページ背景色で塗りつぶし
        int color = m_rscrl.getPageBackColor();

        BSLib.fillOffscr(null, m_BSImage.m_graRSPage, color, rcMove, rcMove,
                false);

        // 自動の処理
        if (m_rscrl.getBalloonAtr() == 0) {

            // Scales are integer percents, and the larger one is kept so the page covers the whole
            // view on both axes. Example: view 300x400 and page 600x600 give scaleW 50 and scaleH
            // 66, so scale is 66.
            int scaleW = rcMove[W] * 100 / pagePlane[W];
            int scaleH = rcMove[H] * 100 / pagePlane[H];
            int scale = (scaleW > scaleH) ? scaleW : scaleH;

            if (scale == scaleW) {
                int offH = rcMove[H] * 100 / scale;
                pagePlane[Y] = (pagePlane[H] - offH) / 2;
                pagePlane[H] = pagePlane[H] - pagePlane[Y] * 2;
            }
            else {
                // Only a centred strip of the page is copied on the over-filled axis. Example:
                // with scale 66, offW = 300*100/66 = 454, X = (600-454)/2 = 73, and W = 600-146 =
                // 454.
                int offW = rcMove[W] * 100 / scale;
                pagePlane[X] = (pagePlane[W] - offW) / 2;
                pagePlane[W] = pagePlane[W] - pagePlane[X] * 2;
            }

            // リーダー用と吹き出し用のイメージを生成する
            m_rscrl.createRSImgBallon();
            BSLib.copyScaledOffscr(m_BSImage.m_graRSPage, m_BSImage.m_imgRSPage,
                    m_BSImage.m_imgBalloon, rcMove, pagePlane, scale, true,
                    false);

            return true;
        }

        // Any balloon attribute other than 0 returns false after the reader image has already been
        // allocated and filled with the background colour.
        return false;
    }

}
