/*
 * Template for touch handling: touchAction runs init, dispatches the touch mode to one of eight
 * hooks, then calls finish. Every hook and finish is empty and init returns true, so subclasses
 * override only what they need.
 */
package jp.co.telteno.android.bsreader.touch;

public abstract class AbstractBSTouchAction {

	/**
	 * 実行
	 */
	public void touchAction(int touchMode) {

		// When init returns false, neither a hook nor finish runs.
		if (init() == false) {
			return;
		}

		// A mode not listed here, for example 2, calls no hook but still reaches finish.
		switch(touchMode) {

		case 1:		// タイトル・オープニング・エンディング
			touchTitle();
			break;

		case 3:		// JPEGビュー
			touchJpegView();
			break;

		case 22:	// 文庫ビュー
			touchBunkoView();
			break;

		case 23:	// 文庫挿絵ビュー
			touchBunkoIllust();
			break;

		case 4:		// シナリオ再生
			touchRScrlView();
			break;

		case 5:		// スクリプトイベント
			touchRScrlEvent();
			break;

		case 6:		// 吹き出しビュー
			touchRScrlBalloon();
			break;

		case 36:	// ズームビュー
			touchRScrlZoom();
			break;
		}

		finish();
	}

	/**
	 * 初期化
	 */
	public boolean init() {
		return true;
	}

	/**
	 * ズームビュー
	 */
	public void touchRScrlZoom() {

	}

	/**
	 * シナリオ再生
	 */
	public void touchRScrlView() {

	}
	/**
	 * スクリプトイベント
	 */
	public void touchRScrlEvent() {

	}
	/**
	 * 吹き出しビュー
	 */
	public void touchRScrlBalloon() {

	}
	/**
	 * 文庫ビュー
	 */
	public void touchBunkoView() {

	}

	/**
	 * 文庫挿絵ビュー
	 */
	public void touchBunkoIllust() {

	}
	/**
	 * タイトル・オープニング・エンディング
	 */
	public void touchTitle() {

	}

	/**
	 * JPEGビュー
	 */
	public void touchJpegView() {

	}

	/**
	 * 終了
	 */
	public void finish() {

	}
}
