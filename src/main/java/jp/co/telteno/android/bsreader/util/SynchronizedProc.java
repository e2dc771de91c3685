/*
 * Keeps a thread-running flag and a touch-drag flag; isProcJudge permits processing only when the
 * thread flag is set and no drag is active.
 */
package jp.co.telteno.android.bsreader.util;

public class SynchronizedProc {
	/**
	 * スレッド実行フラグ
	 */
	private boolean execThread = false;
	/**
	 * タッチドラッグスクロール動作フラグ
	 */
	private boolean execTouchDrag = false;

	public void setExecThread(boolean flag) {
		execThread = flag;
	}

	public void setTouchDrag(boolean flag) {
		execTouchDrag = flag;
	}

	public boolean getTouchDrag() {
		return execTouchDrag;
	}

	public boolean isProcJudge() {
		return !execTouchDrag && execThread;
	}
}
