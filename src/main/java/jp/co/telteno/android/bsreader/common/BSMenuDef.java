package jp.co.telteno.android.bsreader.common;

/**
 * Menu side of the BS viewer activity: screen rotation handling around the reading loop.
 */
public interface BSMenuDef {

	/** 回転の受付を開始する */
	void startOrientation();

	/** 回転の受付を停止する */
	void stopOrientation();
}
