/*
 * Runnable showing the canvas's m_toastMessage through m_dialog, read when it runs.
 */
package jp.co.telteno.android.bsreader.bs;

class MessageShowTask implements Runnable {
	final AbstractBSCanvas canvas;

	MessageShowTask(AbstractBSCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void run() {
		canvas.m_dialog.showMessage(canvas.m_toastMessage);
	}
}
