package jp.co.telteno.android.bsreaderfors;

import android.view.KeyEvent;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;

/**
 * Androidのキーイベント関連クラス
 * @class BSKeyEvent
 */
public class BSKeyEvent {
	// キャンバス
	private AbstractBSCanvas m_canvas = null;
	
	/**
	 * コンストラクタ
	 * @param AbstractBSCanvas canvas
	 */
	public BSKeyEvent(AbstractBSCanvas canvas) {
		m_canvas = canvas;
	}
	

	/**
	 * キー押下処理（常にfalseを返す）
	 * 
	 * @param int keyCode
	 *            キーコード
	 * @param KeyEvent
	 *            event イベント
	 * @param boolean fIgnoreKeyDowm
	 *            キー押下無視フラグ
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event,  boolean fIgnoreKeyDowm) {
		// Every key is reported as unhandled whatever the ignore flag, so BSCanvas.onKeyDown
		// returns false unless the activity consumed the back key.
		return false;
	}
	
}
