/*
 * Declares the abstract activity base for the reader views. Subclasses must provide
 * screen-orientation setup, the main-menu launch, orientation start and stop, and get/set of a
 * move number. It holds a fair one-permit semaphore, shared by whatever code handles rotation.
 * Content-finish and step-move hooks are given as no-op defaults.
 */
package jp.co.telteno.android.bsreader.bs;

import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.ixvano.ebook.viewer.ViewerCommonActivity;

public abstract class AbstractBSViewer extends ViewerCommonActivity {
	// 回転のセマフォ用変数
	public volatile java.util.concurrent.Semaphore m_ForceConfigChangeSemaphore = new java.util.concurrent.Semaphore(1,true);

	/** 画面およびスクリーンのサイズを設定
	 * @param errorCode
	 */
	public abstract void setScrOrientation(int errorCode);

	/**
	 * メインメニューの起動要求を呼び出し可能にする
	 * @param mdl
	 */
	public abstract void startMainMenu(MenuModel mdl);

	public abstract void startOrientation();
	public abstract void stopOrientation();

	public abstract void setMoveNo(int intValue);

	public abstract int getMoveNo();

	/**
	 * コンテンツの終了通知
	 */
	public void onContentFinish() {
	}

	/**
	 * The default step hooks do nothing and return false; a subclass overrides them to act on a
	 * step move.
	 */
	public boolean onMoveToPrevStep() {
		return false;
	}

	public boolean onMoveToNextStep() {
		return false;
	}
}
