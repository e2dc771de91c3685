package jp.co.telteno.android.bsreader.common;

/**
 * Constants shared by the BS reader classes.
 */
public interface BSDef {

	/** バックライト点滅の速度テーブル(ms)。パラメータの(param&6)>>1 で引く */
	int[] BKLT_SPDTBL = { 100, 200, 400, 800 };

	/** 矩形配列のインデックス: X座標 */
	int X = 0;
	/** 矩形配列のインデックス: Y座標 */
	int Y = 1;
	/** 矩形配列のインデックス: 幅 */
	int W = 2;
	/** 矩形配列のインデックス: 高さ */
	int H = 3;
}
