/*
 * Runs the interactive zoom mode of the free-scroll reader. procRScrlZoom calls setupRScrlZoom to
 * build an 11-step scale table and the button rectangles, pushes a process onto the canvas stack
 * and polls keys and the option menu every 40 ms until an exit key or BACK clears that process's
 * loop flag. Each step up or down recentres the page offset through getRScrlZoomOffset and asks
 * BSRScrl to rebuild its page. Touch handlers turn taps on the + and - buttons into key codes.
 * Display state, key codes and the process stack all live on the shared AbstractBSCanvas.
 */
package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.touch.Coordinate;

/**
 * リーダー倍率変更
 *
 */
public class BSRScrlZoom implements BSDef {

    /** MIN値からSTD値の間に設定する範囲の最小値 */
    private static final int MIN_RANGE = 10;
    /** STD値からMAX値の間の分割数 */
    private static final int RANGE_ZOOMIN = 5;
    /** MIN値からSTD値の間の分割数 */
    private static final int RANGE_ZOOMOUT = 5;

    /** 描画インスタンス */
    private AbstractBSCanvas m_canvas = null;

    /** 画像管理インスタンス */
    private BSCanvasImage m_BSImage = null;

    /** リーダークラス */
    private BSRScrl m_rscrl = null;

    /** タッチコントロールクラス */
    private BSTouch m_Touch = null;

    /** ページの起点からリーダーの起点の相対座標 */
    private int[] m_ptPageOff = new int[2];

    /** リーダー倍率表示枠 */
    private int[] m_rcZoomDisp = new int[4];

    /** 表示枠(実座標) */
    private int[] m_rcDisp = new int[4];
    /** 表示枠(スクリーン座標) */
    private int[] m_rcScrDisp = new int[4];

    /** ＋ボタン位置 */
    private int[] m_rcZoomInButton = new int[4];
    /** －ボタン位置 */
    private int[] m_rcZoomOutButton = new int[4];

    /** 倍率変更テーブル */
    private int[] m_nZoomRange = new int[11];

    /** 表示倍率 */
    private int m_nScale;

    /** 最大倍率 */
    private int m_nScaleMAX;

    /** 最小倍率 */
    private int m_nScaleMIN;

    /**
     * コンストラクタ
     */
    public BSRScrlZoom(AbstractBSCanvas canvas) {

        // The image, reader and touch helpers are read from the canvas once, so the canvas must
        // have them in place before this object is built.
        m_canvas = canvas;
        m_BSImage = m_canvas.m_BSImage;
        m_rscrl = m_canvas.m_rscrl;
        m_Touch = m_canvas.m_Touch;
    }

    /**
     * リーダー倍率変更処理
     */
    public boolean procRScrlZoom() {

        // setupRScrlZoom must run before the loop because chgRScrlZoom and the paint code depend
        // on the table and rectangles it fills.
        if (setupRScrlZoom() == false) {
            return false;
        }

        // 処理状態を更新
        m_canvas.pushProc(36);
        setUpdate(true);
        repaint();

        try {
            // getProcSP()-1 is the process just pushed, and its loop flag is the only exit signal
            // that keyCheckZoom and optionMenuRScrlZoom set.
            setProcLoop(getProcSP() - 1, true);

            // メインループ
            while (isProcLoop(getProcSP() - 1)) {

                // The execution flag is set for each pass and cleared afterwards, marking the
                // interval in which the touch side's m_syncRScrlProc sees this thread as working.
                m_Touch.m_syncRScrlProc.setExecThread(true);
                // 回転チェック
                if (!m_rscrl.onRScrlRotaiton()) {

                    // Input is handled only when no repaint is pending, so a key press is not
                    // consumed until the previous change has been drawn.
                    if (!isUpdate()) {

                        // リーダー画像の更新
                        m_rscrl.createRSImage2(true);

                        // キーチェック・オプションメニューチェック
                        keyCheckZoom();
                        optionMenuRScrlZoom();

                        // 処理終了チェック
                        if (!isProcLoop(getProcSP() - 1)) {
                            setUpdate(false);
                            break;
                        }

                        // 再描画
                        if (isUpdate()) {
                            repaint();
                        }
                    }
                }
                m_Touch.m_syncRScrlProc.setExecThread(false);

                // 待機
                Thread.sleep(40);

            }
        } catch (InterruptedException e) {
        }

        // 終了処理
        exitRScrlZoom();

        // 状態を戻す
        m_canvas.popProc();

        // An InterruptedException simply ends the loop, and exit and popProc still run on that
        // path.
        return true;
    }

    /**
     * リーダー倍率変更描画処理
     */
    public void paintRScrlZoom(Graphics g, int option) {

        // 作業用描画
        BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, g, m_rcDisp,
                m_rcScrDisp, true);

        // At either end of the scale range the matching button switches to its OFF image.
        int addr = ResImage.RS_SCALE_UP_ON.ordinal();
        int addr2 = ResImage.RS_SCALE_DOWN_ON.ordinal();
        if (m_nScale == m_nScaleMAX) {
            addr = ResImage.RS_SCALE_UP_OFF.ordinal();
        }
        if (m_nScale == m_nScaleMIN) {
            addr2 = ResImage.RS_SCALE_DOWN_OFF.ordinal();
        }

        // ボタンを描画する
        int kind = 0;
        // The wide-mode image set (kind 1) is used only when both selected images exist in it;
        // otherwise kind 0 is used.
        if (m_canvas.m_face.isWideMode()) {
            if (m_BSImage.m_resImg[1][addr] != null &&
                    m_BSImage.m_resImg[1][addr2] != null) {
                kind = 1;
            }
        }

        // Buttons are drawn only while the zoom loop is active, so the final repaint after exit
        // shows the page alone.
        if (isProcLoop(getProcSP() - 1)) {
        	// +ボタン
        	BSLib.putResImage(g, m_BSImage.m_resImg[kind][addr],
        			m_rcZoomInButton[X], m_rcZoomInButton[Y],
        			16, m_rcScrDisp[X], m_rcScrDisp[Y], true);
        	// －ボタン
        	BSLib.putResImage(g, m_BSImage.m_resImg[kind][addr2],
        			m_rcZoomOutButton[X], m_rcZoomOutButton[Y],
        			16, m_rcScrDisp[X], m_rcScrDisp[Y], true);
        }
    }

    /**
     * 機能変更情報のセットアップ
     */
    public boolean setupRScrlZoom() {

        // 現在のリーダー倍率を取得する
        m_nScale = m_rscrl.getScale();

        // 表示サイズを取得する
        m_rcScrDisp = m_BSImage.getScrDisp();
        // The display rectangles are replaced with the arrays BSCanvasImage returns, not copied
        // into the preallocated ones.
        m_rcDisp = m_BSImage.getDisp();

        // リーダー倍率エリアを取得する
        m_rcZoomDisp = m_rscrl.getZoomDisp();

        // 表示中の画像の左上座標を取得する
        int bank = m_rscrl.getRScrlBank();
        // The page offset belongs to the reader bank currently shown, and chgRScrlZoom then shifts
        // it on each step.
        m_ptPageOff = m_rscrl.getPageOffset(bank);

        // 基準倍率(STD値)
        int scale = m_BSImage.getScale();

        m_nScaleMAX = m_canvas.getScaleMAX();
        m_nScaleMIN = m_canvas.getScaleMIN();

        //MIN値からSTD値までの差
        BSLib.resetArray(m_nZoomRange);
        // The table holds MIN at index 0, four evenly spaced steps below STD at 1 to 4, STD at 5,
        // four steps above at 6 to 9 and MAX at 10. Example: STD 100, MIN 50 and MAX 200 give
        // 50,60,70,80,90,100,120,140,160,180,200.
        float percent = (scale - m_nScaleMIN) / (float) RANGE_ZOOMOUT;
        int range = (int) percent;
        // The lower step is at least 10 even when MIN is close to STD, and the values that would
        // fall below MIN are clamped to it. Example: STD 100 and MIN 90 give 90,90,90,90,90,100
        // for indices 0 to 5.
        if (range < MIN_RANGE) {
        	range = MIN_RANGE;
        }

        //MIN値からSTD値までの間のデータ
        for (int i = RANGE_ZOOMOUT - 1; i > 0; --i) {

        	m_nZoomRange[i] = scale
                    - (range * (RANGE_ZOOMOUT - i));
        	if (m_nZoomRange[i] < m_nScaleMIN) {
                m_nZoomRange[i] = m_nScaleMIN;
            }
        }

        //STD値からMAX値までの差
        percent = (m_nScaleMAX - scale) / (float) RANGE_ZOOMIN;
        range = (int) percent;

        //STD値からMAX値までの間のデータ
        for (int i = 0; i < RANGE_ZOOMIN; ++i) {

        	// Index 5 (i = 0) is the STD scale itself.
        	m_nZoomRange[i + RANGE_ZOOMOUT] = (range * i) + scale;
        }

        //MIN値とMAX値
        m_nZoomRange[0] = m_nScaleMIN;
        m_nZoomRange[RANGE_ZOOMIN + RANGE_ZOOMOUT] = m_nScaleMAX;

        try {
            // Only the + image is checked for wide mode here, while paintRScrlZoom also requires
            // the - image.
            int kind = 0;
            if (m_canvas.m_face.isWideMode()) {
                if (m_BSImage.m_resImg[1][ResImage.RS_SCALE_UP_ON.ordinal()] != null) {
                    kind = 1;
                }
            }

            // ボタンの位置を取得する
            int imgW = m_BSImage.m_resImg[kind][ResImage.RS_SCALE_UP_ON.ordinal()].getWidth();
            // A missing image throws NullPointerException, which is caught, so the button
            // rectangles keep their previous values and setup still returns true.
            int imgH = m_BSImage.m_resImg[kind][ResImage.RS_SCALE_UP_ON.ordinal()].getHeight();

            // ＋ボタンの位置を取得（スクリーン座標で取得）
            m_rcZoomInButton[X] = m_rcScrDisp[W] - imgW;
            m_rcZoomInButton[W] = imgW;
            m_rcZoomInButton[H] = imgH;

            if (m_canvas.m_face.isWideMode()) {
                // 画像が2枚ある場合、一つ下にオフセットして表示する
                m_rcZoomInButton[Y] = imgH;
                // In wide mode both buttons sit at the right edge, with + one image-height down
                // and - directly below it.
                BSLib.copyRECT(m_rcZoomOutButton, m_rcZoomInButton);
                m_rcZoomOutButton[Y] += imgH;
            }
            else {
                // １枚絵表示の場合
                m_rcZoomInButton[Y] = m_rcScrDisp[H] - imgH;
                // Otherwise both buttons sit at the bottom-right, with + in the corner and - one
                // image-width to its left.
                BSLib.copyRECT(m_rcZoomOutButton, m_rcZoomInButton);
                m_rcZoomOutButton[X] -= imgW;
            }
        }
        catch (NullPointerException e) {
        }

        return true;
    }

    /**
     * 機能変更情報の開放
     */
    public boolean exitRScrlZoom() {

        // リーダーに処理を移す
        m_rscrl.exitRScrlZoom();

        return true;
    }

    /**
     * キー反応
     */
    private boolean keyCheckZoom() {

        int keys = m_canvas.getKeyCode();

        switch (keys) {
            // Zoom keys step only while the scale is inside its limits, so at MAX or MIN the key
            // is ignored without a repaint.
            case 104:		// 拡大
                if (m_nScale < m_nScaleMAX) {
                	chgRScrlZoom(+1);
                	setUpdate(true);
                }
                break;

            case 103:		// 縮小
                if (m_nScale > m_nScaleMIN) {
                	chgRScrlZoom(-1);
                	setUpdate(true);
                }
                break;

            // Each exit key commits the chosen scale to the canvas before it ends the loop.
            case 101:		// 終了キー
            case 102:
            case 105:
            case 201:
            case 205:
                // 倍率の確定
            	m_canvas.m_nScale = m_nScale;

                // 処理終了
                setProcLoop(getProcSP() - 1, false);
                break;

            default:
                // An unhandled key is still cleared, so it is not seen again on the next pass.
                resetKeyCode();
                return false;
        }

        resetKeyCode();
        return true;
    }

    /**
     * オプションメニュー反応
     */
    private void optionMenuRScrlZoom() {

        int code = m_canvas.getActionOptionMenuCode();

        if (code >= 0) {
            ResOptionMenu[] action = ResOptionMenu.values();
            // The menu code is used directly as an index into ResOptionMenu.values(), and only
            // BACK does anything here.
            switch (action[code]) {

                case BACK:
                    // 倍率の確定
                	m_canvas.m_nScale = m_nScale;

                    // 処理終了
                    setProcLoop(getProcSP() - 1, false);
                    break;
                default:
            }

            // リセット
            m_canvas.resetActionOptionMenuCode();
        }
    }

    /**
     * 機能変更を変更
     *
     * @param next 次に移る倍率の相対値
     */
    private void chgRScrlZoom(int next) {

        // The pre-change scale is kept for the offset recentring below.
        int number = m_nScale;

        // 現在の倍率を超える最初の位置を探す
        int i = 0;
        // i stops at the first entry above the current scale. Example: scale 100 in the sample
        // table stops at i 6 (120), so i becomes 5.
        for (; i < m_nZoomRange.length && m_nZoomRange[i] <= m_nScale; ++i) {
        }

        // 設定範囲内かチェック
        if (i != 0 && i <= m_nZoomRange.length) {

            // Reaching this point needs the scale to be at least table entry 0; a scale below MIN
            // leaves i at 0 and does nothing.
            --i;

            if (next == -1) {

            	// At entry 0, stepping down stays at entry 0. Between two entries, it goes to entry i.
            	if (i == 0 || m_nZoomRange[i] < m_nScale) ++i;

            	// Example: scale 100 at index 5 steps down to 90. Scale 95 gives i 4 (90 < 95), so
            	// it is raised to 5 and then lowered back to 4, which gives 90.
            	m_nScale = m_nZoomRange[--i];

            } else if (next == +1) {

            	// Stepping up always goes to the next entry. Example: 100 at index 5 becomes 120.
            	m_nScale = m_nZoomRange[++i];

            } else {

            	// Only +1 and -1 are handled; any other step value leaves the scale and offset
            	// unchanged.
            	return;
            }

            // オンメモリ倍率変更
            getRScrlZoomOffset(m_ptPageOff, m_rcDisp, number, m_nScale);

            // 倍率変更後のリソース再構築
            if (createRScrlZoomImage(m_ptPageOff, m_nScale)) {

            	// リーダー倍率を表示
            	BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);
            }
        }
    }

    /**
     * リーダー倍率変更イメージを再生成
     */
    private boolean createRScrlZoomImage(int[] ptOffset, int scale) {

        // リーダーを移動する
        return m_rscrl.resetRScrlPage(ptOffset, scale);
    }

    /**
     * どの点を基準に何ドット移動すればよいか取得 必須引数
     */
    public static void getRScrlZoomOffset(int[] ptOffset, int[] rcDisp,
            int org_scale, int new_scale) {

        int[] rect1 = new int[4];
        int[] rect2 = new int[4];

        BSLib.zoomScrtoDisp(rect1, rcDisp, org_scale, 0);
        BSLib.zoomScrtoDisp(rect2, rcDisp, new_scale, 0);

        // Half the size change is added to the offset so the centre of the view stays fixed.
        // Example: with widths 400 at the old scale and 480 at the new one, dx = -40.
        int dx = (rect1[W] - rect2[W]) / 2;
        int dy = (rect1[H] - rect2[H]) / 2;

        ptOffset[X] = ptOffset[X] + dx;
        ptOffset[Y] = ptOffset[Y] + dy;
    }

    /**
     * 座標値をリーダー表示倍率で算出 必須引数
     */
    public static void getRScrlZoomPointOffset(int[] ptOffset, int[] rcDisp,
            int org_scale, int new_scale) {

        int[] pt1 = new int[2];
        int[] pt2 = new int[2];

        BSLib.zoomScrtoPoint(pt1, rcDisp, org_scale, 0);
        BSLib.zoomScrtoPoint(pt2, rcDisp, new_scale, 0);

        // Unlike getRScrlZoomOffset, the full difference between the two scaled points is applied,
        // not half.
        int dx = pt1[X] - pt2[X];
        int dy = pt1[Y] - pt2[Y];

        ptOffset[X] = ptOffset[X] + dx;
        ptOffset[Y] = ptOffset[Y] + dy;
    }

    /**
     * 表示矩形を取得
     */
    public static void getRScrlZoomRect(int[] rect, int[] rcDisp, int org_scale,
            int new_scale) {

        int[] pt = new int[2];

        // The origin is saved before the rectangle is rescaled in place, then replaced by the
        // recentred origin so only W and H come from the scaling.
        BSLib.copyPOINT(pt, rect);

        getRScrlZoomOffset(pt, rcDisp, org_scale, new_scale);
        BSLib.zoomRECT(rect, rect, org_scale, 0);
        BSLib.zoomScrtoDisp(rect, rect, new_scale, 0);

        rect[X] = pt[X];
        rect[Y] = pt[Y];
    }

    /********************** タッチ反応 **********************/

    /**
     * 自由スクロールモード(タップ)
     */
    public int touchReleasedRScrlTapZoom(Coordinate coordinate) {

        int button = touchRScrlZoomButton(coordinate);

        // 自由スクロールモードON
        if (button == 0) {
            // A tap outside both buttons is reported as the ZOOM menu key code, while a tap on a
            // button gives the key code of that button.
            button = ResOptionMenu.ZOOM.getKeyCode();
        }

        return button;
    }

    /**
     * キー操作等に変更(タッチのボタン処理のみ)(ロングタッチ)
     */
    public boolean touchReleasedRScrlLongTouchZoom(Coordinate coordinate) {

        int button = touchRScrlZoomButton(coordinate);

        if (button != 0) {
        	// A long touch on a button is fed straight into the canvas key handler instead of
        	// being returned.
        	keyPressed(button);
            return true;
        }

        return false;
    }

    /**
     * 各アイコンのタッチ領域チェック
     */
    public boolean isRScrlZoomTouchButton(Coordinate coordinate) {

        return chkRScrlZoomTouchButtonRect(coordinate) != 0 ? true : false;
    }

    /**
     * 各アイコンのタッチ領域チェック
     */
    private int chkRScrlZoomTouchButtonRect(Coordinate coordinate) {

        int ret = 0;
        // The - button is tested first, so it wins where the two rectangles overlap. The result is
        // 3 for -, 2 for + and 0 for neither.
        if (coordinate.isInsideRect(m_rcZoomOutButton, m_rcScrDisp, 16)) {
        	ret = 3;
        } else if (coordinate.isInsideRect(m_rcZoomInButton, m_rcScrDisp, 16)) {
        	ret = 2;
        }
        return ret;
    }

    /**
     * 各アイコンクリック時の処理
     */
    private int touchRScrlZoomButton(Coordinate coordinate) {

        int ret = 0;

        // メニューボタンチェック
        int button = chkRScrlZoomTouchButtonRect(coordinate);

        // Button ids are mapped to key codes: 3 (-) becomes 21 and 2 (+) becomes 22, while 0 stays
        // 0.
        if (button == 3) {
            // 縮小　（キーコードに変換）
        	ret = 21;
        }
        else if (button == 2) {
            // 拡大　（キーコードに変換）
        	ret = 22;
        }

        return ret;
    }

    /********************** 共通関数エリア **********************/

    private void repaint() {
        m_canvas.repaint();
    }

    private boolean isProcLoop(int process) {
        return m_canvas.isProcLoop(process);
    }

    private void setProcLoop(int process, boolean flag) {
        m_canvas.setProcLoop(process, flag);
    }

    private int getProcSP() {
        return m_canvas.getProcSP();
    }

    private void setUpdate(boolean paint) {
        m_canvas.setUpdate(paint);
    }

    private boolean isUpdate() {
        return m_canvas.isUpdate();
    }

    private void resetKeyCode() {
        m_canvas.resetKeyCode();
    }

    private boolean keyPressed(int keyCode) {
        return m_canvas.keyPressed(keyCode);
    }

}
