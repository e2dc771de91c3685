/*
 * Runs the title stage of the reader: procTitle sets up the display rectangles and an offscreen
 * title image, loads settings and the master and face control data, restores bookmarks and writes
 * a cpinfo file, and paintTitle copies that image to the screen. The first procTitle call (flag
 * false) does the full setup, while later calls only refresh the sizes. paintTitle relies on the
 * rectangles and offscreen image that procTitle fills, and on the flag procTitle last received to
 * choose the copy routine. The static end flag is shared by every instance and is set only when
 * procTitle reaches its end.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSFastBoot;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.jpeg.BSProg;
import jp.co.telteno.android.bsreader.setting.BSSetting;

public class BSTitle implements BSDef {

    /**
     * Static, so isProcTitleEnd reports the latest procTitle of any instance; it is cleared on
     * entry and set only on a successful finish.
     */
    private static boolean m_fProcTitleEnd;

    /**
     * Flag from the last procTitle call: false selects full setup there and the offset copy in
     * paintTitle, true selects the size refresh and the scaled copy.
     */
    private boolean m_fProcTitleFirstEnd;
    /**
     * Four-element rectangles; elements 2 and 3 are used as width and height when the offscreen
     * image is created.
     */
    private int[] m_rcRealDisp;
    private int[] m_rcScrDisp;
    private int[] m_rcDisp;
    private AbstractBSCanvas m_canvas;
    private BSCanvasImage m_BSImage;
    private AbstractBSFastBoot m_fb;
    /**
     * When true, paintTitle copies the first-pass title image without the system bar offset.
     */
    public boolean m_fIgnoreSystemBarHeight;

    /**
     * Takes the image holder and the fast-boot helper from the canvas, so the canvas and its async
     * object must be set up before construction.
     */
    public BSTitle(AbstractBSCanvas canvasImpl) {
        m_rcRealDisp = new int[4];
        m_rcScrDisp = new int[4];
        m_rcDisp = new int[4];
        m_canvas = null;
        m_BSImage = null;
        m_fb = null;
        m_fIgnoreSystemBarHeight = false;

        m_canvas = canvasImpl;
        m_BSImage = m_canvas.m_BSImage;
        m_fb = m_canvas.m_async.m_fb;
    }

    /**
     * Returns true only when the face data is read and every later step succeeds; on false the end
     * flag stays cleared and popProc is not reached.
     */
    public boolean procTitle(boolean fProcTitleFirstEnd) {
        boolean result = false;

        m_canvas.pushProc(1); // 処理変更 タイトル
        m_canvas.setRotationMenu(-1);
        m_fProcTitleEnd = false;
        m_fProcTitleFirstEnd = fProcTitleFirstEnd;

        m_canvas.setDeleteAutoBookmark(false);
        // プロセス：タイトル最初の表示

        // レイアウト取得
        if (!fProcTitleFirstEnd) {
            // プロセス：タイトル初回表示

            // タイトルにおける各ワークの確保。
            // タイトルにおいて一時的にのみ必要な領域があるので消す。必ずnullcheckすること。

            m_rcRealDisp = m_canvas.m_BSImage.getRealDisp();
            // Both working rectangles start from the real display bounds on the first pass.
            BSLib.copyRECT(m_rcScrDisp, m_rcRealDisp);
            BSLib.copyRECT(m_rcDisp, m_rcRealDisp);

            // Dropping the old image and graphics before the gc call lets that memory be reclaimed
            // before the new image is allocated.
            if (m_BSImage.m_imgDisp != null) {
                m_BSImage.m_imgDisp = null;
                m_BSImage.m_graDisp = null;
                System.gc();
            }
            m_BSImage.m_imgDisp = Image.createImage(
                    m_rcDisp[2], m_rcDisp[3]);
            m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();

            // 表示
            m_canvas.drawTitle(m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);

            m_canvas.showProgressBar(true);
            m_canvas.paintWait();
            BSLib.runnerWait(1000L);

            Context context = m_canvas.getContext();
            // Settings are built before BSMedia reads them, so these two calls must stay in this
            // order.
            BSSetting.createSetting(context, context.getResources());
            BSMedia.reflectSetting(context);

            // プロセス：タイトル初期設定###############################################

            // 基本情報の取得
            if (m_fb != null) {
                // Fast-boot step 21 runs before master.bin is read; if it fails the stage ends
                // with false.
                if (!m_fb.FastBoot(21)) {
                    return result;
                }
            }
            // master.bin must load here, because the prog file name below is built from m_master.
            if (!getMasterBin()) {
                return result;
            }
        } else {
            // プロセス；タイトルループ設定#############################################

            // 大きさ設定
            m_canvas.m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, m_rcRealDisp);
        }

        // プロセス：タイトルループ設定

        if (m_canvas.readFaceBin()) {
            // ブックDB pushDB
            if (!m_fProcTitleFirstEnd) {
                if (m_fb != null) {
                    if (m_fb.IsExistContentsBuf()) {
                        // Viewer mode 3 makes pushDB delete the contents DB; the whole buffer is
                        // passed with its length.
                        boolean deleteContentsDB = (m_canvas.m_face.getViewerMode() == 3);
                        byte[] buf = m_fb.getContentsBuf();
                        m_canvas.m_dl.pushDB(m_canvas.m_face, deleteContentsDB, 0, buf, buf.length);
                    }
                }
            }

            if (!m_fProcTitleFirstEnd) {
                // Bookmarks are resumed only on the first pass.
                if (m_canvas.m_bmk.resumeBookmark()) {
                    m_canvas.m_bmk.loadBookmark(0, true);
                }
            }

            // Viewer mode 2 needs the prog control file; if it is missing the stage ends with
            // false.
            if (m_canvas.m_face.getViewerMode() == 2) {
                byte[] pack = m_canvas.getControlFile(BSLib.mkFileName(0, 0, m_canvas.m_master,
                        "prog"), 2, 16);
                if (pack == null) {
                    return result;
                }
                m_canvas.m_prog = new BSProg(m_canvas.m_face, pack);
            }

            // The cpinfo file is rebuilt only when a next-book search object exists.
            BSSearchContents obj = m_canvas.m_nextbook;
            if (obj != null) {
                getCPInfomation(obj);
            }

            m_canvas.popProc(); // 処理変更 復旧
            m_fProcTitleEnd = true;
            result = true;
        }
        return result;
    }

    public static boolean isProcTitleEnd() {
        return m_fProcTitleEnd;
    }

    public void paintTitle(Graphics g,
            int modeRotationMenu) {
        // -1 marks a system bar height not yet measured; it is then derived once from the display
        // size compared with the canvas size.
        if (m_canvas.m_BSImage.getSystemBarHeight() == -1) {
            // 表示領域をステータスバーと共に取得
            int newSystemBarHeight = 0;
            WindowManager wm = (WindowManager) m_canvas.getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int ret_x = BSCanvasImage.getWidth(display);
            int ret_y = BSCanvasImage.getHeight(display);

            // 表示領域をステータスバー除外で取得
            int tmp_y = m_canvas.getHeight();
            int tmp_x = m_canvas.getWidth();
            // The branches pair the canvas dimension that differs from the display with its
            // display counterpart. Example: display 1920x1080 and canvas 1080x1845 make tmp_x
            // equal ret_y while tmp_y differs from ret_x, so tmp_x becomes 1845, ret_x stays 1920
            // and the height is 75. A canvas equal to the display gives 0.
            if (tmp_y == ret_y) {
                if (tmp_x == ret_x) {
                    tmp_x = tmp_y;
                    ret_x = ret_y;
                }
            } else if (tmp_y == ret_x) {
                if (tmp_x != ret_y) {
                    ret_x = ret_y;
                } else {
                    tmp_x = tmp_y;
                }
            } else if (tmp_x == ret_y) {
                if (tmp_y != ret_x) {
                    tmp_x = tmp_y;
                } else {
                    ret_x = ret_y;
                }
            } else {
                tmp_x = tmp_y;
                ret_x = ret_y;
            }

            newSystemBarHeight = ret_x - tmp_x;
            // A canvas larger than the display would give a negative height, which is clamped to
            // 0.
            if (newSystemBarHeight < 0) {
                newSystemBarHeight = 0;
            }

            // A failure to store the height is ignored so the title is still painted.
            try {
                m_canvas.m_BSImage.setSystemBarHeight(m_canvas.getContext(), newSystemBarHeight);
            } catch (Exception e) {

            }
        }

        // Destination rectangle shifted down by the system bar height.
        int[] newDstOffset = {
                m_rcDisp[0],
                m_canvas.m_BSImage.getSystemBarHeight(),
                m_rcDisp[2],
                m_rcDisp[3]
        };

        // In wide mode drawing is rotated 180 degrees around the real display centre and restored
        // after the copy.
        if (m_canvas.m_face != null && m_canvas.m_face.isWideMode()) {
            g.drawCanvasTurn(180.0f, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
        }
        // Before a second procTitle pass the image is copied unscaled, offset by the bar height
        // unless that is ignored; afterwards it is copied using the image scale.
        if (!m_fProcTitleFirstEnd) {
            if (!m_fIgnoreSystemBarHeight) {
                BSLib.copyOffscr(newDstOffset, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, true);
            } else {
                BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, true);
            }
        } else {
            BSLib.copyWide(g, m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp, m_BSImage.getScale(), true);
        }
        if (m_canvas.m_face != null && m_canvas.m_face.isWideMode()) {
            g.drawCanvasRestore();
        }
    }

    /**
     * Returns false only when the control file is missing; an empty file returns true and leaves
     * m_master null. A version mismatch is passed to the error handler, but the composite is still
     * built.
     */
    private boolean getMasterBin() {
        boolean result = true;
        if (m_canvas.m_master != null) {
            m_canvas.m_master = null;
        }

        byte[] pack = m_canvas.getControlFile("master.bin", 1, 272);
        if (pack == null) {
            result = false;
        } else if (pack.length != 0) {
            // Bytes 4 and 5 of the file hold the viewer version and revision.
            int viewerVersion = BSLib.getByte(pack, 4);
            int viewerRevision = BSLib.getByte(pack, 5);
            if (!BSFace.checkViewerVersion(viewerVersion, viewerRevision)) {
                m_canvas.m_error.procError(new BSException(ErrorCode.ERRCODE_FILEVERSION));
            }

            m_canvas.m_master = new BSComposite(pack);
            m_canvas.m_master.initMasterBin(viewerVersion, viewerRevision);
        }
        return result;
    }

    /**
     * Writes the private file cpinfo as a 4-byte length from BSLib.setInt followed by the text
     * bytes; when there is no text or writing fails, the file is deleted so no earlier copy
     * remains.
     */
    private void getCPInfomation(BSSearchContents nextbook) {
        FileOutputStream fc = null;
        boolean t_cpinfo = false;
        nextbook.nsIsPossibleCP(10);

        nextbook.setContentsListMode1st(false);

        byte[] cpiBuf = nextbook.svBuildCPInfoFile();
        Context context = m_canvas.getContext();
        if (cpiBuf != null) {
            int bufSize = cpiBuf.length;
            if (bufSize > 0) {
                try {
                    // The buffer is decoded as MS932 and then re-encoded with the platform default
                    // charset; the length prefix uses that same encoding, so it matches the bytes
                    // written.
                    String szText = BSLib.newString(cpiBuf, 0, bufSize,
                            "MS932");
                    byte[] strBuf = new byte[4];
                    BSLib.setInt(strBuf, 0, szText.getBytes().length);
                    fc = m_canvas.getContext().openFileOutput("cpinfo", Context.MODE_PRIVATE);
                    fc.write(strBuf);
                    fc.write(szText.getBytes());
                    fc.close();

                    t_cpinfo = true;
                } catch (IOException e) {
                    // On a write failure the stream is closed and t_cpinfo stays false, so the
                    // file is deleted below.
                    if (fc != null) {
                        try {
                            fc.close();
                        } catch (IOException e2) {
                        }
                    }
                }
            }
        }

        if (!t_cpinfo) {
            context.deleteFile("cpinfo");
        }
    }
}
