package jp.co.telteno.android.bsreader.mode3.constant;

import jp.co.telteno.android.bsreader.custom.constant.ControlSettings;

/**
 * <b>拡大率定数</b>.
 * The zoom steps of BSView.zoomIn/zoomOut, in ascending order: the zoom table of ControlSettings.
 */
public class ScaleConst {

    /** 拡大率 (昇順) */
    public static final float[] ZOOM_SCALE = ControlSettings.zoomScales;
}
