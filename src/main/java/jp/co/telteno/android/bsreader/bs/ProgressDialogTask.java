/*
 * Runnable showing the canvas's progress dialog, if it has one, using m_fShowProgressBar read at
 * run time. It passes arrow visibility -1, or 0 once BSTitle.isProcTitleEnd() is true.
 */
package jp.co.telteno.android.bsreader.bs;

import jp.co.telteno.android.bsreader.common.BSTitle;

class ProgressDialogTask implements Runnable {
	final AbstractBSCanvas canvas;
	ProgressDialogTask(AbstractBSCanvas canvas) {
		this.canvas = canvas;
	}
	@Override
	public void run() {
		if( canvas.m_dialog != null ) {
			int arrowVisibility = -1;
			if( BSTitle.isProcTitleEnd() ) {
				arrowVisibility = 0;
			}
			canvas.m_dialog.showProgressDialog(canvas.m_fShowProgressBar,arrowVisibility);
		}
	}
}
