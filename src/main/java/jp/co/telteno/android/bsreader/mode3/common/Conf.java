/*
 * Holds the eagerly created shared view settings: the page or frame view mode, the last Android
 * Configuration, a separately stored orientation value and a changed-orientation flag. The
 * landscape and portrait queries read the stored Configuration, so setConfiguration must run
 * before them.
 */
package jp.co.telteno.android.bsreader.mode3.common;

import android.content.res.Configuration;

/**
 *ユーザー設定値を返します。
 *
 */
public class Conf {

	private static Conf conf = new Conf();

	private static Configuration configuration = null;

	// 画面の方向
	private int orientation;

	/**
	 * Only setChangedOrientation sets this; the class only stores and returns it.
	 */
	private boolean changedOrientation = false;

	/**
	 * 表示モード
	 */
	private ViewMode viewMode = ViewMode.PAGE;

	private Conf() {
	}

	public static Conf getInstance() {
		return conf;
	}

	/**
	 * ページモードとフレームモードを切り替えます。
	 */
	public void toggleViewMode() {
		// Any other mode, including null, is left unchanged.
		if(viewMode == ViewMode.PAGE) {
			this.viewMode = ViewMode.FRAME;
		} else if(viewMode == ViewMode.FRAME) {
			this.viewMode = ViewMode.PAGE;
		}
	}

	/**
	 * 表示モードを変更します。
	 * @param viewMode 表示モード
	 */
	public void setViewMode(ViewMode viewMode) {
		this.viewMode = viewMode;
	}

	/**
	 * 現在の表示モードがページモードの場合、trueを返します。
	 * @return ページモードの場合、true、ページモードでない場合、false
	 */
	public boolean isPageMode() {
		return viewMode == ViewMode.PAGE;
	}

	/**
	 * 現在の表示モードがフレームモードの場合、trueを返します。
	 * @return フレームモードの場合、true、フレームモードでない場合、false
	 */
	public boolean isFrameMode() {
		return viewMode == ViewMode.FRAME;
	}


	public void setConfiguration(Configuration configuration) {
		Conf.configuration = configuration;
		// Copies the orientation into the field. A later setOrientation changes only that field,
		// not what the isOrientation queries return.
		setOrientation(Conf.configuration.orientation);
	}

	public void setOrientation(int ori) {
		this.orientation = ori;
	}

	public int getOrientation() {
		return this.orientation;
	}

	/**
	 * 現在の画面の方向が横向きの場合、trueを返します。
	 * @return 現在の画面の方向が横向きの場合、true、縦向きの場合、false
	 */
	public boolean isOrientationLandscape() {
		// Throws NullPointerException if setConfiguration has not run yet.
		return Conf.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 現在の画面の方向が縦向きの場合、trueを返します。
	 * @return 現在の画面の方向が縦向きの場合、true、横向きの場合、false
	 */
	public boolean isOrientationPortrait() {
		return Conf.configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public ViewMode getViewMode() {
		return viewMode;
	}

	public boolean isCangedOrientation() {
		return changedOrientation;
	}

	public void setChangedOrientation(boolean changedOrientation) {
		this.changedOrientation = changedOrientation;
	}

	/**
	 * 表示モードです。
	 *
	 */
	public enum ViewMode {
		PAGE,
		FRAME
	}
}
